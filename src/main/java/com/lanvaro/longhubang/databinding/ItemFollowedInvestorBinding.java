/*
 * Holds the followed-investor row: a LinearLayout root with avatar, name and unfollow text views.
 * inflate creates the row from its layout and hands it to bind. bind checks each child in order
 * and either builds the holder or throws for the first id it cannot find.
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

public final class ItemFollowedInvestorBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView avatarText;

  public final TextView investorName;

  public final TextView unFollowButton;

  private ItemFollowedInvestorBinding(LinearLayout rootView, TextView avatarText,
      TextView investorName, TextView unFollowButton) {
    this.rootView = rootView;
    this.avatarText = avatarText;
    this.investorName = investorName;
    this.unFollowButton = unFollowButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFollowedInvestorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFollowedInvestorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true requires a non-null parent, because addView is called on it.
    // With false, a null parent is allowed.
    View root = inflater.inflate(R.layout.item_followed_investor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFollowedInvestorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the exception can name the missing one
    int id;
    // Each break leaves id at the view that was missing. For example, if avatarText is present but
    // investorName is not, the message names investorName and unFollowButton is never looked up.
    missingId: {
      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.investorName;
      TextView investorName = ViewBindings.findChildViewById(rootView, id);
      if (investorName == null) {
        break missingId;
      }

      id = R.id.unFollowButton;
      TextView unFollowButton = ViewBindings.findChildViewById(rootView, id);
      if (unFollowButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when all three
      // children were found.
      return new ItemFollowedInvestorBinding((LinearLayout) rootView, avatarText, investorName,
          unFollowButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
