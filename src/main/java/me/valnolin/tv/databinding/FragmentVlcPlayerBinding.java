/*
 * Collects the views of the fragment_vlc_player layout into one object: a SurfaceView, several
 * image buttons, a seek bar, three text views and two controller rows. Either inflate overload
 * inflates the layout and passes the root to bind. bind checks each required child in a fixed
 * order, stops at the first absent one and otherwise fills the private constructor. Fields are
 * final, so a caller keeps this object for the life of the inflated view tree rather than querying
 * views again.
 */
package me.valnolin.tv.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.valnolin.tv.R;

public final class FragmentVlcPlayerBinding implements ViewBinding {
    public final ImageButton back10;
    public final LinearLayout controllers1;
    public final LinearLayout controllers2;
    public final ImageButton exit;
    public final ImageButton forward10;
    public final ImageButton fullScreen;
    public final TextView leftTime;
    public final TextView loadingMessage;
    /**
     * Same instance as rootView, because bind reuses the cast root for both.
     */
    public final RelativeLayout perant;
    public final ImageButton playPause;
    /**
     * Returned by getRoot and also readable through perant, since both fields hold the same view.
     */
    private final RelativeLayout rootView;
    public final SeekBar seekBar;
    public final TextView subtitle;
    public final SurfaceView surfaceView;

    private FragmentVlcPlayerBinding(RelativeLayout rootView, ImageButton back10, LinearLayout controllers1, LinearLayout controllers2, ImageButton exit, ImageButton forward10, ImageButton fullScreen, TextView leftTime, TextView loadingMessage, RelativeLayout perant, ImageButton playPause, SeekBar seekBar, TextView subtitle, SurfaceView surfaceView) {
        this.rootView = rootView;
        this.back10 = back10;
        this.controllers1 = controllers1;
        this.controllers2 = controllers2;
        this.exit = exit;
        this.forward10 = forward10;
        this.fullScreen = fullScreen;
        this.leftTime = leftTime;
        this.loadingMessage = loadingMessage;
        this.perant = perant;
        this.playPause = playPause;
        this.seekBar = seekBar;
        this.subtitle = subtitle;
        this.surfaceView = surfaceView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static FragmentVlcPlayerBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root takes no layout parameters from a container and
        // is not attached; the caller adds it where needed.
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes false for attaching and adds the root afterwards, so bind runs on
     * the root whether or not it was attached. Passing attachToParent true with a null parent
     * fails at addView with a NullPointerException.
     */
    public static FragmentVlcPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_vlc_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentVlcPlayerBinding bind(View rootView) {
        // i always holds the ID of the lookup in progress, so the failure message names the view
        // that was absent. If seek_bar were absent, the message would end with
        // "me.valnolin.tv:id/seek_bar".
        int i = R.id.back_10;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, i);
        if (imageButton != null) {
            i = R.id.controllers1;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, i);
            if (linearLayout != null) {
                i = R.id.controllers2;
                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, i);
                if (linearLayout2 != null) {
                    i = R.id.exit;
                    ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(rootView, i);
                    if (imageButton2 != null) {
                        i = R.id.forward_10;
                        ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(rootView, i);
                        if (imageButton3 != null) {
                            i = R.id.full_screen;
                            ImageButton imageButton4 = (ImageButton) ViewBindings.findChildViewById(rootView, i);
                            if (imageButton4 != null) {
                                i = R.id.left_time;
                                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, i);
                                if (textView != null) {
                                    i = R.id.loading_message;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, i);
                                    if (textView2 != null) {
                                        // The root itself is the perant view, so it is cast rather
                                        // than searched for. If the root is not a RelativeLayout,
                                        // this cast throws ClassCastException only after the eight
                                        // earlier lookups have passed.
                                        final RelativeLayout perantRelativeLayout = (RelativeLayout) rootView;
                                        i = R.id.play_pause;
                                        ImageButton imageButton5 = (ImageButton) ViewBindings.findChildViewById(rootView, i);
                                        if (imageButton5 != null) {
                                            i = R.id.seek_bar;
                                            SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, i);
                                            if (seekBar != null) {
                                                i = R.id.subtitle;
                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                if (textView3 != null) {
                                                    i = R.id.surfaceView;
                                                    SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, i);
                                                    if (surfaceView != null) {
                                                        // perantRelativeLayout is passed twice, once as
                                                        // rootView and once as perant.
                                                        return new FragmentVlcPlayerBinding(perantRelativeLayout, imageButton, linearLayout, linearLayout2, imageButton2, imageButton3, imageButton4, textView, textView2, perantRelativeLayout, imageButton5, seekBar, textView3, surfaceView);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null. For example, a layout that has back_10 and
        // controllers1 but lacks controllers2 gets a message ending with controllers2's resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
