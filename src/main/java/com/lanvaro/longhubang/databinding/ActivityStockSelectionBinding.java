/*
 * Binds activity_stock_selection, a CoordinatorLayout screen of filter choices, to typed fields.
 * These are three RadioGroups for investor type, time range and trade amount, a set of
 * RadioButtons, a confirm Button and a MaterialToolbar. inflate builds the tree detached and hands
 * it to bind, which resolves fifteen views by ID in a fixed order and constructs the binding only
 * when every one exists. Groups and buttons are separate fields, so both a group and each
 * individual button can be reached without further lookups.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanvaro.longhubang.R;

public final class ActivityStockSelectionBinding implements ViewBinding {
  /**
   * Private; getRoot returns it as CoordinatorLayout, the same type bind casts the root to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnConfirmSelection;

  @NonNull
  public final RadioButton radioAllInvestors;

  @NonNull
  public final RadioButton radioAmountAll;

  @NonNull
  public final RadioButton radioAmountOver100m;

  @NonNull
  public final RadioButton radioAmountOver10m;

  @NonNull
  public final RadioButton radioAmountOver50m;

  @NonNull
  public final RadioGroup radioGroupInvestorType;

  @NonNull
  public final RadioGroup radioGroupTimeRange;

  @NonNull
  public final RadioGroup radioGroupTradeAmount;

  @NonNull
  public final RadioButton radioInstitution;

  @NonNull
  public final RadioButton radioTimeAll;

  @NonNull
  public final RadioButton radioTimeRecent30d;

  @NonNull
  public final RadioButton radioTimeRecent7d;

  @NonNull
  public final RadioButton radioYouzi;

  /**
   * Typed as MaterialToolbar, so the view at R.id.toolbar in this layout must be that class or the
   * assignment in bind fails.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityStockSelectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnConfirmSelection, @NonNull RadioButton radioAllInvestors,
      @NonNull RadioButton radioAmountAll, @NonNull RadioButton radioAmountOver100m,
      @NonNull RadioButton radioAmountOver10m, @NonNull RadioButton radioAmountOver50m,
      @NonNull RadioGroup radioGroupInvestorType, @NonNull RadioGroup radioGroupTimeRange,
      @NonNull RadioGroup radioGroupTradeAmount, @NonNull RadioButton radioInstitution,
      @NonNull RadioButton radioTimeAll, @NonNull RadioButton radioTimeRecent30d,
      @NonNull RadioButton radioTimeRecent7d, @NonNull RadioButton radioYouzi,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnConfirmSelection = btnConfirmSelection;
    this.radioAllInvestors = radioAllInvestors;
    this.radioAmountAll = radioAmountAll;
    this.radioAmountOver100m = radioAmountOver100m;
    this.radioAmountOver10m = radioAmountOver10m;
    this.radioAmountOver50m = radioAmountOver50m;
    this.radioGroupInvestorType = radioGroupInvestorType;
    this.radioGroupTimeRange = radioGroupTimeRange;
    this.radioGroupTradeAmount = radioGroupTradeAmount;
    this.radioInstitution = radioInstitution;
    this.radioTimeAll = radioTimeAll;
    this.radioTimeRecent30d = radioTimeRecent30d;
    this.radioTimeRecent7d = radioTimeRecent7d;
    this.radioYouzi = radioYouzi;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStockSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStockSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater itself, which keeps bind working on the CoordinatorLayout
    // root rather than on parent.
    View root = inflater.inflate(R.layout.activity_stock_selection, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true; parent must then be non-null or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStockSelectionBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // Lookups run in alphabetical order of their IDs, and id always holds the ID being tried. For
    // example, if the confirm button is present but radio_amount_all is absent, two lookups
    // succeed, the third breaks out, and the message names radio_amount_all.
    missingId: {
      id = R.id.btn_confirm_selection;
      Button btnConfirmSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmSelection == null) {
        break missingId;
      }

      id = R.id.radio_all_investors;
      RadioButton radioAllInvestors = ViewBindings.findChildViewById(rootView, id);
      if (radioAllInvestors == null) {
        break missingId;
      }

      id = R.id.radio_amount_all;
      RadioButton radioAmountAll = ViewBindings.findChildViewById(rootView, id);
      if (radioAmountAll == null) {
        break missingId;
      }

      id = R.id.radio_amount_over_100m;
      RadioButton radioAmountOver100m = ViewBindings.findChildViewById(rootView, id);
      if (radioAmountOver100m == null) {
        break missingId;
      }

      id = R.id.radio_amount_over_10m;
      RadioButton radioAmountOver10m = ViewBindings.findChildViewById(rootView, id);
      if (radioAmountOver10m == null) {
        break missingId;
      }

      id = R.id.radio_amount_over_50m;
      RadioButton radioAmountOver50m = ViewBindings.findChildViewById(rootView, id);
      if (radioAmountOver50m == null) {
        break missingId;
      }

      // The three groups are found like any other view; bind does not check which buttons they
      // contain.
      id = R.id.radio_group_investor_type;
      RadioGroup radioGroupInvestorType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupInvestorType == null) {
        break missingId;
      }

      id = R.id.radio_group_time_range;
      RadioGroup radioGroupTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupTimeRange == null) {
        break missingId;
      }

      id = R.id.radio_group_trade_amount;
      RadioGroup radioGroupTradeAmount = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupTradeAmount == null) {
        break missingId;
      }

      id = R.id.radio_institution;
      RadioButton radioInstitution = ViewBindings.findChildViewById(rootView, id);
      if (radioInstitution == null) {
        break missingId;
      }

      id = R.id.radio_time_all;
      RadioButton radioTimeAll = ViewBindings.findChildViewById(rootView, id);
      if (radioTimeAll == null) {
        break missingId;
      }

      id = R.id.radio_time_recent_30d;
      RadioButton radioTimeRecent30d = ViewBindings.findChildViewById(rootView, id);
      if (radioTimeRecent30d == null) {
        break missingId;
      }

      id = R.id.radio_time_recent_7d;
      RadioButton radioTimeRecent7d = ViewBindings.findChildViewById(rootView, id);
      if (radioTimeRecent7d == null) {
        break missingId;
      }

      id = R.id.radio_youzi;
      RadioButton radioYouzi = ViewBindings.findChildViewById(rootView, id);
      if (radioYouzi == null) {
        break missingId;
      }

      // Last lookup, so reaching the constructor below means all fifteen views were found.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly. Several neighbouring
      // parameters share the RadioButton type, so a swap would still compile but bind the wrong
      // button.
      return new ActivityStockSelectionBinding((CoordinatorLayout) rootView,
          btnConfirmSelection, radioAllInvestors, radioAmountAll, radioAmountOver100m,
          radioAmountOver10m, radioAmountOver50m, radioGroupInvestorType, radioGroupTimeRange,
          radioGroupTradeAmount, radioInstitution, radioTimeAll, radioTimeRecent30d,
          radioTimeRecent7d, radioYouzi, toolbar);
    }
    // Turns the numeric ID into its package:type/entry resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
