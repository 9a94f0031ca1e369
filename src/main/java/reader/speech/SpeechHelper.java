/*
 * Wraps one Android TextToSpeech engine and forwards each utterance completion to a single
 * registered listener. The constructor starts the engine, and onInit marks it ready and registers
 * this object for progress callbacks only when the status is 0. The first helper constructed is
 * kept in a static field so destroyInstance can later shut its engine down.
 */
package reader.speech;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.util.ReaderApplication;

import reader.theme.DebugFlags;

public class SpeechHelper extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    /**
     * Set only by a constructor call made while it is null, and cleared by destroyInstance.
     */
    private static SpeechHelper instance;
    private UtteranceListener listener;
    private boolean ready;
    private TextToSpeech tts;

    public interface UtteranceListener {
        void onUtteranceDone(String utteranceId);
    }

    public SpeechHelper() {
        if (DebugFlags.enabled) {
            Log.d("SpeechHelper", "constructor");
        }
        this.ready = false;
        // With this object as the init listener, isReady stays false until onInit reports success.
        this.tts = new TextToSpeech(ReaderApplication.getContext(), this);
        synchronized (SpeechHelper.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    /**
     * Does nothing if there is no instance or its engine is null; otherwise shuts the engine down
     * and clears the field so a later helper can take its place.
     */
    public static synchronized void destroyInstance() {
        synchronized (SpeechHelper.class) {
            if (DebugFlags.enabled) {
                Log.d("SpeechHelper", "destroy");
            }
            if (!(instance == null || instance.getTts() == null)) {
                instance.getTts().shutdown();
                instance = null;
            }
        }
    }

    public TextToSpeech getTts() {
        return this.tts;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * After this, getTts returns null.
     */
    public void shutdown2() {
        this.tts.shutdown();
        this.tts = null;
    }

    public void setListener(UtteranceListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void onDone(String utteranceId) {
        // Expects setListener to have run first; SpeechAddOn registers itself in onCreate.
        this.listener.onUtteranceDone(utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
    }

    @Override
    public void onInit(int status) {
        if (DebugFlags.enabled) {
            Log.d("SpeechHelper", "onInit: " + status);
        }
        // Any status other than 0, TextToSpeech.SUCCESS, leaves the helper not ready, so
        // SpeechAddOn skips speaking.
        if (status != 0) {
            this.ready = false;
            return;
        }
        if (this.tts != null) {
            this.tts.setOnUtteranceProgressListener(this);
        }
        this.ready = true;
    }

    @Override
    public void onStart(String utteranceId) {
    }
}
