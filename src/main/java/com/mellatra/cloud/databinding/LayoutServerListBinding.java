/*
 * Wraps the server list layout, whose root is a RecyclerView that the binding also exposes as
 * serverList. inflate builds the layout and passes it to bind. bind does no child lookup; it only
 * checks the root for null and casts it.
 */
package com.mellatra.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mellatra.cloud.R;

public final class LayoutServerListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Always the same object as rootView, since bind passes the one cast root for both arguments.
   */
  @NonNull
  public final RecyclerView serverList;

  private LayoutServerListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView serverList) {
    this.rootView = rootView;
    this.serverList = serverList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutServerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params; attaching is left to addView, so that the inflated
    // RecyclerView is returned and not parent.
    View root = inflater.inflate(R.layout.layout_server_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutServerListBinding bind(@NonNull View rootView) {
    // Casting null would not fail, so this explicit check keeps a null root out of the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView serverList = (RecyclerView) rootView;

    return new LayoutServerListBinding((RecyclerView) rootView, serverList);
  }
}
