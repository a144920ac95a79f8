/*
 * Implements ViewBinding with a RelativeLayout root: getRoot returns the rootView field, narrowing
 * its return type.
 */
package com.garnorex.widget.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class DeviceConfigurationMultiTopGridviewItemBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

}
