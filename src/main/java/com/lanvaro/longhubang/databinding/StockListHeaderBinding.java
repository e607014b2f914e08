/*
 * Binds the stock_list_header layout, keeping its LinearLayout root and two TextViews for the
 * change-percent and net-buy headers. The inflate overloads build the tree and hand it to bind,
 * which checks both IDs and either constructs the binding or throws naming the first absent ID.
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

public final class StockListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the same header_change_percent and header_net_buy IDs as StockListHeaderNewBinding, which
   * binds one further header view.
   */
  @NonNull
  public final TextView headerChangePercent;

  @NonNull
  public final TextView headerNetBuy;

  private StockListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headerChangePercent, @NonNull TextView headerNetBuy) {
    this.rootView = rootView;
    this.headerChangePercent = headerChangePercent;
    this.headerNetBuy = headerNetBuy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent acts through addView, not the inflater, and requires a non-null parent.
    View root = inflater.inflate(R.layout.stock_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockListHeaderBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and its ID is reported.
    int id;
    // Example: if header_change_percent is missing, header_net_buy is not searched and the error
    // names header_change_percent.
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

      // Requires a LinearLayout root.
      return new StockListHeaderBinding((LinearLayout) rootView, headerChangePercent, headerNetBuy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
