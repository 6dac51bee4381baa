/*
 * Holds the views of the on_board layout in final fields: a ViewPager, a dots row, back, next and
 * start_app containers and a helper view. inflate inflates the layout and defers to bind. bind
 * looks the children up in order, uses the FrameLayout root for both rootView and main, and throws
 * on the first absent child.
 */
package me.valnolin.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import me.valnolin.tv.R;

public final class OnBoardBinding implements ViewBinding {
    public final RelativeLayout backButton;
    public final LinearLayout dotsLayout;
    /**
     * Typed only as View, since bind takes it without a cast, so a view of any type with this ID
     * satisfies the binding.
     */
    public final View helperView;
    public final FrameLayout main;
    public final RelativeLayout nextButton;
    private final FrameLayout rootView;
    public final RelativeLayout startApp;
    public final ViewPager viewPager;

    private OnBoardBinding(FrameLayout rootView, RelativeLayout backButton, LinearLayout dotsLayout, View helperView, FrameLayout main, RelativeLayout nextButton, RelativeLayout startApp, ViewPager viewPager) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.dotsLayout = dotsLayout;
        this.helperView = helperView;
        this.main = main;
        this.nextButton = nextButton;
        this.startApp = startApp;
        this.viewPager = viewPager;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static OnBoardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout parameters during inflation. With attachToParent true it must be
     * non-null, since the root is then added to it.
     */
    public static OnBoardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.on_board, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OnBoardBinding bind(View rootView) {
        int i = R.id.back_button;
        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, i);
        if (relativeLayout != null) {
            i = R.id.dots_layout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, i);
            if (linearLayout != null) {
                i = R.id.helper_view;
                View helperView = ViewBindings.findChildViewById(rootView, i);
                if (helperView != null) {
                    // The root must be a FrameLayout. The cast runs after back_button, dots_layout
                    // and helper_view are found, so a wrong root type shows up only once those
                    // three exist.
                    final FrameLayout mainFrameLayout = (FrameLayout) rootView;
                    i = R.id.next_button;
                    RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(rootView, i);
                    if (relativeLayout2 != null) {
                        i = R.id.start_app;
                        RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(rootView, i);
                        if (relativeLayout3 != null) {
                            i = R.id.viewPager;
                            ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, i);
                            if (viewPager != null) {
                                return new OnBoardBinding(mainFrameLayout, relativeLayout, linearLayout, helperView, mainFrameLayout, relativeLayout2, relativeLayout3, viewPager);
                            }
                        }
                    }
                }
            }
        }
        // Names the first absent view; for example, the message names viewPager when the other
        // five children are present.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
