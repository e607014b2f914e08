/*
 * Binds activity_stock_detail_simple to typed fields. The layout is a LinearLayout holding a back
 * ImageButton, a title TextView, a KLineWithVolumeView chart and a loading TextView. inflate
 * creates the tree detached, optionally adds it to parent, then bind resolves all four children by
 * ID before building the instance, so no field is ever null.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;
import com.lanvaro.longhubang.ui.chart.KLineWithVolumeView;

public final class ActivityStockDetailSimpleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final KLineWithVolumeView klineVolumeView;

  @NonNull
  public final TextView loadingView;

  @NonNull
  public final TextView stockTitle;

  private ActivityStockDetailSimpleBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull KLineWithVolumeView klineVolumeView,
      @NonNull TextView loadingView, @NonNull TextView stockTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.klineVolumeView = klineVolumeView;
    this.loadingView = loadingView;
    this.stockTitle = stockTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStockDetailSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStockDetailSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets the layout root. attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_stock_detail_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStockDetailSimpleBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // Lookup order is back button, chart, loading label, then title; the first absent one is the
    // one reported.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.klineVolumeView;
      // findChildViewById returns its result under an unchecked generic type. If a view of another
      // class sits at this ID, the assignment to KLineWithVolumeView fails here.
      KLineWithVolumeView klineVolumeView = ViewBindings.findChildViewById(rootView, id);
      if (klineVolumeView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      TextView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.stockTitle;
      TextView stockTitle = ViewBindings.findChildViewById(rootView, id);
      if (stockTitle == null) {
        break missingId;
      }

      // All four lookups passed; the root must be a LinearLayout for this cast to succeed.
      return new ActivityStockDetailSimpleBinding((LinearLayout) rootView, backButton,
          klineVolumeView, loadingView, stockTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
