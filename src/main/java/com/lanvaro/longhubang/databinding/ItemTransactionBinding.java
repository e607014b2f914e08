/*
 * Binds the item_transaction layout: a LinearLayout root holding a nested LinearLayout and five
 * TextViews, each found once by ID and kept in a final field. The inflate overloads build the tree
 * and pass its root to bind, which checks the six IDs in a fixed order and throws on the first
 * absent one, so each returned instance has every field set. getRoot gives back the same root view
 * the children were found under.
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

public final class ItemTransactionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed LinearLayout, so the lookup in bind casts the found view; a view of another class under
   * buy_sell_layout fails with ClassCastException rather than the missing-ID message.
   */
  @NonNull
  public final LinearLayout buySellLayout;

  @NonNull
  public final TextView rankNumber;

  @NonNull
  public final TextView seatName;

  @NonNull
  public final TextView transactionValue;

  @NonNull
  public final TextView tvBuyValue;

  @NonNull
  public final TextView tvSellValue;

  private ItemTransactionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buySellLayout, @NonNull TextView rankNumber,
      @NonNull TextView seatName, @NonNull TextView transactionValue,
      @NonNull TextView tvBuyValue, @NonNull TextView tvSellValue) {
    this.rootView = rootView;
    this.buySellLayout = buySellLayout;
    this.rankNumber = rankNumber;
    this.seatName = seatName;
    this.transactionValue = transactionValue;
    this.tvBuyValue = tvBuyValue;
    this.tvSellValue = tvSellValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by addView rather than by the inflater; parent must be non-null
    // when it is true.
    View root = inflater.inflate(R.layout.item_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransactionBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and its ID is reported.
    int id;
    // id is overwritten before each lookup, so after a break it always names the view that was not
    // found.
    missingId: {
      id = R.id.buy_sell_layout;
      LinearLayout buySellLayout = ViewBindings.findChildViewById(rootView, id);
      if (buySellLayout == null) {
        break missingId;
      }

      id = R.id.rank_number;
      TextView rankNumber = ViewBindings.findChildViewById(rootView, id);
      if (rankNumber == null) {
        break missingId;
      }

      id = R.id.seat_name;
      TextView seatName = ViewBindings.findChildViewById(rootView, id);
      if (seatName == null) {
        break missingId;
      }

      id = R.id.transaction_value;
      TextView transactionValue = ViewBindings.findChildViewById(rootView, id);
      if (transactionValue == null) {
        break missingId;
      }

      id = R.id.tv_buy_value;
      TextView tvBuyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyValue == null) {
        break missingId;
      }

      id = R.id.tv_sell_value;
      TextView tvSellValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSellValue == null) {
        break missingId;
      }

      // Construction happens only once all six lookups returned non-null.
      return new ItemTransactionBinding((LinearLayout) rootView, buySellLayout, rankNumber,
          seatName, transactionValue, tvBuyValue, tvSellValue);
    }
    // Example: when seat_name is absent, rank_number and buy_sell_layout were already found, and
    // the message carries the resource name for seat_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
