/*
 * Binds the item_notification layout, a CardView holding content, time and title text views plus
 * an unread indicator view. inflate builds the tree and forwards it to bind, which resolves the
 * four children in that order and throws on the first absent one. The binding is built only when
 * all four are found, so every public field is non-null.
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
 * Item Notification 视图绑定类
 */
public final class ItemNotificationBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView tvNotificationContent;

    @NonNull
    public final TextView tvNotificationTime;

    @NonNull
    public final TextView tvNotificationTitle;

    /**
     * Held as plain View, so bind needs no cast for it and accepts any view type with id
     * unread_indicator.
     */
    @NonNull
    public final View unreadIndicator;

    /**
     * Private; only bind calls it, after every lookup has succeeded.
     */
    private ItemNotificationBinding(@NonNull CardView rootView,
                                    @NonNull TextView tvNotificationContent,
                                    @NonNull TextView tvNotificationTime,
                                    @NonNull TextView tvNotificationTitle,
                                    @NonNull View unreadIndicator) {
        this.rootView = rootView;
        this.tvNotificationContent = tvNotificationContent;
        this.tvNotificationTime = tvNotificationTime;
        this.tvNotificationTitle = tvNotificationTitle;
        this.unreadIndicator = unreadIndicator;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach set to false, so layout parameters come from parent without the view
     * being added twice. It then adds the view when attachToParent is true, and that branch needs
     * a non-null parent.
     */
    @NonNull
    public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_notification, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemNotificationBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block is the single failure path. Each id assignment comes
        // before its lookup, so id always names the view that was not found.
        missingId: {
            id = R.id.tv_notification_content;
            TextView tvNotificationContent = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvNotificationContent == null) {
                break missingId;
            }

            id = R.id.tv_notification_time;
            TextView tvNotificationTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvNotificationTime == null) {
                break missingId;
            }

            id = R.id.tv_notification_title;
            TextView tvNotificationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvNotificationTitle == null) {
                break missingId;
            }

            id = R.id.unread_indicator;
            View unreadIndicator = ViewBindings.findChildViewById(rootView, id);
            if (unreadIndicator == null) {
                break missingId;
            }

            // The root is cast only here, so a root that is not a CardView shows up as
            // ClassCastException after all four lookups pass.
            return new ItemNotificationBinding((CardView) rootView, tvNotificationContent, tvNotificationTime,
                    tvNotificationTitle, unreadIndicator);
        }

        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
