package io.audioengine.mobile;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import timber.log.Timber;

class EncryptedChapterSource implements EncryptionConfig, DataSource {

    private final Context context;
    private Uri uri;
    private CryptoFileInputStream cryptoStream;
    private long bytesRemaining;
    private PersistenceEngine persistence;

    public EncryptedChapterSource(Context context, PersistenceEngine persistence) {
        super();

        this.context = context;
        this.persistence = persistence;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {

    }

    /**
     * Takes the last path segment of dataSpec.uri's string, which must look like
     * "<a>-<int>-<int>.<ext>". For example, ".../abc-2-7.mp3" yields abc, 2 and 7. A segment with
     * no dot, fewer than three dash parts, or non-numeric parts throws. The first part therefore
     * cannot contain a dash.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String path = dataSpec.uri.toString();

        String uriString = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

        String[] parts = uriString.split("-");

        try {
            // Blocks the calling thread until persistence emits the chapter.
            Chapter chapter = persistence.getChapter(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                    .toBlocking()
                    .first();

            uri = Uri.parse(chapter.getUrl());

            File file = new File(uri.getPath());

            MrCrypto mrCrypto = new MrCrypto(context, this);

            cryptoStream = new CryptoFileInputStream(file, mrCrypto, chapter.getKey());

            cryptoStream.seekTo(dataSpec.position);

            // Bytes left after the seek point, measured in decrypted size. For example, an
            // original size of 1000 with dataSpec.position 200 gives 800.
            bytesRemaining = (mrCrypto.originalSize(file.length())) - dataSpec.position;

            return bytesRemaining;
        } catch (AudioEngineException e) {
            Timber.e(e, "Audio Engine Exception! Message: %s", e.getMessage());
            // Only the message is carried into the IOException.
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            Timber.e(e, "Exception! Message: %s", e.getMessage());
            throw e;
        }
    }

    @Override
    public Cipher cipher() {
        try {
            // Returns null if the transformation is unavailable, so callers receive null rather
            // than an exception.
            return Cipher.getInstance("AES/CFB8/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int chunckSize() {
        // 20 × 1024 = 20480 bytes.
        return 20 * 1024;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Once the counted bytes are used up, -1 is returned without touching the stream.
        if (bytesRemaining == 0) {
            return -1;
        }

        int bytesRead = cryptoStream.read(buffer, offset, (int) Math.min(bytesRemaining,
                readLength));
        // Zero or negative results leave the remaining count unchanged.
        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
        }
        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        uri = null;
        // Also works when open was never called, since cryptoStream is then still null.
        if (cryptoStream != null) {
            cryptoStream.close();
        }
    }
}
