/*
 * Robolectric tests of BleAdvertiseHandler's kinds. Kind 0 answers the media, renderer and
 * playback calls, while kind 5 refuses them. The profile and signature lookups return what the
 * shadowed platform has registered.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.CamcorderProfile;

import media.EmptyDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;

@RunWith(RobolectricTestRunner.class)
public class BleAdvertiseHandlerTest {
    private final BleAdvertiseHandler handler = new BleAdvertiseHandler(0);
    /**
     * Kind 5 is the instance expected to throw.
     */
    private final BleAdvertiseHandler kind5 = new BleAdvertiseHandler(5);

    @Test
    public void decodersAndTimeAndEmptiness() {
        assertTrue(handler.createDecoder(1, 2) instanceof EmptyDecoder);
        assertEquals(1234L, handler.adjustTime(1234L));
        assertFalse(handler.isEmpty(""));
    }

    @Test
    public void kindFiveRefuses() {
        assertThrows(UnsupportedOperationException.class, () -> kind5.createDecoder(1, 2));
        assertThrows(UnsupportedOperationException.class, () -> kind5.onDetached(null));
        assertThrows(UnsupportedOperationException.class, kind5::onFinish);
        // The same calls on kind 0 must return normally, with null accepted as the SeekInfo.
        handler.onDetached(null);
        handler.onFinish();
    }

    @Test
    public void profilesComeFromTheCamcorder() {
        // Only videoBitRate is compared later; the other values are not checked.
        CamcorderProfile profile = ShadowCamcorderProfile.createProfile(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, profile);
        // hasProfile is checked on a kind-11 handler and getProfile below on kind 0, both against
        // camera 0.
        assertTrue(new BleAdvertiseHandler(11).hasProfile(0, CamcorderProfile.QUALITY_HIGH));
        assertFalse(handler.hasProfile(0, CamcorderProfile.QUALITY_LOW));
        assertEquals(profile.videoBitRate, handler.getProfile(0, CamcorderProfile.QUALITY_HIGH).videoBitRate);
        // No profile is registered at QUALITY_LOW, so getProfile answers null rather than
        // throwing.
        assertNull(handler.getProfile(0, CamcorderProfile.QUALITY_LOW));
    }

    @Test
    public void signaturesOfInstalledPackagesOnly() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.toy";
        info.signatures = new Signature[]{new Signature("0102")};
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Installed through the shadow so that the package manager lookup finds it.
        shadowOf(pm).installPackage(info);
        assertArrayEquals(info.signatures, handler.getSignatures(pm, "com.example.toy"));
        // An uninstalled package name surfaces the package manager's NameNotFoundException rather
        // than null.
        assertThrows(PackageManager.NameNotFoundException.class, () -> handler.getSignatures(pm, "com.example.none"));
    }
}
