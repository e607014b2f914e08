/*
 * Concrete binding for activity_stock_detail. It maps every view with an ID into an array, passes
 * the array slots to the abstract parent's constructor, and keeps the root LinearLayout itself.
 * The layout declares no variables or expressions, so the rebind cycle only manages a dirty-flag
 * word: invalidateAll marks it, hasPendingBindings reports it, and executeBindings clears it
 * without touching any view. Every read and write of the flags happens under the instance lock.
 */
package com.lanvaro.longhubang.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvaro.longhubang.R;

public class ActivityStockDetailBindingImpl extends ActivityStockDetailBinding  {

    /**
     * Passed to mapBindings as null, so no included layouts are bound as sub-bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array. Slot 0 is left for the root, so the
        // 23 IDs take slots 1 to 23 and the array needs 24 entries.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_bar, 1);
        sViewsWithIds.put(R.id.back_button, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.refresh_button, 4);
        sViewsWithIds.put(R.id.date_spinner, 5);
        sViewsWithIds.put(R.id.content_view, 6);
        sViewsWithIds.put(R.id.ll_status, 7);
        sViewsWithIds.put(R.id.tv_price, 8);
        sViewsWithIds.put(R.id.tv_percent, 9);
        sViewsWithIds.put(R.id.tv_high_price, 10);
        sViewsWithIds.put(R.id.tv_low_price, 11);
        sViewsWithIds.put(R.id.tv_yesterday_close, 12);
        sViewsWithIds.put(R.id.tv_today_open, 13);
        sViewsWithIds.put(R.id.kline_volume_view, 14);
        sViewsWithIds.put(R.id.kline_loading, 15);
        sViewsWithIds.put(R.id.tv_buy_value, 16);
        sViewsWithIds.put(R.id.tv_sell_value, 17);
        sViewsWithIds.put(R.id.tv_net_amount, 18);
        sViewsWithIds.put(R.id.tv_ranking_reason, 19);
        sViewsWithIds.put(R.id.buy_title, 20);
        sViewsWithIds.put(R.id.buy_transactions_list, 21);
        sViewsWithIds.put(R.id.sell_title, 22);
        sViewsWithIds.put(R.id.sell_transactions_list, 23);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityStockDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills an Object array of size 24 according to sViewsWithIds.
        // The private constructor below then casts those slots to their view types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActivityStockDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot assigned to that view in sViewsWithIds; for example,
        // R.id.tv_price is put at 8, so bindings[8] becomes tvPrice. The leading 0 means no
        // observable local fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[20]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.Spinner) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (com.lanvaro.longhubang.ui.chart.KLineWithVolumeView) bindings[14]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[22]
            , (androidx.recyclerview.widget.RecyclerView) bindings[23]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            );
        // Slot 0 has no entry in sViewsWithIds and holds the layout's outer LinearLayout.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag ties this binding to root so the library can find it from the view later.
        // invalidateAll then schedules the first rebind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones value the field initializer gives after the super
                // constructor returns. With no variables one bit suffices, and any non-zero value
                // keeps hasPendingBindings true until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, since the local field count is 0, so a field
        // change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the entire update, because no view here depends on a binding
            // expression. Afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
