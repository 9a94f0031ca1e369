/*
 * Steps the library tutorial forward and back through TutorialStep, and ignores each request while
 * the last animation still runs. Each move takes its animation from the current step before the
 * step changes. The move then updates the page indicator to the new step's ordinal. Moving forward
 * also records that ordinal in the analytics data.
 */
package tutorial;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.resources4.ViewIds;

import com.lorvoro.lib.library.tutorial.Indicator;
import com.lorvoro.usage.model.TutorialAnalyticsData;

public class TutorialController
{
	private TutorialAnalyticsData analytics;
	private Indicator indicator;

	private TutorialLayout animations;
	private Animator currentAnimation;
	private TutorialStep step = TutorialStep.INIT;

	public TutorialController(Context context, View tutorialRoot)
	{
		animations = new TutorialLayout(context, tutorialRoot);
		indicator = (Indicator) tutorialRoot.findViewById(ViewIds.indicator);
		analytics = new TutorialAnalyticsData("LIBRARY_TUTORIAL");
		// Five scenes, one per TutorialStep constant, INIT through FOURTH.
		analytics.setMaxScene(5);
	}

	public TutorialAnalyticsData getAnalytics()
	{
		return analytics;
	}

	public void reset()
	{
		animations.showTutorial();
	}

	public void next()
	{
		if (isAnimating())
		{
			return;
		}

		startAnimation(step.getNextAnimation(animations));
		// The step advances right after the animation starts, so the next call picks its animation
		// from the new step.
		step = step.next();
		indicator.setIndicator(step.ordinal());
		analytics.setLastScreen(step.ordinal());
	}

	public void previous()
	{
		if (isAnimating())
		{
			return;
		}

		startAnimation(step.getPreviousAnimation(animations));
		step = step.previous();
		indicator.setIndicator(step.ordinal());
	}

	private boolean isAnimating()
	{
		if (currentAnimation != null)
		{
			return currentAnimation.isRunning();
		}
		return false;
	}

	private void startAnimation(Animator animator)
	{
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		// Kept only so isAnimating can ask whether it is still running.
		currentAnimation = animator;
	}
}
