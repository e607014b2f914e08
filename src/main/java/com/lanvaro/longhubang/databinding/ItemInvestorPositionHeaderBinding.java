/*
 * Wraps the position header row, which exposes only its LinearLayout root. inflate creates the row
 * from the header layout, and bind wraps the root without looking up any children.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvaro.longhubang.R;

public final class ItemInvestorPositionHeaderBinding implements ViewBinding {

  private final LinearLayout rootView;

  private ItemInvestorPositionHeaderBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInvestorPositionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInvestorPositionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_investor_position_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInvestorPositionHeaderBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else would touch rootView, so a null root is rejected here
    // with the message "rootView". Without this check, a null would be stored as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemInvestorPositionHeaderBinding((LinearLayout) rootView);
  }
}
