/*
 * Runs reading-mode accessibility for the reader. It keeps a mode (auto, manual or menu) and moves
 * a read point by word or sentence through the SpeechAddOn range and the reader settings, speaking
 * each step through AccessibilitySpeaker. In menu mode it opens a dialog that looks up or spells
 * the word remembered in the clipboard. UI work goes through runOnUiThread only after checking
 * that the presenter and activity are still alive. Spelling uses two main-looper handlers: one for
 * the delayed spell task and one for its timeout. release must be the last call, since it sets
 * presenter, speaker and tts to null.
 */
package app.gesture;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.reader.ReadingProgress;
import app.resources3.StringResources2;

import addons.AddOnManager;

import reader.speech.SpeechAddOn;
import reader.speech.SpeechHelper;

public class AccessibilityManager2
{
	public enum AccessibilityMode
	{
		AUTO_MODE,
		MANUAL_MODE,
		MENU_MODE
	}

	public enum TtsState
	{
		TTS_OFF, TTS_ON, TTS_PAUSED
	}

	/**
	 * Source of the ReaderActivity and the SpeechAddOn. release sets it to null, after which the
	 * run-on-UI helpers return without doing anything.
	 */
	private AddOnManager presenter;
	private boolean accessibilitySettingOn;
	/**
	 * toggleAccessibilityMode moves MENU to MANUAL, MANUAL to AUTO, and AUTO to MANUAL. Only
	 * showAccessibilityMenu enters MENU.
	 */
	private AccessibilityMode mode = AccessibilityMode.MANUAL_MODE;
	private SpeechHelper tts;
	/**
	 * Set when a spell is requested. It is cleared by the timeout, by showing the menu, or by
	 * leaving manual mode, and while set it keeps toggleAccessibilityMode from announcing the
	 * page.
	 */
	private boolean spelling = false;
	private final long minDelay = 0L;
	private final long timeout = 2000L;
	/**
	 * Two separate handlers let the timeout queue be cleared with removeCallbacksAndMessages(null)
	 * without cancelling a pending spell task, and the reverse.
	 */
	private final Handler spellHandler;
	private final Handler timeoutHandler;
	/**
	 * Holds the word from the last word move or the showAccessibilityMenu argument. The menu
	 * actions treat null or empty as no word.
	 */
	private final ClipboardWord clipboard;
	private ArrayAdapter menuAdapter;
	private AccessibilitySpeaker speaker;
	private NookAlertDialog menuDialog;
	/**
	 * The pending spell runnable, kept so that a new request can cancel it. spellOutWord sets it
	 * back to null, and onMenuDismissed skips stopping reading while it is non-null.
	 */
	private Runnable spellTask;

	public AccessibilityManager2(AddOnManager presenter)
	{
		this.presenter = presenter;
		accessibilitySettingOn = false;

		tts = new SpeechHelper();
		if (tts.getTts() != null)
		{
			tts.getTts().getEngines();
		}

		spellHandler = new Handler(Looper.getMainLooper());
		timeoutHandler = new Handler(Looper.getMainLooper());

		clipboard = new ClipboardWord();
		// Lookup and spell are the only entries. onMenuItemSelected matches by their text, not
		// their position.
		menuAdapter = new ArrayAdapter(this.presenter.getReaderActivity(), android.R.layout.simple_list_item_1);
		menuAdapter.add(this.presenter.getReaderActivity().getString(StringResources2.accessibility_menu_lookup));
		menuAdapter.add(this.presenter.getReaderActivity().getString(StringResources2.accessibility_menu_spell));

		// Built last because its constructor reads getSpeechHelper() to register earcons, so tts must
		// already be set.
		speaker = new AccessibilitySpeaker(this);
	}

	private static class ClipboardWord
	{
		// empty word means no selection
		private String word = null;

		ClipboardWord() { }

		public String getWord()
		{
			return this.word;
		}

		public void setWord(String word)
		{
			this.word = word;
		}

		@Override
		@NonNull
		public String toString()
		{
			// Printed in the onMenuItemSelected debug log. A null word shows as 'null'.
			return "word: '" + this.word + "'";
		}
	}

