/*
 * Binds the investor fragment layout to typed fields so callers can reach its widgets without
 * repeated lookups. inflate builds the view tree from R.layout.fragment_investor and hands the
 * root to bind. bind looks up eight required child views by id and passes them, with the root, to
 * the private constructor. A binding is created only when every listed id is present; otherwise
 * bind throws, naming the first id it could not find.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

public final class FragmentInvestorBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns it typed as NestedScrollView rather
   * than plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView expandButton;

  @NonNull
  public final LinearLayout investorAvatarContainer;

  @NonNull
  public final HorizontalScrollView investorAvatarScrollView;

  @NonNull
  public final TextView investorDescription;

  @NonNull
  public final CardView investorDescriptionCard;

  @NonNull
  public final ProgressBar investorLoadingIndicator;

  @NonNull
  public final LinearLayout positionLoadingIndicator;

  @NonNull
  public final RecyclerView positionRecyclerView;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private FragmentInvestorBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView expandButton, @NonNull LinearLayout investorAvatarContainer,
      @NonNull HorizontalScrollView investorAvatarScrollView,
      @NonNull TextView investorDescription, @NonNull CardView investorDescriptionCard,
      @NonNull ProgressBar investorLoadingIndicator, @NonNull LinearLayout positionLoadingIndicator,
      @NonNull RecyclerView positionRecyclerView) {
    this.rootView = rootView;
    this.expandButton = expandButton;
    this.investorAvatarContainer = investorAvatarContainer;
    this.investorAvatarScrollView = investorAvatarScrollView;
    this.investorDescription = investorDescription;
    this.investorDescriptionCard = investorDescriptionCard;
    this.investorLoadingIndicator = investorLoadingIndicator;
    this.positionLoadingIndicator = positionLoadingIndicator;
    this.positionRecyclerView = positionRecyclerView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInvestorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInvestorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can supply layout params, and attachment is
    // left to the addView below. Because of this, bind receives the layout's own root rather than
    // the parent. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_investor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInvestorBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error message.
    int id;
    // Each step sets id before its lookup, so when a break fires, id holds exactly the view that
    // was absent. Lookups run in field order, so if several views are missing, expandButton is
    // reported before the others.
    missingId: {
      id = R.id.expandButton;
      TextView expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.investorAvatarContainer;
      LinearLayout investorAvatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (investorAvatarContainer == null) {
        break missingId;
      }

      id = R.id.investorAvatarScrollView;
      HorizontalScrollView investorAvatarScrollView = ViewBindings.findChildViewById(rootView, id);
      if (investorAvatarScrollView == null) {
        break missingId;
      }

      id = R.id.investorDescription;
      TextView investorDescription = ViewBindings.findChildViewById(rootView, id);
      if (investorDescription == null) {
        break missingId;
      }

      id = R.id.investorDescriptionCard;
      CardView investorDescriptionCard = ViewBindings.findChildViewById(rootView, id);
      if (investorDescriptionCard == null) {
        break missingId;
      }

      id = R.id.investorLoadingIndicator;
      ProgressBar investorLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (investorLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.positionLoadingIndicator;
      LinearLayout positionLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (positionLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.positionRecyclerView;
      RecyclerView positionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (positionRecyclerView == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded. The cast throws ClassCastException if the
      // root is not a NestedScrollView.
      return new FragmentInvestorBinding((NestedScrollView) rootView, expandButton,
          investorAvatarContainer, investorAvatarScrollView, investorDescription,
          investorDescriptionCard, investorLoadingIndicator, positionLoadingIndicator,
          positionRecyclerView);
    }
    // getResourceName turns the numeric id into package:type/name form; for example, the
    // expandButton id becomes a name ending in id/expandButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null lets callers rely on every public field being non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
