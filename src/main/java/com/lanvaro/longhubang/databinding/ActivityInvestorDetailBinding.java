/*
 * Binds the investor detail layout, rooted in a CoordinatorLayout, to eight typed views. These are
 * name and description texts, a follow button, a positions RecyclerView, a NestedScrollView,
 * loading and empty-state LinearLayouts, and an appcompat Toolbar rather than a Material one. bind
 * resolves the ids in field order and throws at the first one missing, so any returned instance
 * has every field set to a view found under the given root.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lanvaro.longhubang.R;

public final class ActivityInvestorDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * emptyStateLayout and loadingLayout are only held here; this class sets no visibility on either
   * of them.
   */
  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final MaterialButton followButton;

  @NonNull
  public final TextView investorDescriptionText;

  @NonNull
  public final TextView investorNameText;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView positionRecyclerView;

  /**
   * R.id.toolbar is the same id other layouts use; the lookup in bind searches only under this
   * root, so it finds this layout's toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  private ActivityInvestorDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyStateLayout, @NonNull MaterialButton followButton,
      @NonNull TextView investorDescriptionText, @NonNull TextView investorNameText,
      @NonNull LinearLayout loadingLayout, @NonNull NestedScrollView nestedScrollView,
      @NonNull RecyclerView positionRecyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.followButton = followButton;
    this.investorDescriptionText = investorDescriptionText;
    this.investorNameText = investorNameText;
    this.loadingLayout = loadingLayout;
    this.nestedScrollView = nestedScrollView;
    this.positionRecyclerView = positionRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInvestorDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach set to false so that the parent only shapes layout params. addView then
   * attaches the root when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static ActivityInvestorDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_investor_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInvestorDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the first absent view
    // and skips the rest. For example, with followButton present but investorDescriptionText
    // absent, id holds R.id.investorDescriptionText and investorNameText is never searched.
    missingId: {
      id = R.id.emptyStateLayout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.followButton;
      MaterialButton followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.investorDescriptionText;
      TextView investorDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (investorDescriptionText == null) {
        break missingId;
      }

      id = R.id.investorNameText;
      TextView investorNameText = ViewBindings.findChildViewById(rootView, id);
      if (investorNameText == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.positionRecyclerView;
      RecyclerView positionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (positionRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new ActivityInvestorDetailBinding((CoordinatorLayout) rootView, emptyStateLayout,
          followButton, investorDescriptionText, investorNameText, loadingLayout, nestedScrollView,
          positionRecyclerView, toolbar);
    }
    // getResourceName maps the failing int id to its resource name so the message identifies the
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
