package com.lanmerix.wc4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Starts the game as the host does and waits for what it hands on to other threads.
 */
public class GameTestSupport {
    public static WC4Activity startGame() {
        // setup() runs the full create, start and resume, so onCreate's dialogs and update check
        // begin here.
        return Robolectric.buildActivity(WC4Activity.class).setup().get();
    }

    /** A private field of the game's code, made accessible for a test to read or set. */
    public static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed for private fields. Static fields are read and set with a null target.
        field.setAccessible(true);
        return field;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the test package manager, so the game's installed-app checks
        // find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Runs the main looper until a line under tag starts with prefix, and returns that line.
     */
    public static String awaitLog(String tag, String prefix) throws InterruptedException {
        // Waits at most 15 s before failing the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled on every pass, so work posted from worker threads gets to run.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        fail("no log " + tag + ": " + prefix);
        // Never reached, because fail throws.
        return null;
    }

    /**
     * Neither waits nor idles the looper. It only checks what is already logged.
     */
    public static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
