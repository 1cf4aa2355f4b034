/*
 * Binds the item_transfer_task layout, a LinearLayout root with eleven required children: a
 * checkbox, two icons, two inner LinearLayouts, a progress bar and five TextViews. inflate builds
 * the tree and passes its root to bind. bind resolves each child by ID in a fixed order and either
 * returns a fully populated binding or throws, so no field is ever null after construction.
 */
package com.mellatra.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mellatra.cloud.R;

public final class ItemTransferTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout layoutActions;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDeviceInfo;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so instances come only from bind, which calls it after every lookup has returned a
   * non-null view.
   */
  private ItemTransferTaskBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull ImageView ivAction, @NonNull ImageView ivIcon, @NonNull LinearLayout layoutActions,
      @NonNull LinearLayout layoutProgress, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDeviceInfo, @NonNull TextView tvFileSize, @NonNull TextView tvName,
      @NonNull TextView tvProgress, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.ivAction = ivAction;
    this.ivIcon = ivIcon;
    this.layoutActions = layoutActions;
    this.layoutProgress = layoutProgress;
    this.progressBar = progressBar;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvFileSize = tvFileSize;
    this.tvName = tvName;
    this.tvProgress = tvProgress;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransferTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without container layout params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransferTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params, because the inflater is always told not to
    // attach; addView below attaches instead, which requires a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_transfer_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransferTaskBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.checkbox;
      // findChildViewById searches the views below the root, not the root itself, so an ID carried
      // only by the root LinearLayout would count as missing.
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.layoutActions;
      LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActions == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvDeviceInfo;
      TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.tvFileSize;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast runs only after all eleven lookups pass, and it throws ClassCastException if the
      // root is not a LinearLayout.
      return new ItemTransferTaskBinding((LinearLayout) rootView, checkbox, ivAction, ivIcon,
          layoutActions, layoutProgress, progressBar, tvDeviceInfo, tvFileSize, tvName, tvProgress,
          tvStatus);
    }
    // id holds the ID of the lookup that broke out. For example, with layoutProgress and tvStatus
    // both absent, the fifth lookup stops the block, layoutProgress is named, and the later
    // lookups never run. getResourceName throws Resources.NotFoundException if the ID is unknown
    // to the view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
