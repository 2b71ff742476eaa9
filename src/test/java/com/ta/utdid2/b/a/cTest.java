/*
 * Exercises c under Robolectric, with ShadowEnvironment switching the external storage state
 * between steps. Values are checked through c, through a file store opened directly at utdid/ids
 * under external storage and, in one test, through the app's SharedPreferences named ids.
 * Committed values and removals are expected on both sides while the card is mounted, and
 * constructing c is expected to copy values to a side that lacks them.
 */
package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class cTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens a new b on each call; since b reads its file only in its constructor, this sees what
     * is on disk now. The stub d ignores the mode argument.
     */
    private static b sdCard() {
        return new d(new File(Environment.getExternalStorageDirectory(), "utdid").getPath()).a("ids", 0);
    }

    private c open() {
        return new c(context, "utdid", "ids", false, false);
    }

    @Test
    public void keepsValuesOnBothSidesWithCardMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        c store = open();
        store.putString("id", "A1");
        store.putString("t", "reserved");
        assertTrue(store.commit());
        assertEquals("A1", store.getString("id"));
        assertEquals("A1", sdCard().getString("id", ""));
        // The value under t was committed, but the card file is expected not to hold it.
        assertEquals("", sdCard().getString("t", ""));

        assertEquals("A1", open().getString("id"));
        store.remove("id");
        store.commit();
        assertEquals("", open().getString("id"));
        assertEquals("", sdCard().getString("id", ""));
    }

    @Test
    public void newerSideIsCopiedToTheOtherOnConstruction() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        c store = open();
        store.putString("id", "internal");
        store.commit();
        assertEquals("internal", store.getString("id"));
        assertEquals("", sdCard().getString("id", ""));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        assertEquals("internal", sdCard().getString("id", ""));

        // Empties the internal side without going through c, so the next construction has to
        // restore the value from the card.
        context.getSharedPreferences("ids", Context.MODE_PRIVATE).edit().clear().commit();
        open();
        assertEquals("internal", context.getSharedPreferences("ids", Context.MODE_PRIVATE).getString("id", ""));
    }

    @Test
    public void valuesCommittedWhenTheCardAppearsAreKept() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        c store = new c(context, "utdid", "ids", false, true);
        store.putString("id", "A1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store.commit();
        assertEquals("A1", store.getString("id"));
        assertEquals("A1", sdCard().getString("id", ""));
    }
}
