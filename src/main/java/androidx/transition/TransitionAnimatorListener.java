package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.collection.ArrayMap;

/**
 * An animator is added to transition.mCurrentAnimators on start and removed on end. A cancelled animator also gets
 * onAnimationEnd, so it is removed too.
 */
public class TransitionAnimatorListener extends AnimatorListenerAdapter {
		public final Transition transition;
		public final ArrayMap<Animator, ?> tracker;

		public TransitionAnimatorListener(Transition transition, ArrayMap<Animator, ?> tracker) {
			this.transition = transition;
			this.tracker = tracker;
		}
	
		@Override
		public void onAnimationStart(Animator animator) {
			transition.mCurrentAnimators.add(animator);
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			tracker.remove(animator);
			transition.mCurrentAnimators.remove(animator);
		}
	}
