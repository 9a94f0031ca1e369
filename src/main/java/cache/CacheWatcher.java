package cache;

import android.os.FileObserver;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Executor;

/**
 * Keeps a cache folder under its size limit: whenever a file is written into the folder and the
 * folder then holds more than the limit, the least recently modified files are deleted until it
 * holds no more than the desired size.
 */
public class CacheWatcher extends FileObserver {
    private final File dir;
    private final long limit;
    private final long desired;
    private final Executor executor;

    public CacheWatcher(File dir, long limit, long desired, Executor executor) {
        super(dir.getPath(), CLOSE_WRITE | MOVED_TO);
        this.dir = dir;
        this.limit = limit;
        this.desired = desired;
        this.executor = executor;
    }

    @Override
    public void startWatching() {
        super.startWatching();
        executor.execute(this::trim);
    }

    @Override
    public void onEvent(int event, String path) {
        executor.execute(this::trim);
    }

    /** Deletes the oldest files while the folder holds more than the limit. */
    synchronized void trim() {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0L;
        for (File file : files) {
            total += file.length();
        }
        if (total <= limit) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (total <= desired) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
