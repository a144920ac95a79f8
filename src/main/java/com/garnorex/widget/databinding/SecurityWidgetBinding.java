/*
 * getRoot returns rootView, a FrameLayout, as this ViewBinding's root view.
 */
package com.garnorex.widget.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class SecurityWidgetBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
