/*
 * Checks the cover provider: a local file URI becomes a content URI whose file it serves, a cover
 * URI built from a remote address opens nothing, and an empty URI comes back unchanged.
 */
package com.lorvoro.bnaudiobooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Covers handed to media browsers through the provider's content URIs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidAutoCoverImageProviderTest {

  @Test
  public void servesLocalCoverAndNothingElse() throws Exception {
    // A three-byte file in the cache, so its size can be checked exactly.
    File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
    try (FileOutputStream out = new FileOutputStream(cover)) {
      out.write(new byte[] {1, 2, 3});
    }
    // Created and attached through Robolectric, so openFile can be called on it directly.
    AndroidAutoCoverImageProvider provider =
        Robolectric.setupContentProvider(AndroidAutoCoverImageProvider.class);

    Uri served = AndroidAutoCoverImageProvider.provideImageUri(Uri.fromFile(cover));
    assertEquals("content", served.getScheme());
    // Left open: closing a descriptor under Robolectric needs java.io opened to it.
    ParcelFileDescriptor fd = provider.openFile(served, "r");
    // 3 matches the bytes written, so the descriptor points at the cover file.
    assertEquals(3, fd.getStatSize());
    // A cover URI wrapping an https address yields null instead of a descriptor.
    assertNull(provider.openFile(
        AndroidAutoCoverImageProvider.buildCoverUri(Uri.parse("https://covers.invalid/1.jpg")), "r"));
    // Uri.EMPTY passes through as it is.
    assertEquals(Uri.EMPTY, AndroidAutoCoverImageProvider.provideImageUri(Uri.EMPTY));
  }
}
