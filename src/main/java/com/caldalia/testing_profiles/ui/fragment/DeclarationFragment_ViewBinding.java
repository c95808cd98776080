/*
 * Binds a DeclarationFragment's view fields to views looked up in a source layout and sends clicks
 * on its two buttons to the fragment's onViewClicked. The constructor does every lookup at once,
 * and Utils reports a required view that is absent or of the wrong type. unbind later clears the
 * fields and detaches the listeners, and may run only once.
 */
package com.caldalia.testing_profiles.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.caldalia.R;

import app.clicks.DebouncedClickListener;
import butterknife.internal.Utils;

public class DeclarationFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which is how a second unbind is detected.
   */
  private DeclarationFragment target;

  /**
   * Kept so unbind can detach the listener after target.proceed is cleared.
   */
  private View proceedView;

  private View cancelView;

  public DeclarationFragment_ViewBinding(final DeclarationFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rec_main, "field 'recyclerView'", RecyclerView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
    // One lookup serves both the field and the click handler, and castView then checks that the
    // view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_nexta, "field 'proceed' and method 'onViewClicked'");
    target.proceed = Utils.castView(view, R.id.btn_nexta, "field 'proceed'", Button.class);
    proceedView = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_previousa, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.btn_previousa, "field 'cancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        // Both buttons share this handler, so onViewClicked must tell them apart by the view
        // passed in.
        target.onViewClicked(v);
      }
    });
    target.progressBarMedium = Utils.findRequiredViewAsType(source, R.id.progressBarMediuma, "field 'progressBarMedium'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DeclarationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.checkbox = null;
    target.proceed = null;
    target.cancel = null;
    target.progressBarMedium = null;

    // Detaching the listeners drops the anonymous classes' hold on the fragment.
    proceedView.setOnClickListener(null);
    proceedView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
