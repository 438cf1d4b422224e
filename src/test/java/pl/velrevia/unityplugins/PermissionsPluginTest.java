/*
 * Tests the permission checks and requests of both plugins under Robolectric, building one
 * activity per test and initialising the gallery and permissions plugins on it. Grants go through
 * the shadow application and the rationale flag through the shadow package manager. Outcomes are
 * read from the shadow activity's last permission request and from ShadowToast.
 */
package pl.velrevia.unityplugins;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsPluginTest {

    private Activity activity;
    private AddToGalleryPlugin gallery;
    private PermissionsPlugin permissions;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPluginActivity.class).setup().get();
        gallery = new AddToGalleryPlugin();
        gallery.init(activity, activity);
        permissions = new PermissionsPlugin();
        permissions.init(activity, activity);
    }

    @Test
    public void storagePermissionNeedsBothWriteAndRead() {
        // Write alone is not enough: both plugins report storage only once read is granted as
        // well.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertFalse(permissions.hasStoragePermission());
        assertFalse(gallery.isStoragePermissionGranted());

        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        assertTrue(permissions.hasStoragePermission());
        assertTrue(gallery.isStoragePermissionGranted());
    }

    @Test
    public void microphonePermissionFollowsRecordAudio() {
        // With no grant at all, the microphone check is false.
        assertFalse(permissions.hasMicrophonePermission());
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(permissions.hasMicrophonePermission());
    }

    @Test
    public void askForStorageShowsTheRationaleWhenDue() {
        rationaleDue();
        // With the rationale due, the message appears as a toast and the write permission is still
        // requested.
        permissions.askForStoragePermission("Storage saves your pictures", "OK");

        assertEquals("Storage saves your pictures", ShadowToast.getTextOfLatestToast());
        assertStorageRequested();
    }

    @Test
    public void noToastWithoutDueRationaleOrWithAShortMessage() {
        // No rationale is due yet, so this long message leads to a request without a toast.
        gallery.requestStoragePermission("Storage saves your pictures");
        assertStorageRequested();

        rationaleDue();
        // With the rationale due, a one-character message still shows no toast; the null check
        // below covers both calls, since neither showed one.
        gallery.requestStoragePermission("x");
        assertStorageRequested();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestWithoutRationaleAsksWithNoToastEvenWhenDue() {
        rationaleDue();
        gallery.requestStorageWithoutRationale();

        assertStorageRequested();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void rationaleDue() {
        // Only WRITE_EXTERNAL_STORAGE is flagged, which is also the only permission the asserted
        // requests carry.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
    }

    private void assertStorageRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request lists write alone, though the checks need read as well, and uses code 1024,
        // the same code the gallery's save path raises.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(1024, request.requestCode);
    }
}
