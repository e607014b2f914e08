/*
 * Binds the R.layout.fragment_my layout to twelve typed fields under a NestedScrollView root: a
 * logout button, six LinearLayout rows, a RecyclerView, an ImageView and three TextViews. inflate
 * builds the tree and gives its root to bind. bind looks up each child by its snake_case id in
 * field order and stops at the first one that is absent. The private constructor then stores the
 * results, so a binding exists only when all twelve views were found. Field names are the
 * camelCase form of the ids, for example btn_logout becomes btnLogout and rv_function_grid becomes
 * rvFunctionGrid.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

public final class FragmentMyBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnLogout;

  /**
   * itemAbout through itemVersion are six separate LinearLayout references, and bind requires each
   * one. Removing any of their ids from the layout makes bind throw.
   */
  @NonNull
  public final LinearLayout itemAbout;

  @NonNull
  public final LinearLayout itemAccountSettings;

  @NonNull
  public final LinearLayout itemHelpFeedback;

  @NonNull
  public final LinearLayout itemNotifications;

  @NonNull
  public final LinearLayout itemShareApp;

  @NonNull
  public final LinearLayout itemVersion;

  @NonNull
  public final RecyclerView rvFunctionGrid;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userStatus;

  /**
   * Argument order must match the order in which bind collects the views. Several arguments share
   * the LinearLayout or TextView type, so swapping two of them would still compile but would store
   * the wrong view in a field.
   */
  private FragmentMyBinding(@NonNull NestedScrollView rootView, @NonNull Button btnLogout,
      @NonNull LinearLayout itemAbout, @NonNull LinearLayout itemAccountSettings,
      @NonNull LinearLayout itemHelpFeedback, @NonNull LinearLayout itemNotifications,
      @NonNull LinearLayout itemShareApp, @NonNull LinearLayout itemVersion,
      @NonNull RecyclerView rvFunctionGrid, @NonNull TextView tvVersion,
      @NonNull ImageView userAvatar, @NonNull TextView userName, @NonNull TextView userStatus) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.itemAbout = itemAbout;
    this.itemAccountSettings = itemAccountSettings;
    this.itemHelpFeedback = itemHelpFeedback;
    this.itemNotifications = itemNotifications;
    this.itemShareApp = itemShareApp;
    this.itemVersion = itemVersion;
    this.rvFunctionGrid = rvFunctionGrid;
    this.tvVersion = tvVersion;
    this.userAvatar = userAvatar;
    this.userName = userName;
    this.userStatus = userStatus;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies no parent, so the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does it below, so bind always receives the layout root.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_my, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error message.
    int id;
    // id is reassigned before every lookup, so after a break it names the first missing view; with
    // both btn_logout and user_status absent, btn_logout is the one reported.
    missingId: {
      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.item_about;
      LinearLayout itemAbout = ViewBindings.findChildViewById(rootView, id);
      if (itemAbout == null) {
        break missingId;
      }

      id = R.id.item_account_settings;
      LinearLayout itemAccountSettings = ViewBindings.findChildViewById(rootView, id);
      if (itemAccountSettings == null) {
        break missingId;
      }

      id = R.id.item_help_feedback;
      LinearLayout itemHelpFeedback = ViewBindings.findChildViewById(rootView, id);
      if (itemHelpFeedback == null) {
        break missingId;
      }

      id = R.id.item_notifications;
      LinearLayout itemNotifications = ViewBindings.findChildViewById(rootView, id);
      if (itemNotifications == null) {
        break missingId;
      }

      id = R.id.item_share_app;
      LinearLayout itemShareApp = ViewBindings.findChildViewById(rootView, id);
      if (itemShareApp == null) {
        break missingId;
      }

      id = R.id.item_version;
      LinearLayout itemVersion = ViewBindings.findChildViewById(rootView, id);
      if (itemVersion == null) {
        break missingId;
      }

      // Only located here: this class sets no adapter or layout manager on rvFunctionGrid, so the
      // caller must do that.
      id = R.id.rv_function_grid;
      RecyclerView rvFunctionGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvFunctionGrid == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_status;
      TextView userStatus = ViewBindings.findChildViewById(rootView, id);
      if (userStatus == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The cast throws ClassCastException if the
      // root is not a NestedScrollView.
      return new FragmentMyBinding((NestedScrollView) rootView, btnLogout, itemAbout,
          itemAccountSettings, itemHelpFeedback, itemNotifications, itemShareApp, itemVersion,
          rvFunctionGrid, tvVersion, userAvatar, userName, userStatus);
    }
    // Converts the failing numeric id into its package:type/name form, so the message shows a
    // readable id such as one ending in id/item_version.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
