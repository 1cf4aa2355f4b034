/*
 * Wraps the item_server_landscape layout, whose root is a single TextView, so bind does no child
 * lookups. It only null-checks the given view and casts it, and inflate defers to bind just as
 * ItemServerBinding does.
 */
package com.mellatra.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mellatra.cloud.R;

public final class ItemServerLandscapeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemServerLandscapeBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done by addView below, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_server_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerLandscapeBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No type check precedes this cast, so a view that is not a TextView fails here with
    // ClassCastException.
    return new ItemServerLandscapeBinding((TextView) rootView);
  }
}
