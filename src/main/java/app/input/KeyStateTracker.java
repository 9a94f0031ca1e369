package app.input;

import android.view.KeyEvent;

import java.util.TreeMap;

/**
 * Keeps track of which keys are being held
 */
public class KeyStateTracker {

	/**
	 * Raw map from key code to held state. Entries are never removed, so a released key stays
	 * mapped to FALSE.
	 */
	private TreeMap keyStates;

	public KeyStateTracker() {
		keyStates = new TreeMap<Integer, Boolean>();
	}

	/**
	 * Records the key as held on a down event and as released on an up event.
	 */
	public void recordKeyEvent(KeyEvent event) {
		// Actions other than down and up leave the state unchanged.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyStates.put(event.getKeyCode(), Boolean.TRUE); // autoboxed
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			keyStates.put(event.getKeyCode(), Boolean.FALSE); // autoboxed
		}
	}

	public boolean isKeyDown(int keyCode) {
		Boolean isDown = (Boolean)keyStates.get(keyCode);  // autoboxed from int to Integer
		if (isDown != null) {
			return isDown;
		}
		// A key that has never been recorded counts as not held.
		return false;
	}
}
