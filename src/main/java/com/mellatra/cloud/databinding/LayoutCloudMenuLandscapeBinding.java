/*
 * Holds typed references to the views of the landscape cloud menu layout, so callers can reach its
 * buttons, labels and icons without looking them up by id each time. Callers get an instance
 * either from inflate, which builds the layout and then delegates to bind, or from bind on a view
 * tree that already exists. bind resolves all nineteen child views in a fixed order. It either
 * builds the object with all of them or throws for the first one it cannot find. The fields are
 * final, so one instance stays tied to one inflated tree.
 */
package com.mellatra.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mellatra.cloud.R;

/**
 * Instances come only from the private constructor, which bind alone calls, so every public field
 * is non-null once an object exists.
 */
public final class LayoutCloudMenuLandscapeBinding implements ViewBinding {
  /**
   * The top view of the inflated layout; it must be a FrameLayout because bind casts the given
   * root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout btnAi;

  @NonNull
  public final LinearLayout btnBack;

  @NonNull
  public final LinearLayout btnExit;

  @NonNull
  public final LinearLayout btnHome;

  @NonNull
  public final LinearLayout btnRestart;

  @NonNull
  public final LinearLayout btnRotate;

  /**
   * Unlike the other btn fields, this one is an ImageView rather than a LinearLayout.
   */
  @NonNull
  public final ImageView btnSpeed;

  @NonNull
  public final LinearLayout btnUpload;

  /**
   * Typed only as View, so callers get no widget-specific methods on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout gameInfo;

  @NonNull
  public final ImageView ivServerIcon;

  @NonNull
  public final LinearLayout menuButtons;

  @NonNull
  public final LinearLayout menuButtons2;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAi;

  @NonNull
  public final TextView tvGameName;

  @NonNull
  public final TextView tvServer;

  @NonNull
  public final TextView tvSpeedHint;

  @NonNull
  public final TextView tvSpeedStatus;

  /**
   * Takes views that bind has already found and null-checked; it only stores them.
   */
  private LayoutCloudMenuLandscapeBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnAi, @NonNull LinearLayout btnBack, @NonNull LinearLayout btnExit,
      @NonNull LinearLayout btnHome, @NonNull LinearLayout btnRestart,
      @NonNull LinearLayout btnRotate, @NonNull ImageView btnSpeed,
      @NonNull LinearLayout btnUpload, @NonNull View divider, @NonNull LinearLayout gameInfo,
      @NonNull ImageView ivServerIcon, @NonNull LinearLayout menuButtons,
      @NonNull LinearLayout menuButtons2, @NonNull TextView title, @NonNull TextView tvAi,
      @NonNull TextView tvGameName, @NonNull TextView tvServer, @NonNull TextView tvSpeedHint,
      @NonNull TextView tvSpeedStatus) {
    this.rootView = rootView;
    this.btnAi = btnAi;
    this.btnBack = btnBack;
    this.btnExit = btnExit;
    this.btnHome = btnHome;
    this.btnRestart = btnRestart;
    this.btnRotate = btnRotate;
    this.btnSpeed = btnSpeed;
    this.btnUpload = btnUpload;
    this.divider = divider;
    this.gameInfo = gameInfo;
    this.ivServerIcon = ivServerIcon;
    this.menuButtons = menuButtons;
    this.menuButtons2 = menuButtons2;
    this.title = title;
    this.tvAi = tvAi;
    this.tvGameName = tvGameName;
    this.tvServer = tvServer;
    this.tvSpeedHint = tvSpeedHint;
    this.tvSpeedStatus = tvSpeedStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add it.
   */
  @NonNull
  public static LayoutCloudMenuLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCloudMenuLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent; parent, when given, only supplies layout params, and attaching is left to the
    // explicit addView below.
    View root = inflater.inflate(R.layout.layout_cloud_menu_landscape, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, otherwise addView throws
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view can be reported even though the root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static LayoutCloudMenuLandscapeBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing the reported id is the
      // earliest one; for example, with both btn_back and title absent, the block exits at
      // btn_back.
      id = R.id.btn_ai;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
      // returns null when nothing matches.
      LinearLayout btnAi = ViewBindings.findChildViewById(rootView, id);
      if (btnAi == null) {
        break missingId;
      }

      id = R.id.btn_back;
      LinearLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      LinearLayout btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_home;
      LinearLayout btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_restart;
      LinearLayout btnRestart = ViewBindings.findChildViewById(rootView, id);
      if (btnRestart == null) {
        break missingId;
      }

      id = R.id.btn_rotate;
      LinearLayout btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      ImageView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btn_upload;
      LinearLayout btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.game_info;
      LinearLayout gameInfo = ViewBindings.findChildViewById(rootView, id);
      if (gameInfo == null) {
        break missingId;
      }

      id = R.id.iv_server_icon;
      ImageView ivServerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivServerIcon == null) {
        break missingId;
      }

      id = R.id.menu_buttons;
      LinearLayout menuButtons = ViewBindings.findChildViewById(rootView, id);
      if (menuButtons == null) {
        break missingId;
      }

      id = R.id.menu_buttons2;
      LinearLayout menuButtons2 = ViewBindings.findChildViewById(rootView, id);
      if (menuButtons2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_ai;
      TextView tvAi = ViewBindings.findChildViewById(rootView, id);
      if (tvAi == null) {
        break missingId;
      }

      id = R.id.tv_game_name;
      TextView tvGameName = ViewBindings.findChildViewById(rootView, id);
      if (tvGameName == null) {
        break missingId;
      }

      id = R.id.tv_server;
      TextView tvServer = ViewBindings.findChildViewById(rootView, id);
      if (tvServer == null) {
        break missingId;
      }

      id = R.id.tv_speed_hint;
      TextView tvSpeedHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedHint == null) {
        break missingId;
      }

      id = R.id.tv_speed_status;
      TextView tvSpeedStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedStatus == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded; the cast throws ClassCastException if
      // the root is not a FrameLayout.
      return new LayoutCloudMenuLandscapeBinding((FrameLayout) rootView, btnAi, btnBack, btnExit,
          btnHome, btnRestart, btnRotate, btnSpeed, btnUpload, divider, gameInfo, ivServerIcon,
          menuButtons, menuButtons2, title, tvAi, tvGameName, tvServer, tvSpeedHint,
          tvSpeedStatus);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull promise on the result of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
