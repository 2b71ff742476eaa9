/*
 * Tests the update check against a local server whose URL comes from the wc4.update.url property.
 * setUp starts the game with the WeChat app installed, resets mUseWxPay, and starts a check that
 * makes no request. runCheck then runs the check's FoundServer runnable directly on a thread, so
 * each test controls the reply. The tests cover four cases: no update, an update the player can
 * skip, a forced update that never finishes, and an unknown reply or unreachable server, both of
 * which let the game go on.
 */
package com.lanmerix.lib;

import static com.lanmerix.wc4.GameTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanmerix.standin.StandInServer;
import com.lanmerix.wc4.GameTestSupport;
import com.lanmerix.wc4.WC4Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CheckUpdateTest {
    private StandInServer server;
    private WC4Activity activity;
    private CheckUpdate check;
    /**
     * Counts CheckUpdateFinished calls; each test asserts how many times the game was allowed to
     * go on.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        System.setProperty("wc4.update.url", server.url("/update/"));
        GameTestSupport.install("com.tencent.mm");
        activity = GameTestSupport.startGame();
        // Reset so runCheck can show that the check itself sets the flag true while com.tencent.mm
        // is installed.
        field(WC4Activity.class, "mUseWxPay").set(null, false);
        check = new CheckUpdate(activity);
        check.StartCheckUpdate(new CheckUpdate.CheckUpdateFinishedListener() {
            public void CheckUpdateFinished() {
                finished++;
            }
        });
        // The key-hash check stays in force: the blocking dialog is shown and no check starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Two dialogs shown and an empty request list after three idle seconds confirm that no
        // check reached the server.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(0, server.requests.size());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the check that the key-hash check guards, as the game would after a match. */
    private void runCheck(String reply) throws Exception {
        server.answer("/update/", reply);
        // The private runnable is read by reflection and joined, so server.requests is filled
        // before any assert reads it.
        Thread thread = new Thread((Runnable) field(CheckUpdate.class, "FoundServer").get(check));
        thread.start();
        thread.join();
        assertTrue((Boolean) field(WC4Activity.class, "mUseWxPay").get(null));
        // Idling the main looper lets the dialog or finish callback that the check posted actually
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matched by title and by isShowing, so the earlier key-hash dialogs are skipped.
            if (dialog.isShowing() && "發現新版本".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void noNewUpdateLetsTheGameGoOnWithoutDialog() throws Exception {
        runCheck("noNewUpdate:latest");
        // The request carries versionCode from apkInfo, which is 1 here, followed by a trailing
        // space.
        assertEquals("/update/?versionCode=" + activity.apkInfo.getVersionCode() + " ", server.requests.get(0));
        assertEquals(1, activity.apkInfo.getVersionCode());
        assertEquals(1, finished);
        assertEquals(null, updateDialog());
        // A bare "noNewUpdate" with no colon and text is still read as no update and finishes the
        // check.
        runCheck("noNewUpdate");
        assertEquals(2, finished);
    }

    @Test
    public void foundUpdateAsksAndCancelLetsTheGameGoOn() throws Exception {
        runCheck("foundUpdate:v2 is out");
        AlertDialog dialog = updateDialog();
        assertEquals("v2 is out", shadowOf(dialog).getMessage().toString());
        assertEquals(0, finished);
        // Pressing cancel is the path by which a found update lets the check finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished);
    }

    @Test
    public void forceUpdateBlocksTheGame() throws Exception {
        runCheck("forceUpdate:must update");
        assertEquals("must update", shadowOf(updateDialog()).getMessage().toString());
        // Ten more idle seconds still give no finish, so a forced update keeps the game waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, finished);
    }

    @Test
    public void unknownReplyAndNoServerLetTheGameGoOn() throws Exception {
        runCheck("maintenance:soon");
        assertEquals(1, finished);
        // With the server stopped the request fails, yet the check still counts as finished.
        server.stop();
        runCheck("noNewUpdate:unreached");
        assertEquals(2, finished);
        assertEquals(null, updateDialog());
    }
}