	/**
	 * Runs on the UI thread. The old dialog's dismiss listener is removed before it is dismissed,
	 * so replacing it does not fire onMenuDismissed and toggle the mode out of MENU.
	 */
	private void showMenuDialog(NookAlertDialog.Builder dialogBuilder)
	{
		if (this.menuDialog != null)
		{
			this.menuDialog.setOnDismissListener(null);
			this.menuDialog.dismiss();
		}
		this.menuDialog = dialogBuilder.create();
		this.menuDialog.setOnDismissListener(di ->
				onMenuDismissed(di)
		);

		this.speaker.announce(AccessibilitySpeaker.SpeechPrompt.READER_ACCESSIBILITY_MENU_MODE);
		this.menuDialog.show();

		this.spelling = false;
	}

	private void refreshReaderModeUi(ReaderActivity reader)
	{
		reader.showActionBar();
		this.presenter.updateState(18);
	}

	/**
	 * Returns quietly after release or once the activity is finishing; otherwise it posts the UI
	 * refresh.
	 */
	private void refreshReaderMode()
	{
		if (this.presenter == null)
			return;

		final ReaderActivity reader = this.presenter.getReaderActivity();
		if (reader == null
			|| reader.isFinishing())
		{
			return;
		}

		reader.runOnUiThread(() ->
				refreshReaderModeUi(reader)
		);
	}

	/**
	 * Called by SpellTimeoutTask on the main looper once the spell duration has passed.
	 */
	void onSpellTimeout()
	{
		stopReadingOnUi();
		this.spelling = false;
	}

	private void stopReadingOnUi()
	{
		if (this.presenter == null)
			return;

		final ReaderActivity reader = this.presenter.getReaderActivity();
		if (reader == null
			|| reader.isFinishing())
		{
			return;
		}

		reader.runOnUiThread(() ->
				stopReading(reader)
		);
	}

	private Runnable createSpellTask(final String word)
	{
		return () ->
				spellOutWord(word);
	}

	private void prepareReadPoint()
	{
		if (this.presenter == null)
			return;

		final ReaderActivity reader = this.presenter.getReaderActivity();
		if (reader == null
			|| reader.isFinishing())
		{
			return;
		}

		reader.runOnUiThread(() ->
				prepareReadPointUi(reader)
		);
	}

	private static void stopReading(ReaderActivity reader)
	{
		reader.getPagerView().stopReading();
	}

	/**
	 * Every call uses the appending queue, so for "cat" five utterances play in order: "cat", "c",
	 * "a", "t", "cat". Each letter is one UTF-16 char.
	 */
	private void spellOutWord(String word)
	{
		this.speaker.speak(word);
		for (int iPos = 0; iPos < word.length(); iPos++)
		{
			this.speaker.speak(word.substring(iPos, iPos + 1));
		}
		this.speaker.speak(word);
		// Marks that no spell is pending any more, so a later menu dismissal stops reading again.
		if(this.spellTask != null)
		{
			this.spellTask = null;
		}
	}

	private void prepareReadPointUi(ReaderActivity reader)
	{
		reader.hideActionBar();
		reader.getPagerView().setAccessibilityNavigation(true);
		this.presenter.updateState(7);
	}

	private static void lookUpWordOnUi(ReaderActivity reader, final String word)
	{
		reader.getPagerView().openDictionaryLookup(word, Integer.MIN_VALUE);
	}

