/*
 * Implements ViewBinding; getRoot exposes the rootView LinearLayout as this binding's root view.
 */
package com.garnorex.widget.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class IpcEvent44EmptyTipLayoutBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

}
