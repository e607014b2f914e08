/*
 * Declares the typed view holder for the stock detail layout using the data binding library rather
 * than plain view binding. The class is abstract and extends ViewDataBinding, and all of its
 * static inflate and bind methods defer to ViewDataBinding and DataBindingUtil, which create the
 * concrete binding for R.layout.fragment_stock_detail. The non-deprecated overloads fill in
 * DataBindingUtil.getDefaultComponent(), while the deprecated ones accept an explicit component.
 * The subclass's constructor call supplies every view reference, and this class does no id lookup
 * or null check of its own.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanvaro.longhubang.R;

/**
 * Abstract, so it cannot be constructed directly; instances come only from the inflate and bind
 * methods below, which return a concrete subclass chosen by the data binding library.
 */
public abstract class FragmentStockDetailBinding extends ViewDataBinding {
  /**
   * Most metrics follow one naming pattern: a ConstraintLayout container, a label TextView and a
   * value TextView, such as amountContainer, amountLabel and amount. The same triple exists for
   * marketCap, netBuyAmount, netBuyRatio, turnoverRate and volume, while categoryContainer and
   * categoryLabel pair with stockCategory.
   */
  @NonNull
  public final TextView amount;

  @NonNull
  public final ConstraintLayout amountContainer;

  @NonNull
  public final TextView amountLabel;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ConstraintLayout categoryContainer;

  @NonNull
  public final TextView categoryLabel;

  /**
   * contentView and skeletonView are separate ConstraintLayout trees. Nothing in this class
   * switches between them, so showing one and hiding the other is up to the caller.
   */
  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final TextView currentPrice;

  @NonNull
  public final TextView indicatorTitle;

  @NonNull
  public final TextView marketCap;

  @NonNull
  public final ConstraintLayout marketCapContainer;

  @NonNull
  public final TextView marketCapLabel;

  @NonNull
  public final TextView netBuyAmount;

  @NonNull
  public final ConstraintLayout netBuyAmountContainer;

  @NonNull
  public final TextView netBuyAmountLabel;

  @NonNull
  public final TextView netBuyRatio;

  @NonNull
  public final ConstraintLayout netBuyRatioContainer;

  @NonNull
  public final TextView netBuyRatioLabel;

  /**
   * priceChange and priceChangePercent are two TextViews inside the LinearLayout
   * priceChangeContainer; each value is set on its own field.
   */
  @NonNull
  public final TextView priceChange;

  @NonNull
  public final LinearLayout priceChangeContainer;

  @NonNull
  public final TextView priceChangePercent;

  @NonNull
  public final ImageView refreshButton;

  /**
   * The skeleton fields are typed as plain View, so only View methods such as visibility or
   * background are available on them without a cast.
   */
  @NonNull
  public final View skeletonChange;

  @NonNull
  public final View skeletonCode;

  @NonNull
  public final View skeletonIndicator1;

  @NonNull
  public final View skeletonIndicator2;

  @NonNull
  public final View skeletonIndicator3;

  @NonNull
  public final View skeletonIndicator4;

  @NonNull
  public final View skeletonIndicator5;

  @NonNull
  public final View skeletonIndicator6;

  @NonNull
  public final View skeletonIndicator7;

  @NonNull
  public final View skeletonIndicator8;

  @NonNull
  public final View skeletonIndicatorTitle;

  @NonNull
  public final View skeletonName;

  @NonNull
  public final View skeletonPrice;

  /**
   * Parent group for the skeleton views above; toggling its visibility affects them together,
   * rather than setting each of the eleven individually.
   */
  @NonNull
  public final ConstraintLayout skeletonView;

  @NonNull
  public final TextView stockCategory;

  @NonNull
  public final TextView stockCode;

  @NonNull
  public final TextView stockName;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView turnoverRate;

  @NonNull
  public final ConstraintLayout turnoverRateContainer;

  @NonNull
  public final TextView turnoverRateLabel;

  @NonNull
  public final TextView volume;

  @NonNull
  public final ConstraintLayout volumeContainer;

  @NonNull
  public final TextView volumeLabel;

