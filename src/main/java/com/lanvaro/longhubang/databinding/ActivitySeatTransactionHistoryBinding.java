/*
 * Binds the activity_seat_transaction_history layout to typed references. The root is a
 * CoordinatorLayout holding a toolbar, a seat-name label, a transaction RecyclerView and three
 * LinearLayouts for the empty, loading and load-more states. Both inflate overloads end in bind,
 * which looks up each child by ID. An instance is built only once all six views are found, so
 * every public field is non-null after construction.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

public final class ActivitySeatTransactionHistoryBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it as a CoordinatorLayout rather
   * than a plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final LinearLayout loadMoreLayout;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView transactionRecyclerView;

  @NonNull
  public final TextView tvSeatName;

  private ActivitySeatTransactionHistoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyStateLayout, @NonNull LinearLayout loadMoreLayout,
      @NonNull LinearLayout loadingLayout, @NonNull Toolbar toolbar,
      @NonNull RecyclerView transactionRecyclerView, @NonNull TextView tvSeatName) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.loadMoreLayout = loadMoreLayout;
    this.loadingLayout = loadingLayout;
    this.toolbar = toolbar;
    this.transactionRecyclerView = transactionRecyclerView;
    this.tvSeatName = tvSeatName;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySeatTransactionHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySeatTransactionHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent, if given, only supplies layout params. Attaching
    // is done separately below so bind always receives the layout root itself, not the parent.
    View root = inflater.inflate(R.layout.activity_seat_transaction_history, parent, false);
    // With attachToParent true the parent must be non-null, or parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySeatTransactionHistoryBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    // id is set before each lookup, so after a break it still holds the ID that was missing. For
    // example, if only the toolbar is absent, the first three lookups succeed and the message
    // names R.id.toolbar.
    missingId: {
      id = R.id.emptyStateLayout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.loadMoreLayout;
      LinearLayout loadMoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreLayout == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.transactionRecyclerView;
      RecyclerView transactionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (transactionRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvSeatName;
      TextView tvSeatName = ViewBindings.findChildViewById(rootView, id);
      if (tvSeatName == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast assumes the layout's root is a
      // CoordinatorLayout and throws ClassCastException if another root is bound.
      return new ActivitySeatTransactionHistoryBinding((CoordinatorLayout) rootView,
          emptyStateLayout, loadMoreLayout, loadingLayout, toolbar, transactionRecyclerView,
          tvSeatName);
    }
    // getResourceName gives the full package:type/entry name, so the exception names the missing
    // view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
