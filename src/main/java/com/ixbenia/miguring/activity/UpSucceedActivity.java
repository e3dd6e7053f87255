/*
 * Shows a result screen whose back button closes it and whose share button offers a share picker
 * for the chart name passed in the "chartName" extra. onCreate reads that extra and wires both
 * buttons. onClick lazily builds a SharePickDialog and reports the picked channel back through
 * onShareItemClick, which routes it to MiguRingUtils.extraShare, to ShareSinaActivity or to a
 * SendMsgToWXAsyncTask. That task reports through mHandler, and handleMessage either finishes the
 * screen or shows a toast for the failure kind.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.UTF8toURL;
import com.ixbenia.miguring.widget.SharePickDialog;

public class UpSucceedActivity extends BasicActivity implements View.OnClickListener,
		SharePickDialog.SharePickClickListener {
	
	/**
	 * Host for the dialog, toasts and action logs: the parent activity when this one is embedded
	 * in another, otherwise this activity.
	 */
	private Context mContext;
	private Button backBtn;
	private Button shareBtn;
	private SharePickDialog mDialogSharePick;
	private SendMsgToWXAsyncTask mSendWxMsgTask;
	/**
	 * Stays null when the intent has no extras. It is used as the share title and is passed into
	 * every share URL built here.
	 */
	private String chartName;
	Bundle bundle;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_succeed);
		
		setActivityTitleType(1);
		
		getBtnTitleOptionMenu().setVisibility(View.GONE);
		setTitleName(R.string.activity_61);
		setShowBackButton(true);
		
		// getParent is non-null only when this activity is embedded in a parent activity, so the
		// dialog then attaches to the parent's window.
		mContext = getParent();
		
		if (mContext == null) {
			
			mContext = this;
			
		}
		
		if (mContext == null) {
			
			mContext = getApplicationContext();
			
		}
		
		bundle = getIntent().getExtras();
		
		if (bundle !=null) {
			
			chartName = bundle.getString("chartName");
		}
		 
		((LinearLayout)findViewById(R.id.layoutActivityTitle)).setBackgroundResource(R.drawable.up_title);
		((TextView)findViewById(R.id.tvActivityTitleName)).setGravity(Gravity.CENTER);
		
		// Must run after setContentView, since it looks up the buttons in the inflated layout.
		getButtonId();
	}
	
	public void getButtonId(){
		
		backBtn = (Button)findViewById(R.id.back_gameid);
		backBtn.setOnClickListener(this);

		shareBtn = (Button)findViewById(R.id.share_gameid);
		shareBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.back_gameid:
			finish();
			break;
			
		case R.id.share_gameid:
			// The dialog is built once and reused on later taps, so the listener is set only once.
			if (mDialogSharePick == null) {
				
				mDialogSharePick = new SharePickDialog(mContext);
				mDialogSharePick.setListener(this);
				
			}
			
			mDialogSharePick.showShareDialog(chartName, null);
			
			break;
		default:
			break;
		}

		
	}

	@Override
	public void onShareItemClick(int shareType) {
		 
		switch (shareType) {
		// The codes come from the SharePickDialog listener. The channels differ in the integer
		// passed to getShareUrlAddress: 3 here, 2 for ShareSinaActivity and 1 for both WX scenes.
		case 769: {
			
			String shareUrl = MiguRingUtils.getShareUrlAddress(null,null,null,
					null,null,3,true,false,chartName);
			
			MiguRingUtils.extraShare(mContext, chartName, null, shareUrl);
			
		}

			break;

			case 770: {
				onSinaWeiboViewClick();
			}

				break;
			case 771: {
				beginThreadToSendToWxText(0);
			}
				break;
			case 772: {
				beginThreadToSendToWxText(1);
			}
				break;

			default:
				break;
		}
	}
	
	/**
	 * sceneType  0分享给好友， 1分享给朋友圈
	 * @param sceneType
	 */
	private void beginThreadToSendToWxText(int sceneType){
		
		// Cancels any earlier send so that only the newest task posts its result to mHandler.
		if (mSendWxMsgTask != null) {
			
			mSendWxMsgTask.cancel(true);
			mSendWxMsgTask = null;
		}
		
		mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
		Bundle bundle = new Bundle();
		String url = MiguRingUtils.getShareUrlAddress(null,null,null,
				null,null,1,true,false,chartName);
		bundle.putString("type", "netUrl");
		bundle.putString("urlOrPath", url);
		bundle.putString("tittle", chartName);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_logo);
		bundle.putParcelable("thumb", thumb);
		
		// A sceneType other than 0 or 1 puts no "sceneType" entry in the bundle and writes no
		// action log.
		if (sceneType == 0) {
			
			bundle.putInt("sceneType", 0);
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, R.string.mobstat_topic_detail);
		}else if (sceneType == 1) {
			
			bundle.putInt("sceneType", 1);
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, R.string.mobstat_topic_detail);
		}
		
		mSendWxMsgTask.execute(bundle);
	}

	private void onSinaWeiboViewClick() {
		
		//跳转到新浪微博分享界面
		Intent intent = new Intent(this, ShareSinaActivity.class);

		Bundle bundle = new Bundle();

		String initialText = getString(R.string.share_content_for_weibo, chartName);
		String copyUrl = MiguRingUtils.getShareUrlAddress(null,null,null,
				null,null,2,true,false,chartName);

		// The URL is encoded with UTF8toURL before it travels as hidenText to ShareSinaActivity.
		String hidenText = UTF8toURL.toUtf8String(copyUrl);

		bundle.putString("initialText", initialText);
		bundle.putString("hidenText", hidenText);

		intent.putExtras(bundle);

		startActivity(intent);
		
		// Finishing after the start means that leaving the share screen does not return here.
		finish();


	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// Message 68 carries "sendToWxResult". A value of 0 closes the screen, and 1, 2 and 3 each
		// show a different toast. Bundle.getInt returns 0 for a missing key, so a result bundle
		// without that key also finishes the screen.
		case 68:
			if (msg.getData() != null) {
				int sendResultType = msg.getData().getInt("sendToWxResult");
				if (sendResultType == 0) {

					finish();

				} else if (sendResultType == 1) {

					Toast.makeText(mContext, R.string.share_fail,
							Toast.LENGTH_SHORT).show();

				} else if (sendResultType == 2) {

					Toast.makeText(mContext,
							R.string.share_weixin_version_false,
							Toast.LENGTH_SHORT).show();
				} else if (sendResultType == 3) {

					Toast.makeText(mContext,
							R.string.share_weixin_not_installed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
		
	}
	
}
