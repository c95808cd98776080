/*
 * Shows a list of shipping choices for an order and keeps track of which one the user picks.
 * onCreateView reads the choices and the order details from the fragment arguments. When no
 * "ShippingMethods" list was passed, it asks the server for one through getLogisticChoices and
 * shows a blocking progress dialog until the reply arrives. Either way, showShippingMethods binds
 * the list to the recycler view through ShippingMethodAdapter, which reports taps back through
 * onChoiceSelected. A network failure shows a translated message and removes the fragment through
 * closeSelf, and onResume sets up the shared header for this screen.
 */
package app.barometer;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.ApiController.APIInterface;
import com.caldalia.R;
import com.caldalia.customViews.CustomButton;
import com.caldalia.models.DataPojo;
import com.caldalia.models.DeclarationTest;
import com.caldalia.models.LogisticChoicePojo;
import com.caldalia.models.SocketDataSync;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

import app.adapters.ShippingMethodAdapter;
import app.chat.BaseFragment;
import app.config.AppConstants;
import listeners.ShippingChoiceListener;
import app.network.ApiFactory;
import app.network.ApiRequest;
import app.network.ResponseCallback;
import translation.StringTranslator;
import utils.AppSettings;

public class ShippingMethodFragment extends BaseFragment implements ShippingChoiceListener {

    /**
     * Choices shown in the list. This is null until it is read from the arguments or from the
     * server, and onChoiceSelected changes the selected flags of its entries in place.
     */
    ArrayList< LogisticChoicePojo> logisticChoices;

    private String primaryArg;

    private String secondaryArg;
    RecyclerView shippingRecyclerView;

    DataPojo offerPriceObject;

    int identityTypeId;

    ArrayList<String> imageList;

    ShippingMethodAdapter shippingAdapter;
    /**
     * Row whose selected flag is currently set; it is 0 before any tap.
     */
    int selectedIndex;

    /**
     * Stays null until the first tap, and the next button checks it for that.
     */
    LogisticChoicePojo selectedChoice;

    /**
     * Kept so that dismissProgress can close it; it is set back to null after dismissal.
     */
    public ProgressDialog progressDialog;
    ArrayList<DeclarationTest> declarations;

    CustomButton nextButton;
    private String serialNo = "";
    private boolean isManualImei;
    private String imei = "";
    public String addressLine1;
    public String addressLine2;
    public String addressLine3;
    public String city;
    public String email;
    public String confirmEmail;
    public String firstName;
    public String lastName;
    public String contactNumber;
    public String postCode;
    public String stateCode;
    public String idType;
    public String offerPrice;
    boolean loaded=true;
    CustomButton backButton;
    private int customerId;
    private String orderId;
    private String udiId;
    private boolean recycle;
    StringTranslator textHelper;

