package com.jalnelix.sword.common.util.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SkinRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File skin(String version, String body) throws IOException {
        File dir = tmp.newFolder();
        try (FileWriter w = new FileWriter(new File(dir, "main.ini"))) {
            w.write("[VERSION]\n" + version + "\n" + body);
        }
        return dir;
    }

    @Test
    public void skinOfAnotherVersionIsRefusedAndLeavesTheAppliedSkin() throws Exception {
        new SkinUtil.SkinConfig(skin("absolute=2\nrelative=1", "[MERGE]\nbackground=system://color?color=#112233\n").getAbsolutePath()).apply();
        for (String old : new String[]{"absolute=1\nrelative=9", "absolute=2\nrelative=0", "absolute=3\nrelative=1"}) {
            try {
                new SkinUtil.SkinConfig(skin(old, "[MERGE]\nbackground=system://color?color=#445566\n").getAbsolutePath());
                fail(old);
            } catch (SkinUtil.VersionException expected) {
            }
        }
        assertEquals("system://color?color=#112233", SkinUtil.lookup("MERGE", "background"));
    }

    @Test
    public void missingKeyFallsBackAlongTheExtendsChain() throws Exception {
        SkinUtil.SkinConfig config = new SkinUtil.SkinConfig(skin("absolute=2\nrelative=3",
                "[BASE]\nsound=system://sound?type=standard\ndivider1=a\n"
                        + "[EMOJI]\nextends=BASE\ndivider1=b\n"
                        + "[_EMOJI]\nextends=EMOJI\n").getAbsolutePath());
        assertEquals("system://sound?type=standard", config.getValue("_EMOJI", "sound"));
        assertEquals("b", config.getValue("_EMOJI", "divider1"));
        assertNull(config.getValue("_EMOJI", "region"));
        config.apply();
        assertEquals("system://sound?type=standard", SkinUtil.lookup("_EMOJI", "sound"));
    }
}