	/**
	 * Compares the chosen entry's text with the two resource strings. Any other text does nothing.
	 */
	private void onMenuItemSelected(final ReaderActivity reader, DialogInterface dialog, int which)
	{
		String selection = (String) this.menuAdapter.getItem(which);
		String word = this.clipboard.getWord();
		Log.d("AccessibilityManager", "onClick: " + selection + ", mClipboard = " + this.clipboard);

		// menu option 'look up' selected
		if (reader.getString(StringResources2.accessibility_menu_lookup).equals(selection))
		{
			// With no word, only a toast appears and nothing is spoken.
			if (TextUtils.isEmpty(word))
			{
				SafeToast.makeText(reader.getApplicationContext(), StringResources2.accessibility_error_no_word_define, Toast.LENGTH_LONG).show();
			}
			else
			{
				// The word and the prompt are queued for speech, the dictionary opens on the UI
				// thread, and then reading is stopped.
				this.speaker.speak(word);
				this.speaker.speak(reader.getString(StringResources2.accessibility_define_word_prompt));
				reader.runOnUiThread(() ->
						lookUpWordOnUi(reader, word)
				);
				stopReadingOnUi();
			}
		}
		// menu option 'spell' selected
		else if (reader.getString(StringResources2.accessibility_menu_spell).equals(selection))
		{
			if (TextUtils.isEmpty(word))
			{
				SafeToast.makeText(reader.getApplicationContext(), StringResources2.accessibility_error_no_word_spell, Toast.LENGTH_LONG).show();
			}
			else
			{
				this.spelling = true;
				// Cancels a spell still waiting, so that only the latest word is spelled.
				if(this.spellTask != null)
				{
					this.spellHandler.removeCallbacks(spellTask);
				}
				spellTask = createSpellTask(word);
				// With minDelay at 0, the spell starts 500 ms after the choice.
				this.spellHandler.postDelayed(spellTask, minDelay + 500);
				// Allows one second per letter plus four: "cat" gives 1000*3+4000 = 7000 ms.
				final long spellDuration = 1000L * word.length() + 4000L;
				// Drops any earlier timeout, so only this word's timeout can end spelling.
				this.timeoutHandler.removeCallbacksAndMessages(null);
				this.timeoutHandler.postDelayed(new SpellTimeoutTask(this), spellDuration);
			}
		}
	}

	/**
	 * Coming from MENU, the toggle returns to MANUAL and refreshes the reader. The word is
	 * forgotten either way.
	 */
	private void onMenuDismissed(DialogInterface dialog)
	{
		toggleAccessibilityMode();
		this.clipboard.setWord(null);
		if(this.spellTask == null)
		{
			stopReadingOnUi();
		}
	}


	public void moveToNextSentence()
	{
		Activity activity = this.presenter.getReaderActivity();
		Log.d("AccessibilityManager", "moveRPToNextSentence");

		if ((activity != null) && (!(activity.isFinishing())))
		{
			String[] readRange = new String[2];
			String txt;
			// Moving forward starts from the end of the current range. getNextSentence fills
			// readRange with the new start and end, and the casts require the add-on to be a
			// SpeechAddOn.
			String oldReadPoint = ((SpeechAddOn) this.presenter.getAddOn()).getRange().getEnd();
			txt = ((ReaderActivity.getSettings()).getNextSentence(oldReadPoint, readRange));
			// Only posts the UI change, so the range update and highlight below run first on this
			// thread.
			prepareReadPoint();
			((SpeechAddOn) this.presenter.getAddOn()).getRange().setLocation(readRange[0], readRange[1]);
			((SpeechAddOn) this.presenter.getAddOn()).highlightSpeechText(readRange[0], readRange[1]);
			((SpeechAddOn) this.presenter.getAddOn()).checkPastEnd(readRange[0]);
			this.speaker.speakNavigation(AccessibilitySpeaker.NavUnit.SENTENCE, txt);
			Log.d("AccessibilityManager", "moveRPToNextSentence: Earlier read point = " + oldReadPoint + ", New read point = " + readRange[0] + ", txt = " + txt);
		}
	}

	public void moveToNextWord()
	{
		Activity activity = this.presenter.getReaderActivity();

		if ((activity == null) || (activity.isFinishing()))
			return;

		String[] readRange = new String[2];
		String txt;
		String oldReadPoint = ((SpeechAddOn) this.presenter.getAddOn()).getRange().getEnd();
		txt = ((ReaderActivity.getSettings()).getNextWord(oldReadPoint, readRange));
		prepareReadPoint();
		// Remembers the word so that the accessibility menu can look it up or spell it.
		this.clipboard.setWord(txt);
		((SpeechAddOn) this.presenter.getAddOn()).getRange().setLocation(readRange[0], readRange[1]);
		((SpeechAddOn) this.presenter.getAddOn()).highlightSpeechText(readRange[0], readRange[1]);
		((SpeechAddOn) this.presenter.getAddOn()).checkPastEnd(readRange[0]);
		this.speaker.speakNavigation(AccessibilitySpeaker.NavUnit.WORD, txt);

		Log.d("AccessibilityManager", "moveRPToNextWord: Earlier read point = " + oldReadPoint + ", New read point = " + readRange[0] + ", txt = " + txt);
	}

