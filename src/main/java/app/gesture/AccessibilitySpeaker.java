/*
 * Speaks accessibility prompts, navigation text and earcons through the owning manager's
 * SpeechHelper. The constructor loads localized prompt strings into a map keyed by fixed names and
 * registers the earcon sounds on the engine, so the owner's SpeechHelper must exist before it is
 * built. Each speaking method does nothing unless the helper reports ready. Mode, menu, setting
 * and navigation speech flush the queue, while speak, earcons and the auto-mode prompt append to
 * it. Every utterance shares the one parameter map.
 */
package app.gesture;

import android.content.res.Resources;
import android.speech.tts.TextToSpeech;

import com.bn.nook.reader.lib.util.ReaderApplication;

import app.resources3.RawResources;
import app.resources3.StringResources2;

import java.util.HashMap;
import java.util.Map;

public class AccessibilitySpeaker
{
    enum SpeechPrompt
    {
        CONTINIOUS_VALUE_MENU, END_OF_MENU, GLOBAL_ACCESSIBILITY_SETTING, READER_ACCESSIBILITY_CONTINUING_MENU_MODE, READER_ACCESSIBILITY_MENU_MODE, READER_ACCESSIBILITY_MODE, SPEECH_RATE_CHANGE_PROMPT, STEP_VALUE_MENU
    };

    enum NavUnit
    {
        PAGE, SENTENCE, WORD
    }

    /**
     * Static, so every instance shares it and each constructor overwrites it with the application
     * context's resources.
     */
    private static Resources resources;
    private AccessibilityManager2 reader;
    /**
     * Keys used by the speak methods must match those put in buildPrompts exactly. A missing key
     * gives null from get and fails on getText.
     */
    private Map speechEntries = new HashMap(100);
    private Map entryCache = new HashMap(10);
    /**
     * Every utterance carries the same utterance id, "Announcement".
     */
    private HashMap speechParams;

    private class SpeechEntry
    {
        private String text;

        public SpeechEntry(String text, String earcon)
        {
            this.text = text;
        }

        String getText()
        {
            return text;
        }
    }

    public AccessibilitySpeaker(AccessibilityManager2 reader)
    {
        this.reader = reader;
        resources = ReaderApplication.getContext().getResources();
        speechParams = new HashMap();
        speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Announcement");
        buildPrompts();
        registerEarcons();
    }

    /**
     * Flushes the queue, so the prompt cuts off any speech in progress.
     */
    private void speakContinuingMenu()
    {
        String speechText = ((SpeechEntry) this.speechEntries.get("ReaderAccessibilityContinuingMenuMode")).getText();
        if (this.reader.getSpeechHelper().isReady() == true)
        {
            this.reader.getSpeechHelper().getTts().speak(speechText, TextToSpeech.QUEUE_FLUSH, speechParams);
        }
    }

    private void speakMenu()
    {
        String speechText = ((SpeechEntry) this.speechEntries.get("ReaderAccessibilityMenuMode")).getText();
        if (this.reader.getSpeechHelper().isReady() == true)
        {
            this.reader.getSpeechHelper().getTts().speak(speechText, TextToSpeech.QUEUE_FLUSH, speechParams);
        }
    }

    /**
     * The manual-mode prompt flushes the queue. In any other mode the off prompt is queued behind
     * current speech instead.
     */
    private void speakModeState()
    {
        if (reader.isManualMode() == true)
        {
            String speechText = ((SpeechEntry) this.speechEntries.get("ReaderAccessibilityModeOn")).getText();
            if (this.reader.getSpeechHelper().isReady() == true)
            {
                this.reader.getSpeechHelper().getTts().speak(speechText, TextToSpeech.QUEUE_FLUSH, speechParams);
            }
        }
        else
        {
            String speechText = ((SpeechEntry) this.speechEntries.get("ReaderAccessibilityModeOff")).getText();
            if (this.reader.getSpeechHelper().isReady() == true)
            {
                this.reader.getSpeechHelper().getTts().speak(speechText, TextToSpeech.QUEUE_ADD, speechParams);
            }
        }
    }

    /**
     * Picks the on or off prompt from the manager's accessibilitySettingOn flag.
     */
    private void speakSettingState()
    {
        String speechText = null;
        if (this.reader.isAccessibilitySettingOn() == true)
        {
            speechText = ((SpeechEntry) this.speechEntries.get("ReaderAccessibilitySettingOn")).getText();
        }
        else
        {
            speechText = ((SpeechEntry) this.speechEntries.get("ReaderAccessibilitySettingOff")).getText();
        }
        if (this.reader.getSpeechHelper().isReady() == true)
        {
            this.reader.getSpeechHelper().getTts().speak(speechText, TextToSpeech.QUEUE_FLUSH, speechParams);
        }
    }

