/*
 * Drives read-aloud for the reader: it keeps a play state, finds the next span of text, speaks it
 * through the shared SpeechHelper engine and highlights that span on the page. Speaking chains
 * segment by segment: beginSpeaking asks the reader settings for a range starting at a location,
 * speakSegment runs on a worker thread, and when the engine reports the utterance done,
 * onUtteranceDone starts the next segment from the stored range end. If a segment starts beyond
 * the visible screen, the worker thread asks the activity to move and blocks on lock until onPage
 * wakes it. Page taps and flings pause speech and invalidate the range, so the next onPage
 * restarts from the new screen's start. Lifecycle and navigation events arrive as numeric codes
 * through handleMessage.
 */
package reader.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderApplication;

import app.gesture.AccessibilityManager2;
import app.gesture.AccessibilityManager2.TtsState;

import addon.ReaderAddOn;
import addons.AddOnManager;

import java.util.HashMap;

import reader.theme.DebugFlags;

public class SpeechAddOn implements ReaderAddOn, SpeechHelper.UtteranceListener {

    /**
     * Milliseconds to wait before drawing the next highlight; gotoPageForSpeech sets it to 500
     * when asked for a delay, and it drops back to 0 each time a highlight is drawn.
     */
    private int scrollDelay;
    /**
     * Set by the speaking thread when its segment begins past the screen end and cleared by
     * onPage; read and written only while holding lock.
     */
    private boolean waitingForSync;
    /**
     * True from onCreate until the next onPage on accessible content, which then calls
     * onContentReady instead of onPageChanged.
     */
    private boolean pendingOnCreate;
    private AddOnManager host;
    /**
     * Bound to the main looper, so posted highlights run on the UI thread.
     */
    private Handler handler;
    /**
     * Numeric positions of the visible screen bounds, as returned by getLocationPosition. Both are
     * 0 until refreshScreenRange runs, so until then any location with a positive position counts
     * as past the end.
     */
    private double screenEnd;
    private double screenStart;
    /**
     * Only TTS_ON lets a finished utterance chain to the next segment, and only TTS_PAUSED makes
     * onPage resume speaking.
     */
    private TtsState state;
    private Object lock;
    /**
     * One range object shared by the UI thread and the speaking threads; it is changed in place
     * and never replaced.
     */
    private HighlightRange range;
    /**
     * Tags every spoken segment with the utterance id Reader; onUtteranceDone skips only the id
     * Announcement, so each segment's completion can chain to the next.
     */
    private HashMap ttsParams;


    /**
     * Holds two pairs of locations: the segment last sent for speech and the visible screen
     * bounds. Page moves clear only the segment flag while the screen pair stays, so the getters
     * fall back to the screen start.
     */
    public class HighlightRange {
        private String start;
        private String end;
        private String screenStart;
        private String screenEnd;
        private boolean locationValid;
        private boolean screenLocValid;


        public HighlightRange(String startLoc, String endLoc) {
          start = startLoc;
          end = endLoc;
          screenLocValid = false;
          locationValid = false;
        }

        private boolean hasBounds() {
            return start != null && end != null;
        }

        /**
         * Returns null until a screen range has been set. With a valid segment it returns the
         * segment end, which onUtteranceDone uses as the next starting point; otherwise it returns
         * the screen start, not the screen end, so speech resumes from the top of the visible
         * page.
         */
        public String getEnd() {
            String location = null;
            if(screenLocValid) {
                if(locationValid) {
                    location = end;
                } else {
                    location = screenStart;
                }
            }
            if (DebugFlags.enabled) {
                Log.d("AddOnSpeech", " [READER][TTS]                            [ADD ON SPEECH] [SYNTHESIS LOCATON][END] : " + location);
            }
            return location;
        }

        /**
         * Same fallback as getEnd: null before any screen range, the segment start while the
         * segment is valid, otherwise the screen start.
         */
        public String getStart() {
            String location = null;
            if(screenLocValid) {
                if(locationValid) {
                    location = start;
                } else {
                    location = screenStart;
                }
            }
            if (DebugFlags.enabled) {
                Log.d("AddOnSpeech", " [READER][TTS]                            [ADD ON SPEECH] [SYNTHESIS LOCATON][START] : " + location);
            }
            return location;
        }

