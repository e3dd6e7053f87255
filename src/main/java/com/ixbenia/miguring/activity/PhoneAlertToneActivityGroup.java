/*
 * An activity group with no behaviour beyond BasicActivityGroup; its static phoneAlertGroup
 * reference is left null by this class.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;

/**
 * 来电秀Activity Group 的父类
 *
 */
public class PhoneAlertToneActivityGroup extends BasicActivityGroup {
	
	public static BasicActivityGroup phoneAlertGroup = null;
	
	public PhoneAlertToneActivityGroup() {

		super();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
