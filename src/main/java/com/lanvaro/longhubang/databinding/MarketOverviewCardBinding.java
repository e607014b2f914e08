/*
 * Binds the market_overview_card layout, holding its LinearLayout root and three TextViews for
 * institution, speculative and total transaction. The inflate overloads produce the view tree and
 * always end in bind. bind resolves the three IDs in order and either builds the binding or throws
 * NullPointerException naming the first ID it could not find. The fields are final and set once,
 * so a binding stays tied to the views it was built from.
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

public final class MarketOverviewCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each TextView field is non-null for any instance because bind checks it before construction.
   */
  @NonNull
  public final TextView institutionTransaction;

  @NonNull
  public final TextView speculativeTransaction;

  @NonNull
  public final TextView totalTransaction;

  private MarketOverviewCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView institutionTransaction, @NonNull TextView speculativeTransaction,
      @NonNull TextView totalTransaction) {
    this.rootView = rootView;
    this.institutionTransaction = institutionTransaction;
    this.speculativeTransaction = speculativeTransaction;
    this.totalTransaction = totalTransaction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarketOverviewCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: null parent, not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarketOverviewCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout params only; the root joins it solely through addView
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.market_overview_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarketOverviewCardBinding bind(@NonNull View rootView) {
    // The first missing child breaks out of the block and its ID is reported.
    int id;
    // Example: with institution_transaction present and speculative_transaction absent, the block
    // breaks with id set to R.id.speculative_transaction, and total_transaction is never looked
    // up.
    missingId: {
      id = R.id.institution_transaction;
      TextView institutionTransaction = ViewBindings.findChildViewById(rootView, id);
      if (institutionTransaction == null) {
        break missingId;
      }

      id = R.id.speculative_transaction;
      TextView speculativeTransaction = ViewBindings.findChildViewById(rootView, id);
      if (speculativeTransaction == null) {
        break missingId;
      }

      id = R.id.total_transaction;
      TextView totalTransaction = ViewBindings.findChildViewById(rootView, id);
      if (totalTransaction == null) {
        break missingId;
      }

      return new MarketOverviewCardBinding((LinearLayout) rootView, institutionTransaction,
          speculativeTransaction, totalTransaction);
    }
    // Translates the failing numeric ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
