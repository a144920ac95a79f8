/*
 * Binds the three-button tip dialog layout. inflate creates the views without a parent, and bind
 * wraps the given root and looks up the title, the message and three button text views by id once,
 * so the dialog code can set text and listeners through fields.
 */
package com.garnorex.serviceimpl.security.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.garnorex.R;

public final class SecurityThreebtnDialogLayoutBinding implements ViewBinding {
  private LinearLayout rootView;

  public TextView tipTitleTv;

  public TextView tipDialogTv;

  public TextView btnTv0;

  public TextView btnTv1;

  public TextView btnTv2;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SecurityThreebtnDialogLayoutBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.security_threebtn_dialog_layout, null, false));
  }

  /**
   * Each findViewById result is stored as returned, so an id missing from the view leaves that
   * field null instead of failing here.
   */
  public static SecurityThreebtnDialogLayoutBinding bind(View view) {
    SecurityThreebtnDialogLayoutBinding binding = new SecurityThreebtnDialogLayoutBinding();
    binding.rootView = (LinearLayout) view;
    binding.tipTitleTv = view.findViewById(R.id.tip_title_tv);
    binding.tipDialogTv = view.findViewById(R.id.tip_dialog_tv);
    binding.btnTv0 = view.findViewById(R.id.btn_tv0);
    binding.btnTv1 = view.findViewById(R.id.btn_tv1);
    binding.btnTv2 = view.findViewById(R.id.btn_tv2);
    return binding;
  }
}
