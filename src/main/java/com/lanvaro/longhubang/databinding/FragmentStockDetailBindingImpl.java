/*
 * Binds the stock detail fragment layout. A static table gives each of 47 view ids a slot from 1
 * to 47. mapBindings fills a 48-slot array from the view tree, with slot 0 holding the root, and
 * the constructor passes those slots to the FragmentStockDetailBinding constructor as typed views.
 * The layout declares no variables, so binding is only a dirty-flag cycle: invalidateAll sets the
 * flag and requests a rebind, hasPendingBindings reports it, and executeBindings clears it without
 * touching any view. These methods read and write the flag under the instance lock.
 */
package com.lanvaro.longhubang.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lanvaro.longhubang.R;

/**
 * FragmentStockDetailBinding 的实现类。
 */
public class FragmentStockDetailBindingImpl extends FragmentStockDetailBinding  {

    /**
     * Stays null because the layout includes no other layouts, so mapBindings has no include slots
     * to fill.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. The slot numbers must match the indices
     * read in the private constructor; for example, R.id.back_button maps to 2, and bindings[2] is
     * cast to ImageView.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 is reserved for the root ConstraintLayout read in the
        // constructor. The highest slot is 47, which is why mapBindings is asked for 48 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_bar, 1);
        sViewsWithIds.put(R.id.back_button, 2);
        sViewsWithIds.put(R.id.title_text, 3);
        sViewsWithIds.put(R.id.refresh_button, 4);
        sViewsWithIds.put(R.id.skeleton_view, 5);
        sViewsWithIds.put(R.id.skeleton_name, 6);
        sViewsWithIds.put(R.id.skeleton_code, 7);
        sViewsWithIds.put(R.id.skeleton_price, 8);
        sViewsWithIds.put(R.id.skeleton_change, 9);
        sViewsWithIds.put(R.id.skeleton_indicator_title, 10);
        sViewsWithIds.put(R.id.skeleton_indicator_1, 11);
        sViewsWithIds.put(R.id.skeleton_indicator_2, 12);
        sViewsWithIds.put(R.id.skeleton_indicator_3, 13);
        sViewsWithIds.put(R.id.skeleton_indicator_4, 14);
        sViewsWithIds.put(R.id.skeleton_indicator_5, 15);
        sViewsWithIds.put(R.id.skeleton_indicator_6, 16);
        sViewsWithIds.put(R.id.skeleton_indicator_7, 17);
        sViewsWithIds.put(R.id.skeleton_indicator_8, 18);
        sViewsWithIds.put(R.id.content_view, 19);
        sViewsWithIds.put(R.id.stock_name, 20);
        sViewsWithIds.put(R.id.stock_code, 21);
        sViewsWithIds.put(R.id.current_price, 22);
        sViewsWithIds.put(R.id.price_change_container, 23);
        sViewsWithIds.put(R.id.price_change, 24);
        sViewsWithIds.put(R.id.price_change_percent, 25);
        sViewsWithIds.put(R.id.indicator_title, 26);
        sViewsWithIds.put(R.id.volume_container, 27);
        sViewsWithIds.put(R.id.volume_label, 28);
        sViewsWithIds.put(R.id.volume, 29);
        sViewsWithIds.put(R.id.amount_container, 30);
        sViewsWithIds.put(R.id.amount_label, 31);
        sViewsWithIds.put(R.id.amount, 32);
        sViewsWithIds.put(R.id.net_buy_amount_container, 33);
        sViewsWithIds.put(R.id.net_buy_amount_label, 34);
        sViewsWithIds.put(R.id.net_buy_amount, 35);
        sViewsWithIds.put(R.id.net_buy_ratio_container, 36);
        sViewsWithIds.put(R.id.net_buy_ratio_label, 37);
        sViewsWithIds.put(R.id.net_buy_ratio, 38);
        sViewsWithIds.put(R.id.turnover_rate_container, 39);
        sViewsWithIds.put(R.id.turnover_rate_label, 40);
        sViewsWithIds.put(R.id.turnover_rate, 41);
        sViewsWithIds.put(R.id.market_cap_container, 42);
        sViewsWithIds.put(R.id.market_cap_label, 43);
        sViewsWithIds.put(R.id.market_cap, 44);
        sViewsWithIds.put(R.id.category_container, 45);
        sViewsWithIds.put(R.id.category_label, 46);
        sViewsWithIds.put(R.id.stock_category, 47);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentStockDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns an array indexed by the slots in sViewsWithIds,
        // which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must be in the same order as the parameters of the FragmentStockDetailBinding
     * constructor. The 0 is the number of observable local fields, which fits onFieldChange never
     * reacting to anything.
     */
    private FragmentStockDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[44]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[38]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[24]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.TextView) bindings[25]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[41]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[27]
            , (android.widget.TextView) bindings[28]
            );
        // Slot 0 holds the root view itself, because mapBindings stores the root there.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears any tag left on the root view before setRootTag(root) attaches this binding to
        // that view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the field initializer has set mDirtyFlags to all ones. It replaces that value
        // with 1 and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock makes this write visible to hasPendingBindings and executeBindings, which read
        // or clear the flag under the same lock.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock. It only schedules executeBindings, so hasPendingBindings
        // reports true until that pass runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts as pending, for example 1 right after invalidateAll. The flag
        // drops back to 0 only in executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so any id and value are accepted and nothing is stored,
     * yet true is reported.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observable fields are registered (local field count 0), so no change notification can
     * mark anything dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole binding pass: with no variables, there are no view values
        // to compute or set.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
