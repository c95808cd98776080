/*
 * Looks up the fragment's views in a layout root, stores them in the fragment's fields, and routes
 * clicks on two buttons to the fragment's onViewClicked. The constructor binds everything at once.
 * unbind then clears the fields and listeners and may run only once per binding.
 */
package com.caldalia.testing_profiles.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.caldalia.R;

import app.clicks.DebouncedClickListener;
import butterknife.internal.Utils;

public class DeclarationFragmentnewone_ViewBinding implements Unbinder {
  private DeclarationFragmentnewone target;

  /**
   * Kept so unbind can detach the listener directly, without going through the fragment's fields,
   * which it clears first.
   */
  private View proceedView;

  private View cancelView;

  public DeclarationFragmentnewone_ViewBinding(final DeclarationFragmentnewone target, View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup throw, with this field description in the message, so a layout
    // mismatch fails at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rec_main, "field 'recyclerView'", RecyclerView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
    // Found as a plain View so the same reference serves the cast field, proceedView and the
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_nexta, "field 'proceed' and method 'onViewClicked'");
    target.proceed = Utils.castView(view, R.id.btn_nexta, "field 'proceed'", Button.class);
    proceedView = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View clicked) {
        // Both buttons call the same method with the clicked view, so onViewClicked has to tell
        // them apart itself.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_previousa, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.btn_previousa, "field 'cancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.progressBarMedium = Utils.findRequiredViewAsType(source, R.id.progressBarMediuma, "field 'progressBarMedium'", ProgressBar.class);
    target.arrowIV = Utils.findRequiredViewAsType(source, R.id.arrowIV, "field 'arrowIV'", ImageView.class);
  }

  @Override
  public void unbind() {
    DeclarationFragmentnewone target = this.target;
    // A second unbind reaches here with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.checkbox = null;
    target.proceed = null;
    target.cancel = null;
    target.progressBarMedium = null;
    target.arrowIV = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable.
    proceedView.setOnClickListener(null);
    proceedView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
