// Stand-in for the Baidu mobile statistics service under its obfuscated name f (not served by any registry): records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class f {

	/** 页面开始 */
	public static void a(Context context) {
	}

	/** 页面结束 */
	public static void b(Context context) {
	}

	/** 事件 */
	public static void a(Context context, String eventId, String label) {
	}
}
