/*
 * Maps the slide layout's image and two text views into final fields. inflate inflates the layout
 * and passes the root to bind, which looks up background_image, description and title in that
 * order and throws on the first one missing.
 */
package me.valnolin.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.valnolin.tv.R;

public final class SlideBinding implements ViewBinding {
    public final ImageView backgroundImage;
    public final TextView description;
    private final RelativeLayout rootView;
    public final TextView title;

    private SlideBinding(RelativeLayout rootView, ImageView backgroundImage, TextView description, TextView title) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.description = description;
        this.title = title;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add getRoot to a container
     * itself.
     */
    public static SlideBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SlideBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.slide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SlideBinding bind(View rootView) {
        int i = R.id.background_image;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, i);
        if (imageView != null) {
            i = R.id.description;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, i);
            if (textView != null) {
                i = R.id.title;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, i);
                if (textView2 != null) {
                    // The root is cast to RelativeLayout only here, after all three children are
                    // found, so a different root type throws ClassCastException at this point.
                    return new SlideBinding((RelativeLayout) rootView, imageView, textView, textView2);
                }
            }
        }
        // i still holds the failed lookup's ID, so if description were missing the message would
        // name description, not title.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
