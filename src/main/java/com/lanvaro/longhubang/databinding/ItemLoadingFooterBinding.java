/*
 * Binds the item_loading_footer layout, a LinearLayout with a progress bar and a text view.
 * inflate passes the new tree to bind, which looks up the progress bar and then the text, throwing
 * on the first absent one, so both fields of a built binding are non-null.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

/**
 * Item Loading Footer 视图绑定类
 */
public final class ItemLoadingFooterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * bind casts the found view to fill this field, so the view with id loading_progress must be a
     * ProgressBar or bind throws ClassCastException.
     */
    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final TextView loadingText;

    private ItemLoadingFooterBinding(@NonNull LinearLayout rootView,
                                     @NonNull ProgressBar loadingProgress,
                                     @NonNull TextView loadingText) {
        this.rootView = rootView;
        this.loadingProgress = loadingProgress;
        this.loadingText = loadingText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLoadingFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the view; when attachToParent is true this method adds it
     * itself, so parent must then be non-null.
     */
    @NonNull
    public static ItemLoadingFooterBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_loading_footer, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemLoadingFooterBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each search, so the exception after this block names whichever of
        // the two views was not found.
        missingId: {
            id = R.id.loading_progress;
            ProgressBar loadingProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = R.id.loading_text;
            TextView loadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            return new ItemLoadingFooterBinding((LinearLayout) rootView, loadingProgress, loadingText);
        }

        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
