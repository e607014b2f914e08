/*
 * Holds the views of a hot stock card: a CardView root with a chart image and code and name text
 * views. The one-argument inflate forwards to the three-argument one with no parent. That overload
 * inflates, optionally attaches, and calls bind to resolve the three children by id.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

public final class ItemHotStockBinding implements ViewBinding {

  private final CardView rootView;

  public final ImageView ivKChart;

  public final TextView tvStockCode;

  public final TextView tvStockName;

  private ItemHotStockBinding(CardView rootView, ImageView ivKChart, TextView tvStockCode,
      TextView tvStockName) {
    this.rootView = rootView;
    this.ivKChart = ivKChart;
    this.tvStockCode = tvStockCode;
    this.tvStockName = tvStockName;
  }

  @Override
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHotStockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHotStockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true needs a non-null parent, because addView is called on it.
    // Passing false leaves attaching to the caller.
    View root = inflater.inflate(R.layout.item_hot_stock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHotStockBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the exception can name the missing one
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing, the exception names
      // iv_k_chart first, then tv_stock_code, then tv_stock_name.
      id = R.id.iv_k_chart;
      ImageView ivKChart = ViewBindings.findChildViewById(rootView, id);
      if (ivKChart == null) {
        break missingId;
      }

      id = R.id.tv_stock_code;
      TextView tvStockCode = ViewBindings.findChildViewById(rootView, id);
      if (tvStockCode == null) {
        break missingId;
      }

      id = R.id.tv_stock_name;
      TextView tvStockName = ViewBindings.findChildViewById(rootView, id);
      if (tvStockName == null) {
        break missingId;
      }

      // This is the only place rootView is cast. A root of another type throws ClassCastException,
      // even after all three children were found.
      return new ItemHotStockBinding((CardView) rootView, ivKChart, tvStockCode, tvStockName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
