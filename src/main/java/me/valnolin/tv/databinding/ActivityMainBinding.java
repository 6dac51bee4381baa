/*
 * Gives typed access to the views of the activity_main layout. Either inflate overload inflates
 * the layout and ends in bind. bind finds every required child, wraps the included splash view in
 * its own binding and hands all references to the private constructor. The fields are final, so
 * one instance serves for the life of the inflated view tree, and getRoot is what a host passes on
 * as its content view.
 */
package me.valnolin.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.valnolin.tv.R;

public final class ActivityMainBinding implements ViewBinding {
    public final FragmentContainerView alterPlayer;
    public final Button buttonBasic;
    public final Button buttonPremium;
    public final Button buttonUltimate;
    /**
     * Same object as rootView: the layout root doubles as the main view, so bind casts it instead
     * of searching for it.
     */
    public final RelativeLayout main;
    private final RelativeLayout rootView;
    /**
     * Binding for the included splash layout, built by SplashScreenBinding.bind on the included
     * view, so its children are reached as splashScreen.logo and the like.
     */
    public final SplashScreenBinding splashScreen;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final WebView webView;

    private ActivityMainBinding(RelativeLayout rootView, FragmentContainerView alterPlayer, Button buttonBasic, Button buttonPremium, Button buttonUltimate, RelativeLayout main, SplashScreenBinding splashScreen, SwipeRefreshLayout swipeRefreshLayout, WebView webView) {
        this.rootView = rootView;
        this.alterPlayer = alterPlayer;
        this.buttonBasic = buttonBasic;
        this.buttonPremium = buttonPremium;
        this.buttonUltimate = buttonUltimate;
        this.main = main;
        this.splashScreen = splashScreen;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.webView = webView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the root is added with addView
     * after inflation. Passing parent even without attaching lets the inflater give the root the
     * parent's layout parameters.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        int i = R.id.alter_player;
        FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(rootView, i);
        if (fragmentContainerView != null) {
            i = R.id.buttonBasic;
            Button button = (Button) ViewBindings.findChildViewById(rootView, i);
            if (button != null) {
                i = R.id.buttonPremium;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, i);
                if (button2 != null) {
                    i = R.id.buttonUltimate;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, i);
                    if (button3 != null) {
                        // Cast only after the four lookups above succeed, so a root that is not a
                        // RelativeLayout shows up as a ClassCastException only once those children
                        // exist.
                        final RelativeLayout mainRelativeLayout = (RelativeLayout) rootView;
                        i = R.id.splashScreen;
                        View splashScreenView = ViewBindings.findChildViewById(rootView, i);
                        if (splashScreenView != null) {
                            // A child missing inside the splash layout makes this call throw with
                            // that child's name, before swipeRefreshLayout or webView are looked
                            // up.
                            final SplashScreenBinding bind = SplashScreenBinding.bind(splashScreenView);
                            i = R.id.swipeRefreshLayout;
                            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, i);
                            if (swipeRefreshLayout != null) {
                                i = R.id.webView;
                                WebView webView = (WebView) ViewBindings.findChildViewById(rootView, i);
                                if (webView != null) {
                                    return new ActivityMainBinding(mainRelativeLayout, fragmentContainerView, button, button2, button3, mainRelativeLayout, bind, swipeRefreshLayout, webView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returns null. If webView alone were absent, i would
        // hold webView's ID and the message would name it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