	public void moveToPrevSentence()
	{
		Activity activity = this.presenter.getReaderActivity();

		if ((activity == null) || (activity.isFinishing()))
			return;

		String[] readRange = new String[2];
		String txt;
		// Moving backward starts from the start of the current range, and checkBeforeStart
		// receives the new end, readRange[1].
		String oldReadPoint = ((SpeechAddOn) this.presenter.getAddOn()).getRange().getStart();
		txt = ((ReaderActivity.getSettings()).getPrevSentence(oldReadPoint, readRange));
		prepareReadPoint();
		((SpeechAddOn) this.presenter.getAddOn()).getRange().setLocation(readRange[0], readRange[1]);
		((SpeechAddOn) this.presenter.getAddOn()).highlightSpeechText(readRange[0], readRange[1]);
		((SpeechAddOn) this.presenter.getAddOn()).checkBeforeStart(readRange[1]);
		this.speaker.speakNavigation(AccessibilitySpeaker.NavUnit.SENTENCE, txt);
		Log.d("AccessibilityManager", "moveRPToPrevSentence: Earlier read point = " + oldReadPoint + ", New read point = " + readRange[0] + ", txt = " + txt);
	}

	public void moveToPrevWord()
	{
		Activity activity = this.presenter.getReaderActivity();

		if ((activity == null) || (activity.isFinishing()))
			return;

		String[] readRange = new String[2];
		String txt;
		String oldReadPoint = ((SpeechAddOn) this.presenter.getAddOn()).getRange().getStart();
		txt = ((ReaderActivity.getSettings()).getPrevWord(oldReadPoint, readRange));
		prepareReadPoint();
		this.clipboard.setWord(txt);
		((SpeechAddOn) this.presenter.getAddOn()).getRange().setLocation(readRange[0], readRange[1]);
		((SpeechAddOn) this.presenter.getAddOn()).highlightSpeechText(readRange[0], readRange[1]);
		((SpeechAddOn) this.presenter.getAddOn()).checkBeforeStart(readRange[1]);
		this.speaker.speakNavigation(AccessibilitySpeaker.NavUnit.WORD, txt);
		Log.d("AccessibilityManager", "moveRPToPrevWord: Earlier read point = " + oldReadPoint + ", New read point = " + readRange[0] + ", txt = " + txt);
	}

	public void playPageTurnEarcon()
	{
		this.speaker.playEarcon2(AccessibilitySpeaker.NavUnit.PAGE);
		Log.d("AccessibilityManager", "playPageTurnEarcon");
	}

	/**
	 * Cancels both handlers' pending work, then drops references and shuts down speech. Any later
	 * call that reaches speaker or presenter fails, since both are null.
	 */
	public void release()
	{
		this.spellHandler.removeCallbacksAndMessages(null);
		this.timeoutHandler.removeCallbacksAndMessages(null);
		this.spellTask = null;
		this.presenter = null;
		this.menuAdapter = null;
		this.speaker = null;
		this.tts.shutdown2();
		this.tts = null;
	}

	public void setAccessibilitySettingOn(boolean value)
	{
		this.accessibilitySettingOn = value;
	}

	/**
	 * Forces MANUAL first, so speakModeState speaks the manual-mode prompt before the page number.
	 */
	public void enableReaderAccessibility()
	{
		this.mode = AccessibilityMode.MANUAL_MODE;
		this.speaker.announce(AccessibilitySpeaker.SpeechPrompt.READER_ACCESSIBILITY_MODE);
		announcePage();
		refreshReaderMode();
	}

