/*
 * Binds a debug layout with a LinearLayout root to four buttons, a toolbar and a result TextView.
 * inflate inflates R.layout.activity_jpush_debug and passes the root to bind, which resolves the
 * six ids in order and either returns an instance or throws naming the first missing one.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanvaro.longhubang.R;

public final class ActivityJpushDebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four buttons are each found by their own id; this class only holds them and attaches no
   * listeners.
   */
  @NonNull
  public final Button btnCheckStatus;

  @NonNull
  public final Button btnReinit;

  @NonNull
  public final Button btnRequestPermission;

  @NonNull
  public final Button btnSetAlias;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * tvDebugResult is the last view bind looks up, so it is checked only after all four buttons and
   * the toolbar were found.
   */
  @NonNull
  public final TextView tvDebugResult;

  private ActivityJpushDebugBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCheckStatus, @NonNull Button btnReinit,
      @NonNull Button btnRequestPermission, @NonNull Button btnSetAlias,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvDebugResult) {
    this.rootView = rootView;
    this.btnCheckStatus = btnCheckStatus;
    this.btnReinit = btnReinit;
    this.btnRequestPermission = btnRequestPermission;
    this.btnSetAlias = btnSetAlias;
    this.toolbar = toolbar;
    this.tvDebugResult = tvDebugResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJpushDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself; addView does it when attachToParent is true, which
   * requires a non-null parent, and bind runs in both cases.
   */
  @NonNull
  public static ActivityJpushDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_jpush_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJpushDebugBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id, so the break leaves id on the missing view. With
    // btn_check_status and btn_reinit present but btn_request_permission absent, the message names
    // btn_request_permission and the remaining lookups are skipped.
    missingId: {
      id = R.id.btn_check_status;
      Button btnCheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckStatus == null) {
        break missingId;
      }

      id = R.id.btn_reinit;
      Button btnReinit = ViewBindings.findChildViewById(rootView, id);
      if (btnReinit == null) {
        break missingId;
      }

      id = R.id.btn_request_permission;
      Button btnRequestPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestPermission == null) {
        break missingId;
      }

      id = R.id.btn_set_alias;
      Button btnSetAlias = ViewBindings.findChildViewById(rootView, id);
      if (btnSetAlias == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_debug_result;
      TextView tvDebugResult = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugResult == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException despite every
      // child having been found.
      return new ActivityJpushDebugBinding((LinearLayout) rootView, btnCheckStatus, btnReinit,
          btnRequestPermission, btnSetAlias, toolbar, tvDebugResult);
    }
    // getResourceName turns the failing int id into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
