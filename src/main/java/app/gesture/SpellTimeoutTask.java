/*
 * Runnable, posted when a spell is chosen, that calls its manager's onSpellTimeout.
 */
package app.gesture;

class SpellTimeoutTask implements Runnable
{
	final AccessibilityManager2 am;

	SpellTimeoutTask(final AccessibilityManager2 am)
	{
		this.am = am;
	}

	@Override
	public void run()
	{
		this.am.onSpellTimeout();
	}
}
