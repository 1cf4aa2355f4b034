/*
 * Binds the layout_cloud_menu layout, a FrameLayout root with twenty-three required children:
 * mostly LinearLayout buttons and groups, with ImageViews for icons and btn_speed, TextViews for
 * labels and a plain View divider. inflate builds the tree and passes its root to bind. bind looks
 * up every child by ID in declaration order and either returns a binding with each field set or
 * throws, naming the first absent ID. The constructor is private, so bind is the only path that
 * gives the fields their values.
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

public final class LayoutCloudMenuBinding implements ViewBinding {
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
   * This is the only btn_ field typed ImageView. If the layout's btn_speed view is another class,
   * bind fails with ClassCastException rather than the missing-ID error.
   */
  @NonNull
  public final ImageView btnSpeed;

  @NonNull
  public final LinearLayout btnUpload;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout gameInfo;

  @NonNull
  public final ImageView iconPhone;

  @NonNull
  public final ImageView ivGameIcon;

  @NonNull
  public final ImageView ivServerIcon;

  @NonNull
  public final LinearLayout llGameName;

  @NonNull
  public final LinearLayout llServer;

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
   * Called only by bind, after all twenty-three lookups have returned non-null views.
   */
  private LayoutCloudMenuBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout btnAi,
      @NonNull LinearLayout btnBack, @NonNull LinearLayout btnExit, @NonNull LinearLayout btnHome,
      @NonNull LinearLayout btnRestart, @NonNull LinearLayout btnRotate,
      @NonNull ImageView btnSpeed, @NonNull LinearLayout btnUpload, @NonNull View divider,
      @NonNull LinearLayout gameInfo, @NonNull ImageView iconPhone, @NonNull ImageView ivGameIcon,
      @NonNull ImageView ivServerIcon, @NonNull LinearLayout llGameName,
      @NonNull LinearLayout llServer, @NonNull LinearLayout menuButtons,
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
    this.iconPhone = iconPhone;
    this.ivGameIcon = ivGameIcon;
    this.ivServerIcon = ivServerIcon;
    this.llGameName = llGameName;
    this.llServer = llServer;
    this.menuButtons = menuButtons;
    this.menuButtons2 = menuButtons2;
    this.title = title;
    this.tvAi = tvAi;
    this.tvGameName = tvGameName;
    this.tvServer = tvServer;
    this.tvSpeedHint = tvSpeedHint;
    this.tvSpeedStatus = tvSpeedStatus;
  }

  /**
   * Returns the same view that was passed to bind, narrowed to FrameLayout by its cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCloudMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCloudMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to build layout params, since attaching is always deferred to addView
    // below; a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.layout_cloud_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCloudMenuBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks straight to the error path below with id still set. The block
    // never completes normally, because it ends in a return.
    missingId: {
      id = R.id.btn_ai;
      // findChildViewById returns the type the variable asks for, so a view with this ID but a
      // different class throws ClassCastException here, not the missing-ID error.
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
      // Because the variable is a plain View, this lookup can fail only on absence, never on type.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.game_info;
      LinearLayout gameInfo = ViewBindings.findChildViewById(rootView, id);
      if (gameInfo == null) {
        break missingId;
      }

      id = R.id.icon_phone;
      ImageView iconPhone = ViewBindings.findChildViewById(rootView, id);
      if (iconPhone == null) {
        break missingId;
      }

      id = R.id.iv_game_icon;
      ImageView ivGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGameIcon == null) {
        break missingId;
      }

      id = R.id.iv_server_icon;
      ImageView ivServerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivServerIcon == null) {
        break missingId;
      }

      id = R.id.ll_game_name;
      LinearLayout llGameName = ViewBindings.findChildViewById(rootView, id);
      if (llGameName == null) {
        break missingId;
      }

      id = R.id.ll_server;
      LinearLayout llServer = ViewBindings.findChildViewById(rootView, id);
      if (llServer == null) {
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

      // Reached only after every lookup succeeds; the cast throws ClassCastException if the root
      // is not a FrameLayout.
      return new LayoutCloudMenuBinding((FrameLayout) rootView, btnAi, btnBack, btnExit, btnHome,
          btnRestart, btnRotate, btnSpeed, btnUpload, divider, gameInfo, iconPhone, ivGameIcon,
          ivServerIcon, llGameName, llServer, menuButtons, menuButtons2, title, tvAi, tvGameName,
          tvServer, tvSpeedHint, tvSpeedStatus);
    }
    // For example, if iv_game_icon and tv_server are both absent, the twelfth lookup breaks out
    // with id equal to R.id.iv_game_icon, and getResourceName turns it into its full
    // package:id/iv_game_icon name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The method ends only in a complete binding or in this exception, so a binding is never
    // returned with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
