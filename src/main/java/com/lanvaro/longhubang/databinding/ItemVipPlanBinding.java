/*
 * Binds the item_vip_plan layout, keeping its LinearLayout root and three TextViews for a plan's
 * description, name and price in final fields. Inflation goes through the three-argument inflate,
 * which builds the tree, optionally adds it to the parent and passes the root to bind. bind
 * returns a complete instance or throws NullPointerException on the first missing child.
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

public final class ItemVipPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView planDescription;

  @NonNull
  public final TextView planName;

  @NonNull
  public final TextView planPrice;

  private ItemVipPlanBinding(@NonNull LinearLayout rootView, @NonNull TextView planDescription,
      @NonNull TextView planName, @NonNull TextView planPrice) {
    this.rootView = rootView;
    this.planDescription = planDescription;
    this.planName = planName;
    this.planPrice = planPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipPlanBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView does so when requested, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_vip_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipPlanBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and its ID is reported.
    int id;
    // Lookups run description, name, price: if both plan_description and plan_name are absent, the
    // exception names plan_description.
    missingId: {
      id = R.id.plan_description;
      TextView planDescription = ViewBindings.findChildViewById(rootView, id);
      if (planDescription == null) {
        break missingId;
      }

      id = R.id.plan_name;
      TextView planName = ViewBindings.findChildViewById(rootView, id);
      if (planName == null) {
        break missingId;
      }

      id = R.id.plan_price;
      TextView planPrice = ViewBindings.findChildViewById(rootView, id);
      if (planPrice == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout.
      return new ItemVipPlanBinding((LinearLayout) rootView, planDescription, planName, planPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
