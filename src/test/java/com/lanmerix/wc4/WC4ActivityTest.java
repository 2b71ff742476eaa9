/*
 * Tests what the game shows at start and how its handler reacts to engine messages. With a fixed
 * certificate, start attaches the engine view and exposes the certificate's Base64 SHA-1 as the
 * key hash. It also shows one non-cancelable two-button dialog and makes no event call to native
 * code. An installed cheat tool brings up the cheat dialog. Message 104 copies its text to the
 * clipboard and shows a toast without opening a dialog, and message 102 shows the emulator dialog.
 */
package com.lanmerix.wc4;

import static com.lanmerix.wc4.GameTestSupport.logged;
import static com.lanmerix.wc4.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class WC4ActivityTest {
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startShowsEngineViewAndKeyHashDialogAndNoNetworkCheck() throws Exception {
        // Any bytes would do; the test compares only their SHA-1 digest.
        byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x07};
        // The signatures are set before start so that onCreate's GET_SIGNATURES lookup sees them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lanmerix.wc4").signatures = new Signature[] {new Signature(certificate)};
        WC4Activity activity = startGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNotNull(WC4Activity.mGLView.getParent());
        // The expected key hash is the standard Base64 encoding of the SHA-1 digest of the raw
        // certificate bytes.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate)),
                activity.apkInfo.GetKeyHash());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // No nativeDecryptText log shows that the event check, which waits for the update check to
        // finish, never ran.
        assertFalse(logged("ecNativeLib", "nativeDecryptText"));
    }

    @Test
    public void installedCheatToolLeadsToCheatDialog() {
        GameTestSupport.install("com.huluxia.gametools");
        startGame();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the looper is idle, the cheat dialog is the latest alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到作弊工具，请卸载后再进入游戏！", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void engineMessagesCopyIdAndShowEmulatorDialog() {
        WC4Activity activity = startGame();
        // Kept so the test can show that message 104 adds no new dialog.
        Dialog keyHashDialog = ShadowDialog.getLatestDialog();

        // The text travels as the message's obj, and sendToTarget queues the message on the
        // handler's looper.
        WC4Activity.mHandler.obtainMessage(104, "ID-42").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ID-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID已复制,可粘贴到其他地方", ShadowToast.getTextOfLatestToast());
        assertTrue(keyHashDialog == ShadowDialog.getLatestDialog());

        WC4Activity.mHandler.sendEmptyMessage(102);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("检测到模拟器，游戏无法运行！", message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
