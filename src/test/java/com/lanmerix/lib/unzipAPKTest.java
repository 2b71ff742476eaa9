/*
 * Writes a zip with seven entries, extracts it with unZipFiles, and checks the results. Config
 * files and PNG images are copied, and a "*" in an entry name becomes a directory separator. PKM
 * images and native libraries are skipped, and an entry that climbs out through ".." is not
 * written outside the save directory.
 */
package com.lanmerix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class unzipAPKTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsOnlyGameDataInsideTheSaveDir() throws Exception {
        File apk = tmp.newFile("game.apk");
        // 2500 bytes with only the last one set to 7, so a copy cut short anywhere before the
        // final byte fails the check.
        byte[] big = new byte[2500];
        big[2499] = 7;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"config/", "config/game.cfg", "json*units.json", "image/map.png",
                    "image/map.pkm", "lib/libgame.so", "../outside/config/evil.cfg"}) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    // Each other file's content is its own name, which the config check reads
                    // back.
                    zip.write(name.equals("image/map.png") ? big : name.getBytes("UTF-8"));
                }
                zip.closeEntry();
            }
        }
        // The save directory does not exist yet, so extraction has to create it and its
        // subdirectories.
        File save = new File(tmp.getRoot(), "save");
        unzipAPK.unZipFiles(apk.getPath(), save.getPath() + "/");

        assertEquals("config/game.cfg", new String(Files.readAllBytes(new File(save, "config/game.cfg").toPath()), "UTF-8"));
        assertTrue(new File(save, "json/units.json").isFile());
        byte[] png = Files.readAllBytes(new File(save, "image/map.png").toPath());
        assertEquals(2500, png.length);
        assertEquals(7, png[2499]);
        assertFalse(new File(save, "image/map.pkm").exists());
        assertFalse(new File(save, "lib").exists());
        assertFalse(new File(tmp.getRoot(), "outside").exists());
    }
}
