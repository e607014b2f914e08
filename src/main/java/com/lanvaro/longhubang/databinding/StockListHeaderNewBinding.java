/*
 * Binds the stock_list_header_new layout, with a LinearLayout root and three TextViews for the
 * change-percent, net-buy and trade-date headers. Like StockListHeaderBinding, it resolves
 * header_change_percent and header_net_buy, then also header_trade_date. Both inflate overloads
 * end in bind, which looks the IDs up in that order and throws NullPointerException with the first
 * missing resource name instead of returning a partial binding.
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

public final class StockListHeaderNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerChangePercent;

  @NonNull
  public final TextView headerNetBuy;

  /**
   * The only field that StockListHeaderBinding lacks.
   */
  @NonNull
  public final TextView headerTradeDate;

  private StockListHeaderNewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headerChangePercent, @NonNull TextView headerNetBuy,
      @NonNull TextView headerTradeDate) {
    this.rootView = rootView;
    this.headerChangePercent = headerChangePercent;
    this.headerNetBuy = headerNetBuy;
    this.headerTradeDate = headerTradeDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockListHeaderNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockListHeaderNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params may come from parent, but the root is added to it only via addView when
    // attachToParent is true, which fails on a null parent.
    View root = inflater.inflate(R.layout.stock_list_header_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockListHeaderNewBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.header_change_percent;
      TextView headerChangePercent = ViewBindings.findChildViewById(rootView, id);
      if (headerChangePercent == null) {
        break missingId;
      }

      id = R.id.header_net_buy;
      TextView headerNetBuy = ViewBindings.findChildViewById(rootView, id);
      if (headerNetBuy == null) {
        break missingId;
      }

      // Checked last, so a layout carrying the two shared header IDs but no header_trade_date
      // fails here with that ID named.
      id = R.id.header_trade_date;
      TextView headerTradeDate = ViewBindings.findChildViewById(rootView, id);
      if (headerTradeDate == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new StockListHeaderNewBinding((LinearLayout) rootView, headerChangePercent,
          headerNetBuy, headerTradeDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
