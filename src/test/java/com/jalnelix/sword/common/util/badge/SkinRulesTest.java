/*
 * Checks how SkinLoader and SkinUtil load skins. Each test builds a zip whose main.ini opens with
 * a [VERSION] section, unzips it into the skin directory, applies it and reads values back through
 * SkinUtil.lookup. The cases cover which versions are accepted, what restoreSkin brings back after
 * a refused or an accepted package, zips with folder entries, fallback along "extends" sections,
 * and a region written to a URI and parsed back.
 */
package com.jalnelix.sword.common.util.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.sword.common.util.skin.color.Color;
import com.jalnelix.sword.common.util.skin.region.ConciseRegion;
import com.jalnelix.sword.common.util.skin.region.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SkinRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A skin package as a zip holding main.ini, unzipped the way the skin commands do. */
    private File skinPackage(String name, String version, String body) throws IOException {
        // The zip is written to the cache directory and unpacked into a folder of the same name
        // under the skin directory. That folder is returned.
        File zip = new File(app.getCacheDir(), name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("main.ini"));
            // The version lines follow [VERSION] directly, and the given sections come after them.
            out.write(("[VERSION]\n" + version + "\n" + body).getBytes("UTF-8"));
            out.closeEntry();
        }
        File dir = new File(SkinLoader.getSkinDir(app), name);
        assertTrue(SkinLoader.unzipSkin(zip, dir));
        return dir;
    }

    @Test
    public void skinOfAnotherVersionIsRefusedAndTheBuiltInSkinComesBack() throws Exception {
        // Absolute 2 with relative 1 is accepted, and its path and MERGE background become
        // current.
        File good = skinPackage("good", "absolute=2\nrelative=1", "[MERGE]\nbackground=system://conciseBackground?color=argb(255,1,2,3)\n");
        assertTrue(SkinLoader.applySkinFile(app, good));
        assertEquals(good.getAbsolutePath(), SkinUtil.getSkinPath());
        assertEquals("system://conciseBackground?color=argb(255,1,2,3)", SkinUtil.lookup("MERGE", "background"));

        // Each of these is refused: absolute 1, absolute 3, and absolute 2 with relative 0. The
        // folder "old" is reused for all three.
        for (String refused : new String[]{"absolute=1\nrelative=9", "absolute=2\nrelative=0", "absolute=3\nrelative=1"}) {
            File old = skinPackage("old", refused, "[MERGE]\nbackground=system://conciseBackground?color=argb(255,9,9,9)\n");
            assertFalse(refused, SkinLoader.applySkinFile(app, old));
        }
        // the refused package is not remembered: the next start restores the built-in skin
        assertTrue(SkinLoader.restoreSkin(app));
        assertNull(SkinUtil.getSkinPath());
        assertEquals(new SkinUtil.SkinConfig(app, com.jalnelix.sword.R.raw.base_skin).getValue("MERGE", "background"),
                SkinUtil.lookup("MERGE", "background"));
    }

    @Test
    public void packageWithAFolderEntryUnzipsAndApplies() throws Exception {
        // zip tools write a folder's own entry before the files in it
        File zip = new File(app.getCacheDir(), "folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("main.ini"));
            out.write("[VERSION]\nabsolute=2\nrelative=1\n[MERGE]\nbackground=system://conciseBackground?color=argb(255,4,5,6)\n".getBytes("UTF-8"));
            out.closeEntry();
            // A folder entry with no data, written before the file inside it.
            out.putNextEntry(new ZipEntry("images/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("images/key.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        File dir = new File(SkinLoader.getSkinDir(app), "folders");
        assertTrue(SkinLoader.unzipSkin(zip, dir));
        // Three bytes were written, so a length of 3 shows the file landed under its folder.
        assertEquals(3, new File(dir, "images/key.png").length());
        assertTrue(SkinLoader.applySkinFile(app, dir));
        assertEquals("system://conciseBackground?color=argb(255,4,5,6)", SkinUtil.lookup("MERGE", "background"));
    }

    @Test
    public void missingKeyFallsBackAlongTheExtendsChain() throws Exception {
        // Relative 3 with absolute 2 is accepted here. _EMOJI extends EMOJI, which in turn extends
        // BASE.
        File dir = skinPackage("chain", "absolute=2\nrelative=3",
                "[BASE]\nsound=system://systemSound?type=key\ndivider1=a\n"
                        + "[EMOJI]\nextends=BASE\ndivider1=b\n"
                        + "[_EMOJI]\nextends=EMOJI\n");
        assertTrue(SkinLoader.applySkinFile(app, dir));
        // sound is found two levels up, in BASE. divider1 is found in EMOJI first, so BASE's "a"
        // is never reached. region is in no section, so the lookup gives null.
        assertEquals("system://systemSound?type=key", SkinUtil.lookup("_EMOJI", "sound"));
        assertEquals("b", SkinUtil.lookup("_EMOJI", "divider1"));
        assertNull(SkinUtil.lookup("_EMOJI", "region"));
        // a restart brings back the saved package
        assertTrue(SkinLoader.restoreSkin(app));
        assertEquals(dir.getAbsolutePath(), SkinUtil.getSkinPath());
    }

    @Test
    public void conciseRegionWrittenOutAndReadBackKeepsItsFont() {
        ConciseRegion region = new ConciseRegion(Color.parse("argb(255,1,2,3)"), 4f);
        region.setFont("fonts/round.ttf");
        // The font survives getUri followed by Region.parse; the color and the 4f value are set
        // but not checked.
        assertEquals("fonts/round.ttf", ((ConciseRegion) Region.parse(region.getUri())).getFont());
    }
}
