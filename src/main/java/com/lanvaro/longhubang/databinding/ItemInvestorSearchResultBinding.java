/*
 * Binds the item_investor_search_result layout, a LinearLayout root holding a description and a
 * name text view. inflate builds the tree and calls bind, which resolves both children by id and
 * throws if either is missing, so each binding holds two non-null text views.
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

/**
 * Item Investor Search Result 视图绑定类
 */
public final class ItemInvestorSearchResultBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView investorDescription;

    @NonNull
    public final TextView investorName;

    private ItemInvestorSearchResultBinding(@NonNull LinearLayout rootView,
                                            @NonNull TextView investorDescription,
                                            @NonNull TextView investorName) {
        this.rootView = rootView;
        this.investorDescription = investorDescription;
        this.investorName = investorName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemInvestorSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInvestorSearchResultBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false, so the inflater uses parent only for layout parameters. The
        // explicit addView below then attaches the view, and that call requires a non-null parent.
        View view = inflater.inflate(R.layout.item_investor_search_result, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Looks up the description first, then the name. The cast to LinearLayout happens only after
     * both are found, so a root of another type fails with ClassCastException rather than the
     * missing-view error.
     */
    @NonNull
    public static ItemInvestorSearchResultBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.investorDescription;
            TextView investorDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (investorDescription == null) {
                break missingId;
            }

            id = R.id.investorName;
            TextView investorName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (investorName == null) {
                break missingId;
            }

            return new ItemInvestorSearchResultBinding((LinearLayout) rootView, investorDescription, investorName);
        }

        // id still holds the id of the lookup that returned null, since each id is assigned just
        // before its search.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