	public void showAccessibilityMenu(String word)
	{
		ReaderActivity reader = this.presenter.getReaderActivity();
		Log.d("AccessibilityManager", "setReaderAccessibilityMenuMode: mState = " + this.mode);
		// A second request while the menu is open is ignored, which keeps only one dialog.
		if(reader == null || reader.isFinishing() || this.mode == AccessibilityMode.MENU_MODE)
		{
			return;
		}

		// Mode and word are set before the dialog is posted, so onMenuItemSelected and
		// onMenuDismissed see them.
		this.mode = AccessibilityMode.MENU_MODE;
		this.clipboard.setWord(word);

		final NookAlertDialog.Builder dialogBuilder = new NookAlertDialog.Builder(reader)
				.setCancelable(true)
				.setTitle4("Accessibility Options")
				.setAdapter(this.menuAdapter, (dialog, which) ->
						onMenuItemSelected(reader, dialog, which));

		reader.runOnUiThread(() ->
				showMenuDialog(dialogBuilder)
		);
	}

	/**
	 * Always returns true. The spoken prompt comes after the mode change, so speakModeState reads
	 * the new mode.
	 */
	public boolean toggleAccessibilityMode()
	{
		Log.d("AccessibilityManager", "toggleReaderAccessibilityMode");

		// exiting from menu state
		if (isMenuMode())
		{
			this.mode = AccessibilityMode.MANUAL_MODE;
			refreshReaderMode();
		}
		else if (isManualMode())
		{
			this.mode = AccessibilityMode.AUTO_MODE;

			// The listener is detached before dismissing, so this dismissal does not call back
			// into the toggle.
			if (this.menuDialog != null)
			{
				this.menuDialog.setOnDismissListener(null);
				this.menuDialog.dismiss();
			}
			// Leaving manual mode cancels any spell timeout and ends the spelling state.
			if (this.timeoutHandler != null)
			{
				this.timeoutHandler.removeCallbacksAndMessages(null);
			}
			this.spelling = false;
			// Switches text synthesis on only when the add-on reports it off, so an engine already
			// running is not toggled off.
			SpeechAddOn addOn = (SpeechAddOn) presenter.getReaderActivity().getAddOnManager().getAddOn();
			if (addOn.isTtsOn() != true)
			{
				addOn.toggleTextSynthesis();
			}
			prepareReadPoint();
		}
		else
		{
			this.mode = AccessibilityMode.MANUAL_MODE;
			refreshReaderMode();
		}

		if(this.speaker != null)
		{
			this.speaker.announce(AccessibilitySpeaker.SpeechPrompt.READER_ACCESSIBILITY_MODE);
		}

		// The page is announced only on arriving in manual mode and not while a spell is in
		// progress.
		if(!isManualMode() || this.spelling)
		{
			return true;
		}

		announcePage();
		return true;
	}

	public void announcePage()
	{
		// For example "Page 12 of 300". The local name hides the tts field.
		String tts = "Page " + ReadingProgress.getInstance().getCurrentPage() + " of " + ReadingProgress.getInstance().getTotalPageCount();

		this.speaker.speak(tts);
		Log.d("AccessibilityManager", "announcePage: " + tts);
	}

	/** The accessible content has opened: the reader's accessibility mode starts. */
	public void onContentReady()
	{
		enableReaderAccessibility();
	}

	/** A new page came up: in manual mode it is announced. */
	public void onPageChanged()
	{
		if (isManualMode())
		{
			announcePage();
		}
	}

	/** Speech has stopped: the read point's highlight goes. */
	public void stopAccessibility()
	{
		stopReadingOnUi();
	}

	/** The word just selected on the page is read out. */
	public void announceSelection(String word)
	{
		this.speaker.speak(word);
	}

	public boolean isTouchExplorationEnabled()
	{
		return this.presenter.isTouchExplorationEnabled();
	}

	public AccessibilitySpeaker getSpeaker()
	{
		return this.speaker;
	}

	public SpeechHelper getSpeechHelper()
	{
		return this.tts;
	}

	public boolean isAccessibilitySettingOn()
	{
		return this.accessibilitySettingOn;
	}

	public boolean isAutoMode()
	{
		return this.mode == AccessibilityMode.AUTO_MODE;
	}

	public boolean isManualMode()
	{
		return this.mode == AccessibilityMode.MANUAL_MODE;
	}

	/** True while the accessibility menu dialog is up. */
	public boolean isShowing()
	{
		// A dialog that was created but is no longer shown counts as not showing.
		return this.menuDialog != null && this.menuDialog.isShowing();
	}

	public boolean isMenuMode()
	{
		return this.mode == AccessibilityMode.MENU_MODE;
	}
}
