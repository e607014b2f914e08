/*
 * Holds one position change row: a LinearLayout root with text views for hold change, stock code,
 * stock name and trade date. inflate inflates the row layout, adds it to parent only when asked,
 * and calls bind. bind resolves the four children in that order and throws for the first one
 * absent.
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

public final class ItemInvestorPositionChangeBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView holdChange;

  public final TextView stockCode;

  public final TextView stockName;

  public final TextView tradeDate;

  private ItemInvestorPositionChangeBinding(LinearLayout rootView, TextView holdChange,
      TextView stockCode, TextView stockName, TextView tradeDate) {
    this.rootView = rootView;
    this.holdChange = holdChange;
    this.stockCode = stockCode;
    this.stockName = stockName;
    this.tradeDate = tradeDate;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInvestorPositionChangeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInvestorPositionChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_investor_position_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInvestorPositionChangeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the exception can name the missing one
    int id;
    // The labeled block lets every failed lookup jump to the same throw. For example, with
    // holdChange and stockCode present but stockName absent, id is R.id.stockName when the block
    // exits and tradeDate is never checked.
    missingId: {
      id = R.id.holdChange;
      TextView holdChange = ViewBindings.findChildViewById(rootView, id);
      if (holdChange == null) {
        break missingId;
      }

      id = R.id.stockCode;
      TextView stockCode = ViewBindings.findChildViewById(rootView, id);
      if (stockCode == null) {
        break missingId;
      }

      id = R.id.stockName;
      TextView stockName = ViewBindings.findChildViewById(rootView, id);
      if (stockName == null) {
        break missingId;
      }

      id = R.id.tradeDate;
      TextView tradeDate = ViewBindings.findChildViewById(rootView, id);
      if (tradeDate == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast of the root to LinearLayout can
      // still throw ClassCastException.
      return new ItemInvestorPositionChangeBinding((LinearLayout) rootView, holdChange, stockCode,
          stockName, tradeDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
