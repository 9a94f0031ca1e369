/*
 * Lists the tutorial's five steps in order. Each step supplies the animation that leaves it
 * forward or backward, and names its neighbouring step. The constants override only the moves they
 * support. The shared defaults return an empty AnimatorSet, and step to FOURTH going forward or
 * INIT going back. So next at FOURTH and previous at INIT play nothing and stay put.
 */
package tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;

public enum TutorialStep
{
	INIT
	{
		@Override
		public Animator getNextAnimation(TutorialLayout tutorialLayout)
		{
			AnimatorSet s = new AnimatorSet();
			// The four animators run one after another, in the order given.
			s.playSequentially(tutorialLayout.getOutroAnimator(), tutorialLayout.getSlideOutAnimator(), tutorialLayout.getNextAnimator(),
					tutorialLayout.getPreviousAnimator());
			return s;
		}

		@Override
		public TutorialStep next()
		{
			return TutorialStep.FIRST;
		}
	},
	FIRST
	{

		@Override
		public Animator getNextAnimation(TutorialLayout tutorialLayout)
		{
			return tutorialLayout.getFadeOutAnimator();
		}

		@Override
		public Animator getPreviousAnimation(TutorialLayout tutorialLayout)
		{
			return tutorialLayout.getIntroAnimator();
		}

		@Override
		public TutorialStep next()
		{
			return SECOND;
		}

		@Override
		public TutorialStep previous()
		{
			return INIT;
		}
	},
	SECOND
	{
		@Override
		public Animator getNextAnimation(TutorialLayout tutorialLayout)
		{
			return tutorialLayout.getSlideInAnimator();
		}

		@Override
		public Animator getPreviousAnimation(TutorialLayout tutorialLayout)
		{
			AnimatorSet s = new AnimatorSet();
			// Returns to FIRST through the reversed intro, followed by the same last three
			// animators INIT plays going forward.
			s.playSequentially(tutorialLayout.getIntroReverseAnimator(), tutorialLayout.getSlideOutAnimator(), tutorialLayout.getNextAnimator(),
					tutorialLayout.getPreviousAnimator());
			return s;
		}

		@Override
		public TutorialStep next()
		{
			return THIRD;
		}

		@Override
		public TutorialStep previous()
		{
			return FIRST;
		}
	},
	THIRD
	{
		@Override
		public Animator getNextAnimation(TutorialLayout tutorialLayout)
		{

			// false here and true in FOURTH select the page animation's direction between the
			// third and fourth steps.
			return tutorialLayout.getPageAnimator(false);
		}

		@Override
		public Animator getPreviousAnimation(TutorialLayout tutorialLayout)
		{
			return tutorialLayout.getFadeInAnimator();
		}

		@Override
		public TutorialStep next()
		{
			return FOURTH;
		}

		@Override
		public TutorialStep previous()
		{
			return SECOND;
		}

	},
	FOURTH
	{
		@Override
		public Animator getPreviousAnimation(TutorialLayout tutorialLayout)
		{
			return tutorialLayout.getPageAnimator(true);
		}

		@Override
		public TutorialStep previous()
		{
			return THIRD;
		}
	};

	public Animator getNextAnimation(TutorialLayout tutorialLayout)
	{
		return new AnimatorSet();
	}

	public TutorialStep next()
	{
		// Reached only from FOURTH, so FOURTH stays the last step.
		return FOURTH;
	}

	public Animator getPreviousAnimation(TutorialLayout tutorialLayout)
	{
		return new AnimatorSet();
	}

	public TutorialStep previous()
	{
		// Reached only from INIT, so INIT stays the first step.
		return INIT;
	}
	
}