  /**
   * Protected, for the concrete subclass. _bindingComponent, _root and _localFieldCount go to
   * ViewDataBinding, and the remaining arguments must arrive in field order. Many of them share
   * TextView, View or ConstraintLayout types, so a swapped pair would still compile but bind the
   * wrong widget.
   */
  protected FragmentStockDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull TextView amount, @NonNull ConstraintLayout amountContainer,
      @NonNull TextView amountLabel, @NonNull ImageView backButton,
      @NonNull ConstraintLayout categoryContainer, @NonNull TextView categoryLabel,
      @NonNull ConstraintLayout contentView, @NonNull TextView currentPrice,
      @NonNull TextView indicatorTitle, @NonNull TextView marketCap,
      @NonNull ConstraintLayout marketCapContainer, @NonNull TextView marketCapLabel,
      @NonNull TextView netBuyAmount, @NonNull ConstraintLayout netBuyAmountContainer,
      @NonNull TextView netBuyAmountLabel, @NonNull TextView netBuyRatio,
      @NonNull ConstraintLayout netBuyRatioContainer, @NonNull TextView netBuyRatioLabel,
      @NonNull TextView priceChange, @NonNull LinearLayout priceChangeContainer,
      @NonNull TextView priceChangePercent, @NonNull ImageView refreshButton,
      @NonNull View skeletonChange, @NonNull View skeletonCode,
      @NonNull View skeletonIndicator1, @NonNull View skeletonIndicator2,
      @NonNull View skeletonIndicator3, @NonNull View skeletonIndicator4,
      @NonNull View skeletonIndicator5, @NonNull View skeletonIndicator6,
      @NonNull View skeletonIndicator7, @NonNull View skeletonIndicator8,
      @NonNull View skeletonIndicatorTitle, @NonNull View skeletonName, @NonNull View skeletonPrice,
      @NonNull ConstraintLayout skeletonView, @NonNull TextView stockCategory,
      @NonNull TextView stockCode, @NonNull TextView stockName, @NonNull TextView titleText,
      @NonNull ConstraintLayout topBar, @NonNull TextView turnoverRate,
      @NonNull ConstraintLayout turnoverRateContainer, @NonNull TextView turnoverRateLabel,
      @NonNull TextView volume, @NonNull ConstraintLayout volumeContainer,
      @NonNull TextView volumeLabel) {
    // Hands the component and root to ViewDataBinding, which keeps the root that getRoot returns;
    // this class declares no root field or getRoot of its own.
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.amountContainer = amountContainer;
    this.amountLabel = amountLabel;
    this.backButton = backButton;
    this.categoryContainer = categoryContainer;
    this.categoryLabel = categoryLabel;
    this.contentView = contentView;
    this.currentPrice = currentPrice;
    this.indicatorTitle = indicatorTitle;
    this.marketCap = marketCap;
    this.marketCapContainer = marketCapContainer;
    this.marketCapLabel = marketCapLabel;
    this.netBuyAmount = netBuyAmount;
    this.netBuyAmountContainer = netBuyAmountContainer;
    this.netBuyAmountLabel = netBuyAmountLabel;
    this.netBuyRatio = netBuyRatio;
    this.netBuyRatioContainer = netBuyRatioContainer;
    this.netBuyRatioLabel = netBuyRatioLabel;
    this.priceChange = priceChange;
    this.priceChangeContainer = priceChangeContainer;
    this.priceChangePercent = priceChangePercent;
    this.refreshButton = refreshButton;
    this.skeletonChange = skeletonChange;
    this.skeletonCode = skeletonCode;
    this.skeletonIndicator1 = skeletonIndicator1;
    this.skeletonIndicator2 = skeletonIndicator2;
    this.skeletonIndicator3 = skeletonIndicator3;
    this.skeletonIndicator4 = skeletonIndicator4;
    this.skeletonIndicator5 = skeletonIndicator5;
    this.skeletonIndicator6 = skeletonIndicator6;
    this.skeletonIndicator7 = skeletonIndicator7;
    this.skeletonIndicator8 = skeletonIndicator8;
    this.skeletonIndicatorTitle = skeletonIndicatorTitle;
    this.skeletonName = skeletonName;
    this.skeletonPrice = skeletonPrice;
    this.skeletonView = skeletonView;
    this.stockCategory = stockCategory;
    this.stockCode = stockCode;
    this.stockName = stockName;
    this.titleText = titleText;
    this.topBar = topBar;
    this.turnoverRate = turnoverRate;
    this.turnoverRateContainer = turnoverRateContainer;
    this.turnoverRateLabel = turnoverRateLabel;
    this.volume = volume;
    this.volumeContainer = volumeContainer;
    this.volumeLabel = volumeLabel;
  }

  /**
   * Most common entry point for a fragment: it takes a parent for layout params and an attach
   * flag, and uses the default component.
   */
  @NonNull
  public static FragmentStockDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the process-wide default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStockDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view binding classes, attachToRoot goes straight through to inflateInternal. The
    // layout id tells the data binding library which concrete binding to build.
    return ViewDataBinding.<FragmentStockDetailBinding>inflateInternal(inflater, R.layout.fragment_stock_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStockDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes only the default component; the overload it calls supplies a null parent and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStockDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the result is detached and has no parent layout
    // params.
    return ViewDataBinding.<FragmentStockDetailBinding>inflateInternal(inflater, R.layout.fragment_stock_detail, null, false, component);
  }

  @NonNull
  public static FragmentStockDetailBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component, instead of inflating a
    // new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentStockDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding's static bind returns the base type, so the result is cast; the layout id
    // selects which concrete binding is built for the view.
    return (FragmentStockDetailBinding)bind(component, view, R.layout.fragment_stock_detail);
  }
}
