/*
 * Base activity that turns runtime permission results into one of two abstract callbacks,
 * onPermissionsGranted or onPermissionsDenied, and asks the user again when a required permission
 * is refused. onRequestPermissionsResult stores the request code and permission list in fields.
 * For the first refused permission that PermissionRegistry's map marks true, it shows either a
 * rationale dialog, which requests the permissions again, or a settings dialog, which opens the
 * app's system settings page. onActivityResult picks up the return from that page and rechecks the
 * stored permissions against the same map. Each dialog first refreshes its text through
 * loadMessages.
 */
package com.caldalia.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caldalia.R;

import app.chat.ChatSheetActivity;
import app.config.PermissionRegistry;
import utils.AppSettings;
import translation.StringTranslator;

public abstract class BaseActivity extends ChatSheetActivity {
    String titleText;
    String settingsMessage;
    String positiveLabel;
    String negativeLabel;
    String grantMessage;
    String gpsMessage;
    String cameraMessage;
    String microphoneMessage;
    String phoneStateMessage;
    /**
     * Request code from the most recent onRequestPermissionsResult, reused by onActivityResult
     * after the return from settings.
     */
    int requestCode;
    /**
     * Permissions from the most recent result; showRationaleDialog may swap in
     * PermissionRegistry.requiredPermissions, and the dialog's positive button and
     * onActivityResult read whatever this holds at that moment.
     */
    String [] permissions;
    /**
     * Request code for the app settings screen, so onActivityResult can tell that return apart
     * from other results.
     */
    int settingsRequestCode = 6666;



    /**
     * Picks the explaining text for a single permission; any permission outside the four cases
     * gets the generic grantMessage. It reloads the messages first, so the fields are filled even
     * when called on its own.
     */
    private String getPermissionMessage(String permission) {
        loadMessages();
        switch(permission){
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return gpsMessage;


            case Manifest.permission.CAMERA:
                return cameraMessage;

            case Manifest.permission.RECORD_AUDIO:
                return microphoneMessage;

            case Manifest.permission.READ_PHONE_STATE:
                return phoneStateMessage;

            default:
                return grantMessage;
        }
    }

    protected abstract void onPermissionsGranted(int requestCode);


    protected abstract void onPermissionsDenied(int requestCode);