    String referenceCode;
    String customNote;
    String customerAccountNumber;
    String customerSortCode;
    String bankName;
    String payEmailAddress;
    String payName;
    String payAddress;
    int paymentMode;
    String payMobileNumber;
    /**
     * Copies the order, customer and payment details passed in by the previous screen into fields.
     * For absent keys, getInt gives 0, getBoolean gives false and getString gives null. It is
     * called only when arguments exist.
     */
    private void loadArguments()
    {
        email=getArguments().getString("email");
        confirmEmail=getArguments().getString("confirm_email");
        firstName=getArguments().getString("first_name");
        lastName=getArguments().getString("last_name");
        contactNumber=getArguments().getString("contact_number");;
        stateCode=getArguments().getString("state_code");;
        postCode=getArguments().getString("post_code");
        addressLine1=getArguments().getString("adres1");;
        addressLine2=getArguments().getString("adres2");
        addressLine3=getArguments().getString("adres3");
        city=getArguments().getString("city");;
        idType=getArguments().getString("id_type");
        offerPrice=getArguments().getString("offer_price");;
        orderId=getArguments().getString("order_id");
        udiId=getArguments().getString("udi_id");
        customerId=getArguments().getInt("customer_id");
        imageList=getArguments().getStringArrayList("image_list");;
        identityTypeId= getArguments().getInt("IdentityTypeID");
        declarations=getArguments().getParcelableArrayList("Declarations");
        referenceCode=getArguments().getString("refrenceCode");
        customNote=getArguments().getString("customNote");
        customerAccountNumber=getArguments().getString("customerAccountNumber");
        customerSortCode=getArguments().getString("customerSortCode");
        bankName=getArguments().getString("bankName");
        stateCode=getArguments().getString("statecode");
        payEmailAddress=getArguments().getString("pay_EmailAddress");
        payName=getArguments().getString("pay_Name");
        payAddress=getArguments().getString("pay_Address");
        payMobileNumber=getArguments().getString("pay_MobileNumber");
        paymentMode=getArguments().getInt("PaymentMode");
        recycle=getArguments().getBoolean("recycle");
        isManualImei=getArguments().getBoolean("IsManualIMEI");
        serialNo=getArguments().getString("Serial_no");
        imei=getArguments().getString("imei");
    }
    private  void onBackClicked(View v)
    {
        closeSelf();
    }

