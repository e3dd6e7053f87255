/*
 * Orders ContactModel objects by the PinyinUtil.toPinyin form of their group name, using
 * String.compareTo. Arguments of any other type throw ClassCastException, and the pinyin is
 * recomputed on every comparison.
 */
package com.ixbenia.miguring.util;

import com.ixbenia.miguring.model.ContactModel;

import java.util.Comparator;

public final class ContactNameComparator implements Comparator {
	
	@Override
	public final int compare(Object o1, Object o2) {
		ContactModel cm1 = (ContactModel) o1;
		ContactModel cm2 = (ContactModel) o2;
		String pinyin1 = PinyinUtil.toPinyin(cm1.getGroupName());
		String pinyin2 = PinyinUtil.toPinyin(cm2.getGroupName());
		return pinyin1.compareTo(pinyin2);
	}

}