    /**
     * Asks again after a refusal, with an explanation; the positive button requests permissions
     * again and the negative one reports a denial with the same code.
     */
    protected void showRationaleDialog(final int code, final Activity activity) {
        loadMessages();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View titleView = inflater.inflate(R.layout.viewname, null);
        TextView tv = (TextView)titleView.findViewById(R.id.custom_title);
        tv.setText(titleText);
        b.setCustomTitle(titleView);
        // With more than two permissions one generic message is shown and the request widens to
        // the full required list. With one or two, the text covers only the first, e.g. CAMERA
        // first gives cameraMessage.
        if (permissions.length > 2) {
            b.setMessage(grantMessage);
            permissions = PermissionRegistry.requiredPermissions;
        } else {
            String permission = permissions[0];
            b.setMessage(getPermissionMessage(permission));
        }
        // Not cancelable, so back or an outside tap cannot close it and one of the two buttons
        // must decide the outcome.
        b.setCancelable(false);
        b.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With this activity passed in, the answer returns to onRequestPermissionsResult
                // under the same code and the cycle runs again.
                ActivityCompat.requestPermissions(activity, permissions, code);
            }
        })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPermissionsDenied(code);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = b.create();
        dialog.show();
        AppSettings.styleDialog(dialog);
    }

    /**
     * Used when no rationale is to be shown: it offers the system settings page, where the user
     * can grant the permission by hand.
     */
    protected void showSettingsDialog(final int code) {
        loadMessages();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View titleView = inflater.inflate(R.layout.viewname, null);
        TextView tv = (TextView)titleView.findViewById(R.id.custom_title);
        tv.setText(titleText);
        b.setCustomTitle(titleView);
        b.setMessage(settingsMessage);
        b.setCancelable(false);
        b.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // The outcome is not known here; onActivityResult handles the return through
                // settingsRequestCode, while code is used only by the negative button.
                startActivityForResult(intent, settingsRequestCode);

            }
        })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPermissionsDenied(code);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = b.create();
        dialog.show();
        AppSettings.styleDialog(dialog);
    }

    /**
     * Fills every dialog string by fetching its resource and passing it through StringTranslator
     * with the application context; each dialog calls this first so the fields are set before they
     * are read.
     */
    public void loadMessages(){
        StringTranslator translator = new StringTranslator();
        titleText = translator.translate(
                getString(R.string.tagPermissionsNeeded),
                getApplicationContext());
        settingsMessage = translator.translate(getString(R.string.taggotosettings),
                getApplicationContext());
        positiveLabel = translator.translate(getString(R.string.tagYes),
                getApplicationContext());
        negativeLabel = translator.translate(getString(R.string.tagNo),
                getApplicationContext());
        grantMessage = translator.translate(getString(R.string.taggrantpermissions),
                getApplicationContext());
         gpsMessage = translator.translate(
                getString(R.string.tagPermissionMessageGps),
                getApplicationContext());
         cameraMessage  = translator.translate(
                getString(R.string.tagPermissionMessageCamera),
                getApplicationContext());

         microphoneMessage = translator.translate(
                getString(R.string.tagPermissionMessageMicc),
                getApplicationContext());
        phoneStateMessage = translator.translate(getString(R.string.tagPermissionMessagePhonestate),
                getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the settings page is handled; permissions must already be set by an
        // earlier onRequestPermissionsResult.
        if (requestCode == settingsRequestCode) {
            boolean permissionsResolved = true;
            for(String permission : permissions){
                // The check fails as soon as one permission is still denied and its map entry is
                // true; denied permissions mapped false do not block success.
                if((ContextCompat.checkSelfPermission(getBaseContext(), permission) == PackageManager.PERMISSION_DENIED) &&
                        (PermissionRegistry.getPermissionMap().get(permission))){

                    permissionsResolved = false;
                    break;
                }else if(ContextCompat.checkSelfPermission(getBaseContext(), permission) == PackageManager.PERMISSION_GRANTED){
                    if(!PermissionRegistry.getPermissionMap().get(permission)){
                        continue;
                    }
                }
            }

            // Reports with the code of the original permission request, not the settings request
            // code.
            int code = this.requestCode;
            if(permissionsResolved){
                onPermissionsGranted(code);
            }else{
                onPermissionsDenied(code);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Kept for the settings round trip and for the rationale dialog's repeated request.
        this.requestCode = requestCode;
        this.permissions = permissions;
        boolean permissionsResolved = true;
        boolean showingDialog = false;
        boolean showRationale = false;
        // Only denied permissions whose map entry is true count, and at most one dialog is shown
        // per result. E.g. CAMERA and RECORD_AUDIO both refused with a rationale available give
        // one rationale dialog with the camera message.
        for (int i = 0; i < permissions.length; i++) {
            try{
                String permission = permissions[i];
                if(grantResults[i] == PackageManager.PERMISSION_DENIED && PermissionRegistry.getPermissionMap().get(permission)){
                    permissionsResolved = false;

                    // Before Android M showRationale stays false, so a refusal there always leads
                    // to the settings dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }

                    if(!showRationale && !showingDialog){
                        showingDialog = true;
                        showSettingsDialog(requestCode);
                    }else if(showRationale && !showingDialog){
                        showingDialog = true;
                        showRationaleDialog(requestCode, this);
                    }

                }
            }catch (Exception e){
                // An exception while checking one permission is printed, and the loop goes on to
                // the next permission.
                e.printStackTrace();
            }


        }

        // While a dialog is showing, the denial callback is left to that dialog's buttons or to
        // the later result it triggers.
        if(permissionsResolved){
            onPermissionsGranted(requestCode);
        }else if(!showingDialog) {
            onPermissionsDenied(requestCode);
        }

    }
}
