/*
 * Binds the item_payment_method layout, a LinearLayout with an icon image and a text view. inflate
 * produces the tree, and bind finds both children by id, throwing if either is missing, before
 * wrapping them.
 */
package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

/**
 * Item Payment Method 视图绑定类
 */
public final class ItemPaymentMethodBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Filled by casting the view with id payment_icon, so that view must be an ImageView.
     */
    @NonNull
    public final ImageView paymentIcon;

    @NonNull
    public final TextView paymentText;

    private ItemPaymentMethodBinding(@NonNull LinearLayout rootView,
                                      @NonNull ImageView paymentIcon,
                                      @NonNull TextView paymentText) {
        this.rootView = rootView;
        this.paymentIcon = paymentIcon;
        this.paymentText = paymentText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets false, so only the explicit addView attaches the new view; with
     * attachToParent true, parent must not be null.
     */
    @NonNull
    public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_payment_method, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemPaymentMethodBinding bind(@NonNull View rootView) {
        int id;
        // The icon is looked up before the text, so if both are missing the exception names
        // payment_icon.
        missingId: {
            id = R.id.payment_icon;
            ImageView paymentIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (paymentIcon == null) {
                break missingId;
            }

            id = R.id.payment_text;
            TextView paymentText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (paymentText == null) {
                break missingId;
            }

            return new ItemPaymentMethodBinding((LinearLayout) rootView, paymentIcon, paymentText);
        }

        // Only a break out of the block above reaches here; the message carries the resource name
        // of the last assigned id.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
