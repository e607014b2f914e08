/*
 * Wraps the item_position_header layout, whose LinearLayout root has no child that needs binding;
 * inflate creates it and bind only checks and casts the root.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvaro.longhubang.R;

/**
 * Item Position Header 视图绑定类
 */
public final class ItemPositionHeaderBinding implements ViewBinding {
    /**
     * The sole field, since no child views are bound for this layout.
     */
    @NonNull
    private final LinearLayout rootView;

    private ItemPositionHeaderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPositionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is passed to the inflater as false and done here with addView instead, so parent must
     * be non-null when attachToParent is true.
     */
    @NonNull
    public static ItemPositionHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_position_header, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemPositionHeaderBinding bind(@NonNull View rootView) {
        // With no child lookups there is no missing-view message, so a null root is reported under
        // the name rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemPositionHeaderBinding((LinearLayout) rootView);
    }
}
