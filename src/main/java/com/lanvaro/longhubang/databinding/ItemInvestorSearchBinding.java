/*
 * Holds direct references to the views of the item_investor_search layout: a CardView root with an
 * avatar background, avatar text, description, name and type label. Either inflate overload builds
 * the view tree and passes it to bind. bind looks up each child by id and throws as soon as one is
 * absent, so every field of a constructed binding is set.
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

/**
 * Item Investor Search 视图绑定类
 */
public final class ItemInvestorSearchBinding implements ViewBinding {
    /**
     * Returned by getRoot, and the same object as cardView, because bind casts the one root view
     * for both.
     */
    @NonNull
    private final CardView rootView;

    /**
     * Not a child lookup: bind fills it with the root view itself, so changes made through it
     * affect the whole card.
     */
    @NonNull
    public final CardView cardView;

    /**
     * Typed as plain View, so bind needs no cast and accepts any view type with this id.
     */
    @NonNull
    public final View investorAvatarBackground;

    @NonNull
    public final TextView investorAvatarText;

    @NonNull
    public final TextView investorDescriptionText;

    @NonNull
    public final TextView investorNameText;

    @NonNull
    public final TextView typeLabel;

    private ItemInvestorSearchBinding(@NonNull CardView rootView,
                                      @NonNull CardView cardView,
                                      @NonNull View investorAvatarBackground,
                                      @NonNull TextView investorAvatarText,
                                      @NonNull TextView investorDescriptionText,
                                      @NonNull TextView investorNameText,
                                      @NonNull TextView typeLabel) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.investorAvatarBackground = investorAvatarBackground;
        this.investorAvatarText = investorAvatarText;
        this.investorDescriptionText = investorDescriptionText;
        this.investorNameText = investorNameText;
        this.typeLabel = typeLabel;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemInvestorSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to the inflater only so layout parameters are resolved, with attach forced to
     * false, then adds the view itself. parent must be non-null when attachToParent is true, since
     * addView is called on it.
     */
    @NonNull
    public static ItemInvestorSearchBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_investor_search, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemInvestorSearchBinding bind(@NonNull View rootView) {
        int id;
        // The root must be a CardView, or this cast throws ClassCastException before any lookup
        // runs.
        CardView cardView = (CardView) rootView;

        // Each id is stored before its lookup, so breaking out leaves id naming the first absent
        // view. The checks run in this order: avatar background, avatar text, description, name,
        // type label.
        missingId: {
            id = R.id.investorAvatarBackground;
            View investorAvatarBackground = ViewBindings.findChildViewById(rootView, id);
            if (investorAvatarBackground == null) {
                break missingId;
            }

            id = R.id.investorAvatarText;
            TextView investorAvatarText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (investorAvatarText == null) {
                break missingId;
            }

            id = R.id.investorDescriptionText;
            TextView investorDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (investorDescriptionText == null) {
                break missingId;
            }

            id = R.id.investorNameText;
            TextView investorNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (investorNameText == null) {
                break missingId;
            }

            id = R.id.typeLabel;
            TextView typeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (typeLabel == null) {
                break missingId;
            }

            return new ItemInvestorSearchBinding((CardView) rootView, cardView, investorAvatarBackground,
                    investorAvatarText, investorDescriptionText, investorNameText, typeLabel);
        }

        // Reached only by a break; getResourceName turns the numeric id into its resource name for
        // the message.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
