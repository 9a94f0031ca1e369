/*
 * Opens a book through the shared reader settings, applying the user's font, theme colour, spacing
 * and margins, and unlocks protected content. loadContent calls openContent, which calls openBook.
 * If the book is still not ready, isBookProtected decides whether unlockContent retries openBook
 * with stored or credential-derived hashes through tryUnlockWith. openBook stores each open status
 * as the current chapter position of ReadingProgress, and the later checks read the status back
 * from there. The bookOpen flag is guarded by lock, and the loading methods also synchronize on
 * this instance.
 */
package app.reader.content;

import app.reader.ReadingProgress;
import app.reader.video.EpubVideoInfo;
import app.status.StatusException;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.ReaderUtils;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BookLoader{
    /**
     * restoringSettings is true only while restoreBookSettings runs openContent.
     */
    private boolean restoringSettings, bookOpen;
    private Object lock = new Object();
    private ReaderActivity activity;

    public BookLoader(ReaderActivity activity) {
        this.activity = activity;
        bookOpen = false;
        restoringSettings = false;
    }

    private boolean isBookProtected() {
        // The locked flag is reset here, so its value on return comes only from this check.
        ReadingProgress.getInstance().setLocked(false);

        // For a PDF the stored open status decides: -777 counts as protected without setting
        // locked, and -666 sets both locked and encrypted. Any other status, for a PDF too, goes
        // on to the zip test.
        if (ReadingProgress.getInstance().isPdf() && ReadingProgress.getInstance().getCurrentChapterPosition() == -777) {
            return true;
        } else if (ReadingProgress.getInstance().isPdf() && ReadingProgress.getInstance().getCurrentChapterPosition() == -666) {
            ReadingProgress.getInstance().setLocked(true);
            ReadingProgress.getInstance().setEncrypted(true);
            return true;
        }

        try {
            // The book is read as a zip archive, and it counts as locked when
            // META-INF/encryption.xml is present. A file that cannot be read as a zip ends the
            // load with StatusException(-10).
            final ZipFile zipFile = new ZipFile(ReadingProgress.getInstance().getBookFolder() + "/" + ReadingProgress.getInstance().getFileName());
            final ZipEntry entry = zipFile.getEntry("META-INF/encryption.xml");

            if (entry != null) {
                ReadingProgress.getInstance().setLocked(true);
            }

            zipFile.close();
        } catch (IOException ex) {
            if (DebugFlags.enabled) {
                Log.d("LoaderLib", "isProtected", ex);
            } else {
                Log.e("LoaderLib", "isProtected: Error when unzipping the book: " + ex);
            }

            throw new StatusException(-10);
        }

        if (DebugFlags.enabled) {
            Log.d("LoaderLib", "isProtected: " + ReadingProgress.getInstance().isLocked());
        }

        return ReadingProgress.getInstance().isLocked();
    }

    /**
     * Runs on the UI thread from applyColorAsync; any failure there is only logged, so a theme
     * error never stops loading.
     */
    private void onColorChange(final int color, final int mode) {
        try {
            this.activity.getPagerView().setBackgroundThemeColor(color);
            this.activity.getAddOnManager().applyThemeMode(1, mode);
        } catch (Exception ex) {
            Log.e("LoaderLib", "onColorChange: " + ex);
        }
    }

    public synchronized void closeBook() {
        // Closes the document only if it is open. The stored media files are deleted either way.
        synchronized (lock) {
            if (bookOpen) {
                Log.d("LoaderLib", "closeBook");
                ReaderActivity.getSettings().closeDocument();
                bookOpen = false;
            }
        }

        EpubVideoInfo.deleteMediaFiles();
    }

    public synchronized boolean loadContent() {
        if (DebugFlags.enabled) {
            Log.d("LoaderLib", "getContent: Has content? " + this.activity.isBookmarkSet());
        }

        // A set bookmark means the content is already in place, so nothing is opened again.
        if (this.activity.isBookmarkSet()) {
            return true;
        } else {
            int status = 0;
            try {
                boolean result = openContent();
                activity.setHasContent(result);
            } catch (StatusException e) {
                status = e.getStatus();
                // These codes end the load at once. Other StatusExceptions (such as -777, -666 or
                // -1) are kept in status, so the protection check can still unlock the book.
                if (status == -333 || status == -555 || status == -444 || status == -222 || status == -888 || status == -999 || status == 8000) {
                    throw e;
                }
            }

            if (!this.activity.isBookmarkSet()) {
                boolean isProtected = isBookProtected();

                if (DebugFlags.enabled) {
                    Log.d("LoaderLib", "getContent: isProtected? " + isProtected);
                }

                // Example: openContent throws -666 for a PDF, openBook has stored -666,
                // isBookProtected returns true, and unlockContent either returns 0 or throws.
                if (isProtected) {
                    status = this.unlockContent();
                } else if (status != 0) {
                    throw new StatusException(status);
                }

                // This overrides the value set after openContent: any status left at 0 here counts
                // as having content.
                activity.setHasContent(
                        status == 0);

                if (this.activity.isBookmarkSet()) {
                    ReadingProgress.getInstance().setEncrypted(false);
                }
            }

            return this.activity.isBookmarkSet();
        }
    }

    /** The open book's pages are drawn again after a setting (theme, font, spacing) changed them. */
    public void invalidate() {
        if (activity.getReaderPresenter() != null) {
            activity.getReaderPresenter().refresh(true);
        }
    }

    /** The book is closed and opened again, for a change that needs a new layout. */
    public void reload() {
        closeBook();
        // loadContent returns early while the bookmark is set, so this reopens the book only when
        // it is unset.
        loadContent();
    }

    /** The book's place is found again: the keep-waiting timer stops, and its dialog, if shown, leaves. */
    public void dismiss() {
        activity.stopTimer();
    }

    /** The keep-waiting dialog of a slow open stands over the page while its timer counts. */
    public boolean isDialogShowing() {
        return activity.isKeepWaitingTimerCounting();
    }

    public boolean isBookOpen() {
        synchronized (this.lock) {
            return this.bookOpen;
        }
    }

    public void applyColorAsync(final int mode) {
        // The colour is computed on the calling thread; only the view update moves to the UI
        // thread.
        int color = ReaderThemeUtils.getThemeColor(mode);

        activity.runOnUiThread(() -> this.onColorChange(color, mode));
    }

    public synchronized int openBook() {
        int status = ReaderActivity.getSettings().openDocument(ReadingProgress.getInstance().getFullPath());
        Log.d("LoaderLib", "openBook: '" + ReadingProgress.getInstance().getFullPath() + "', status = " + status);

        // The status is kept as the current chapter position, which isBookProtected and
        // openContent read back.
        ReadingProgress.getInstance().setCurrentChapterPosition(status);

        if (status == 0) {
            if (DebugFlags.enabled) {
                Log.d("LoaderLib", "openBook: Successful. Set viewport " + this.activity.getChapterCount() + "x" + this.activity.getTotalChapters());
            }

            ReaderActivity.getSettings().setViewport(this.activity.getChapterCount(), this.activity.getTotalChapters());
            if (DebugFlags.enabled) {
                Log.d("LoaderLib", "openBook: Current product type = " + ReadingProgress.getInstance().getProductType());
            }

            // Product type 3 turns newspaper mode on, and every other type turns it off.
            if (ReadingProgress.getInstance().getProductType() == 3) {
                this.activity.setNewspaperMode(true);
            } else {
                this.activity.setNewspaperMode(false);
            }

            setBookOpen(true);
        }

        return status;
    }

    public boolean openContent() {
        // Theme 1 is used for publisher defaults. PDFs always get theme 1 colours, whatever the
        // user's theme.
        int theme = 1;

        if (DebugFlags.enabled) {
            Log.d("LoaderLib", "openContent: Publisher default? " + this.activity.getUserPreferences().isPublisherDefault());
        }

        if (this.activity.getUserPreferences().isPublisherDefault()) {
            ReaderActivity.getSettings().setFontFamily(ReaderCommonUIUtils.getDefaultFontFamily());
        } else {
            theme = this.activity.getUserPreferences().getTheme();
            ReaderActivity.getSettings().setFontFamily(this.activity.getUserPreferences().getFontFamily());
        }

        if (ReadingProgress.getInstance().isPdf()) {
            applyColorAsync(1);
        } else {
            applyColorAsync(theme);
        }

        // Engine colours are set up only while settings are restored or page turns are allowed.
        // Publisher defaults use contrast 100 in place of the user's contrast.
        if (restoringSettings || this.activity.isPageTurnAllowed()) {
            if (this.activity.getUserPreferences().isPublisherDefault()) {
                ReaderHelper.initRMSDKForFirstTime(ReaderThemeUtils.getThemeColor(theme), ReaderThemeUtils.getThemeTextColor(theme), ReaderThemeUtils.getBackgroundColor(theme), 100);
            } else {
                ReaderHelper.initRMSDKForFirstTime(ReaderThemeUtils.getThemeColor(theme), ReaderThemeUtils.getThemeTextColor(theme), ReaderThemeUtils.getBackgroundColor(theme), this.activity.getUserPreferences().getContrast());
            }
        }

        int status;
        // An encrypted book is not opened again here, so the status read next is the one left by
        // the last openBook.
        synchronized (ReadingProgress.getInstance().getLock()) {
            if (!ReadingProgress.getInstance().isEncrypted()) {
                openBook();
            }

            status = ReadingProgress.getInstance().getCurrentChapterPosition();
        }

        Log.d("LoaderLib", "openContent: status = " + status);

        // Each listed code becomes a StatusException with that code. Any other non-zero status
        // returns false if the book is not open and continues if it is.
        if (status == -555) {
            throw new StatusException(status);
        } else if (status == -444) {
            throw new StatusException(status);
        } else if (status == -333) {
            throw new StatusException(status);
        } else if (status == -222) {
            throw new StatusException(status);
        } else if (status == -888) {
            throw new StatusException(status);
        } else if (status == -777) {
            throw new StatusException(-777);
        } else if (status == -999) {
            throw new StatusException(-999);
        } else if (status == -666) {
            throw new StatusException(-666);
        } else if (status == -1) {
            throw new StatusException(-1);
        } else if (!isBookOpen()) {
            return false;
        }

        if (restoringSettings || this.activity.isPageTurnAllowed()) {
            this.activity.setNeedsReload(false);
        }

        double multiplier = this.activity.getUserPreferences().getLineSpacing();
        // Default spacing is used only when the line-spacing multiplier is not above the
        // activity's threshold.
        ReaderActivity.getSettings().setDefaultSpacing(!this.activity.isAboveThreshold(multiplier));
        ReaderHelper.applyFontWeightSetting(this.activity.getResources(), this.activity.getUserPreferences());
        ReaderHelper.setFontFamily(this.activity.getUserPreferences().getTypeface());
        ReaderActivity.getSettings().setSpacingMultiplier(multiplier);

        if (this.activity.getUserPreferences().isPublisherDefault()) {
            float[] margins = ReaderCommonUIUtils.getMargins(ReaderCommonUIUtils.getDefaultMarginIndex());

            // The publisher-default flag is off while the default margins are written and set back
            // on afterwards.
            ReaderActivity.getSettings().setPublisherDefault(false);
            ReaderActivity.getSettings().setMargins(margins[0], margins[1], margins[2], margins[3]);
            ReaderActivity.getSettings().setPublisherDefault(true);
        } else {
            ReaderActivity.getSettings().setPublisherDefault(false);
            ReaderHelper.refreshNativeMargins(this.activity);
        }

        return true;
    }

    public synchronized void restoreBookSettings() {
        if (DebugFlags.enabled) {
            Log.d("LoaderLib", "restoreBookSettings");
        }

        // The flag makes openContent run its engine set-up and reload reset. The finally block
        // clears it even when openContent throws.
        restoringSettings = true;
        try {
            openContent();
        } finally {
            restoringSettings = false;
        }

        this.activity.setViewport();

        if (this.activity.getUserPreferences().isPublisherDefault()) {
            ReaderActivity.getSettings().setPublisherDefault(true);
        } else {
            ReaderActivity.getSettings().setPublisherDefault(false);
            ReaderHelper.refreshNativeMargins(this.activity);
        }
    }

    public void setBookOpen(boolean isOpen) {
        synchronized (lock) {
            bookOpen = isOpen;
        }
    }

    /**
     * Every stored hash is tried, and the loop goes on after a success. status holds the code of
     * the last StatusException, or -11 if none was thrown. The credentials hash built from
     * getCcName and getCcNumber is tried only when no stored hash worked. A StatusException from
     * it propagates, while other exceptions are only logged. If nothing unlocked the book,
     * StatusException(status) is thrown. Otherwise 0 is returned.
     */
    public int unlockContent() {
        // With no stored hashes and no credentials hash, no attempt runs, so the method throws
        // StatusException(-11).
        int status = -11;
        boolean didWeUnlock = false;
        final java.util.List<String> hashes = ReaderUtils.getRecentFiles(this.activity);
        String hashCC;

        // Try every stored hash first, then one derived from the user's credentials.
        for (final String hash : hashes) {
            try {
                tryUnlockWith(hash);
                didWeUnlock = true;
            } catch (Exception ex) {
                Log.d("LoaderLib", "unlockContent: " + ex.toString());

                if (ex instanceof StatusException) {
                    status = ((StatusException) ex).getStatus();
                }
            }
        }

        Log.d("LoaderLib", "unlockContent: didWeUnlock? " + didWeUnlock);

        if (!didWeUnlock) {
            hashCC = ReaderHelper.getDrmHashFromUserCreds(ReadingProgress.getInstance().isPdf(), ReadingProgress.getInstance().isEncrypted(), this.activity.getUserPreferences().getCcName(), this.activity.getUserPreferences().getCcNumber());

            Log.d("LoaderLib", "unlockContent: hash found? " + (hashCC != null));
            if (hashCC != null) {
                try {
                    Log.d("LoaderLib", "unlockContent:  I/P CC Hash");
                    tryUnlockWith(hashCC);
                    didWeUnlock = true;
                } catch (Exception ex) {
                    if (ex instanceof StatusException) {
                        throw ex;
                    }

                    Log.d("LoaderLib", "unlockContent: " + ex.toString());
                }
            }
        }

        if (!didWeUnlock) {
            throw new StatusException(status);
        }

        return 0;
    }

    public void tryUnlockWith(String hash) {
        Log.d("LoaderLib", "unlockContent: trying hash");
        // If the book opens without a hash, the hash is not used. Otherwise the hash is applied
        // and the book reopened, and that second status decides the result.
        if (openBook() != 0) {
            int hashStat = 0;
            if (hash != null && hash.length() > 0) {
                // A null or empty hash skips unlocking but still reopens the book. hashStat is
                // only logged.
                hashStat = ReaderActivity.getSettings().unlock(hash);
            }

            int status = openBook();
            if (DebugFlags.enabled) {
                Log.d("LoaderLib", "unlockContent: status = " + status + ", hashStat = " + hashStat);
            }

            // Each listed failure clears bookOpen and rethrows the same code.
            if (status == -555) {
                setBookOpen(false);
                throw new StatusException(status);
            }
            if (status == -444) {
                setBookOpen(false);
                throw new StatusException(status);
            }
            if (status == -333) {
                setBookOpen(false);
                throw new StatusException(status);
            }
            if (status == -222) {
                setBookOpen(false);
                throw new StatusException(status);
            }
            if (status == -888) {
                setBookOpen(false);
                throw new StatusException(status);
            }
            if (status == -777) {
                setBookOpen(false);
                throw new StatusException(-777);
            }
            if (status == -666) {
                setBookOpen(false);
                throw new StatusException(-666);
            }
            if (status == -999) {
                setBookOpen(false);
                throw new StatusException(-999);
            }
            // Any other non-zero status is reported as -1. For example, a reopen status of 5
            // throws StatusException(-1).
            if (status != 0) {
                setBookOpen(false);
                throw new StatusException(-1);
            }
        } else {
            setBookOpen(true);
        }
    }
}
