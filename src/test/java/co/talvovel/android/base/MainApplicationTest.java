/*
 * Boots the app under Robolectric and checks what application start-up leaves behind: three
 * bundled files copied to disk with content, and remote-config getters and built-in playlist data
 * returning the values expected on a fresh install.
 */
package co.talvovel.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.FileUtils;
import app.util.RemoteConfigManager;
import app.util.RemoteConfigValues;
import co.talvovel.android.data.DataGenerator;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startCopiesRawFilesAndReadsRemoteConfigDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class declared in the manifest, so this confirms the
        // start-up code below ran in this app's own class.
        assertTrue(context instanceof MainApplication);

        // A length above zero shows the file was written with content; File.length() also reports
        // zero for a file that does not exist, so one check covers both failures.
        assertTrue(new File(FileUtils.getMusicFilePath(context)).length() > 0);
        assertTrue(new File(DataGenerator.getDefaultEmojiImagePath(context)).length() > 0);
        assertTrue(new File(FileUtils.getWatermarkPath(context)).length() > 0);

        assertTrue(RemoteConfigManager.isLoopEnabled());
        assertTrue(RemoteConfigManager.isToonEnabled());
        assertTrue(RemoteConfigValues.INSTANCE.isMusicEnabled());
        assertEquals(3, RemoteConfigManager.getInterstitialFrequency());
        assertEquals(3155776842L, DataGenerator.getDeezerGenrePlaylist().get(0).getId());
        assertEquals("us", DataGenerator.getCountryPlaylistCollection().get(0).getCode().toLowerCase());
    }
}
