/*
 * Orders contacts by the string from getPy, compared lexicographically.
 */
package com.ixbenia.miguring.util;

import com.ixbenia.miguring.model.ContactModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactModel> {

	@Override
	public int compare(ContactModel lhs, ContactModel rhs) {
		final String p1 = (lhs.getPy());
		final String p2 = (rhs.getPy());
		// A null getPy on the left contact throws NullPointerException.
		return p1.compareTo(p2);
	}

}
