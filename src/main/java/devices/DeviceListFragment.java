/*
 * Shows a pickable list of either device makes or the models of one make, fetched from the server,
 * and hands the chosen row back to the listener given in the constructor. onCreateView reads the
 * "value" argument and starts loadMakes or loadModels. Each one builds request parameters from
 * stored settings, shows a blocking spinner dialog, and on a reply fills the RecyclerView with a
 * DeviceListAdapter that reports taps to this fragment. onDeviceSelected then forwards the choice
 * and pops this fragment. A refused reply or a network error shows a toast and also pops it. The
 * spinner dialog is kept in a static field shared by every instance.
 */
package devices;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DeviceListAdapter;
import app.chat.BaseFragment;
import app.config.ApiField;
import app.config.AppConstants;
import app.barometer.HeaderFragment;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;

import com.caldalia.ApiController.APIInterface;
import com.caldalia.R;
import com.caldalia.models.DeviceMakeTypePojo;
import com.caldalia.models.DeviceModelTypePojo;
import com.caldalia.models.SocketDataSync;

import listeners.DeviceSelectListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

import utils.AppSettings;

public class DeviceListFragment extends BaseFragment implements DeviceSelectListener {
    View rootView;
    RecyclerView listView;
    DeviceListAdapter listAdapter;
    /**
     * Receives the final choice. DeviceSelectionFragment passes itself here, so make and model
     * picks land in its form.
     */
    DeviceSelectListener callback;
    ArrayList<DeviceMakeTypePojo> makes;
    ArrayList<DeviceModelTypePojo> models;
    /**
     * Because it is static, all instances share one dialog reference. Each callback dismisses
     * whatever dialog this field holds when the callback runs, which is not necessarily the one
     * its own load call created.
     */
    public static ProgressDialog progressDialog;
    /**
     * Vendor of the make whose models are listed. It is read by buildModelParams, so it must be
     * assigned before loadModels runs.
     */
    public int vendorId;
    public DeviceListFragment(DeviceSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void navigateBack() {
    popFragment(R.id.container);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_whomadeit, container, false);
        listView = rootView.findViewById(R.id.recycler);

        // Without arguments, neither load starts and the list stays empty. The "value" argument
        // picks the list: "make" or "model". Any other string also loads nothing.
        if(getArguments()!=null){

            if(getArguments().getString("value").equals("make")){
                loadMakes();

            }else if(getArguments().getString("value").equals("model")){

                // Must come before loadModels, because buildModelParams reads vendorId
                // synchronously while the request call is created. Bundle.getInt gives 0 if the
                // key is absent.
                vendorId = getArguments().getInt("devicevendorid");
                loadModels();
            }

        }

        return rootView;
    }

    @Override
    public void onDeviceSelected(String name, boolean isMake, int id) {
            // The adapter was given this fragment as its listener, so a row tap arrives here
            // first. Forwarding and then popping returns the user to the opening screen with the
            // choice already applied.
            callback.onDeviceSelected(name,isMake,id);
            popFragment(R.id.container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header may be absent, so every header call is guarded and the screen still works
        // without one.
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            headerFragment.setHeaderEnabled( true);
        }
        // getArguments() is not null-checked here. Any value other than "make" gets the model title.
        if(getArguments().getString("value").equals("make")){
            if (headerFragment != null) {
                headerFragment.setTitle(getResources().getString(R.string.makeit), true, false, 0);
            }
        }else {
            if (headerFragment != null) {
                headerFragment.setTitle(getResources().getString(R.string.modelit), true, false, 0);
            }
        }
    }

/**
 * Fetches the list of makes. The spinner is shown before the request, and each of the three
 * callback paths dismisses it.
 */
private void loadMakes(){
    ApiRequest<Response<SocketDataSync>> apiRequest = new ApiRequest<>();
    APIInterface apiInterfaces = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);
    progressDialog = new ProgressDialog(getActivity());
    try {
        // Showing the dialog first lets it install its own layout. The setContentView below then
        // replaces that layout with the custom spinner instead of being overwritten when the
        // dialog is created. A failure here is only logged.
        progressDialog.show();
    } catch (Exception e) {
        e.printStackTrace();
    }
    // A transparent window background leaves only the custom spinner layout visible.
    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    progressDialog.setContentView(R.layout.progressdialog);
    // Not cancelable, so the user cannot close the spinner; it stays until one of the callbacks
    // dismisses it.
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(true);
    progressDialog.show();

