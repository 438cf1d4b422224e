package pl.velrevia.unityplugins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity Unity runs. It hands the image picked after AddToGalleryPlugin.RequestImagePicker()
 * to the callback target that the plugin stored.
 */
public class UnityPluginActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AddToGalleryPlugin.PICK_IMAGE_CODE && resultCode == RESULT_OK) {
            SharedPreferences sharedPref = getSharedPreferences(AddToGalleryPlugin.DATA_STORE, Context.MODE_PRIVATE);
            UnityPlayer.UnitySendMessage(sharedPref.getString("callbackObj", ""),
                    sharedPref.getString("callbackMethod", ""), String.valueOf(data.getData()));
        }
    }
}
