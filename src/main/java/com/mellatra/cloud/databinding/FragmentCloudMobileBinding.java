/*
 * Gives typed access to the views of the fragment_cloud_mobile layout. inflate builds the view
 * tree and passes it to bind, which looks up each required child by ID in a fixed order and stops
 * at the first one absent. A complete set yields the binding; otherwise a NullPointerException
 * names that ID's resource.
 */
package com.mellatra.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.armvm.api.SdkView;
import com.mellatra.cloud.R;

/**
 * Binding for R.layout.fragment_cloud_mobile. bottomMenu binds the included layout_bottom_menu,
 * whose root carries the include's ID.
 */
public final class FragmentCloudMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutBottomMenuBinding bottomMenu;

  @NonNull
  public final ImageView floatingBall;

  @NonNull
  public final SdkView sdkView;

  @NonNull
  public final FrameLayout sdkViewContainer;

  private FragmentCloudMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutBottomMenuBinding bottomMenu, @NonNull ImageView floatingBall,
      @NonNull SdkView sdkView, @NonNull FrameLayout sdkViewContainer) {
    this.rootView = rootView;
    this.bottomMenu = bottomMenu;
    this.floatingBall = floatingBall;
    this.sdkView = sdkView;
    this.sdkViewContainer = sdkViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloudMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added by hand afterwards, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_cloud_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudMobileBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID tried last, so after a break it names the view that was missing.
    missingId: {
      id = R.id.bottom_menu;
      View bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }
      // The included layout is bound as a nested binding from the view found under the include's
      // ID.
      LayoutBottomMenuBinding binding_bottomMenu = LayoutBottomMenuBinding.bind(bottomMenu);

      id = R.id.floating_ball;
      ImageView floatingBall = ViewBindings.findChildViewById(rootView, id);
      if (floatingBall == null) {
        break missingId;
      }

      id = R.id.sdk_view;
      SdkView sdkView = ViewBindings.findChildViewById(rootView, id);
      if (sdkView == null) {
        break missingId;
      }

      id = R.id.sdk_view_container;
      FrameLayout sdkViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (sdkViewContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a root of another type throws ClassCastException
      // here.
      return new FragmentCloudMobileBinding((ConstraintLayout) rootView, binding_bottomMenu,
          floatingBall, sdkView, sdkViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // E.g. a layout without floating_ball binds bottomMenu first, then stops and reports the
    // floating_ball resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
