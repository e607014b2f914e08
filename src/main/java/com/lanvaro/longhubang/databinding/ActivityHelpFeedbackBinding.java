/*
 * Wraps the inflated help-and-feedback layout so callers reach its views as typed final fields
 * instead of repeating id lookups. A caller either passes a LayoutInflater to inflate, which
 * inflates R.layout.activity_help_feedback and hands the root to bind, or passes an already
 * inflated root straight to bind. bind resolves all twenty child views once, in a fixed order. It
 * then either builds an instance holding them or throws at the first id it cannot find, so every
 * field of a constructed instance refers to a view that existed at bind time.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.lanvaro.longhubang.R;

public final class ActivityHelpFeedbackBinding implements ViewBinding {
  /**
   * The layout root is kept private and reached only through getRoot, which narrows the
   * ViewBinding return type to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnSubmitFeedback;

  @NonNull
  public final Chip chipBug;

  @NonNull
  public final Chip chipExperience;

  /**
   * The ChipGroup and the four Chip fields are each found by their own id under the root; bind
   * checks only that each exists, not how they are nested.
   */
  @NonNull
  public final ChipGroup chipGroupFeedbackType;

  @NonNull
  public final Chip chipOther;

  @NonNull
  public final Chip chipSuggestion;

  @NonNull
  public final TextInputEditText etContactInfo;

  @NonNull
  public final TextInputEditText etFeedbackContent;

  /**
   * The four answer TextViews and the four item LinearLayouts are separate fields; nothing in this
   * class links answer N to item N.
   */
  @NonNull
  public final TextView faqAnswer1;

  @NonNull
  public final TextView faqAnswer2;

  @NonNull
  public final TextView faqAnswer3;

  @NonNull
  public final TextView faqAnswer4;

  @NonNull
  public final LinearLayout faqItem1;

  @NonNull
  public final LinearLayout faqItem2;

  @NonNull
  public final LinearLayout faqItem3;

  @NonNull
  public final LinearLayout faqItem4;

  @NonNull
  public final LinearLayout itemContactEmail;

  @NonNull
  public final LinearLayout itemContactPhone;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, which passes only non-null views; the parameter
   * order must match the new call at the end of bind.
   */
  private ActivityHelpFeedbackBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnSubmitFeedback, @NonNull Chip chipBug, @NonNull Chip chipExperience,
      @NonNull ChipGroup chipGroupFeedbackType, @NonNull Chip chipOther,
      @NonNull Chip chipSuggestion, @NonNull TextInputEditText etContactInfo,
      @NonNull TextInputEditText etFeedbackContent, @NonNull TextView faqAnswer1,
      @NonNull TextView faqAnswer2, @NonNull TextView faqAnswer3, @NonNull TextView faqAnswer4,
      @NonNull LinearLayout faqItem1, @NonNull LinearLayout faqItem2,
      @NonNull LinearLayout faqItem3, @NonNull LinearLayout faqItem4,
      @NonNull LinearLayout itemContactEmail, @NonNull LinearLayout itemContactPhone,
      @NonNull ProgressBar loadingProgressBar, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnSubmitFeedback = btnSubmitFeedback;
    this.chipBug = chipBug;
    this.chipExperience = chipExperience;
    this.chipGroupFeedbackType = chipGroupFeedbackType;
    this.chipOther = chipOther;
    this.chipSuggestion = chipSuggestion;
    this.etContactInfo = etContactInfo;
    this.etFeedbackContent = etFeedbackContent;
    this.faqAnswer1 = faqAnswer1;
    this.faqAnswer2 = faqAnswer2;
    this.faqAnswer3 = faqAnswer3;
    this.faqAnswer4 = faqAnswer4;
    this.faqItem1 = faqItem1;
    this.faqItem2 = faqItem2;
    this.faqItem3 = faqItem3;
    this.faqItem4 = faqItem4;
    this.itemContactEmail = itemContactEmail;
    this.itemContactPhone = itemContactPhone;
    this.loadingProgressBar = loadingProgressBar;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root passed to bind, unchanged, so it is the view whose subtree all the fields
   * point into.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout params from a
   * parent and stays unattached.
   */
  @NonNull
  public static ActivityHelpFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only to build layout params for the root, and the inflater is told not to
   * attach. Attaching happens through addView, and only when attachToParent is true, so parent
   * must then be non-null. bind runs afterwards either way.
   */
  @NonNull
  public static ActivityHelpFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_help_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child by id under rootView, in field order from btn_submit_feedback to
   * toolbar. rootView must be a CoordinatorLayout, or the cast in the final new call throws
   * ClassCastException after every lookup has succeeded.
   */
  @NonNull
  public static ActivityHelpFeedbackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its id into id before the lookup, so a break out of this labeled block
    // leaves id naming the view that was not found, and the later lookups are skipped. For
    // example, if btn_submit_feedback is present but chip_bug is absent, id holds R.id.chip_bug at
    // the break and the message names that entry.
    missingId: {
      id = R.id.btn_submit_feedback;
      Button btnSubmitFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitFeedback == null) {
        break missingId;
      }

      id = R.id.chip_bug;
      Chip chipBug = ViewBindings.findChildViewById(rootView, id);
      if (chipBug == null) {
        break missingId;
      }

      id = R.id.chip_experience;
      Chip chipExperience = ViewBindings.findChildViewById(rootView, id);
      if (chipExperience == null) {
        break missingId;
      }

      id = R.id.chip_group_feedback_type;
      ChipGroup chipGroupFeedbackType = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupFeedbackType == null) {
        break missingId;
      }

      id = R.id.chip_other;
      Chip chipOther = ViewBindings.findChildViewById(rootView, id);
      if (chipOther == null) {
        break missingId;
      }

      id = R.id.chip_suggestion;
      Chip chipSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (chipSuggestion == null) {
        break missingId;
      }

      id = R.id.et_contact_info;
      TextInputEditText etContactInfo = ViewBindings.findChildViewById(rootView, id);
      if (etContactInfo == null) {
        break missingId;
      }

      id = R.id.et_feedback_content;
      TextInputEditText etFeedbackContent = ViewBindings.findChildViewById(rootView, id);
      if (etFeedbackContent == null) {
        break missingId;
      }

      id = R.id.faq_answer_1;
      TextView faqAnswer1 = ViewBindings.findChildViewById(rootView, id);
      if (faqAnswer1 == null) {
        break missingId;
      }

      id = R.id.faq_answer_2;
      TextView faqAnswer2 = ViewBindings.findChildViewById(rootView, id);
      if (faqAnswer2 == null) {
        break missingId;
      }

      id = R.id.faq_answer_3;
      TextView faqAnswer3 = ViewBindings.findChildViewById(rootView, id);
      if (faqAnswer3 == null) {
        break missingId;
      }

      id = R.id.faq_answer_4;
      TextView faqAnswer4 = ViewBindings.findChildViewById(rootView, id);
      if (faqAnswer4 == null) {
        break missingId;
      }

      id = R.id.faq_item_1;
      LinearLayout faqItem1 = ViewBindings.findChildViewById(rootView, id);
      if (faqItem1 == null) {
        break missingId;
      }

      id = R.id.faq_item_2;
      LinearLayout faqItem2 = ViewBindings.findChildViewById(rootView, id);
      if (faqItem2 == null) {
        break missingId;
      }

      id = R.id.faq_item_3;
      LinearLayout faqItem3 = ViewBindings.findChildViewById(rootView, id);
      if (faqItem3 == null) {
        break missingId;
      }

      id = R.id.faq_item_4;
      LinearLayout faqItem4 = ViewBindings.findChildViewById(rootView, id);
      if (faqItem4 == null) {
        break missingId;
      }

      id = R.id.item_contact_email;
      LinearLayout itemContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (itemContactEmail == null) {
        break missingId;
      }

      id = R.id.item_contact_phone;
      LinearLayout itemContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (itemContactPhone == null) {
        break missingId;
      }

      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null views.
      return new ActivityHelpFeedbackBinding((CoordinatorLayout) rootView, btnSubmitFeedback,
          chipBug, chipExperience, chipGroupFeedbackType, chipOther, chipSuggestion, etContactInfo,
          etFeedbackContent, faqAnswer1, faqAnswer2, faqAnswer3, faqAnswer4, faqItem1, faqItem2,
          faqItem3, faqItem4, itemContactEmail, itemContactPhone, loadingProgressBar, toolbar);
    }
    // Runs only after a break; getResourceName turns the int id into its full resource name
    // (package, type and entry), so the exception message shows an id name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
