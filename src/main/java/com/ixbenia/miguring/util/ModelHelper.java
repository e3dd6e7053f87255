/*
 * Static checks that identify the running device by comparing Build.MODEL, and for some brands
 * Build.MANUFACTURER, against fixed strings or against model lists held in string-array resources.
 * Every comparison ignores case and needs an exact whole-string match. Methods that read resources
 * need a Context, and the others use only Build fields.
 */
package com.ixbenia.miguring.util;

import android.content.Context;
import android.os.Build;

import com.ixbenia.miguring.R;

public class ModelHelper {
	/**
	 * HUAWEI C8813
	 */
	public static final boolean isHuaWeiC8813() {
		return "HUAWEI C8813".equalsIgnoreCase(Build.MODEL);
	}
	/**
	 * 是否酷派手机
	 * @param context Context
	 */
	public static final boolean isCoolPad(Context context) {
		for ( String model : context.getResources().getStringArray(R.array.phone_kupai_models) ){
			if (model.equalsIgnoreCase(Build.MODEL))
				return true;
		}
		return false;
	}
	/**
	 * 是否三星手机
	 * @param context Context
	 */
	public static final boolean isSumSung(Context context) {
		// A manufacturer match is enough on its own, so the resource list is read only when that
		// check fails.
		boolean result = "Samsung".equalsIgnoreCase(Build.MANUFACTURER);
		if ( !result ){
			for ( String model : context.getResources().getStringArray(R.array.phone_sumsung_models) ){
				if (model.equalsIgnoreCase(Build.MODEL)){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	/**
	 * 是否Nexus
	 */
	public static final boolean isNexus() {
		// The list is hard-coded rather than a resource, so no Context is needed. For example, a
		// Build.MODEL of "galaxy nexus" matches because case is ignored.
		final String[] models = new String[] {"GT-I9023", "GT-I9020", "GT-I9250" ,"Galaxy Nexus", "E960"};
		for ( String model : models ){
			if (model.equalsIgnoreCase(Build.MODEL))
				return true;
		}
		return false;
	}
	/**
	 * 是否摩托罗拉
	 * @param context Context
	 */
	public static final boolean isMotorola(Context context) {
		boolean result = "motorola".equalsIgnoreCase(Build.MANUFACTURER);
		if ( !result ){
			for ( String model : context.getResources().getStringArray(R.array.phone_motorola_models) ){
				if (model.equalsIgnoreCase(Build.MODEL)){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	/**
	 * 是否小米手机
	 * @param context Context
	 */
	public static final boolean isXIAOMI(Context context) {
		// Unlike the Samsung, Motorola and HTC checks, this one has no manufacturer shortcut and
		// relies only on the model list.
		final String[] models = context.getResources().getStringArray(R.array.phone_xiaomi_models);
		for ( String model : models ){
			if (model.equalsIgnoreCase(Build.MODEL))
				return true;
		}
		return false;
	}
	/**
	 * 是否HTC手机
	 */
	public static final boolean isHTC(Context context) {
		boolean result = "HTC".equalsIgnoreCase(Build.MANUFACTURER);
		if ( !result ){
			for ( String model : context.getResources().getStringArray(R.array.phone_htc_models) ){
				if (model.equalsIgnoreCase(Build.MODEL)){
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