        /**
         * Only the flag is cleared; start and end keep their old values, but isValid now returns
         * false.
         */
        public void invalidate() {
            locationValid = false;
        }

        /**
         * Needs both segment bounds non-null as well as the flag; the screen bounds play no part.
         */
        public boolean isValid() {
            return hasBounds() && locationValid;
        }

        /**
         * Called from the speaking thread for each new segment, which makes the range valid again.
         */
        public void setLocation(String startLoc, String endLoc) {
            start = startLoc;
            end = endLoc;
            locationValid = true;
        }

        public void setScreenLocation(String startLoc, String endLoc) {
            screenStart = startLoc;
            screenEnd = endLoc;
            screenLocValid = true;
        }

        @Override
        public String toString() {
            return "Start = " + start + ", End = " + end + ", Location Valid = " + locationValid + ", Screen start = " + screenStart + ", Screen end = " + screenEnd + ", screenLocValid = " + screenLocValid;
        }
    }

    /**
     * Starts with speech off and an empty range, so getStart and getEnd return null until
     * refreshScreenRange has stored screen bounds.
     */
    public SpeechAddOn(AddOnManager host) {
        this.scrollDelay = 0;
        this.handler = new Handler(Looper.getMainLooper());
        this.screenEnd = 0.0f;
        this.screenStart = 0.0f;
        this.lock = new Object();
        this.state = TtsState.TTS_OFF;
        this.host = host;
        this.ttsParams = new HashMap();
        this.ttsParams.put("utteranceId", "Reader");
        this.range = new HighlightRange(null, null);
    }

    /**
     * Does nothing and returns false unless speech is on. It passes false to stopEngine, so the
     * current utterance is not cut off here; only the highlights are cleared, and the paused state
     * keeps the finished utterance from chaining.
     */
    private boolean pauseIfSpeaking() {
        if (!isTtsOn()) {
            return false;
        }
        stopEngine(false);
        this.state = TtsState.TTS_PAUSED;
        return true;
    }

    /**
     * The state must be on before synthesis starts so that this segment's completion chains to the
     * next one.
     */
    private void beginSpeaking(String startLoc) {
        this.state = TtsState.TTS_ON;
        synthesizeText(startLoc);
    }

