/*
 * Shows a placeholder for the DIY production list when it is empty, with one red button whose text
 * and action depend on the "type_key" intent extra. With "openDiy", a click opens a page through
 * ActivityManager with a bundle carrying the menu name, then writes an action log and a Track
 * event. With "openVip", it opens a different page with no bundle and logs that. Any other or
 * missing type keeps the layout's text, and a click then does only the base class handling.
 */
package com.ixbenia.miguring.activity.myring;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * DIY 制作列表空列表页面提示页
 * 
 */
public class DiyProduceEmptyActivity extends BasicActivity {
	public static final String KEY = "type_key";
	public static final String TYPE_DIY = "openDiy";
	public static final String TYPE_VIP = "openVip";
	private TextView open_vipbtn;
	private String type;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the hosting parent activity, not this one, as the context for navigation and
		// logging.
		mContext = getParent();
		setContentView(R.layout.myring_diy_empty__layout);
		type = getIntent().getStringExtra(KEY);
		// secondMenuName is inherited; onClick passes it on as firstMenuName.
		secondMenuName = getString(R.string.mine_Diy_production);

		open_vipbtn = (TextView) findViewById(R.id.open_vipbtn);
		Theme.setTextSize(open_vipbtn, Theme.size40);
		open_vipbtn.setTextColor(Theme.colorWhite);
		open_vipbtn.setBackgroundColor(Theme.colorRed);
		// Putting the constant first keeps a missing extra (null type) from throwing; it simply
		// matches neither branch.
		if (TYPE_DIY.equals(type)) {
			open_vipbtn.setText(R.string.tip_user_diy_enmonth);
		} else if (TYPE_VIP.equals(type)) {
			open_vipbtn.setText(R.string.vip_user);
		}
		open_vipbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handling runs first for every click, including clicks that are not on
		// this button.
		super.onClick(v);
		if (v.equals(open_vipbtn)) {
			if (TYPE_DIY.equals(type)) {
				Bundle b = new Bundle();
				b.putString("firstMenuName", secondMenuName);
				// The numeric target and the 0 argument go to ActivityManager.gotoActivity
				// unchanged; the bundle carries this page's menu name to the next page.
				ActivityManager.gotoActivity(
						mContext,
						87,
						b, 0, null);
				// Each branch writes both a local action log and a Track event, whose remaining
				// fields are left as empty strings.
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_diyMonth,R.string.tab_name_user_tone);
				// 大数据统计
				Track.onEvent(mContext, Constants.MGR_MAIN_MY_DIYWORKS_DIYCRBT_DIYMONTH, "", "", "", "", "", "", "");
			} else if (TYPE_VIP.equals(type)) {
				ActivityManager.gotoActivity(
						mContext,
						53,
						null, 0, null);
				MiguRingUtils.writeActionLog(mContext,R.string.mobstat_viewVip,R.string.tab_name_user_tone);
				// 大数据统计
				Track.onEvent(mContext, Constants.MGR_MAIN_MY_DIYWORKS_DIYCRBT_CLUBUSER, "", "", "", "", "", "", "");
			}
		}
	}
}
