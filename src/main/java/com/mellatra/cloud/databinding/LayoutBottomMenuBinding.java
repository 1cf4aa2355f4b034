/*
 * Binds the layout_bottom_menu layout, a LinearLayout root with five LinearLayout children found
 * by btn_ IDs. The root is exposed twice, through getRoot and as bottomMenuContainer. inflate
 * builds the tree and passes its root to bind, which resolves the five children in a fixed order
 * and throws on the first one missing.
 */
package com.mellatra.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mellatra.cloud.R;

public final class LayoutBottomMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind assigns the cast root here instead of looking
   * it up.
   */
  @NonNull
  public final LinearLayout bottomMenuContainer;

  @NonNull
  public final LinearLayout btnAi;

  @NonNull
  public final LinearLayout btnBack;

  @NonNull
  public final LinearLayout btnHome;

  @NonNull
  public final LinearLayout btnMore;

  @NonNull
  public final LinearLayout btnTask;

  private LayoutBottomMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomMenuContainer, @NonNull LinearLayout btnAi,
      @NonNull LinearLayout btnBack, @NonNull LinearLayout btnHome, @NonNull LinearLayout btnMore,
      @NonNull LinearLayout btnTask) {
    this.rootView = rootView;
    this.bottomMenuContainer = bottomMenuContainer;
    this.btnAi = btnAi;
    this.btnBack = btnBack;
    this.btnHome = btnHome;
    this.btnMore = btnMore;
    this.btnTask = btnTask;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomMenuBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The root is taken as-is because findChildViewById looks only below the root, so this field
      // is never the one reported missing; the cast throws ClassCastException immediately if the
      // root is not a LinearLayout.
      LinearLayout bottomMenuContainer = (LinearLayout) rootView;

      id = R.id.btn_ai;
      LinearLayout btnAi = ViewBindings.findChildViewById(rootView, id);
      if (btnAi == null) {
        break missingId;
      }

      id = R.id.btn_back;
      LinearLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_home;
      LinearLayout btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_more;
      LinearLayout btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_task;
      LinearLayout btnTask = ViewBindings.findChildViewById(rootView, id);
      if (btnTask == null) {
        break missingId;
      }

      return new LayoutBottomMenuBinding((LinearLayout) rootView, bottomMenuContainer, btnAi,
          btnBack, btnHome, btnMore, btnTask);
    }
    // id names the lookup that failed. If btn_home is absent, btn_ai and btn_back pass, btn_home
    // is reported, and btn_more and btn_task are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
