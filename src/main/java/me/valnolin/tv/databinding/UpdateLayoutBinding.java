/*
 * Wraps the root RelativeLayout of the update_layout resource: callers inflate it, optionally
 * attach it to a parent, or bind an existing view, then reach it through getRoot.
 */
package me.valnolin.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import me.valnolin.tv.R;

public final class UpdateLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private UpdateLayoutBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, which bind
    // needs for its cast.
    View root = inflater.inflate(R.layout.update_layout, parent, false);
    if (attachToParent) {
      // A null parent throws here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view that is not a RelativeLayout makes this cast throw ClassCastException.
    return new UpdateLayoutBinding((RelativeLayout) rootView);
  }
}
