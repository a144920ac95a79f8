package com.garnorex.serviceimpl.security.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SecurityThreebtnDialogLayoutBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
