/*
 * Wraps the item_load_more_footer layout, a LinearLayout with one text view; inflate creates the
 * tree and bind checks that the text view is present before building the binding.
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
 * Item Load More Footer 视图绑定类
 */
public final class ItemLoadMoreFooterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvLoadMore;

    private ItemLoadMoreFooterBinding(@NonNull LinearLayout rootView,
                                      @NonNull TextView tvLoadMore) {
        this.rootView = rootView;
        this.tvLoadMore = tvLoadMore;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLoadMoreFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLoadMoreFooterBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // When given, parent only supplies layout parameters here; attachment is done afterwards
        // by addView, which needs parent to be non-null whenever attachToParent is true.
        View view = inflater.inflate(R.layout.item_load_more_footer, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemLoadMoreFooterBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The only required child. If findChildViewById returns null, the break skips
            // construction and the exception below reports tv_load_more by resource name.
            id = R.id.tv_load_more;
            TextView tvLoadMore = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvLoadMore == null) {
                break missingId;
            }

            // The root cast is unchecked, so a root that is not a LinearLayout throws
            // ClassCastException here.
            return new ItemLoadMoreFooterBinding((LinearLayout) rootView, tvLoadMore);
        }

        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
