/*
 * Landscape counterpart of the server list binding: the root of the layout is a RecyclerView,
 * exposed both through getRoot and as serverList. inflate builds the layout, optionally attaches
 * it, and delegates to bind, which null-checks and casts the root.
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

public final class LayoutServerListLandscapeBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Refers to the same RecyclerView as rootView; no separate child is searched for.
   */
  @NonNull
  public final RecyclerView serverList;

  private LayoutServerListLandscapeBinding(@NonNull RecyclerView rootView,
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
  public static LayoutServerListLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutServerListLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true and a null parent, the addView call below throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_server_list_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutServerListLandscapeBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView throws ClassCastException here, before any binding is
    // created.
    RecyclerView serverList = (RecyclerView) rootView;

    return new LayoutServerListLandscapeBinding((RecyclerView) rootView, serverList);
  }
}
