/*
 * Fills the view fields of a RecieptInformationScreenFragment from its layout, sends debounced
 * taps on the finish button to onViewClicked, and releases everything on unbind. Each lookup is
 * required, so a missing id or a view of another type makes the constructor fail before the later
 * fields are set. Unbind sets every field the constructor assigned back to null and detaches the
 * listener, so it may run only once per binding.
 */
package com.caldalia.testing_profiles.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldalia.R;

public class RecieptInformationScreenFragment_ViewBinding implements Unbinder {
  private RecieptInformationScreenFragment target;

  /**
   * Holds the finish view separately so that unbind can still clear its listener after
   * target.finish is set to null.
   */
  private View finishView;

  public RecieptInformationScreenFragment_ViewBinding(final RecieptInformationScreenFragment target,
      View source) {
    this.target = target;

    View view;
    target.emailAddress = Utils.findRequiredViewAsType(source, R.id.email_address_valueTV, "field 'emailAddress'", TextView.class);
    target.txtImei = Utils.findRequiredViewAsType(source, R.id.imei_valueTV, "field 'txtImei'", TextView.class);
    target.txtOrderDate = Utils.findRequiredViewAsType(source, R.id.order_date_valueTV, "field 'txtOrderDate'", TextView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name_valueTV, "field 'deviceName'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.offer_valueTV, "field 'txtPrice'", TextView.class);
    target.transectionValue = Utils.findRequiredViewAsType(source, R.id.txt_transection_value, "field 'transectionValue'", TextView.class);
    // One lookup serves both the finish field and the click handler, and the description names
    // both uses so that an error for a missing view reports each of them.
    view = Utils.findRequiredView(source, R.id.txt_finish, "field 'finish' and method 'onViewClicked'");
    // Casts the untyped lookup to Button, failing if the view at that id is of another type.
    target.finish = Utils.castView(view, R.id.txt_finish, "field 'finish'", Button.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the tapped view through, so the handler receives the finish view itself.
        target.onViewClicked(clicked);
      }
    });
    target.imei_titleTV = Utils.findRequiredViewAsType(source, R.id.imei_titleTV, "field 'imei_titleTV'", TextView.class);
    target.offer_valuetitleTV = Utils.findRequiredViewAsType(source, R.id.offer_valuetitleTV, "field 'offer_valuetitleTV'", TextView.class);
    target.titletxt = Utils.findRequiredViewAsType(source, R.id.titletxt, "field 'titletxt'", TextView.class);
    target.desctxt = Utils.findRequiredViewAsType(source, R.id.desctxt, "field 'desctxt'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.rcptScroll, "field 'scrollView'", ScrollView.class);
    target.order_summary_link = Utils.findRequiredViewAsType(source, R.id.order_summary_link, "field 'order_summary_link'", TextView.class);
    target.nearstore_txt = Utils.findRequiredViewAsType(source, R.id.nearstore_txt, "field 'nearstore_txt'", TextView.class);
    target.desclaimer_txt = Utils.findRequiredViewAsType(source, R.id.desclaimer_txt, "field 'desclaimer_txt'", TextView.class);
    target.transectionidTV = Utils.findRequiredViewAsType(source, R.id.transectionidTV, "field 'transectionidTV'", TextView.class);
  }

  @Override
  public void unbind() {
    RecieptInformationScreenFragment target = this.target;
    // Rejects a repeat unbind, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailAddress = null;
    target.txtImei = null;
    target.txtOrderDate = null;
    target.deviceName = null;
    target.txtPrice = null;
    target.transectionValue = null;
    target.finish = null;
    target.imei_titleTV = null;
    target.offer_valuetitleTV = null;
    target.titletxt = null;
    target.desctxt = null;
    target.scrollView = null;
    target.order_summary_link = null;
    target.nearstore_txt = null;
    target.desclaimer_txt = null;
    target.transectionidTV = null;

    // Removing the listener also drops the anonymous class's captured reference to the fragment.
    finishView.setOnClickListener(null);
    finishView = null;
  }
}
