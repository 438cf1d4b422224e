/*
 * Checks and requests Android runtime permissions for storage and the microphone. init supplies
 * the context used for the checks and the activity used for Toasts and requests. Below API 23
 * every check returns true and askForStoragePermission does nothing, because those permissions are
 * granted at install time. A request asks only for write storage, and the outcome goes to the
 * activity's permission-result callback.
 */
package pl.velrevia.unityplugins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class PermissionsPlugin {

    Context context;
    Activity activity;
    /**
     * Request code passed to requestPermissions; the activity's result handler receives this
     * value.
     */
    static int RETURN_CODE = 1024;

    public void init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }


    /**
     * Below API 23 this always returns true. From 23 on, both write and read storage must be
     * granted.
     */
    public boolean hasStoragePermission(){
        boolean success = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasStorageReadPermission = context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);

            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    hasStorageReadPermission != PackageManager.PERMISSION_GRANTED) {
                success = false;
            }
        }
        return success;
    }


    /**
     * Same pattern as the storage check, but for RECORD_AUDIO only.
     */
    public boolean hasMicrophonePermission(){
        boolean success = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasMicrophonePermission = context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO);

            if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED) {
                success = false;
            }
        }
        return success;
    }


    public void askForStoragePermission(String reasonDialogMsg, String onBuildOKMsg) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {



            // The rationale is checked for write storage only; it is true after an earlier denial
            // where the user did not pick "don't ask again".
            if (activity.shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Log.d(Config.TAG, "askForStoragePermission() - need to show rationale");
                // Messages of zero or one character are skipped, and the system request follows in
                // both branches.
                if (reasonDialogMsg!=null && reasonDialogMsg.length()>1){
                    Toast.makeText(activity ,reasonDialogMsg, Toast.LENGTH_LONG).show();
                }
                _askForStorage();

            } else {
                Log.d(Config.TAG, "askForStoragePermission() - rationale not required");
                _askForStorage();
            }
        }
    }

    private void _askForStorage(){
        // The version guard is repeated because requestPermissions exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RETURN_CODE);
        }
    }


}
