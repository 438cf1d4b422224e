/*
 * Runs the plugins through one scripted session and prints each call and its outcome to standard
 * output rather than asserting. A first save with the rationale due and no grant shows the request
 * it raises, and a plain request follows. Then both permissions are granted and each named file is
 * saved two ways, from bytes and as a file. Finally the picker is opened and answered with the
 * first URI obtained, and the resulting Unity messages are printed.
 */
package pl.velrevia.unityplugins;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Plays Unity's part: starts the activity, creates the plugins and calls them on the image files
 * named by -Dimages=FILE[,FILE...], answering the system dialogs as a person would. Run it with
 * mvn -q test -Dtest=UnityHostExample -Dimages=a.png,b.png
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // With -Dimages=a.png,b.png this gives {"a.png", "b.png"}; with no property it gives {""},
        // so images[0] names no file and read returns null.
        String[] images = System.getProperty("images", "").split(",");
        Activity activity = Robolectric.buildActivity(UnityPluginActivity.class).setup().get();
        AddToGalleryPlugin gallery = new AddToGalleryPlugin();
        gallery.init(activity, activity);
        PermissionsPlugin permissions = new PermissionsPlugin();
        permissions.init(activity, activity);
        printPermissions(gallery, permissions);

        // As on a phone where the user said no once: a rationale is due.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // The toast count is taken before each request so that printRequest reports only a toast
        // shown by that request.
        int toasts = ShadowToast.shownToastCount();
        File first = new File(images[0]);
        // With no grant yet, the save is expected to give false and raise the storage request that
        // printRequest then shows.
        System.out.println("saveTextureToGallery(" + first + ") before any grant -> " + gallery.saveTextureToGallery(
                "The game needs storage to save your pictures", "OK", read(first), first.getName(), "Saved from the game"));
        printRequest(activity, toasts);

        toasts = ShadowToast.shownToastCount();
        // This asks with no toast even though the rationale is still due.
        gallery.requestStorageWithoutRationale();
        System.out.println("requestStorageWithoutRationale()");
        printRequest(activity, toasts);

        // The person taps Allow.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        printPermissions(gallery, permissions);

        String firstUri = null;
        for (String image : images) {
            File file = new File(image);
            System.out.println("saveTextureToGallery(" + file + ") -> " + gallery.saveTextureToGallery(
                    "", "", read(file), file.getName(), "Saved from the game"));
            String uri = gallery.addImageToGallery(activity.getContentResolver(), file);
            System.out.println("addImageToGallery(" + file + ") -> " + uri);
            // Keeps the first non-null URI: if a.png gives null and b.png a URI, b.png's URI is
            // the one picked later.
            firstUri = firstUri == null ? uri : firstUri;
        }

        gallery.RequestImagePicker("GameController", "OnImagePicked");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("RequestImagePicker(GameController, OnImagePicked) -> started " + picker.intent
                + " with request code " + picker.requestCode);
        // The person picks the first file's image in the gallery.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(String.valueOf(firstUri))));
        // Prints every message in the static sentMessages list, which this run never clears.
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("the game received: " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
        }
    }

    // The bytes Unity's EncodeToPNG would hand over; null for a missing file.
    private static byte[] read(File file) throws Exception {
        // A missing path or a directory gives null instead of throwing.
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static void printPermissions(AddToGalleryPlugin gallery, PermissionsPlugin permissions) {
        System.out.println("hasStoragePermission() -> " + permissions.hasStoragePermission()
                + ", isStoragePermissionGranted() -> " + gallery.isStoragePermissionGranted()
                + ", hasMicrophonePermission() -> " + permissions.hasMicrophonePermission());
    }

    private static void printRequest(Activity activity, int toastsBefore) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The toast text is read only when the count grew, because the latest toast may belong to
        // an earlier request.
        String toast = ShadowToast.shownToastCount() > toastsBefore ? "\"" + ShadowToast.getTextOfLatestToast() + "\"" : "none";
        System.out.println("  requested " + Arrays.toString(request.requestedPermissions)
                + " with request code " + request.requestCode + ", toast: " + toast);
    }
}
