/*
 * Binds the order-summary views into the fragment's fields and wires the close button to
 * onViewClicked through a DebouncedClickListener. unbind nulls the fields, detaches that listener,
 * and may run only once, since a cleared target makes a second call throw.
 */
package com.caldalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldalia.R;

import app.clicks.DebouncedClickListener;
import butterknife.internal.Utils;

public class OrderSummaryFragment_ViewBinding implements Unbinder {
  private OrderSummaryFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View btnCloseView;

  public OrderSummaryFragment_ViewBinding(final OrderSummaryFragment target, View source) {
    this.target = target;

    View view;
    target.transaction_value = Utils.findRequiredViewAsType(source, R.id.transaction_value, "field 'transaction_value'", TextView.class);
    target.make_value = Utils.findRequiredViewAsType(source, R.id.make_value, "field 'make_value'", TextView.class);
    target.modal_value = Utils.findRequiredViewAsType(source, R.id.modal_value, "field 'modal_value'", TextView.class);
    target.capacity_value = Utils.findRequiredViewAsType(source, R.id.capacity_value, "field 'capacity_value'", TextView.class);
    target.order_Date_value = Utils.findRequiredViewAsType(source, R.id.order_Date_value, "field 'order_Date_value'", TextView.class);
    target.offer_value = Utils.findRequiredViewAsType(source, R.id.offer_value, "field 'offer_value'", TextView.class);
    // Looked up with findRequiredView and then cast, so one view both fills btn_close and receives
    // the listener; the description names both uses for the error text.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onViewClicked'");
    target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", Button.class);
    btnCloseView = view;
    // Each click reaching onDebouncedClick is forwarded to the fragment's onViewClicked with the
    // clicked view.
    view.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.order_summary_main, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    OrderSummaryFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.transaction_value = null;
    target.make_value = null;
    target.modal_value = null;
    target.capacity_value = null;
    target.order_Date_value = null;
    target.offer_value = null;
    target.btn_close = null;
    target.scrollView = null;

    // Removing the listener drops the view's reference to the listener, which holds the fragment.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
