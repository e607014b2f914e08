/*
 * Binds the stock_item_card layout, keeping its LinearLayout root and eight TextViews for a
 * stock's name, code, market, seat, trading date, range label, change percent and net buy amount.
 * Creation always runs through bind, reached directly or from either inflate overload, which looks
 * up all eight IDs in a fixed order. If one is absent, bind stops at that ID and throws
 * NullPointerException carrying its resource name; otherwise it passes all views to the private
 * constructor. As a result every public field of a returned binding refers to a view under the
 * same root as getRoot.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

public final class StockItemCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields are public and final: callers work with the views directly but cannot replace them.
   */
  @NonNull
  public final TextView netBuyAmount;

  @NonNull
  public final TextView stockChangePercent;

  @NonNull
  public final TextView stockCode;

  @NonNull
  public final TextView stockMarket;

  @NonNull
  public final TextView stockName;

  @NonNull
  public final TextView stockRangeDaysLabel;

  @NonNull
  public final TextView stockSeat;

  @NonNull
  public final TextView tradingDate;

  /**
   * Only reachable from bind, after all eight non-null checks.
   */
  private StockItemCardBinding(@NonNull LinearLayout rootView, @NonNull TextView netBuyAmount,
      @NonNull TextView stockChangePercent, @NonNull TextView stockCode,
      @NonNull TextView stockMarket, @NonNull TextView stockName,
      @NonNull TextView stockRangeDaysLabel, @NonNull TextView stockSeat,
      @NonNull TextView tradingDate) {
    this.rootView = rootView;
    this.netBuyAmount = netBuyAmount;
    this.stockChangePercent = stockChangePercent;
    this.stockCode = stockCode;
    this.stockMarket = stockMarket;
    this.stockName = stockName;
    this.stockRangeDaysLabel = stockRangeDaysLabel;
    this.stockSeat = stockSeat;
    this.tradingDate = tradingDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take layout params from the
    // parent; the optional addView then needs that parent to be non-null.
    View root = inflater.inflate(R.layout.stock_item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockItemCardBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and its ID is reported.
    int id;
    // The label lets any failed lookup skip the constructor and drop to the error path with id
    // still set to that child.
    missingId: {
      id = R.id.net_buy_amount;
      TextView netBuyAmount = ViewBindings.findChildViewById(rootView, id);
      if (netBuyAmount == null) {
        break missingId;
      }

      id = R.id.stock_change_percent;
      TextView stockChangePercent = ViewBindings.findChildViewById(rootView, id);
      if (stockChangePercent == null) {
        break missingId;
      }

      id = R.id.stock_code;
      TextView stockCode = ViewBindings.findChildViewById(rootView, id);
      if (stockCode == null) {
        break missingId;
      }

      id = R.id.stock_market;
      TextView stockMarket = ViewBindings.findChildViewById(rootView, id);
      if (stockMarket == null) {
        break missingId;
      }

      id = R.id.stock_name;
      TextView stockName = ViewBindings.findChildViewById(rootView, id);
      if (stockName == null) {
        break missingId;
      }

      // Example: if only stock_range_days_label is missing, the five lookups before it succeed,
      // the block breaks here, and stock_seat and trading_date are never searched.
      id = R.id.stock_range_days_label;
      TextView stockRangeDaysLabel = ViewBindings.findChildViewById(rootView, id);
      if (stockRangeDaysLabel == null) {
        break missingId;
      }

      id = R.id.stock_seat;
      TextView stockSeat = ViewBindings.findChildViewById(rootView, id);
      if (stockSeat == null) {
        break missingId;
      }

      id = R.id.trading_date;
      TextView tradingDate = ViewBindings.findChildViewById(rootView, id);
      if (tradingDate == null) {
        break missingId;
      }

      // The root cast to LinearLayout comes after all child checks; a root of a different class
      // fails here.
      return new StockItemCardBinding((LinearLayout) rootView, netBuyAmount, stockChangePercent,
          stockCode, stockMarket, stockName, stockRangeDaysLabel, stockSeat, tradingDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
