/*
 * Declares the typed view fields of the data-binding form of activity_stock_detail. These cover a
 * top bar with back, title, refresh and date spinner, a block of price TextViews, a
 * KLineWithVolumeView chart with its loading label, buy and sell summaries, and two transaction
 * RecyclerViews. The class is abstract: inflate and bind hand the work to ViewDataBinding, which
 * creates the concrete binding for this layout and fills every field through the protected
 * constructor. The overloads without a component argument use
 * DataBindingUtil.getDefaultComponent(); the ones that take a component are deprecated.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaro.longhubang.R;
import com.lanvaro.longhubang.ui.chart.KLineWithVolumeView;

public abstract class ActivityStockDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView buyTitle;

  @NonNull
  public final RecyclerView buyTransactionsList;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final Spinner dateSpinner;

  @NonNull
  public final TextView klineLoading;

  @NonNull
  public final KLineWithVolumeView klineVolumeView;

  @NonNull
  public final LinearLayout llStatus;

  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final TextView sellTitle;

  @NonNull
  public final RecyclerView sellTransactionsList;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView tvBuyValue;

  @NonNull
  public final TextView tvHighPrice;

  @NonNull
  public final TextView tvLowPrice;

  @NonNull
  public final TextView tvNetAmount;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRankingReason;

  @NonNull
  public final TextView tvSellValue;

  @NonNull
  public final TextView tvTodayOpen;

  @NonNull
  public final TextView tvYesterdayClose;

  /**
   * Receives views already located by the subclass and only stores them. _localFieldCount tells
   * the base class how many observable local fields it tracks.
   */
  protected ActivityStockDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, TextView buyTitle, RecyclerView buyTransactionsList,
      LinearLayout contentView, Spinner dateSpinner, TextView klineLoading,
      KLineWithVolumeView klineVolumeView, LinearLayout llStatus, ImageView refreshButton,
      TextView sellTitle, RecyclerView sellTransactionsList, TextView titleText,
      ConstraintLayout topBar, TextView tvBuyValue, TextView tvHighPrice, TextView tvLowPrice,
      TextView tvNetAmount, TextView tvPercent, TextView tvPrice, TextView tvRankingReason,
      TextView tvSellValue, TextView tvTodayOpen, TextView tvYesterdayClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.buyTitle = buyTitle;
    this.buyTransactionsList = buyTransactionsList;
    this.contentView = contentView;
    this.dateSpinner = dateSpinner;
    this.klineLoading = klineLoading;
    this.klineVolumeView = klineVolumeView;
    this.llStatus = llStatus;
    this.refreshButton = refreshButton;
    this.sellTitle = sellTitle;
    this.sellTransactionsList = sellTransactionsList;
    this.titleText = titleText;
    this.topBar = topBar;
    this.tvBuyValue = tvBuyValue;
    this.tvHighPrice = tvHighPrice;
    this.tvLowPrice = tvLowPrice;
    this.tvNetAmount = tvNetAmount;
    this.tvPercent = tvPercent;
    this.tvPrice = tvPrice;
    this.tvRankingReason = tvRankingReason;
    this.tvSellValue = tvSellValue;
    this.tvTodayOpen = tvTodayOpen;
    this.tvYesterdayClose = tvYesterdayClose;
  }

  @NonNull
  public static ActivityStockDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which stays null unless
    // DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityStockDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_stock_detail under root and returns the binding
    // the library made for it. The explicit type argument lets the result come back without a
    // cast.
    return ViewDataBinding.<ActivityStockDetailBinding>inflateInternal(inflater, R.layout.activity_stock_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityStockDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityStockDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the layout is inflated detached and its root gets no layout params
    // from a parent.
    return ViewDataBinding.<ActivityStockDetailBinding>inflateInternal(inflater, R.layout.activity_stock_detail, null, false, component);
  }

  @NonNull
  public static ActivityStockDetailBinding bind(@NonNull View view) {
    // view should be the root of an inflated activity_stock_detail layout, since the layout ID
    // passed further down selects which binding is created.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityStockDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The base-class bind returns a general ViewDataBinding for the given layout ID, which is then
    // narrowed to this type.
    return (ActivityStockDetailBinding)bind(component, view, R.layout.activity_stock_detail);
  }
}
