/*
 * Copies view references from an inflated layout into an OrderInformationFragment and routes taps
 * on the complete view to its onViewClicked, then undoes both on unbind. The constructor runs once
 * per layout, and unbind may follow it at most once.
 */
package com.caldalia.testing_profiles.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldalia.R;

public class OrderInformationFragment_ViewBinding implements Unbinder {
  private OrderInformationFragment target;

  /**
   * Kept only so unbind can detach the click listener, because the fragment has no field for this
   * view.
   */
  private View completeView;

  public OrderInformationFragment_ViewBinding(final OrderInformationFragment target, View source) {
    this.target = target;

    View view;
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.orderId = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.complete, "method 'onViewClicked'");
    completeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OrderInformationFragment target = this.target;
    // A second unbind fails here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
    target.price = null;
    target.orderId = null;

    completeView.setOnClickListener(null);
    completeView = null;
  }
}
