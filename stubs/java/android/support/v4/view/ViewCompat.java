// Stand-in for the support library's ViewCompat (android.support.v4.view): hellocharts 1.5.8 needs a
// newer support library than the served r7, whose ViewCompat lacks postInvalidateOnAnimation(View).
// It shadows r7's class, so it keeps what r7's ViewPager calls (canScrollHorizontally,
// getOverScrollMode) and adds what hellocharts calls; each goes straight to the framework View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

	public static boolean canScrollHorizontally(View v, int direction) {
		return v.canScrollHorizontally(direction);
	}

	public static int getOverScrollMode(View v) {
		return v.getOverScrollMode();
	}

	/** Redraws the view on the next animation frame (charts' animators and scrolls). */
	public static void postInvalidateOnAnimation(View view) {
		view.postInvalidateOnAnimation();
	}
}
