/*
 * Binds the item_seat_transaction layout, a CardView root with eight text views for buy value,
 * change percent, net value, reason, sell value, stock code, stock name and trade date. inflate
 * builds the tree and passes it to bind, which looks up the eight views in that order and throws
 * on the first missing one. Only a full set of successful lookups reaches the constructor, so
 * every field of a binding is non-null.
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
 * Item Seat Transaction 视图绑定类
 */
public final class ItemSeatTransactionBinding implements ViewBinding {
    /**
     * Returned by getRoot, narrowed to CardView so callers can use card methods without casting.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView tvBuyValue;

    @NonNull
    public final TextView tvChangePercent;

    @NonNull
    public final TextView tvNetValue;

    @NonNull
    public final TextView tvReason;

    @NonNull
    public final TextView tvSellValue;

    @NonNull
    public final TextView tvStockCode;

    @NonNull
    public final TextView tvStockName;

    @NonNull
    public final TextView tvTradeDate;

    /**
     * Parameters follow the same order as the lookups in bind. Swapping two TextView arguments
     * would still compile, so the order must stay in step with the field names.
     */
    private ItemSeatTransactionBinding(@NonNull CardView rootView,
                                       @NonNull TextView tvBuyValue,
                                       @NonNull TextView tvChangePercent,
                                       @NonNull TextView tvNetValue,
                                       @NonNull TextView tvReason,
                                       @NonNull TextView tvSellValue,
                                       @NonNull TextView tvStockCode,
                                       @NonNull TextView tvStockName,
                                       @NonNull TextView tvTradeDate) {
        this.rootView = rootView;
        this.tvBuyValue = tvBuyValue;
        this.tvChangePercent = tvChangePercent;
        this.tvNetValue = tvNetValue;
        this.tvReason = tvReason;
        this.tvSellValue = tvSellValue;
        this.tvStockCode = tvStockCode;
        this.tvStockName = tvStockName;
        this.tvTradeDate = tvTradeDate;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSeatTransactionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Hands parent to the inflater for layout parameters with attach off, then adds the view
     * itself. A true attachToParent with a null parent fails at addView.
     */
    @NonNull
    public static ItemSeatTransactionBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_seat_transaction, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemSeatTransactionBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup writes id first, so a break leaves the id of the first absent view. For
        // instance, a layout lacking both tvNetValue and tvReason reports only tvNetValue, because
        // the search stops there.
        missingId: {
            id = R.id.tvBuyValue;
            TextView tvBuyValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvBuyValue == null) {
                break missingId;
            }

            id = R.id.tvChangePercent;
            TextView tvChangePercent = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvChangePercent == null) {
                break missingId;
            }

            id = R.id.tvNetValue;
            TextView tvNetValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvNetValue == null) {
                break missingId;
            }

            id = R.id.tvReason;
            TextView tvReason = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvReason == null) {
                break missingId;
            }

            id = R.id.tvSellValue;
            TextView tvSellValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvSellValue == null) {
                break missingId;
            }

            id = R.id.tvStockCode;
            TextView tvStockCode = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvStockCode == null) {
                break missingId;
            }

            id = R.id.tvStockName;
            TextView tvStockName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvStockName == null) {
                break missingId;
            }

            id = R.id.tvTradeDate;
            TextView tvTradeDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTradeDate == null) {
                break missingId;
            }

            // The root is cast to CardView here, after all eight lookups, so a different root type
            // throws ClassCastException rather than the missing-view error.
            return new ItemSeatTransactionBinding((CardView) rootView, tvBuyValue, tvChangePercent, tvNetValue,
                    tvReason, tvSellValue, tvStockCode, tvStockName, tvTradeDate);
        }

        // getResourceName converts the numeric value in id to its resource name for the message.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
