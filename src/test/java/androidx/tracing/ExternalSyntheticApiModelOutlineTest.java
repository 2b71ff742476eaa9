/*
 * Checks under Robolectric that each static helper of Trace$$ExternalSyntheticApiModelOutline0
 * passes its arguments unchanged into the platform object it builds or sets. The helpers cover a
 * credential option and entry, a key spec builder, a remote user record, and an app bar's
 * keyboard-navigation flag.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.slice.Slice;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.service.credentials.BeginGetCredentialOption;
import android.service.credentials.CredentialEntry;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalSyntheticApiModelOutlineTest {
    @Test
    public void wrappersPassTheirArgumentsStraightThrough() {
        BeginGetCredentialOption option = Trace$$ExternalSyntheticApiModelOutline0.createBeginGetCredentialOption("opt-1", "password", new Bundle());
        // The entry must return this very Slice instance, so it is checked with assertSame rather
        // than equality.
        Slice slice = new Slice.Builder(Uri.parse("content://wc4/entry"), null).build();
        CredentialEntry entry = Trace$$ExternalSyntheticApiModelOutline0.createCredentialEntry(option, slice);
        assertEquals("opt-1", entry.getBeginGetCredentialOptionId());
        assertEquals("password", entry.getType());
        assertSame(slice, entry.getSlice());

        // Only the alias and purposes are asserted; build() leaves everything else at the
        // builder's defaults.
        KeyGenParameterSpec spec = Trace$$ExternalSyntheticApiModelOutline0.createKeyGenParameterSpecBuilder("wc4-key", KeyProperties.PURPOSE_SIGN).build();
        assertEquals("wc4-key", spec.getKeystoreAlias());
        assertEquals(KeyProperties.PURPOSE_SIGN, spec.getPurposes());

        // The pid and uid differ, so swapped arguments would fail the checks.
        MediaSessionManager.RemoteUserInfo user = Trace$$ExternalSyntheticApiModelOutline0.createRemoteUserInfo("com.lanmerix.wc4", 12, 34);
        assertEquals("com.lanmerix.wc4", user.getPackageName());
        assertEquals(12, user.getPid());
        assertEquals(34, user.getUid());

        // An application context is enough to build the layout whose flag is checked.
        AppBarLayout bar = new AppBarLayout(RuntimeEnvironment.getApplication());
        Trace$$ExternalSyntheticApiModelOutline0.setAppBarKeyboardNavigationCluster(bar, true);
        assertTrue(bar.isKeyboardNavigationCluster());
    }
}
