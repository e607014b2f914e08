/*
 * Binds the item_stock_result layout, a LinearLayout root with eight text views: change percent,
 * net amount, range days label, seat name, short name label, stock code, stock name and trade
 * date. Either inflate overload produces the tree and calls bind, which resolves the eight
 * children in that order. bind stops with an exception at the first missing one and builds the
 * binding only when all are found. The fields are final and set once in the private constructor,
 * so each binding maps to one fixed view tree.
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
 * Item Stock Result 视图绑定类
 */
public final class ItemStockResultBinding implements ViewBinding {
    /**
     * Exposed through getRoot as a LinearLayout, the type bind casts the root to.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView changePercent;

    @NonNull
    public final TextView netAmount;

    @NonNull
    public final TextView rangeDaysLabel;

    @NonNull
    public final TextView seatName;

    @NonNull
    public final TextView shortNameLabel;

    @NonNull
    public final TextView stockCode;

    @NonNull
    public final TextView stockName;

    @NonNull
    public final TextView tradeDate;

    /**
     * Only bind calls this, passing the eight views in the order it found them; every argument is
     * non-null by then.
     */
    private ItemStockResultBinding(@NonNull LinearLayout rootView,
                                   @NonNull TextView changePercent,
                                   @NonNull TextView netAmount,
                                   @NonNull TextView rangeDaysLabel,
                                   @NonNull TextView seatName,
                                   @NonNull TextView shortNameLabel,
                                   @NonNull TextView stockCode,
                                   @NonNull TextView stockName,
                                   @NonNull TextView tradeDate) {
        this.rootView = rootView;
        this.changePercent = changePercent;
        this.netAmount = netAmount;
        this.rangeDaysLabel = rangeDaysLabel;
        this.seatName = seatName;
        this.shortNameLabel = shortNameLabel;
        this.stockCode = stockCode;
        this.stockName = stockName;
        this.tradeDate = tradeDate;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the inflater has no container from which to create layout
     * parameters for the root, and the view is not attached anywhere.
     */
    @NonNull
    public static ItemStockResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is told not to attach, so it can still use parent for layout parameters.
     * addView then attaches the view when asked, which requires parent to be non-null.
     */
    @NonNull
    public static ItemStockResultBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_stock_result, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemStockResultBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so the exception after the block names the first absent
        // view. With change_percent present and net_amount absent, the block breaks at net_amount
        // and the message carries that resource name.
        missingId: {
            id = R.id.change_percent;
            TextView changePercent = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (changePercent == null) {
                break missingId;
            }

            id = R.id.net_amount;
            TextView netAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (netAmount == null) {
                break missingId;
            }

            id = R.id.range_days_label;
            TextView rangeDaysLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (rangeDaysLabel == null) {
                break missingId;
            }

            id = R.id.seat_name;
            TextView seatName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (seatName == null) {
                break missingId;
            }

            id = R.id.short_name_label;
            TextView shortNameLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (shortNameLabel == null) {
                break missingId;
            }

            id = R.id.stock_code;
            TextView stockCode = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (stockCode == null) {
                break missingId;
            }

            id = R.id.stock_name;
            TextView stockName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (stockName == null) {
                break missingId;
            }

            id = R.id.trade_date;
            TextView tradeDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tradeDate == null) {
                break missingId;
            }

            // The root cast waits until every child is found, so a root that is not a LinearLayout
            // throws ClassCastException only after all lookups pass.
            return new ItemStockResultBinding((LinearLayout) rootView, changePercent, netAmount, rangeDaysLabel,
                    seatName, shortNameLabel, stockCode, stockName, tradeDate);
        }

        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