    /**
     * Only the enterprise partner id is sent, read from AppSettings with "" as the default. If
     * reading it throws, the exception is printed and the map is returned empty.
     */
    private HashMap<String, Object> buildRequestParams() {
        HashMap<String, Object> jsonObject = new HashMap<>();
        try {


            jsonObject.put("EnterprisePartnerID", AppSettings.getInstance(getActivity()).getString(getActivity(),AppConstants.enterprisePartnerIdKey,""));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Calling this again after a dismissal does nothing, because the field is set to null and the
     * null check then fails.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * onCreateView calls this only when no list arrived in the arguments. The progress dialog is
     * shown before the request starts, and each of the three callbacks below dismisses it.
     */
    public void fetchShippingMethods() {
        ApiRequest<Response<SocketDataSync>> request = new ApiRequest<>();


        APIInterface apiInterface = ApiFactory.createRetrofit(getActivity()).create(APIInterface.class);

        showProgress();

        request.execute(apiInterface.getLogisticChoices(buildRequestParams()), getActivity(), new ResponseCallback<Response<SocketDataSync>>() {


           @Override
           public void onError(Throwable t) {

               dismissProgress();
               StringTranslator st = new StringTranslator();
               // An UnknownHostException is treated as having no network connection and gets its
               // own message; any other failure gets the generic API error.
               if (t instanceof UnknownHostException) {

                   AppSettings.getInstance(getActivity()).showMessage(getActivity(), st.translate(getString(R.string.tagNoInternet), getActivity()));

               } else {

                   AppSettings.getInstance(getActivity()).showMessage(getActivity(),st.translate(getString(R.string.tagapi_error_toast), getActivity()));
               }

              // The screen is removed after an error, since there is no list to choose from.
              closeSelf();
           }


           @Override
           public void onRefused(Response<SocketDataSync> response) {

               // an unsuccessful response only shows the generic error and closes the screen
               StringTranslator st = new StringTranslator();


               AppSettings.getInstance(getActivity()).showMessage(getActivity(),st.translate(getString(R.string.tagapi_error_toast), getActivity()));


               dismissProgress();
               closeSelf();

           }

           @Override
           public void onNext(Response<SocketDataSync> response) {

               // The server list replaces the field and is bound to the view before the progress
               // dialog is dismissed.
               logisticChoices = (ArrayList<LogisticChoicePojo>) response.body().getData().getLogisticChoiceList();

               showShippingMethods();
               dismissProgress();

           }


       });
        }
    /**
     * Clears FLAG_NOT_TOUCHABLE so the window accepts touches again. It then removes the fragment
     * in R.id.container only when that fragment is a ShippingMethodFragment, so a different screen
     * that has replaced this one is left in place. Exceptions are printed.
     */
    public void closeSelf() {

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            if (getActivity() != null) {
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShippingMethodFragment) {
                    removeFragment(R.id.container);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            primaryArg = getArguments().getString("param1");
            secondaryArg = getArguments().getString("param2");
        }

    }

    /**
     * Builds a new layout manager and adapter on each call, so a list fetched from the server
     * replaces whatever was bound before. The adapter gets this fragment as its listener, so row
     * taps reach onChoiceSelected.
     */
    public void showShippingMethods()
    {
        shippingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        shippingAdapter= new ShippingMethodAdapter(logisticChoices,getActivity(),this);
        shippingRecyclerView.setAdapter(shippingAdapter);
    }
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View root = inflater.inflate(R.layout.fragment_shipping_method, container, false);
        textHelper= new StringTranslator();
        if(getArguments()!=null)
        {
          // The price object and the list come from keys that loadArguments does not read.
          offerPriceObject= getArguments().getParcelable("OFFER_PRICE_OBJECT");
          logisticChoices = getArguments().getParcelableArrayList("ShippingMethods");

          // Clears selections carried over from a previous screen, so no row starts out chosen.
          // For example, a list passed in with row 2 flagged is shown with every row cleared,
          // which matches selectedChoice being null.
          if (logisticChoices != null) {
              for (int i = 0; i < logisticChoices.size(); i++) {
                  logisticChoices.get(i).setSelected(false);
              }
          }
          loadArguments();
        }
        shippingRecyclerView= root.findViewById(R.id.shippingRv);
        // A null list means none was passed in, so it is fetched from the server. A list that was
        // passed in is shown as it is, even if it is empty, without a fetch.
        if(logisticChoices==null)
        {
            fetchShippingMethods();
        }else
        {
            showShippingMethods();
        }


        nextButton= root.findViewById(R.id.nextBT);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no row chosen, the user is asked to pick one. This message is read with
                // getResources directly rather than going through the translator.
                if(selectedChoice==null)
                {
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(),getResources().getString(R.string.selctShipping));
                }

            }
        });


        backButton=root.findViewById(R.id.backbtn);
        // The back button only removes this fragment, through closeSelf.
        backButton.setOnClickListener(view -> onBackClicked(view));


        return root;
    }

    @Override
    public void onChoiceSelected(int position, LogisticChoicePojo choice) {

        // Clear the previous row and refresh it before marking the new one, so only one choice is
        // ever flagged. selectedIndex starts at 0, so the first call clears row 0, which
        // onCreateView already cleared; this assumes the list has at least one entry.
        logisticChoices.get(selectedIndex).setSelected(false);
        shippingAdapter.notifyItemChanged(selectedIndex);
        selectedIndex=position;
        logisticChoices.get(selectedIndex).setSelected(true);
        shippingAdapter.notifyItemChanged(selectedIndex);
        selectedChoice=choice;

    }
    public void showProgress() {

        // The dialog uses the custom progressdialog layout on a transparent window background.
        // setCancelable(false) keeps the back key from dismissing it while the request runs, so
        // only dismissProgress closes it.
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

    }
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Created here too, so translation works even if onCreateView has not run yet.
            if (textHelper == null) {
                textHelper = new StringTranslator();
            }
            // Both header strings go through the translator; the title set on the header is the
            // tagshippinmethods text.
            String headerText = textHelper.translate(getString(R.string.tagshippinmethod), getActivity());
            String tagSubmit = textHelper.translate(getString(R.string.tagshippinmethods), getActivity());

            // The header may not be present, so it is configured only when found. Any exception
            // here is printed and does not stop onResume.
            HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
            if (headerFragment != null) {

                headerFragment.setBackVisible(true);
                headerFragment.setActionIconVisible(false);
                headerFragment.setSearchIconVisible(false);
                headerFragment.setTitle(tagSubmit, getClass().getName());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