    /**
     * findSynthesisRange fills locArr with the segment's start and end for the given location, and
     * getText reads the words between them. A null text on the last page ends the book; otherwise
     * speaking moves to a new thread because speakSegment may block in waitIfPastEnd.
     */
    private void synthesizeText(String location) {
        String[] locArr = new String[2];
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [START_TEXT_SYNTHESIS] ");
        }
        this.host.getReaderActivity();
        ReaderActivity.getSettings().findSynthesisRange(location, locArr);
        this.host.getReaderActivity();
        String text = ReaderActivity.getSettings().getText(locArr[0], locArr[1]);
        if (text == null && this.host.getReaderActivity().getCurrentPage4() == this.host.getReaderActivity().getLastPageIndex().intValue()) {
            this.host.getReaderActivity().getReaderPresenter().onEndOfBook();
        } else {
            new Thread(() -> speakSegment(locArr, text)).start();
        }
    }

    /**
     * The state goes off first, so an utterance that completes afterward does not start another
     * segment.
     */
    private void stopSpeaking(boolean cancel) {
        this.state = TtsState.TTS_OFF;
        stopEngine(cancel);
    }

    /**
     * The engine is stopped only when cancel is true and the helper reports ready; the highlight
     * clear is always posted to the UI thread because callers can be on other threads.
     */
    private void stopEngine(final boolean cancel) {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [STOP_TEXT_SYNTHESIS]");
        }
        if (cancel && this.host.getReaderActivity().getNavigationHelper().getSpeechHelper().isReady()) {
            this.host.getReaderActivity().getNavigationHelper().getSpeechHelper().getTts().stop();
        }
        this.host.getReaderActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpeechAddOn.this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
            }
        });
    }

    /**
     * Compares the location's position with the stored screen end; with screen bounds 0.40 to
     * 0.45, a location at 0.47 is past the end. It then clears highlights on the UI thread and
     * sends message 9 with arg1 1 and the location to the activity, returning true so the caller
     * can wait for the page change.
     */
    private boolean skipIfPastEnd(String location) {
        this.host.getReaderActivity();
        if (ReaderActivity.getSettings().getLocationPosition(location) > this.screenEnd) {
            this.host.getReaderActivity().runOnUiThread(() -> SpeechAddOn.this.host.getReaderActivity().getPagerView().clearAllHighlightSelection());
            this.host.getReaderActivity().sendHandlerMessage(9, 1, 0, location);
            return true;
        }
        return false;
    }

    /**
     * Mirror of skipIfPastEnd for a location before the screen start, sending the same message;
     * here the highlight clear runs on the calling thread.
     */
    private boolean skipIfBeforeStart(String location) {
        this.host.getReaderActivity();
        if (ReaderActivity.getSettings().getLocationPosition(location) < this.screenStart) {
            this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
            this.host.getReaderActivity().sendHandlerMessage(9, 1, 0, location);
            return true;
        }
        return false;
    }

    private void onDestroy() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]      [ADD ON SPEECH] [ON_DESTROY]");
        }
        // The helper is shared, so it is shut down only when no other ReaderActivity remains.
        if (ReaderApplication.sActivityCount == 0) {
            SpeechHelper.destroyInstance();
        }
    }

    /**
     * With delayFirstSpeech the next highlight waits 500 ms. Only a valid range triggers the pause
     * and invalidation, so the following onPage restarts from the new screen start.
     */
    private void gotoPageForSpeech(boolean delayFirstSpeech) {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [DO_ON_GOTO_PAGE_FOR_SPEECH]");
        }
        if (delayFirstSpeech) {
            this.scrollDelay = 500;
        }
        if (this.range.isValid()) {
            pauseIfSpeaking();
            this.range.invalidate();
            this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
        }
    }

    /**
     * Stores both the numeric positions and the location strings of the visible bounds; if either
     * bound is null, the old values are kept.
     */
    private void refreshScreenRange() {
        this.host.getReaderActivity();
        String startLoc = ReaderActivity.getSettings().getScreenStartLocation();
        this.host.getReaderActivity();
        String endLoc = ReaderActivity.getSettings().getScreenEndLocation();
        if (!(startLoc == null || endLoc == null)) {
            this.host.getReaderActivity();
            this.screenStart = ReaderActivity.getSettings().getLocationPosition(startLoc);
            this.host.getReaderActivity();
            this.screenEnd = ReaderActivity.getSettings().getLocationPosition(endLoc);
            this.range.setScreenLocation(startLoc, endLoc);
        }
    }

    private boolean isPaused() {
        return this.state == TtsState.TTS_PAUSED;
    }

    /**
     * Resets the delay, so only the first highlight after a delayed jump waits.
     */
    private void highlightSelection(double[] range) {
        this.scrollDelay = 0;
        this.host.getReaderActivity().getPagerView().addSpeechHighlightBoxes(range);
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]             [ADD ON SPEECH] [HIGHLIGHT SPEECH TEXT] highlight selection msg sent!!");
        }
    }

    /**
     * Cancels any highlight still pending on the handler so only the newest one is drawn, then
     * posts it after scrollDelay ms; after gotoPageForSpeech(true) the first highlight waits 500
     * ms and later ones wait 0.
     */
    private void postHighlight(final double[] range) {
        if (this.handler == null) {
            this.handler = new Handler();
        } else {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler.postDelayed(() -> highlightSelection(range), (long) this.scrollDelay);
    }

    /**
     * Runs on a worker thread. Records the segment first so the getters use it, blocks while the
     * page catches up, highlights, then speaks; queue mode 0 flushes anything still queued in the
     * engine. If the engine is not ready nothing is spoken, so no completion arrives to chain the
     * next segment.
     */
    private void speakSegment(String[] synthesisEndPoint, String text) {
        this.range.setLocation(synthesisEndPoint[0], synthesisEndPoint[1]);
        waitIfPastEnd(synthesisEndPoint[0]);
        highlightSpeechText(synthesisEndPoint[0], synthesisEndPoint[1]);
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [START_TEXT_SYNTHESIS]: Text = " + text);
        }
        if (this.host.getReaderActivity().getNavigationHelper().getSpeechHelper().isReady()) {
            this.host.getReaderActivity().getNavigationHelper().getSpeechHelper().getTts().speak(text, 0, this.ttsParams);
        }
    }

    // Blocks the speaking thread until onPage reports that the next page is shown.
    public void waitIfPastEnd(String location) {
        // The past-end check and the flag are set while lock is held, and onPage needs lock to
        // clear the flag, so its notify cannot slip in before the wait starts. The loop re-checks
        // the flag after each wake-up; an interrupt ends the wait without clearing it.
        synchronized (this.lock) {
            boolean skipped = skipIfPastEnd(location);
            this.waitingForSync = skipped;
            try {
                while (this.waitingForSync) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
                if (DebugFlags.enabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The outcome depends on the accessibility mode, not the current state: in auto mode it stops
     * the engine and speaks from the range start; otherwise it cancels pending highlights and
     * turns speech off. Non-accessible content is ignored.
     */
    public void toggleTextSynthesis() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [TOGGLE_TEXT_SYNTHESIS], ttsState = " + this.state);
        }
        if (!this.host.getReaderActivity().isAccessibleContent()) {
            if (DebugFlags.enabled) {
                Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [TOGGLE_TEXT_SYNTHESIS] - Do nothing accessibility off");
                return;
            }
            return;
        }
        AccessibilityManager2 am = this.host.getReaderActivity().getNavigationHelper();
        if (am == null || !am.isAutoMode()) {
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
            stopSpeaking(false);
            if (DebugFlags.enabled) {
                Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [MANUAL MODE]");
                return;
            }
            return;
        }
        am.getSpeechHelper().getTts().stop();
        beginSpeaking(this.range.getStart());
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [AUTO READ MODE]");
        }
    }

    /**
     * These wrappers only send the activity a message and return at once; unlike waitIfPastEnd
     * they do not wait for the page to move.
     */
    public boolean checkPastEnd(String location) {
        return skipIfPastEnd(location);
    }

    public boolean checkBeforeStart(String location) {
        return skipIfBeforeStart(location);
    }

    @Override // reader.speech.SpeechHelper.UtteranceListener
    public void onUtteranceDone(String utteranceId) {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_SPEECH_COMPLETE], utterance = " + utteranceId + ", isTtsOn = " + isTtsOn());
        }
        if (utteranceId.equalsIgnoreCase("Announcement")) {
            return;
        }
        if (isTtsOn()) {
            beginSpeaking(this.range.getEnd());
        }
    }

    @Override // addon.ReaderAddOn
    public boolean isSpeechBlocked() {
        return false;
    }

    public void onClose() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_CLOSE]");
        }
    }

    /**
     * Marks that the next onPage should report content ready, and registers this add-on to receive
     * the helper's utterance completions.
     */
    public void onCreate() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_CREATE]");
        }
        this.pendingOnCreate = true;
        this.host.getReaderActivity().getNavigationHelper().getSpeechHelper().setListener(this);
    }

    @Override
    public void handleMessage(Message message) {
        int event = message.what;
        Log.d("AddOnSpeech", "AddOnSpeech handleMessage event = " + event);
        if (!(event == 2 || event == 13 || event == 24 || this.host.getReaderActivity().isAccessibleContent())) {
            Log.i("AddOnSpeech", "Not an accessibile content ignore this message: " + event);
            return;
        }
        switch (event) {
            case 0:
                onClose();
                return;
            case 2:
                onCreate();
                return;
            case 24:
                onDestroy();
                return;
            case 13:
                onResume();
                return;
            case 19:
                onStop();
                return;
            case 22:
                onUpdate(message.arg1);
                return;
            case 21:
                onTapPrevPage();
                return;
            case 20:
                onTapNextPage();
                return;
            case 5:
                onFlingNextPage();
                return;
            case 6:
                onFlingPrevPage();
                return;
            case 10:
                onPage(message.arg1);
                return;
            case 11:
                AccessibilityManager2 am = this.host.getReaderActivity().getNavigationHelper();
                if (am != null && am.isAutoMode()) {
                    onUpdate(message.arg1);
                    return;
                }
                return;
            case 32:
                gotoPageForSpeech(message.arg2 == 1);
                return;
            default:
                return;
        }
    }

    /**
     * Pauses if speaking, drops the segment and clears highlights; the new page's onPage then
     * resumes from its start. The other tap and fling handlers below take the same steps.
     */
    public void onFlingNextPage() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_FLING_NEXT_PAGE]");
        }
        pauseIfSpeaking();
        this.range.invalidate();
        this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
    }

    public void onFlingPrevPage() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_FLING_PREV_PAGE]");
        }
        pauseIfSpeaking();
        this.range.invalidate();
        this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
    }

    /**
     * Releases a speaking thread blocked in waitIfPastEnd before anything else. The screen bounds
     * must be refreshed before resuming, because a paused range is invalid and getStart then falls
     * back to the new screen start.
     */
    public void onPage(int direction) {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_PAGE], isTtsPaused = " + isPaused());
        }
        synchronized (this.lock) {
            if (this.waitingForSync) {
                this.waitingForSync = false;
                this.lock.notify();
            }
        }
        refreshScreenRange();
        if (this.host.getReaderActivity().isAccessibleContent() && this.pendingOnCreate) {
            this.pendingOnCreate = false;
            this.host.getReaderActivity().getNavigationHelper().onContentReady();
        } else {
            this.host.getReaderActivity().getNavigationHelper().onPageChanged();
        }
        if (isPaused()) {
            if (DebugFlags.enabled) {
                Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [START_TEXT_SYNTHESIS]");
            }
            beginSpeaking(this.range.getStart());
        }
    }

    /**
     * Only forwards message 23 to the activity.
     */
    public void onResume() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]      [ADD ON SPEECH] [ON_RESUME]");
        }
        this.host.getReaderActivity().sendHandlerMessage(23, 0, 0, null);
    }

    /**
     * Passes true so the current utterance is cut off, unlike the pause path.
     */
    public void onStop() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_STOP]");
        }
        this.host.getReaderActivity().getNavigationHelper().stopAccessibility();
        stopSpeaking(true);
    }

    public void onTapNextPage() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_TAP_NEXT_PAGE]");
        }
        pauseIfSpeaking();
        this.range.invalidate();
        this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
    }

    public void onTapPrevPage() {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [ON_TAP_PREV_PAGE]");
        }
        pauseIfSpeaking();
        this.range.invalidate();
        this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
    }

    /**
     * Redraws the current segment's highlight against fresh screen bounds when a segment is valid;
     * the past-end check may send a page message but neither waits nor stops the redraw.
     */
    public void onUpdate(int type) {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                             [ADD ON SPEECH] [DO_ON_UPDATE]");
        }
        if (this.range.isValid()) {
            refreshScreenRange();
            this.host.getReaderActivity().getPagerView().clearAllHighlightSelection();
            skipIfPastEnd(this.range.getStart());
            highlightSpeechText(this.range.getStart(), this.range.getEnd());
        }
    }

    public HighlightRange getRange() {
        return this.range;
    }

    /**
     * Gets the highlight rectangles for the span from settings; a null result draws nothing.
     * Drawing goes through the UI thread to postHighlight, which may delay it.
     */
    public void highlightSpeechText(String startLoc, String endLoc) {
        if (DebugFlags.enabled) {
            Log.d("AddOnSpeech", " [READER][TTS]                 [ADD ON SPEECH] [HIGHLIGHT SPEECH TEXT] start loc = " + startLoc + ", endloc = " + endLoc);
        }
        this.host.getReaderActivity();
        double[] range = ReaderActivity.getSettings().getHighlightRects(startLoc, endLoc);
        if (range != null) {
            this.host.getReaderActivity().runOnUiThread(() -> postHighlight(range));
        }
    }

    public boolean isTtsOn() {
        return this.state == TtsState.TTS_ON;
    }
}
