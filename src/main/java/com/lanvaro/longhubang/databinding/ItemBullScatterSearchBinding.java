/*
 * Wraps one inflated bull scatter search item card, holding its root and three text views found by
 * id. inflate builds the view from its layout and passes it to bind. bind looks up each required
 * child in turn and either returns the wrapper or throws, naming the first missing id.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

public final class ItemBullScatterSearchBinding implements ViewBinding {

  private final CardView rootView;

  public final TextView bullScatterDescriptionText;

  public final TextView bullScatterNameText;

  public final CardView cardView;

  public final TextView typeLabel;

  private ItemBullScatterSearchBinding(CardView rootView, TextView bullScatterDescriptionText,
      TextView bullScatterNameText, CardView cardView, TextView typeLabel) {
    this.rootView = rootView;
    this.bullScatterDescriptionText = bullScatterDescriptionText;
    this.bullScatterNameText = bullScatterNameText;
    this.cardView = cardView;
    this.typeLabel = typeLabel;
  }

  @Override
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBullScatterSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBullScatterSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout params, while
    // attaching stays under the caller's control. Passing attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.item_bull_scatter_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBullScatterSearchBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the exception can name the missing one
    int id;
    missingId: {
      id = R.id.bullScatterDescriptionText;
      TextView bullScatterDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (bullScatterDescriptionText == null) {
        break missingId;
      }

      id = R.id.bullScatterNameText;
      TextView bullScatterNameText = ViewBindings.findChildViewById(rootView, id);
      if (bullScatterNameText == null) {
        break missingId;
      }

      // The card is the root itself, not a child. findChildViewById only searches below rootView,
      // so the root is reused here, and cardView and rootView refer to the same object. A root
      // that is not a CardView throws ClassCastException.
      CardView cardView = (CardView) rootView;

      id = R.id.typeLabel;
      TextView typeLabel = ViewBindings.findChildViewById(rootView, id);
      if (typeLabel == null) {
        break missingId;
      }

      return new ItemBullScatterSearchBinding((CardView) rootView, bullScatterDescriptionText,
          bullScatterNameText, cardView, typeLabel);
    }
    // Reached only through a break, with id left at the first lookup that returned null. For
    // example, a layout lacking typeLabel produces a message ending in the name getResourceName
    // returns for R.id.typeLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
