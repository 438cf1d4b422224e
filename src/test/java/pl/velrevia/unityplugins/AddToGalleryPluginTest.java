/*
 * Tests the gallery plugin under Robolectric on an activity built fresh for each test and passed
 * to init. Results are read from the shadow activity's started intents and permission requests,
 * from the inserts the shadow content resolver records, and from the Unity messages list. Storage
 * is granted per test through the shadow application.
 */
package pl.velrevia.unityplugins;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddToGalleryPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private AddToGalleryPlugin gallery;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPluginActivity.class).setup().get();
        gallery = new AddToGalleryPlugin();
        gallery.init(activity, activity);
    }

    @Test
    public void saveTextureInsertsTheImageOnceStorageIsGranted() {
        byte[] png = png();
        // Before any grant, saving gives false and raises a permission request with code 1024
        // instead.
        assertFalse(gallery.saveTextureToGallery("", "", png, "shot", "desc"));
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);

        grantStorage();
        // After the grant the same bytes save, and the newest insert carries the title argument as
        // its display name.
        assertTrue(gallery.saveTextureToGallery("", "", png, "shot", "desc"));
        assertEquals("shot", lastInsertedTitle());
    }

    @Test
    public void saveTextureGivesFalseForNullOrUndecodableBytes() {
        grantStorage();
        // Even with storage granted, a null array and bytes that decode to no image both give
        // false.
        assertFalse(gallery.saveTextureToGallery("", "", null, "shot", "desc"));
        assertFalse(gallery.saveTextureToGallery("", "", "not an image".getBytes(), "shot", "desc"));
    }

    @Test
    public void addImageFileGivesItsUriTitledWithTheFileName() throws Exception {
        File file = folder.newFile("picture.png");
        Files.write(file.toPath(), png());

        // No grant is made in this test, yet a URI under the external images collection comes
        // back, titled with the file's name.
        String uri = gallery.addImageToGallery(activity.getContentResolver(), file);
        assertTrue(uri, uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("picture.png", lastInsertedTitle());

        // A path with no file behind it gives null rather than a URI.
        assertNull(gallery.addImageToGallery(activity.getContentResolver(), new File(folder.getRoot(), "missing.png")));
    }

    @Test
    public void pickedImageReachesTheStoredUnityCallback() {
        gallery.RequestImagePicker("GameController", "OnImagePicked");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The picker is started for result with code 42, which has to match what the activity's
        // result handler checks for the callback to fire.
        assertEquals(42, picker.requestCode);

        // sentMessages is a static list that outlives a single test, so it is emptied first and
        // get(0) is this result's message.
        UnityPlayer.sentMessages.clear();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertArrayEquals(new String[]{"GameController", "OnImagePicked", "content://media/external/images/media/7"},
                UnityPlayer.sentMessages.get(0));
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private String lastInsertedTitle() {
        // Takes the newest insert the shadow content resolver recorded; with no insert at all this
        // throws.
        var inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
    }

    // What Unity's EncodeToPNG hands over.
    private static byte[] png() {
        // A 4x4 red bitmap compressed to PNG gives small, valid image bytes for the plugin to
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
