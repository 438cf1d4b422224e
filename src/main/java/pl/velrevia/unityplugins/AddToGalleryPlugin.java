/*
 * Saves images into the device's media store image collection and opens the system image picker,
 * for calls made from the Unity side. init must run first: it keeps the context and activity and
 * creates the PermissionsPlugin that every storage check and request goes through.
 * saveTextureToGallery writes only when storage permission is already granted; otherwise it starts
 * a permission request and returns false, so the caller has to try again after the grant.
 * RequestImagePicker stores the callback object and method names in private SharedPreferences
 * before it launches the picker with request code 42.
 */
package pl.velrevia.unityplugins;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Plugin for UnityPlayer allowing for adding screenshots to Gallery/Photos.
 */


public class AddToGalleryPlugin {

    Context context;
    Activity activity;
    static int RETURN_CODE = 1024;
    // Read back by UnityPluginActivity when the picker returns.
    static final String DATA_STORE = " pl.velrevia.unityplugins.DataStore";
    static final int PICK_IMAGE_CODE = 42;

    PermissionsPlugin permissionsPlugin;


    /**
     * Must be called before any other method; until then context, activity and permissionsPlugin
     * are null.
     */
    public void init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        permissionsPlugin = new PermissionsPlugin();
        permissionsPlugin.init(context, activity);

        Log.d(Config.TAG, "init completed successfully");

    }

    public boolean isStoragePermissionGranted() {
        return permissionsPlugin.hasStoragePermission();
    }

    /**
     * The empty second argument is never read by askForStoragePermission.
     */
    public void requestStoragePermission(String rationaleMsg) {
        permissionsPlugin.askForStoragePermission(rationaleMsg, "");


    }

    /**
     * A null rationale means no Toast is shown before the system dialog.
     */
    public void requestStorageWithoutRationale() {
        permissionsPlugin.askForStoragePermission(null, "");
    }


    /**
     * Returns true only when insertImage returns a non-null URI string, with fileName used as the
     * title. A missing permission, null bytes or any exception during decode or insert all give
     * false.
     */
    public boolean saveTextureToGallery(String rationaleMsg, String onBuildOKMsg, byte[] _bytes, String fileName, String description){

        boolean success = false;

        if (permissionsPlugin.hasStoragePermission()) {
            try {
                ContentResolver cr = context.getContentResolver();
                Bitmap mBitmap = BitmapFactory.decodeByteArray(_bytes, 0, _bytes.length);
                String mUrl = MediaStore.Images.Media.insertImage(cr,mBitmap, fileName, description);

                if(mUrl == null) {
                    Log.d(Config.TAG, "Error on saveTextureToGallery - insertImage returned NULL");
                } else {
                    Log.d(Config.TAG, "saveTextureToGallery successfull: "+ mUrl);
                }


                if (mUrl != null) {
                    success = true;
                }
            }
            catch (Exception e) {
                Log.d(Config.TAG, "Error on saveTextureToGallery():" + e.toString() + e.getMessage());
                e.printStackTrace();

            }


        } else {
            // The request is asynchronous, so this call still returns false; the caller must call
            // again once permission is granted.
            permissionsPlugin.askForStoragePermission(rationaleMsg, onBuildOKMsg);
            Log.d(Config.TAG,"Error on saveTextureToGallery() - no permission granted, asked for it");
        }

        return success;
    }

    /**
     * Returns null when insertImage fails or throws; a null filepath also ends up in the catch and
     * gives null.
     */
    public String addImageToGallery(ContentResolver cr, File filepath) {

        String mUrl = null;

        try {
            mUrl = MediaStore.Images.Media.insertImage(cr,filepath.toString(),
                    filepath.getName(), "Image Description");

        }
        catch (Exception e){
            e.printStackTrace();
        }

        return mUrl;

    }


    // Stores the Unity callback target, then opens the system document picker for images
    public void RequestImagePicker(String callbackObj, String callbackMethod){

        // With no activity nothing is stored or launched, so Unity never gets a callback.
        if(activity!=null){

            SharedPreferences sharedPref = context.getSharedPreferences(DATA_STORE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("callbackObj", callbackObj);
            editor.putString("callbackMethod", callbackMethod);
            // commit writes synchronously, so the callback names are stored before the picker
            // activity takes over.
            editor.commit();

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The result arrives in the activity's onActivityResult with request code
            // PICK_IMAGE_CODE (42).
            activity.startActivityForResult(intent, PICK_IMAGE_CODE);
        }else{
            Log.d(Config.TAG,"activity == null, unable to proceed with RequestImagePicker()");
        }
    }


}