    /**
     * Registers nothing when the engine is null. playEarcon2 plays only the "BookPageTurn" and
     * "KeyPressReturn" names.
     */
    private void registerEarcons()
    {
        TextToSpeech tts = reader.getSpeechHelper().getTts();

        if (tts != null)
        {
            tts.addEarcon("PixieDust", "com.bn.nook.reader.activities", RawResources.pixiedust);
            tts.addEarcon("CaffineSnake", "com.bn.nook.reader.activities", RawResources.caffeinesnake);
            tts.addEarcon("KeyPressReturn", "com.bn.nook.reader.activities", RawResources.keypressreturn);
            tts.addEarcon("BookPageTurn", "com.bn.nook.reader.activities", RawResources.pageturn);
        }
    }

    /**
     * Each prompt text is read once here, so a change of language needs a new speaker.
     */
    private void buildPrompts()
    {
        SpeechEntry entry = new SpeechEntry(resources.getString(StringResources2.accessibility_on), null);
        speechEntries.put("ReaderAccessibilitySettingOn", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_off), null);
        speechEntries.put("ReaderAccessibilitySettingOff", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_global_manual_mode), null);
        speechEntries.put("ReaderAccessibilityModeOn", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_global_auto_mode), null);
        speechEntries.put("ReaderAccessibilityModeOff", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_global_menu_mode), null);
        speechEntries.put("ReaderAccessibilityMenuMode", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_global_continuing_menu_mode), null);
        speechEntries.put("ReaderAccessibilityContinuingMenuMode", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_curr_sentence), null);
        speechEntries.put("ReaderAccessibilityNavCurrSentence", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_curr_word), null);
        speechEntries.put("ReaderAccessibilityNavCurrWord", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_next_page), null);
        speechEntries.put("ReaderAccessibilityNavNextPage", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_prev_page), null);
        speechEntries.put("ReaderAccessibilityNavPrevPage", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_next_sentence), null);
        speechEntries.put("ReaderAccessibilityNavNextSentence", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_prev_sentence), null);
        speechEntries.put("ReaderAccessibilityNavPrevSentence", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_next_word), null);
        speechEntries.put("ReaderAccessibilityNavNextWord", entry);

        entry = new SpeechEntry(resources.getString(StringResources2.accessibility_nav_prev_word), null);
        speechEntries.put("ReaderAccessibilityNavPrevWord", entry);
    }

    /**
     * Flushes the queue, so each new sentence replaces the last one instead of waiting behind it.
     */
    private void speakSentence(String txt)
    {
        if (this.reader.getSpeechHelper().isReady() == true)
        {
            this.reader.getSpeechHelper().getTts().speak(txt, TextToSpeech.QUEUE_FLUSH, speechParams);
        }
    }

    private void speakWord(String word)
    {
        if (this.reader.getSpeechHelper().isReady() == true)
        {
            this.reader.getSpeechHelper().getTts().speak(word, TextToSpeech.QUEUE_FLUSH, speechParams);
        }
    }

    /**
     * Appends to the queue, so consecutive calls play in order. spellOutWord and the lookup prompt
     * depend on this.
     */
    public void speak(String text)
    {
        if (this.reader.getSpeechHelper().isReady() == true)
        {
            this.reader.getSpeechHelper().getTts().speak(text, TextToSpeech.QUEUE_ADD, speechParams);
        }
    }

    /**
     * PAGE plays "BookPageTurn", and SENTENCE and WORD play "KeyPressReturn". It is queued after
     * current speech with no parameters.
     */
    public void playEarcon2(NavUnit unit)
    {
        String earcon = "KeyPressReturn";
        switch (unit)
        {
            case PAGE:
                earcon = "BookPageTurn";
                break;
            default:
                earcon = "KeyPressReturn";
        }
        if (this.reader.getSpeechHelper().isReady() == true)
        {
            this.reader.getSpeechHelper().getTts().playEarcon(earcon, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Always returns true. Prompts without a case here, such as END_OF_MENU, speak nothing.
     */
    public boolean announce(SpeechPrompt prompt)
    {
        switch (prompt)
        {
            case GLOBAL_ACCESSIBILITY_SETTING:
                this.speakSettingState();
                break;
            case READER_ACCESSIBILITY_MODE:
                this.speakModeState();
                break;
            case READER_ACCESSIBILITY_MENU_MODE:
                this.speakMenu();
                break;
            case READER_ACCESSIBILITY_CONTINUING_MENU_MODE:
                this.speakContinuingMenu();
            default:
                break;
        }
        return true;
    }

    /**
     * Always returns true. PAGE speaks nothing, and only SENTENCE and WORD reach the engine.
     */
    public boolean speakNavigation(NavUnit unit, String txt)
    {
        switch (unit)
        {
            case SENTENCE:
                this.speakSentence(txt);
                break;
            case WORD:
                this.speakWord(txt);
            default:
                break;
        }
        return true;
    }
}
