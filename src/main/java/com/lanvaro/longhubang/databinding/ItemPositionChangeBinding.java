/*
 * Binds the item_position_change layout, a LinearLayout with four text views for hold change,
 * stock code, stock name and trade date. inflate hands the new tree to bind, which finds the four
 * views in that order and throws on the first one that is absent. A built binding therefore has
 * all four set, and since the constructor is private, bind is the only way to obtain an instance.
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
 * Item Position Change 视图绑定类
 */
public final class ItemPositionChangeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView holdChange;

    @NonNull
    public final TextView stockCode;

    @NonNull
    public final TextView stockName;

    @NonNull
    public final TextView tradeDate;

    /**
     * Takes the views in the order bind found them; bind checks that all are non-null before
     * calling.
     */
    private ItemPositionChangeBinding(@NonNull LinearLayout rootView,
                                      @NonNull TextView holdChange,
                                      @NonNull TextView stockCode,
                                      @NonNull TextView stockName,
                                      @NonNull TextView tradeDate) {
        this.rootView = rootView;
        this.holdChange = holdChange;
        this.stockCode = stockCode;
        this.stockName = stockName;
        this.tradeDate = tradeDate;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPositionChangeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is passed as false, so parent only informs the inflater's layout parameters.
     * Attaching happens through addView below and needs a non-null parent.
     */
    @NonNull
    public static ItemPositionChangeBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_position_change, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemPositionChangeBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each lookup, so after a break it holds exactly the id that came
        // back null. For example, a layout with holdChange and stockCode but without stockName
        // ends here with stockName in the message.
        missingId: {
            id = R.id.holdChange;
            TextView holdChange = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (holdChange == null) {
                break missingId;
            }

            id = R.id.stockCode;
            TextView stockCode = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (stockCode == null) {
                break missingId;
            }

            id = R.id.stockName;
            TextView stockName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (stockName == null) {
                break missingId;
            }

            id = R.id.tradeDate;
            TextView tradeDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tradeDate == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all lookups succeed.
            return new ItemPositionChangeBinding((LinearLayout) rootView, holdChange, stockCode, stockName, tradeDate);
        }

        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
