/*
 * Groups an int logo value, a text label and a click listener for one clickable entry.
 */
package com.ixbenia.miguring.share;

import android.view.View;

public class CustomerLogo {
	public int logo;
	public String label;
	public View.OnClickListener listener;
}
