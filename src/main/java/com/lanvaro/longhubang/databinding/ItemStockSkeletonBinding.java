/*
 * Holds direct references to the nine placeholder views of the item_stock_skeleton layout under a
 * LinearLayout root, so callers reach them without repeated ID lookups. Both inflate overloads end
 * in the three-argument inflate, which builds the view tree from R.layout.item_stock_skeleton,
 * optionally attaches it, and hands the root to bind. bind resolves each child ID in a fixed order
 * and either returns a fully populated instance or throws. Because the private constructor is
 * called only from bind, a binding never holds a null field.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

public final class ItemStockSkeletonBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the incoming view to LinearLayout, so a root of another
   * class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every placeholder is typed plain View, so callers get only View methods on them, such as
   * visibility or background.
   */
  @NonNull
  public final View skeletonChange;

  @NonNull
  public final View skeletonChangePercent;

  @NonNull
  public final View skeletonIndicator1;

  @NonNull
  public final View skeletonIndicator2;

  @NonNull
  public final View skeletonIndicator3;

  @NonNull
  public final View skeletonNetBuyAmount;

  @NonNull
  public final View skeletonStockCode;

  @NonNull
  public final View skeletonStockName;

  @NonNull
  public final View skeletonStockPrice;

  private ItemStockSkeletonBinding(@NonNull LinearLayout rootView, @NonNull View skeletonChange,
      @NonNull View skeletonChangePercent, @NonNull View skeletonIndicator1,
      @NonNull View skeletonIndicator2, @NonNull View skeletonIndicator3,
      @NonNull View skeletonNetBuyAmount, @NonNull View skeletonStockCode,
      @NonNull View skeletonStockName, @NonNull View skeletonStockPrice) {
    this.rootView = rootView;
    this.skeletonChange = skeletonChange;
    this.skeletonChangePercent = skeletonChangePercent;
    this.skeletonIndicator1 = skeletonIndicator1;
    this.skeletonIndicator2 = skeletonIndicator2;
    this.skeletonIndicator3 = skeletonIndicator3;
    this.skeletonNetBuyAmount = skeletonNetBuyAmount;
    this.skeletonStockCode = skeletonStockCode;
    this.skeletonStockName = skeletonStockName;
    this.skeletonStockPrice = skeletonStockPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStockSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStockSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater take layout params from it while leaving
    // attachment to the explicit addView below; with attachToParent true, a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_stock_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStockSkeletonBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and its ID is reported.
    int id;
    // Example: if skeleton_change and skeleton_change_percent are found but skeleton_indicator1 is
    // not, id still holds R.id.skeleton_indicator1 at the break, so the exception names that
    // resource and the later six are never searched.
    missingId: {
      id = R.id.skeleton_change;
      View skeletonChange = ViewBindings.findChildViewById(rootView, id);
      if (skeletonChange == null) {
        break missingId;
      }

      id = R.id.skeleton_change_percent;
      View skeletonChangePercent = ViewBindings.findChildViewById(rootView, id);
      if (skeletonChangePercent == null) {
        break missingId;
      }

      id = R.id.skeleton_indicator1;
      View skeletonIndicator1 = ViewBindings.findChildViewById(rootView, id);
      if (skeletonIndicator1 == null) {
        break missingId;
      }

      id = R.id.skeleton_indicator2;
      View skeletonIndicator2 = ViewBindings.findChildViewById(rootView, id);
      if (skeletonIndicator2 == null) {
        break missingId;
      }

      id = R.id.skeleton_indicator3;
      View skeletonIndicator3 = ViewBindings.findChildViewById(rootView, id);
      if (skeletonIndicator3 == null) {
        break missingId;
      }

      id = R.id.skeleton_net_buy_amount;
      View skeletonNetBuyAmount = ViewBindings.findChildViewById(rootView, id);
      if (skeletonNetBuyAmount == null) {
        break missingId;
      }

      id = R.id.skeleton_stock_code;
      View skeletonStockCode = ViewBindings.findChildViewById(rootView, id);
      if (skeletonStockCode == null) {
        break missingId;
      }

      id = R.id.skeleton_stock_name;
      View skeletonStockName = ViewBindings.findChildViewById(rootView, id);
      if (skeletonStockName == null) {
        break missingId;
      }

      id = R.id.skeleton_stock_price;
      View skeletonStockPrice = ViewBindings.findChildViewById(rootView, id);
      if (skeletonStockPrice == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all nine lookups have returned non-null views.
      return new ItemStockSkeletonBinding((LinearLayout) rootView, skeletonChange,
          skeletonChangePercent, skeletonIndicator1, skeletonIndicator2, skeletonIndicator3,
          skeletonNetBuyAmount, skeletonStockCode, skeletonStockName, skeletonStockPrice);
    }
    // Reached only through a break; the numeric ID is turned into its full resource name so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
