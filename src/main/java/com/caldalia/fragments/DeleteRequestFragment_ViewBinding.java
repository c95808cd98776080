/*
 * Looks up seven views of the delete-request layout and stores them in the fragment's fields, then
 * clears those fields again when unbind runs. The constructor does every lookup in one pass.
 * unbind may run once per binding: a second call finds target already null and throws.
 */
package com.caldalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldalia.R;

import butterknife.internal.Utils;

public class DeleteRequestFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. It is null once unbind has run, and that null is the marker
   * unbind checks.
   */
  private DeleteRequestFragment target;

  public DeleteRequestFragment_ViewBinding(DeleteRequestFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or the view is not of the given
    // class, and the quoted field name goes into that error text.
    target.check_email_layout = Utils.findRequiredViewAsType(source, R.id.check_email_layout, "field 'check_email_layout'", RelativeLayout.class);
    target.delete_email_layout = Utils.findRequiredViewAsType(source, R.id.delete_email_layout, "field 'delete_email_layout'", RelativeLayout.class);
    target.enter_email_edtx = Utils.findRequiredViewAsType(source, R.id.enter_email_edtx, "field 'enter_email_edtx'", EditText.class);
    target.submit_btn = Utils.findRequiredViewAsType(source, R.id.submit_btn, "field 'submit_btn'", Button.class);
    target.error_msg = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'error_msg'", TextView.class);
    target.email_confirm_txt = Utils.findRequiredViewAsType(source, R.id.email_confirm_txt, "field 'email_confirm_txt'", TextView.class);
    target.delete_btn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'delete_btn'", Button.class);
  }

  @Override
  public void unbind() {
    DeleteRequestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes any repeated unbind call throw instead of
    // silently clearing twice.
    this.target = null;

    target.check_email_layout = null;
    target.delete_email_layout = null;
    target.enter_email_edtx = null;
    target.submit_btn = null;
    target.error_msg = null;
    target.email_confirm_txt = null;
    target.delete_btn = null;
  }
}
