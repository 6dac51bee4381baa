/*
 * Wraps the splash_screen layout's text, logo image and progress bar in final fields. The layout
 * can be inflated here or bound from an existing view, as ActivityMainBinding does for its
 * included splash view. Both paths go through bind, which checks three children and throws on the
 * first one missing.
 */
package me.valnolin.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.valnolin.tv.R;

public final class SplashScreenBinding implements ViewBinding {
    public final TextView loadingText;
    public final ImageView logo;
    private final RelativeLayout rootView;
    /**
     * Same object as rootView, set from the cast root in bind.
     */
    public final RelativeLayout splashScreen;
    public final ProgressBar updateProgress;

    private SplashScreenBinding(RelativeLayout rootView, TextView loadingText, ImageView logo, RelativeLayout splashScreen, ProgressBar updateProgress) {
        this.rootView = rootView;
        this.loadingText = loadingText;
        this.logo = logo;
        this.splashScreen = splashScreen;
        this.updateProgress = updateProgress;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static SplashScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SplashScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.splash_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SplashScreenBinding bind(View rootView) {
        int i = R.id.loading_text;
        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, i);
        if (textView != null) {
            i = R.id.logo;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, i);
            if (imageView != null) {
                // Cast after loading_text and logo are found and before update_progress is looked
                // up, so a root of another type throws ClassCastException even when
                // update_progress is absent.
                final RelativeLayout splashRelativeLayout = (RelativeLayout) rootView;
                i = R.id.update_progress;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, i);
                if (progressBar != null) {
                    return new SplashScreenBinding(splashRelativeLayout, textView, imageView, splashRelativeLayout, progressBar);
                }
            }
        }
        // For a view tree missing update_progress, the message names update_progress, the last ID
        // written to i.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
