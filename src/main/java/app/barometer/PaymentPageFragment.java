/*
 * Builds one page of a pager of payment types. createPaymentPage packs the page position, a scale
 * and the whole payment list into the fragment arguments. onCreateView reads them back, picks the
 * entry at that position, loads a drawable whose name is built from the entry's payment type id,
 * and applies the scale to the page layout.
 */
package app.barometer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.config.AppConstants;
import utils.AppSettings;

import com.caldalia.R;
import com.caldalia.models.PaymentTypePojo;
import com.caldalia.utils.CustomLinearLayout;

import java.util.ArrayList;

public class PaymentPageFragment extends Fragment {

    public static Drawable loadDrawableByName(String name, Context context){
        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
        // Resources.NotFoundException. The callers' catch blocks depend on that exception.
        Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(name, "drawable", context.getPackageName());
        return resources.getDrawable(resourceId);
    }
    
	/**
	 * onCreateView reads back the bundle keys "position", "scale" and "paymentdata", so they must stay in
	 * sync with it.
	 */
	public static Fragment createPaymentPage(Activity activity, int position, float offsetScroll, ArrayList<PaymentTypePojo> paymentDataList) {
		
		Bundle bundle = new Bundle();
		bundle.putInt("position", position); // Our page position
		
		bundle.putFloat("scale", offsetScroll);
		bundle.putSerializable("paymentdata", paymentDataList);
		// The framework builds the fragment through its public no-argument constructor, so all
		// page data must travel in the bundle.
		return Fragment.instantiate(activity, PaymentPageFragment.class.getName(), bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no container there is nothing to attach the page to, so no view is created.
		if (container == null) {
			return null;
		}
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.payment_pager_item, container, false);

		// Used as an index into the payment list, so it must be less than the list size.
		int pos = getArguments().getInt("position");

		ImageView paymentImageView = (ImageView) root
				.findViewById(R.id.lableTV);
		RelativeLayout bgRelLay = (RelativeLayout) root.findViewById(R.id.parent_bg);

		@SuppressWarnings("unchecked")
		ArrayList<PaymentTypePojo> paymentDataList = (ArrayList<PaymentTypePojo>) getArguments()
				.getSerializable("paymentdata");

			// language 5 uses its own images and falls back to the default ones
			if (AppSettings.getInstance(getActivity()).getInt(getActivity(), AppConstants.languageIdKey, 1) == 5) {
				try {
					// For payment type id 3 this looks up "pl_payment_3".
					Drawable d = loadDrawableByName("pl_payment_" + String.valueOf(paymentDataList.get(pos).getPaymentTypeId()), getActivity());
					paymentImageView.setBackgroundDrawable(d);
				}catch (Exception e){
					// Falls back to the default "payment_3" image. If that one is missing too, the
					// exception leaves onCreateView uncaught.
					Drawable d = loadDrawableByName("payment_" + String.valueOf(paymentDataList.get(pos).getPaymentTypeId()), getActivity());
					paymentImageView.setBackgroundDrawable(d);
					e.printStackTrace();
				}
			} else {
				try {
					Drawable d = loadDrawableByName("payment_" + String.valueOf(paymentDataList.get(pos).getPaymentTypeId()), getActivity());
					paymentImageView.setBackgroundDrawable(d);
				}catch (Exception e){
					// A missing image here only leaves the image view without a background.
					e.printStackTrace();
				}
			}

		CustomLinearLayout root_layout = (CustomLinearLayout) root.findViewById(R.id.item_root);
		// Applies the scale passed to createPaymentPage to both axes of the page layout.
		root_layout.setScaleBoth(getArguments().getFloat("scale"));
		return root;
	}

}
