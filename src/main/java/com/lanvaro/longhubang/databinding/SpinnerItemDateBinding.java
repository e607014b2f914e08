/*
 * Wraps the spinner_item_date layout, whose root is itself a TextView, so the binding has no child
 * fields and getRoot returns that TextView.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvaro.longhubang.R;

public final class SpinnerItemDateBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerItemDateBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; addView attaches it only when asked, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.spinner_item_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemDateBinding bind(@NonNull View rootView) {
    // With no children to look up, the only failure checked here is a null root, reported with the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails this cast with ClassCastException.
    return new SpinnerItemDateBinding((TextView) rootView);
  }
}
