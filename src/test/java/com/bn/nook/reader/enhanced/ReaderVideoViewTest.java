/*
 * Checks that handling a video through the reader's video view appends its path to a media history
 * log that other users cannot write. The shared static history path is pointed into a temporary
 * folder for the run and put back in a finally block, so later tests in the same JVM see the
 * original value.
 */
package com.bn.nook.reader.enhanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.theme.ReaderCommonUIUtils;

@RunWith(RobolectricTestRunner.class)
public class ReaderVideoViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMediaHistoryIsWrittenForTheAppAlone() throws Exception {
        File video = folder.newFile("clip.mp4");
        File history = new File(folder.getRoot(), "media_open_history.log");
        // Kept so the static field can be restored whatever the outcome of the test.
        String given = ReaderCommonUIUtils.mediaOpenHistoryPath;
        ReaderCommonUIUtils.mediaOpenHistoryPath = history.getPath();
        try {
            new ReaderVideoView(RuntimeEnvironment.getApplication(), null).manageMediaFiles(video.getPath());
            Thread.sleep(1000); // a chmod started by the write has ended
            // The log starts absent in the fresh folder, so exactly one line, the video's path, is
            // expected.
            assertEquals(List.of(video.getPath()), Files.readAllLines(history.toPath()));
            // Other apps could write paths into it, which the view deletes later.
            assertFalse(Files.getPosixFilePermissions(history.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        } finally {
            ReaderCommonUIUtils.mediaOpenHistoryPath = given;
        }
    }
}
