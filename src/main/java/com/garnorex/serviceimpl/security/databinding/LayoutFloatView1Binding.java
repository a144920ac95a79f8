/*
 * Binds the floating alarm layout. inflate builds the view tree with no parent, and bind wraps its
 * root and looks up the alarm icon and alarm text by id, so callers reach both views as fields.
 */
package com.garnorex.serviceimpl.security.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.garnorex.R;

public final class LayoutFloatView1Binding implements ViewBinding {
  private LinearLayout rootView;

  public ImageView ivSecurityIconAlarm;

  public TextView tvSecurityAlarm;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutFloatView1Binding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.layout_float_view_1, null, false));
  }

  public static LayoutFloatView1Binding bind(View view) {
    LayoutFloatView1Binding binding = new LayoutFloatView1Binding();
    // The cast requires the layout's root element to be a LinearLayout; any other root throws
    // ClassCastException here.
    binding.rootView = (LinearLayout) view;
    binding.ivSecurityIconAlarm = view.findViewById(R.id.iv_security_icon_alarm);
    binding.tvSecurityAlarm = view.findViewById(R.id.tv_security_alarm);
    return binding;
  }
}
