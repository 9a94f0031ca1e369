package app.display;

import android.view.KeyEvent;

/**
 * Callback for the two page-turn keys. Each method receives the key's KeyEvent.
 */
public interface PageKeyListener{

	/**
	 * Handle a press of the "next page" navigation key.
	 */
	void onNextPageKeyEvent(KeyEvent event);

	/**
	 * Handle a press of the "previous page" navigation key.
	 */
	void onPreviousPageKeyEvent(KeyEvent event);
	
}// End Of PageKeyListener
