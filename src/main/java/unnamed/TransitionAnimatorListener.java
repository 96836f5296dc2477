package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.transition.Transition;

/**
 * An animator is added to transition.x on start and removed on end. A cancelled animator also gets
 * onAnimationEnd, so it is removed too.
 */
public class TransitionAnimatorListener extends AnimatorListenerAdapter {
		public final Transition transition;
		public final AnimatorTracker tracker;

		public TransitionAnimatorListener(Transition transition, AnimatorTracker tracker) {
			this.transition = transition;
			this.tracker = tracker;
		}
	
		@Override
		public void onAnimationStart(Animator animator) {
			transition.x.add(animator);
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			tracker.remove(animator);
			transition.x.remove(animator);
		}
	}