    // The parameter map is built now from the current settings; the callback runs later with the
    // response.
    apiRequest.execute(apiInterfaces.getMakes(buildMakeParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
        @Override
        public void onNext(Response<SocketDataSync> syncRes) {


                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // Empties the list object that a previous adapter may still
                                    // hold before a new list replaces it.
                                    if (makes != null) {
                                        makes.clear();
                                    }

                                        // Starting from an empty list means a failed HTTP status,
                                        // or a body whose success flag is false, still produces an
                                        // adapter, just one with no rows.
                                        makes = new ArrayList<>();
                                        // success
                                        if (syncRes.isSuccessful()) {
                                            if (syncRes.body().isSuccess()) {
                                                // The cast requires the returned data to be an
                                                // ArrayList. The list is handed to the adapter as
                                                // is.
                                                makes = (ArrayList<DeviceMakeTypePojo>) syncRes.body().getData().getMake1();
                                            }
                                        }

                                        // The trailing true marks this as the make list; the model
                                        // list passes false.
                                        listAdapter = new DeviceListAdapter(makes, getActivity(), DeviceListFragment.this,true);
                                        listView.setAdapter(listAdapter);
                                        // Adapter and layout manager are both replaced on every
                                        // reply, so a repeated load starts from a fresh list.
                                        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        }

        @Override
        public void onRefused( Response<SocketDataSync> syncRes) {

                            // A refused reply leaves nothing to pick, so after the toast the
                            // fragment closes itself.
                            Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast),
                                    Toast.LENGTH_LONG).show();

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            navigateBack();
        }

        @Override
        public void onError(Throwable e) {
            // An UnknownHostException means the host name could not be resolved, typically because
            // there is no connectivity. It gets the internet error text; every other failure gets
            // the generic API error text.
            if (e instanceof UnknownHostException) {
                Toast.makeText(getActivity(), getResources().getString(R.string.internet_error_toast),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast),
                        Toast.LENGTH_LONG).show();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Pops this fragment, returning the user to the selection form without a choice.
            navigateBack();
        }


    });

}

/**
 * Follows the same flow as loadMakes but requests the models of vendorId. Here the adapter is
 * built only when the HTTP status is successful; otherwise the list keeps its previous adapter,
 * which is none on the first load.
 */
private void loadModels(){
    ApiRequest<Response<SocketDataSync>> apiRequest = new ApiRequest<>();
    APIInterface apiInterfaces = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);
    progressDialog = new ProgressDialog(getActivity());
    try {
        progressDialog.show();
    } catch (Exception e) {
        e.printStackTrace();
    }
    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    progressDialog.setContentView(R.layout.progressdialog);
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(true);
    progressDialog.show();

    apiRequest.execute(apiInterfaces.getModels(buildModelParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {
        @Override
        public void onNext(Response<SocketDataSync> syncRes) {


                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        if (models != null) {
                                            models.clear();
                                        }

                                            // Stays empty unless the body reports success, so a
                                            // successful status with a false flag shows an empty
                                            // list.
                                            models = new ArrayList<>();
                                            // success
                                            if (syncRes.isSuccessful()) {
                                                if (syncRes.body().isSuccess()) {
                                                    models = (ArrayList<DeviceModelTypePojo>) syncRes.body().getData().getModel1();
                                                }

                                                // The context comes first here, unlike in the make
                                                // list, and false marks the rows as models.
                                                listAdapter = new DeviceListAdapter(getActivity(), models, DeviceListFragment.this,false);
                                                listView.setAdapter(listAdapter);
                                                listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                            }

        }

        @Override
        public void onRefused( Response<SocketDataSync> syncRes) {

                                Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast),
                                        Toast.LENGTH_LONG).show();

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                navigateBack();

        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof UnknownHostException) {
                Toast.makeText(getActivity(), getResources().getString(R.string.internet_error_toast),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.api_error_toast),
                        Toast.LENGTH_LONG).show();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            navigateBack();
        }


    });

}

    /**
     * Keys are sent to the server exactly as named, and missing settings are sent as empty
     * strings. If a lookup throws, the exception is logged and the map is returned with the keys
     * added so far; for example, it is empty if the first lookup fails.
     */
    private HashMap<String, Object> buildMakeParams() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("EnterprisePartnerID",
                    AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, ""));
            params.put("SubscriberProductID",
                    AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private HashMap<String, Object> buildModelParams() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("EnterprisePartnerID",
                    AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.enterprisePartnerIdKey, ""));
            params.put("SubscriberProductID",
                    AppSettings.getInstance(getActivity()).getString(getActivity(), ApiField.SubscriberProductID.name(), ""));
            // Sends the vendor chosen on the previous screen, or 0 when no vendor id was passed.
            params.put("DeviceVendorID",vendorId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
