/*
 * Binds six order-history views from the inflated layout into the fragment's fields and clears
 * them on unbind. unbind may be called only once per binding; the cleared target makes a second
 * call throw.
 */
package com.caldalia.fragments;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldalia.R;

import butterknife.internal.Utils;

public class OrderHistoryFragment_ViewBinding implements Unbinder {
  private OrderHistoryFragment target;

  public OrderHistoryFragment_ViewBinding(OrderHistoryFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or has another view type; the quoted field name is
    // used in that error.
    target.tempid = Utils.findRequiredViewAsType(source, R.id.pending_order_valueTV, "field 'tempid'", TextView.class);
    target.device_name = Utils.findRequiredViewAsType(source, R.id.devicenamelabel_valueTV, "field 'device_name'", TextView.class);
    target.storage = Utils.findRequiredViewAsType(source, R.id.storageLabel_value, "field 'storage'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.order_price, "field 'price'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.order_date, "field 'date'", TextView.class);
    target.rcptScroll = Utils.findRequiredViewAsType(source, R.id.rcptScroll, "field 'rcptScroll'", ScrollView.class);
  }

  @Override
  public void unbind() {
    OrderHistoryFragment target = this.target;
    // A null target means unbind already ran, so the call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tempid = null;
    target.device_name = null;
    target.storage = null;
    target.price = null;
    target.date = null;
    target.rcptScroll = null;
  }
}
