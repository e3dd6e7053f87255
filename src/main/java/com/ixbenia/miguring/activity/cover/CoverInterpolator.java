/*
 * Eases animation progress through four parabolic arcs: a steep rise from 0 to about 1 by input
 * 0.364, then three shorter arcs that dip below 1 and climb back, giving a bouncing settle.
 */
package com.ixbenia.miguring.activity.cover;

import android.view.animation.Interpolator;

public class CoverInterpolator  implements Interpolator {
	
	public static String ACTIVITY_TAG = "CoverInterpolator";
	
	@Override
	public float getInterpolation(float input) {
		float outPut = 0;
		if (input < 0.3636363636363637 ) {
			outPut = (float) (7.5625 * input* input);
		} else {
			if (input < 0.7272727272727273) {
				outPut = (float) (3.63 * (input - 0.5454545454545454) * (input - 0.5454545454545454) + 0.84);
			} else {
				if (input < 0.9) {
					outPut = (float) (7.5625 * (input - 0.8181818181818182)
							* (input - 0.8181818181818182) + 0.9375);
				} else {
					// At input 1 this gives 7.5625 * 0.0455² + 0.984375 ≈ 1.0, so the animation
					// ends on its target value.
					outPut = (float) (7.5625 * (input - 0.9545454545454546)
							* (input - 0.9545454545454546) + 0.984375);
				}
			}
		}
		return outPut;
	}
	
}
