/*
 * Wraps the mobile cloud layout, whose root view is also the only view the binding exposes.
 * inflate builds the layout and hands it to bind. bind casts the root and stores it twice, once as
 * the root and once as mainContainer.
 */
package com.mellatra.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mellatra.cloud.R;

public final class LayoutCloudMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout mainContainer;

  private LayoutCloudMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainContainer) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCloudMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, parent only supplies layout params here, and attaching happens
    // through the addView call below.
    View root = inflater.inflate(R.layout.layout_cloud_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCloudMobileBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store a null root, so this explicit check is what rejects it
    // despite the @NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done: mainContainer is the root itself, so both fields hold the same
    // object, and a root that is not a ConstraintLayout throws ClassCastException here.
    ConstraintLayout mainContainer = (ConstraintLayout) rootView;

    return new LayoutCloudMobileBinding((ConstraintLayout) rootView, mainContainer);
  }
}
