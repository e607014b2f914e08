/*
 * Holds an investor avatar item: a LinearLayout root with avatar, follow button and name text
 * views, plus two plain views for the selection rings. Callers get an instance from inflate, which
 * inflates the item layout and passes the root to bind. bind resolves all five children by id and
 * returns the holder, or throws, naming the first one it cannot find.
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

public final class ItemInvestorAvatarBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView avatarText;

  public final TextView followButton;

  public final TextView investorName;

  /**
   * Typed as a plain View, so bind accepts any view class under the selectionRing id; the same
   * holds for unselectedRing.
   */
  public final View selectionRing;

  public final View unselectedRing;

  private ItemInvestorAvatarBinding(LinearLayout rootView, TextView avatarText,
      TextView followButton, TextView investorName, View selectionRing, View unselectedRing) {
    this.rootView = rootView;
    this.avatarText = avatarText;
    this.followButton = followButton;
    this.investorName = investorName;
    this.selectionRing = selectionRing;
    this.unselectedRing = unselectedRing;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInvestorAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInvestorAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true needs a non-null parent, because addView is called on it. With
    // false, the root is only inflated, not attached.
    View root = inflater.inflate(R.layout.item_investor_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInvestorAvatarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the exception can name the missing one
    int id;
    missingId: {
      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.followButton;
      TextView followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.investorName;
      TextView investorName = ViewBindings.findChildViewById(rootView, id);
      if (investorName == null) {
        break missingId;
      }

      // Both ring views are required, just like the text views: a layout missing either one makes
      // bind throw instead of leaving the field null.
      id = R.id.selectionRing;
      View selectionRing = ViewBindings.findChildViewById(rootView, id);
      if (selectionRing == null) {
        break missingId;
      }

      id = R.id.unselectedRing;
      View unselectedRing = ViewBindings.findChildViewById(rootView, id);
      if (unselectedRing == null) {
        break missingId;
      }

      return new ItemInvestorAvatarBinding((LinearLayout) rootView, avatarText, followButton,
          investorName, selectionRing, unselectedRing);
    }
    // Reached only through a break. id names the first of the five views that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
