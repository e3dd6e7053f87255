/*
 * Shows one user's DIY ring-back tone community page. The header comes from the DivChartDetail
 * passed in the intent extras, and the pull-to-refresh list holds that user's CrbtDIYToneModel
 * rows, loaded by DiyCommunityAsyncTask. Background tasks post results to mHandler, and
 * handleMessage routes them by message code to the list, tone-detail and order handlers. Tapping a
 * row expands it and records it in mExpandPosition, which the play, alert-tone and share actions
 * read to find their tone. Ordering goes from the tone dialog through a login and subscription
 * gate, then OrderToneAsyncTask, then the SDK pay call, whose callback may refresh the tone list
 * and start an alert-tone download.
 */
package com.ixbenia.miguring.activity.diy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.ShareSinaActivity;
import com.ixbenia.miguring.adapter.DiyCommonAdapter;
import com.ixbenia.miguring.asyncTask.DiyCommunityAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowChartDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.DiyCommonClinckListener;
import com.ixbenia.miguring.layoutholder.DiyCommonItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.DivChartDetail;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.util.UTF8toURL;
import com.ixbenia.miguring.widget.ConfirmSendVerDialog;
import com.ixbenia.miguring.widget.ConfirmSendVerDialogOnClickListener;
import com.ixbenia.miguring.widget.FastLoginDialog;
import com.ixbenia.miguring.widget.FastLoginDialogOnClickListener;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewCrbtDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.PullToRefreshListView;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面名称：个人DIY彩铃社区页面<br>
 * 功能描述：个人DIY彩铃社区页面<br>
 */
public class DiyCommunityActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener,
		DiyCommonClinckListener, MiguDialog.ButtonOnClickListener,
		ListViewDialogOnClickListener, FastLoginDialogOnClickListener,
		SharePickDialog.SharePickClickListener, View.OnClickListener {
	/**
	 * Used as this screen's base-class tag and as the owner tag passed to playMusic and
	 * stopPlayMusic, so playback started here is stopped under the same tag.
	 */
	public static final String TAG_DIY_COMMUNITY_ACTIVITY = "com.ixbenia.miguring.activity.WindVaneListActivity";
	
	public static boolean isTopListItem = false;
	
	public static int doFullSongClick = 1;
	private static Object boTager = null;
	private static Object botag = null;
	private boolean isEnd;
	/**
	 * Context used for dialogs, image loading and toasts; onCreate sets it to the hosting parent
	 * activity when there is one, otherwise to this activity.
	 */
	private Context mContext;
	private String mContentType;

	private PullToRefreshListView mListView;
	private LoadingStatuView mStatuView;
	private DiyCommonAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	private ArrayList<CrbtDIYToneModel> mDataList;
	// 是否是刷新
	private boolean isRefresh;
	private int progressDialogType;
	// 存在登陆和没有登陆两种情况，登陆的情况需要判断是否登陆为同一个账号

	private String mLoginValidId;
	/**
	 * Tone-detail cache keyed by MiguRingUtils.getDetailMapKeyForModel. Entries belong to the
	 * account whose validId is in mLoginValidId, and getCacheColorRingModel empties the map when
	 * that account changes or the user logs out.
	 */
	private Map<String, ColorRingModel> mDetailMap_login;
	/**
	 * Detail cache used while nobody is logged in; getCacheColorRingModel reads it but does not
	 * clear it.
	 */
	private Map<String, ColorRingModel> mDetailMap_unlogin;
	/**
	 * Adapter index of the expanded row with header views excluded, or -1 when no row is expanded;
	 * getOpenedModel and the share and alert-tone actions depend on it.
	 */
	private int mExpandPosition = -1;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;
	private boolean msgUnLogin;
	/**
	 * Price string passed in by the order dialog and used unchanged in PayInfo.setItemPrice in
	 * orderSDK.
	 */
	private String currPrice = "0";
	/**
	 * Set in onItemClick to 0 when the tapped holder goes from state 1 to 2, and to 1 when it goes
	 * from 2 to 1; it keeps its old value when the tapped view has no holder. A value of 1 takes
	 * the expand branch even for the row that is already expanded.
	 */
	private int OPERATION;
	private String phoneNumber;

	private boolean needUseDataCache = true;
	private DiyCommunityAsyncTask diyCommunityAsyncTask;
	/**
	 * Profile of the user whose page is shown; its userId goes into every list load.
	 */
	private DivChartDetail diyData;
	/**
	 * Refreshed from UserProfile on each onResume; onRefresh and the footer retry read its
	 * validId, so they rely on onResume having run first.
	 */
	private UserModel userModel;

	private FastLoginDialog loginDialog;
	private UserGetVerifyCodeAsyncTask veryCodeTask;

	private ConfirmSendVerDialog sendVerDialog;
	
	private static Object boTTager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent returns the hosting activity when this one is embedded in another; otherwise
		// the activity itself is used.
		mContext = this.getParent();
		if (mContext == null) {
			mContext = this;
		}
		if (mContext == null) {
			mContext = this.getApplicationContext();
		}
		Bundle bundle = getIntent().getExtras();
		tag = TAG_DIY_COMMUNITY_ACTIVITY;
		// The extras must carry a DivChartDetail under this key. If there are no extras, getExtras
		// returns null and this line throws, and initView, onResume and every reload dereference
		// diyData.
		diyData = bundle.getParcelable("diy_userinfo_ui");
		setContentView(R.layout.diy_community);
		setActivityTitleType(1);
		setTitleName("个人DIY彩铃社区");
		setShowBackButton(true);
		// Starts out false; setMsgUnLogin(true) makes the next onResume finish the screen instead
		// of reloading it.
		msgUnLogin = false;
		initView(diyData);
	}

	private LinearLayout userVIP; // 用户会员
	private LinearLayout userDiyMonthly; // DIY包月
	private LinearLayout ringtoneMonthly; // 彩铃包月

	private TextView userName;
	private ImageView diy_com_vip_img;
	private ImageView diy_com_monthly_img; // 用户DIY包月icon
	private ImageView diy_com_ringtoneMonthly_img;
	private ImageView diy_com_img;

	/**
	 * Binds the header views and the list, then fills the header from data. The image options and
	 * first-display listener are built only once. Each of the three flags is compared with the
	 * literal "true", so any other value, including a different case, hides that badge, and a null
	 * flag throws.
	 */
	private void initView(DivChartDetail data) {
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.displayer(new RoundedBitmapDisplayer(100))
					.showImageOnLoading(R.drawable.diycom_man_img)
					.showImageForEmptyUri(R.drawable.diycom_man_img)
					.showImageOnFail(R.drawable.diycom_man_img)
					.cacheOnDisk(true).resetViewBeforeLoading(true).build();
		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}

		String pictureUrl = data.getUserImgUrl();
		userVIP = (LinearLayout) findViewById(R.id.diy_com_vip);
		userName = (TextView) findViewById(R.id.diy_com_name);
		diy_com_vip_img = (ImageView) findViewById(R.id.diy_com_vip_img);
		diy_com_monthly_img = (ImageView) findViewById(R.id.diy_com_monthly_img);
		diy_com_ringtoneMonthly_img = (ImageView) findViewById(R.id.diy_com_ringtoneMonthly_img);
		userDiyMonthly = (LinearLayout) findViewById(R.id.diy_com_diy_monthly);
		ringtoneMonthly = (LinearLayout) findViewById(R.id.diy_com_ringtone_monthly);
		diy_com_img = (ImageView) findViewById(R.id.diy_com_img);

		userVIP.setOnClickListener(this);

		userDiyMonthly.setOnClickListener(this);
		ringtoneMonthly.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.lvMusicList);
		// The footer is also a retry button: onClick reloads the list when its state is 3, 5 or 6.
		mStatuView = new LoadingStatuView(mContext);
		mStatuView.setViewState(1);
		mStatuView.setOnClickListener(this);
		mListView.addFooterView(mStatuView);
		mDataList = new ArrayList<CrbtDIYToneModel>();

		mAdapter = new DiyCommonAdapter(mContext, mDataList);
		mAdapter.setOperateListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setonRefreshListener(this);

		// With an empty picture URL the default avatar is set as the view's background instead of
		// going through the image loader.
		if (!MiguRingUtils.isEmpty(pictureUrl)) {
			ImageLoaderTools.displayImage(pictureUrl, diy_com_img, mOptions,
					mContext, mListener);
		} else {
			diy_com_img.setBackgroundResource(R.drawable.diycom_man_img);
		}
		userName.setText(data.getLoginName());
		if (data.getOpenCRBTVip().equals("true")) {
			diy_com_vip_img.setImageResource(R.drawable.diycom_vip_on);
			userVIP.setVisibility(View.VISIBLE);
		} else {
			userVIP.setVisibility(View.GONE);
			diy_com_vip_img.setImageResource(R.drawable.diycom_vip_off);
		}
		if (data.getOpenDIYMonthly().equals("true")) {
			diy_com_monthly_img.setImageResource(R.drawable.diymonthsmall);
			userDiyMonthly.setVisibility(View.VISIBLE);
		} else {
			diy_com_monthly_img.setImageResource(R.drawable.diycom_diy_off);
			userDiyMonthly.setVisibility(View.GONE);
		}
		if (data.getOpenCRBTMonthly().equals("true")) {
			diy_com_ringtoneMonthly_img
					.setImageResource(R.drawable.diycom_ringtone_on);
			ringtoneMonthly.setVisibility(View.VISIBLE);
		} else {
			diy_com_ringtoneMonthly_img
					.setImageResource(R.drawable.diycom_ringtone_off);
			ringtoneMonthly.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not only the first, so coming back from an order or
		// share screen fetches the list again.
		if (msgUnLogin) {
			finish();
		} else {
			userModel = UserProfile.getInstance().getUserModel();
			startThreadToLoadData(1, userModel.getValidId(),
					diyData.getUserId());
		}
	}

	@Override
	public void onRefresh() {
		// When rows are already shown, isRefresh is set so that a failure only closes the pull
		// header and shows a toast. With an empty list the header is closed at once and the reload
		// behaves like a first load, so failures appear on the footer instead.
		if (mDataList != null && !mDataList.isEmpty()) {
			// A running chart-detail task is stopped only while the footer is still in loading
			// state 1.
			if (mStatuView.getViewState() == 1
					&& mChartDetailTask != null) {
				mChartDetailTask.stopTask();
				mChartDetailTask.cancel(true);
				mChartDetailTask = null;
			}

			isRefresh = true;
			startThreadToLoadData(2, userModel.getValidId(),
					diyData.getUserId());

		} else {
			isRefresh = false;
			mListView.onRefreshComplete();
			startThreadToLoadData(2, userModel.getValidId(),
					diyData.getUserId());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listview, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Codes come from the async tasks and the player. 80 is the list result, 22 the tone
		// detail, 26 the order result, 44 and 45 set the buffer flag, 4 is the delayed auto-play
		// after a row expands, 68 is the chat-app share result and 7 requeries the upload cursor.
		switch (msg.what) {

		case 80:
			doQueryDiyBundle(msg.getData());
			break;

		case 22:
			doToneDetailBundle(msg.getData());
			break;

		case 26:
			doOrderCrbtResult(msg.getData());
			break;

		case 44:
			// Only the shared Constants.bufferState flag changes; notifying the adapter redraws
			// the rows that read it.
			Constants.bufferState = 0;

			mAdapter.notifyDataSetChanged();
			break;
		case 45:
			Constants.bufferState = 1;
			mAdapter.notifyDataSetChanged();
			break;

		case 4:
			int position = msg.arg1;
			// During the animation delay the row may have been collapsed or another row expanded,
			// so the tone plays only if the same row is still expanded. It passes isAlertPlay
			// true, which keeps playback errors silent.
			if (mExpandPosition != -1 && position == mExpandPosition) {
				doPlayIconClick(null, mExpandPosition, true);
			}
			break;

		case 68:
			if (msg.getData() != null) {
				int result = msg.getData().getInt("sendToWxResult");
				// Results 1, 2 and 3 each show their own toast; any other value shows nothing.
				if (result == 1) {
					Toast.makeText(this, R.string.share_fail,
							Toast.LENGTH_SHORT).show();
				} else if (result == 2) {
					Toast.makeText(this, R.string.share_weixin_version_false,
							Toast.LENGTH_SHORT).show();
				} else if (result == 3) {
					Toast.makeText(this,
							R.string.share_weixin_not_installed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case 7:
			uploadCursor.requery();
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * Only status "8000113" counts as a loaded list. A non-empty result replaces mDataList in
	 * place and sets footer state 4; an empty result sets state 0. Any other status gives a toast
	 * and footer state 0 on a pull refresh, or state 3, which a tap retries, on a normal load. A
	 * null bundle changes nothing, so the refresh header stays open.
	 */
	private void doQueryDiyBundle(Bundle bundle) {
		if (bundle != null) {
			String status = bundle.getString("status");
			// The description is read but not used.
			bundle.getString("desc");
			if ("8000113".equals(status)) {
				// This local shadows the field, so the field is reached through this. below.
				List<CrbtDIYToneModel> mDataList = bundle
						.getParcelableArrayList("resultList");
				if (mDataList != null && mDataList.size() != 0) {
					this.mDataList.clear();
					this.mDataList.addAll(mDataList);
					mAdapter.notifyDataSetChanged();
					mStatuView.setViewState(4);
					mListView.onRefreshComplete();
					isRefresh = false;
				} else {
					mListView.onRefreshComplete();
					isRefresh = false;
					mStatuView.setViewState(0);
				}

			} else {
				if (isRefresh) {
					isRefresh = false;
					mListView.onRefreshComplete();
					mStatuView.setViewState(0);
					Toast.makeText(this, R.string.tip_load_data_fail_refresh,
							Toast.LENGTH_SHORT).show();
				} else {
					mStatuView.setViewState(3);
				}
			}
		}
	}

	/**
	 * Handles the ShowToneDetailAsyncTask result. On status "3000009" the detail is cached for
	 * whoever is logged in now, then mLoginBtnType decides the next step: 0 opens the order
	 * dialog, and 2 opens the gift screen or asks the user to open the service. Any other status
	 * shows desc as a toast. mLoginBtnType is reset to -1 afterwards, except on the early return
	 * after the service prompt.
	 */
	private void doToneDetailBundle(Bundle bundle) {
		dismissProgressDialog();
		mPsbDialogType = -1;
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			if ("3000009".equals(status)) {
				mStatuView.setViewState(0);
				ColorRingModel showCrbtModel = bundle
						.getParcelable("result");
				if (showCrbtModel != null) {
					mAdapter.getItem(mExpandPosition);
					String key = MiguRingUtils
							.getDetailMapKeyForModel(
									showCrbtModel.getCrbtId(),
									showCrbtModel.getAlertToneId(),
									showCrbtModel.getNetworkToneId());
					// Recording mLoginValidId with the entry lets getCacheColorRingModel drop the
					// whole login cache when a different account is logged in.
					if (UserProfile.getInstance().isLogin()) {
						mLoginValidId = UserProfile.getInstance()
								.getUserModel().getValidId();
						if (mDetailMap_login == null) {
							mDetailMap_login = new HashMap<String, ColorRingModel>();
						}
						mDetailMap_login.put(key, showCrbtModel);
					} else {
						if (mDetailMap_unlogin == null) {
							mDetailMap_unlogin = new HashMap<String, ColorRingModel>();
						}
						mDetailMap_unlogin.put(key, showCrbtModel);
					}

					if (mLoginBtnType == 0) {
						if (mDialogCrbt == null) {
							mDialogCrbt = new ListViewCrbtDialog(mContext);
							mDialogCrbt.setChartContentType(mContentType);
							mDialogCrbt
									.setListViewDialogOnClickListener(DiyCommunityActivity.this);
						}
						mDialogCrbt.setDiy(true);
						String downloadUrl = showCrbtModel
								.getAlertToneDownloadUrl();

						// For DIY tones the listen URL replaces the alert-tone download URL handed
						// to the dialog.
						if ("DIY".equals(showCrbtModel
								.getToneType())) {
							downloadUrl = showCrbtModel.getListenUrl();
						}
						mDialogCrbt.showDialog(showCrbtModel, downloadUrl);

					} else if (mLoginBtnType == 2) {
						// The gift screen opens when the alert-tone id is set, the crbt id is
						// empty, the user's music VIP type is "VIP", or isOpenCrbt is true;
						// otherwise the open-service prompt is shown.
						if (!MiguRingUtils.isEmpty(showCrbtModel
								.getAlertToneId())
								|| MiguRingUtils.isEmpty(showCrbtModel
										.getCrbtId())
								|| "VIP"
										.equals(UserProfile.getInstance()
												.getUserModel()
												.getMusicVipType())
								|| UserProfile.getInstance().getUserModel()
										.isOpenCrbt()) {

							jumpToGiveActivity(showCrbtModel);
						} else {
							showConfirmOpenVipDialog(false);
							return;
						}
					}
				}

			} else {
				Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
			}

			mLoginBtnType = -1;

		}
	}

	/**
	 * Toggles the tapped row's holder state and tracks which row is expanded. List positions
	 * include header views, so mExpandPosition stores the position minus the header count; with
	 * one header, tapping position 3 expands adapter item 2. Expanding scrolls the row into view
	 * and posts message 4 after the item animation duration so the tone plays once the row has
	 * opened. Tapping the expanded row again collapses it back to -1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = view.getTag();
		if (obj != null && obj instanceof DiyCommonItemHolder) {
			DiyCommonItemHolder holder = (DiyCommonItemHolder) obj;
			if (holder.getItemState() == 1) {
				holder.setItemState(2, true);
				OPERATION = 0;
			} else if (2 == holder
					.getItemState()) {
				holder.setItemState(1, true);
				OPERATION = 1;
			}
		}
		if (mExpandPosition == -1 || mExpandPosition != position - mListView.getHeaderViewsCount() || OPERATION == 1) {
			if (mExpandPosition != -1) {
				parent.getFirstVisiblePosition();
				View opendedView = parent.getChildAt(position);
				if (opendedView != null && opendedView.getTag() != null) {
					((DiyCommonItemHolder) opendedView.getTag())
							.setItemState(2,
									true);
				}
			}
			mExpandPosition = position - mListView.getHeaderViewsCount();

			mAdapter.setOpenedPosition(mExpandPosition);
			MiguRingUtils.smoothScrollListView(mListView, position);
			Message msg = mHandler.obtainMessage();
			msg.what = 4;
			msg.arg1 = mExpandPosition;
			mHandler.sendMessageDelayed(msg, getResources().getInteger(
					R.integer.animation_listview_item_duration));
		} else {
			mExpandPosition = -1;
			mAdapter.setOpenedPosition(mExpandPosition);
		}
	}

	/**
	 * Opens destination 87, passing secondMenuName under the "firstMenuName" key, the same as the
	 * DIY-monthly header button.
	 */
	@Override
	public void diyOnClick() {
		Bundle bundle = new Bundle();
		bundle.putString("firstMenuName",
				secondMenuName);
		ActivityManager.gotoActivity(mContext,
				87, bundle,
				0, null);
	}

	/**
	 * Opens destination 53, the same destination as the VIP header badge.
	 */
	@Override
	public void vipOnClick() {
		ActivityManager.gotoActivity(mContext,
				53, null,
				0, null);
	}

	/**
	 * Opens destination 87 like diyOnClick, then writes the DIY-monthly action log and sends a
	 * Track event.
	 */
	@Override
	public void crbtMonthlyOnClick() {
		Bundle bundle = new Bundle();
		bundle.putString("firstMenuName",
				secondMenuName);
		ActivityManager.gotoActivity(this,
				87, bundle,
				0, null);
		MiguRingUtils.writeActionLog(this, R.string.mobstat_diyMonth,
				R.string.tab_name_more_info);

		Track.onEvent(this, Constants.MGR_MAIN_MY_DIYMONTH, "", "","", "", "", "", "");
	}

	/**
	 * Opens the order dialog for the row at listPosition. If a cached detail exists for its crbtId
	 * it is shown at once. Otherwise the detail is fetched, and doToneDetailBundle shows the
	 * dialog later because mLoginBtnType is set to 0 here. The row is kept in currModel, and
	 * orderSDK later reads its crbtId and song name from there.
	 */
	private void doCrbtClick(View contentView, int listPosition) {
		mLoginBtnType = 0;
		currModel = mAdapter.getItem(listPosition);
		if (currModel != null) {
			ColorRingModel imModel = new ColorRingModel();
			imModel.setCrbtId(currModel.getCrbtId());
			ColorRingModel showModel = getCacheColorRingModel(imModel);
			if (showModel != null) {
				if (mDialogCrbt == null) {
					mDialogCrbt = new ListViewCrbtDialog(mContext);
					mDialogCrbt.setChartContentType(mContentType);
					mDialogCrbt
							.setListViewDialogOnClickListener(DiyCommunityActivity.this);
				}
				mDialogCrbt.setDiy(true);
				String downloadUrl = currModel.getListenUrl();
				if ("DIY"
						.equals(currModel.getToneType())) {
					downloadUrl = currModel.getListenUrl();
				}
				mDialogCrbt.showDialog(showModel, downloadUrl);
			} else {
				// The crbtId is sent both as the DIY id and as the network tone id.
				startTheadToLoadToneInfo(currModel.getCrbtId(),
						currModel.getCrbtId(), listPosition);
			}
		}
	}

	/**
	 * Called by the order dialog. It stores the price, the auto-download flag and the model for
	 * the pay callback, then runs the login and subscription gate. Only when the gate passes and
	 * no phone binding is needed does it show a progress dialog and start OrderToneAsyncTask,
	 * whose result arrives as message 26. The action log is written even when the gate fails.
	 */
	@Override
	public void orderCrbtClick(ColorRingModel toneModel,
			boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPrice) {
		currPrice = mPrice;
		mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
		downModel = toneModel;
		mLoginBtnType = 0;
		String toneType = toneModel.getToneType();
		if (isLoginOrOpenCrbt(toneType)) {
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(this);
				return;
			}
			// Type 3 marks an order in flight, so a network error closes the progress dialog
			// instead of changing the list footer.
			mPsbDialogType = 3;
			showProgressDialog(mContext, null,
					getString(R.string.tip_ordering_tone), true);
			// Any earlier order task is stopped, so only one order runs at a time.
			if (mOrderToneTask != null) {
				mOrderToneTask.stopTask();
				mOrderToneTask.cancel(true);
				mOrderToneTask = null;
			}
			String songName = toneModel.getToneName();
			String singerName = toneModel.getSingerName();
			mOrderToneTask = new OrderToneAsyncTask(mHandler, mContext);
			mOrderToneTask.setMenuName(firstMenuName, secondMenuName);
			mOrderToneTask.setAddToPlayList(isAddPlaylist);
			// Null fields become empty strings before the call; the last argument carries the
			// expanded row index.
			mOrderToneTask
					.execute(new String[] {
							toneModel.getCrbtId() == null ? "" : toneModel
									.getCrbtId(),
							toneType == null ? "" : toneType,
							"123",
							songName == null ? "" : songName,
							singerName == null ? "" : singerName,
							"",
							String.valueOf(mExpandPosition) });
		}
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order,
				R.string.mobstat_topic_detail);
	}

	@Override
	public void cancelOrderCrbtClick() {
		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}

		mLoginBtnType = -1;
	}

	/**
	 * Acts on the expanded row, not on childPosition, and does nothing when that row has no listen
	 * URL. The dialog gets a ColorRingModel whose alert-tone download URL is the DIY tone's listen
	 * URL.
	 */
	private void doAlertToneClick(View contentView, int childPosition) {
		CrbtDIYToneModel currModel = getOpenedModel();
		if (currModel != null) {
			String downloadUrl = currModel.getListenUrl();
			if (!MiguRingUtils.isEmpty(downloadUrl)) {
				if (mDialogAlert == null) {
					mDialogAlert = new ListViewAlertToneDialog(this);
					mDialogAlert
							.setListViewDialogOnClickListener(DiyCommunityActivity.this);
				}
				ColorRingModel colorModel = new ColorRingModel();
				colorModel.setCrbtId(currModel.getCrbtId());
				colorModel.setSongDIYIdWithPrefix(currModel.getSongDIYId());
				colorModel.setAlertToneDownloadUrl(downloadUrl);
				colorModel.setToneName(currModel.getSongName());
				colorModel.setFileSize(currModel.getFileSize());
				mDialogAlert.showDialog(colorModel);
			}
		}
	}

	/**
	 * Turns the three set-as flags into the string produced by ToneSettingTools and starts the
	 * download. The contact list comes from the alert dialog, not from the chooseContactList
	 * argument, so the pay callback's call with null still uses any contacts picked in the dialog.
	 * The action log is written only when the dialog exists.
	 */
	@Override
	public void downloadAlertClick(ColorRingModel colorRingModel,
			boolean isSetRingTone, boolean isSetSmsTone,
			boolean isSetAlarmTone, ArrayList<ContactModel> chooseContactList,
			boolean isGenera) {

		String downloadUrl = colorRingModel.getAlertToneDownloadUrl();
		if (!MiguRingUtils.isEmpty(downloadUrl)) {
			String sets = ToneSettingTools.traSetTypesToString(isSetRingTone,
					isSetSmsTone, isSetAlarmTone);
			MiguRingUtils.startToDownload(this, colorRingModel, downloadUrl,
					sets,
					mDialogAlert != null ? mDialogAlert.getChooseContactList()
							: null, firstMenuName, secondMenuName,
					mExpandPosition);
		}
		if (mDialogAlert != null) {
			mDialogAlert.dismissDialog();
			MiguRingUtils.writeActionLog(this, R.string.mobstat_alerttone_download,secondMenuName);
		}
	}

	@Override
	public void cancelDownloadAlertClick() {
		if (mDialogAlert != null) {
			mDialogAlert.dismissDialog();
		}

		mLoginBtnType = -1;

	}

	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
	}

	/**
	 * Copies the detail's prices, ids and names into a bundle, presets both checkboxes to true and
	 * opens destination 48.
	 */
	private void jumpToGiveActivity(ColorRingModel colorRingModel) {
		Bundle localBundle = new Bundle();
		localBundle.putInt("crbtPrice", colorRingModel.getCrbtPrice());
		localBundle.putInt("crbtVipPrice", colorRingModel.getCrbtVipPrice());
		localBundle.putInt("alertTonePrice",
				colorRingModel.getAlertTonePrice());
		localBundle.putInt("alertToneOriginalPrice",
				colorRingModel.getAlertToneOriginalPrice());
		localBundle.putString("crbtId", colorRingModel.getCrbtId());
		localBundle.putString("alertToneId", colorRingModel.getAlertToneId());
		localBundle.putString("alertToneCopyrightId",
				colorRingModel.getAlertToneCopyrightId());
		localBundle.putString("toneName", colorRingModel.getToneName());
		localBundle.putString("singerName", colorRingModel.getSingerName());
		localBundle.putBoolean("CRBT_IS_CHECKED", true);
		localBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
		ActivityManager.gotoActivity(mContext,
				48, localBundle,
				0, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The footer retries the first load only in its failure states 3, 5 and 6, not while it is
		// loading or showing results.
		if ((v == mStatuView)
				&& (mStatuView.getViewState() == 3
						|| mStatuView.getViewState() == 5 || mStatuView
						.getViewState() == 6)) {
			startThreadToLoadData(1, userModel.getValidId(),
					diyData.getUserId());
		}
		// The header badges open destination 53 for VIP, 87 for DIY monthly and 55, with introduce
		// type 3, for the ring-tone monthly badge, each followed by an action log.
		switch (v.getId()) {
		case R.id.diy_com_vip:
			ActivityManager.gotoActivity(this,
					53, null,
					0, null);
			MiguRingUtils.writeActionLog(
					this, R.string.mobstat_viewVip, R.string.tab_name_more_info);
			break;
		case R.id.diy_com_diy_monthly:
			Bundle bundle = new Bundle();
			bundle.putString("firstMenuName",
					secondMenuName);
			ActivityManager.gotoActivity(this,
					87, bundle,
					0, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_diyMonth,
					R.string.tab_name_more_info);
			break;
		case R.id.diy_com_ringtone_monthly:
			Bundle data = new Bundle();
			data.putInt(
					"BUNDLE_KEY_introduce_type",
					3);
			data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
			ActivityManager.gotoActivity(this,
					55, data,
					0, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_crbtMonth,
					R.string.tab_name_more_info);
			break;

		default:
			break;
		}
	}

	/**
	 * Flag 1 also puts the footer into loading state 1; flag 2 leaves the footer alone so a pull
	 * refresh shows only the header spinner. Both stop a running task first so that only one list
	 * load runs at a time, then start a new DiyCommunityAsyncTask for the given validId and
	 * userId. Any other flag does nothing.
	 */
	private void startThreadToLoadData(int flag, String vaildId, String userId) {
		if (flag == 1) {
			mStatuView.setViewState(1);
			if (diyCommunityAsyncTask != null
					&& diyCommunityAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				diyCommunityAsyncTask.stopTask();
				diyCommunityAsyncTask.cancel(true);
				diyCommunityAsyncTask = null;
			}
			diyCommunityAsyncTask = new DiyCommunityAsyncTask(this, mHandler,
					vaildId, userId);
			diyCommunityAsyncTask.execute(1);
		} else if (flag == 2) {
			if (diyCommunityAsyncTask != null
					&& diyCommunityAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				diyCommunityAsyncTask.stopTask();
				diyCommunityAsyncTask.cancel(true);
				diyCommunityAsyncTask = null;
			}
			diyCommunityAsyncTask = new DiyCommunityAsyncTask(this, mHandler,
					vaildId, userId);
			diyCommunityAsyncTask.execute(1);
		}
	}

	/**
	 * In the open-service dialog, button 0 opens destination 53 with request type 12, and any
	 * button closes it. The province notice closes only on its first button.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		if (miguDialog == mDialogVipTip) {
			if (position == 0) {
				// 开通Vip
				ActivityManager.gotoActivity(mContext,
						53, null,
						12, null);
			}
			miguDialog.dismissDialog();
		}
		if (miguDialog == centerCrbtDialog) {
			if (position == 0) {
				miguDialog.dismissDialog();
			}
		}

	}

	private boolean mIsAutoDownloadAlertTone = false;
	private MiguDialog mDialogVipTip;
	private int mPsbDialogType;
	private ShowChartDetailAsyncTask mChartDetailTask;
	private MiguDialog centerCrbtDialog;
	private ShowToneDetailAsyncTask mToneDetailTask;
	private int mDetailVersion;

	private OrderToneAsyncTask mOrderToneTask;

	private ListViewCrbtDialog mDialogCrbt;
	private ListViewAlertToneDialog mDialogAlert;

	private OrderToneAsyncTask orderToneAsyncTask;

	private SharePickDialog sharePickDialog;

	private Cursor uploadCursor;
	private String chartName;
	private CrbtDIYToneModel operateModel;
	private ColorRingModel downModel;

	/**
	 * Reuses one two-button MiguDialog with a fixed text; the button labels are replaced on every
	 * call, and the listener is attached after showDialog.
	 */
	private void createCenterCrbtDialog(int conentId, String buttonStr[]) {
		if (centerCrbtDialog == null) {
			centerCrbtDialog = new MiguDialog(this, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog
				.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		centerCrbtDialog.setButtonTextArray(buttonStr);
		centerCrbtDialog.showDialog();
		centerCrbtDialog.setButtonOnClickListener(this);
	}

	/**
	 * Buttons and listener are set only when the dialog is first created, while the text is chosen
	 * on each call, so one instance serves both the order prompt and the open-service prompt.
	 */
	private void showConfirmOpenVipDialog(boolean isForOrder) {
		if (mDialogVipTip == null) {
			mDialogVipTip = new MiguDialog(mContext, 2);
			mDialogVipTip.setTitle(R.string.tip_title);
			String[] buttons = { getString(R.string.btn_open),
					getString(R.string.cancel) };
			mDialogVipTip.setButtonTextArray(buttons);
			mDialogVipTip.setButtonOnClickListener(this);
		}
		if (isForOrder) {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_vip);
		} else {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
		}
		mDialogVipTip.showDialog();
	}

	/** 分享单曲 */
	private void doShareClick(View contentView, int childPosition) {
		if (sharePickDialog == null) {
			sharePickDialog = new SharePickDialog(this);
			sharePickDialog.setListener(this);
		}
		CrbtDIYToneModel currModel = getOpenedModel();
		if (currModel != null) {
			sharePickDialog.showShareDialog(currModel.getSongName(), null);
		}
		MiguRingUtils.writeActionLog(this, R.string.mobstat_share,
				R.string.mobstat_upload_manager);
	}

	@Override
	public void onShareItemClick(int shareType) {
		switch (shareType) {
		case 770:
			onSinaWeiboViewClick();
			break;
		case 771:
			beginThreadToSendToWxText(0);
			break;
		case 772:
			beginThreadToSendToWxText(1);
			break;
		case 769:
			CrbtDIYToneModel currModel = getOpenedModel();
			if (currModel != null) {
				String shareUrl;
				// A non-empty chartName selects the share-URL variant that embeds the chart name;
				// otherwise both flags are false and no name is passed.
				if (chartName != null && !"".equals(chartName)) {
					shareUrl = MiguRingUtils
							.getShareUrlAddress(currModel.getToneType(),
									currModel.getCrbtId(), null, null,
									currModel.getSongDIYId(),
									3, true, true,
									chartName);
				} else {
					shareUrl = MiguRingUtils
							.getShareUrlAddress(currModel.getToneType(),
									currModel.getCrbtId(), null, null,
									currModel.getSongDIYId(),
									3, false, false,
									null);
				}
				String resultString = UTF8toURL.toUtf8String(shareUrl);
				MiguRingUtils.extraShare(this, currModel.getSongName(), null,
						resultString);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels any earlier send so only the latest share runs; the result comes back as message 68.
	 * The bundle carries the listen URL as the media, a share URL of type 1 as the link and the
	 * app logo decoded from resources as the thumbnail. wxType 0 or 1 becomes sceneType; any other
	 * value leaves sceneType unset.
	 */
	public void beginThreadToSendToWxText(int wxType) {
		CrbtDIYToneModel currModel = getOpenedModel();
		if (currModel != null) {
			if (sendMsgToWXAsyncTask != null) {
				sendMsgToWXAsyncTask.cancel(true);
				sendMsgToWXAsyncTask = null;
			}
			sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, mHandler);
			Bundle bundle = new Bundle();
			bundle.putString("type", "music");
			bundle.putString("urlOrPath", currModel.getListenUrl());
			String shareUrl;
			if (chartName != null && !"".equals(chartName)) {
				shareUrl = MiguRingUtils.getShareUrlAddress(
						currModel.getToneType(), currModel.getCrbtId(), null,
						null, currModel.getSongDIYId(),
						1, true, true, chartName);
			} else {
				shareUrl = MiguRingUtils.getShareUrlAddress(
						currModel.getToneType(), currModel.getCrbtId(), null,
						null, currModel.getSongDIYId(),
						1, false, false, null);
			}
			bundle.putString("musicUrl", shareUrl);
			bundle.putString("tittle", currModel.getSongName());
			Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.share_logo);
			bundle.putParcelable("thumb", thumb);
			if (wxType == 0) {
				bundle.putInt("sceneType", 0);
				MiguRingUtils.writeActionLog(this,
						R.string.mobstat_share_weixin_friend, secondMenuName);
			} else if (wxType == 1) {
				bundle.putInt("sceneType",
						1);
				MiguRingUtils.writeActionLog(this,
						R.string.mobstat_share_weixin_friends_circle,
						secondMenuName);
			}
			sendMsgToWXAsyncTask.execute(bundle);
		}
	}

	/** 新浪微博 */
	public void onSinaWeiboViewClick() {
		CrbtDIYToneModel currModel = getOpenedModel();
		if (currModel != null) {
			Intent intent = new Intent(this, ShareSinaActivity.class);
			Bundle bundle = new Bundle();
			String toneName = currModel.getSongName();
			String initialText = getString(R.string.share_content_for_weibo,
					toneName);

			String shareUrl;
			if (chartName != null && !"".equals(chartName)) {
				shareUrl = MiguRingUtils.getShareUrlAddress(
						currModel.getToneType(), currModel.getCrbtId(), null,
						null, currModel.getSongDIYId(),
						2, true, true, chartName);
			} else {
				shareUrl = MiguRingUtils.getShareUrlAddress(
						currModel.getToneType(), currModel.getCrbtId(), null,
						null, currModel.getSongDIYId(),
						2, false, false, null);
			}

			String resultString = UTF8toURL.toUtf8String(shareUrl);
			bundle.putString("initialText", initialText);
			bundle.putString("hidenText", resultString);
			intent.putExtras(bundle);
			this.startActivity(intent);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_share_sina_weibo,
					secondMenuName);
		}
	}

	@Override
	public void viewOnClick(View contentView, View clickView, int listPosition,
			int type) {
		// Dispatches row button taps by type: 262 play, 257 order dialog, 258 alert-tone download,
		// 260 share; other types are ignored.
		if (262 == type) {
			doPlayIconClick(contentView, listPosition, false);
		} else if (257 == type) {
			doCrbtClick(contentView, listPosition);
		} else if (258 == type) {
			doAlertToneClick(contentView, listPosition);
		} else if (260 == type) {
			doShareClick(contentView, listPosition);
		}
	}

	/**
	 * Returns null when no row is expanded or the list now holds fewer rows than the index, for
	 * example after a reload returned a shorter list.
	 */
	private CrbtDIYToneModel getOpenedModel() {
		if (mExpandPosition != -1 && mDataList.size() > mExpandPosition) {
			return mDataList.get(mExpandPosition);
		} else {
			return null;
		}
	}

	/**
	 * Plays the row's tone unless its URL is already the one in Constants.mCurListenUrl. A manual
	 * tap (isAlertPlay false) stops playback first, so tapping the row that is playing acts as a
	 * stop toggle, and it reports an empty URL or missing external storage with a toast. The
	 * automatic play after expanding fails silently and stops the current tone only once it knows
	 * it can start the new one.
	 */
	private void doPlayIconClick(View contentView, int childPosition,
			boolean isAlertPlay) {
		CrbtDIYToneModel crbtDIYToneModel = null;
		if (childPosition >= 0 && mDataList.size() > childPosition) {
			crbtDIYToneModel = mDataList.get(childPosition);
		}
		if (crbtDIYToneModel != null) {
			String id = crbtDIYToneModel.getSongDIYId();
			String listenUrl = crbtDIYToneModel.getListenUrl();
			String currentListenUrl = Constants.mCurListenUrl;
			if (!isAlertPlay) {
				stopPlayMusic(TAG_DIY_COMMUNITY_ACTIVITY);
			}
			if (currentListenUrl == null || !currentListenUrl.equals(listenUrl)) {
				if (MiguRingUtils.isEmpty(listenUrl)) {
					if (!isAlertPlay) {
						Toast.makeText(this,
								R.string.tip_music_can_not_play,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (!isAlertPlay) {
						Toast.makeText(this,
								R.string.tip_sdcard_cannot_use,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (isAlertPlay) {
					stopPlayMusic(TAG_DIY_COMMUNITY_ACTIVITY);
				}
				// Recorded before playMusic so that the next tap on the same row is recognised as
				// the current tone.
				Constants.mCurListenUrl = listenUrl;
				ColorRingModel imModel = new ColorRingModel();
				imModel.setToneName(crbtDIYToneModel.getSongName());
				imModel.setSingerName("");
				imModel.setListenUrl(listenUrl);
				MiguRingUtils.setNavPlayData(imModel);
				playMusic(listenUrl, id, TAG_DIY_COMMUNITY_ACTIVITY,
						childPosition);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_play,secondMenuName);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On a pull refresh it closes the header, sets footer state 0 and shows a toast. Otherwise, if
	 * a tone-detail request (type 2) or an order (type 3) was in flight, it closes that progress
	 * dialog. Any other failed load sets footer state 5, which a tap retries.
	 */
	@Override
	protected void doExceptionNet(int asytaskKey) {
		if (isRefresh) {
			isRefresh = false;
			mListView.onRefreshComplete();
			mStatuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			if (mPsbDialogType != 2
					&& mPsbDialogType != 3) {
				mStatuView.setViewState(5);
				Toast.makeText(mContext, R.string.tip_connect_out_of_time,
						Toast.LENGTH_SHORT).show();

			} else {
				dismissProgressDialog();
				mPsbDialogType = -1;
				Toast.makeText(mContext, R.string.tip_net_io_exception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void doExceptionIO(int asytaskKey) {
		if (isRefresh) {
			isRefresh = false;
			mListView.onRefreshComplete();
			mStatuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			if (mPsbDialogType != 2
					&& mPsbDialogType != 3) {
				mStatuView.setViewState(6);
			} else {
				dismissProgressDialog();
				mPsbDialogType = -1;
				Toast.makeText(mContext, R.string.tip_net_io_exception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Closes the order dialog and shows a progress dialog marked type 2 for the error handlers. It
	 * then stops an earlier detail task and starts ShowToneDetailAsyncTask, whose result comes
	 * back as message 22. Null ids become empty strings, and the row position is sent as the
	 * fourth argument.
	 */
	private void startTheadToLoadToneInfo(String songDIYCrbtId,
			String networkToneId, int position) {
		// 隐藏对话框
		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}

		mPsbDialogType = 2;
		showProgressDialog(mContext, null, getString(R.string.tip_loading_data), true);
		if (mToneDetailTask != null) {
			mToneDetailTask.stopTask();
			mToneDetailTask.cancel(true);
			mToneDetailTask = null;
		}
		mToneDetailTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);
		songDIYCrbtId = songDIYCrbtId == null ? "" : songDIYCrbtId;
		networkToneId = networkToneId == null ? "" : networkToneId;
		mToneDetailTask.setMenuName(firstMenuName, secondMenuName);
		mToneDetailTask.execute(new String[] { songDIYCrbtId, networkToneId,
				null, String.valueOf(position) });
	}

	/**
	 * Gate run before ordering. A logged-in user who is not marked as failed passes when the music
	 * VIP type is "VIP" or DIY monthly or CRBT monthly is open. Otherwise it opens destination 87
	 * when isCenterCrbtGateway is true, or shows the province notice. Without login it resizes the
	 * title layout and starts the login flow. checkType is fixed to "DIY", so toneType does not
	 * change the outcome. Whenever it returns false, the order dialog is closed.
	 */
	private boolean isLoginOrOpenCrbt(String toneType) {
		boolean isLoginOrOpenCrbt = false;
		if (UserProfile.getInstance().isLogin()
				&& !UserProfile.getInstance().isUserFailure()) {
			// 社区中的铃音一律按DIY类型校验
			String checkType = "DIY";
			if (checkType != null && "DIY".equals(checkType)) {
				if (!"VIP"
						.equals(UserProfile.getInstance().getUserModel()
								.getMusicVipType())
						&& !UserProfile.getInstance().getUserModel()
								.isOpenDIYMonthly()  &&
								!UserProfile.getInstance().getUserModel().isOpenCRBTMonthly()) {
					if(UserProfile.getInstance().getUserModel().isCenterCrbtGateway()){
						Bundle bundle = new Bundle();
						bundle.putString("firstMenuName",secondMenuName);
						ActivityManager.gotoActivity(this,
								87, bundle,
								0, null);
					}else{
						createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[] { "确定" });
					}
				} else {
					isLoginOrOpenCrbt = true;
				}
			} else {
				if ("VIP"
						.equals(UserProfile.getInstance().getUserModel()
								.getMusicVipType())) {
					isLoginOrOpenCrbt = true;
				} else {
					if (!UserProfile.getInstance().getUserModel().isOpenCrbt()) {
						showConfirmOpenVipDialog(false);
					} else {
						isLoginOrOpenCrbt = true;
					}
				}
			}
		} else {
			RelativeLayout userring_titlelayout1 = (RelativeLayout) findViewById(R.id.userring_titlelayout1);
			Theme.setViewSize(userring_titlelayout1, -1, Theme.pix(100));
			MiguRingUtils.startUserLogin(null);
		}
		if (!isLoginOrOpenCrbt && mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}
		return isLoginOrOpenCrbt;
	}

	@Override
	public void onPlayerPrepared() {
		super.onPlayerPrepared();
	}

	/**
	 * Each player callback redraws the list so the rows' play icons follow the player's state.
	 */
	@Override
	public void onPlayCompletion() {
		super.onPlayCompletion();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStop(String tag) {
		super.onPlayStop(tag);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListenError() {
		super.onListenError();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Player broadcasts are wanted only between onStart and onStop; onStop also closes the
		// login dialog.
		setNeedPlayerBroadcastReceiver(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setNeedPlayerBroadcastReceiver(false);
		if (loginDialog != null) {
			loginDialog.dismissDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Checks the phone number, first for emptiness and then for format, and then asks for
	 * confirmation. The confirm dialog is created once with the first number, and showDialog
	 * passes the current number on every call. Confirming requests the code and starts the login
	 * dialog's countdown.
	 */
	@Override
	public void clickReceiveVerificationCode(String mPhone) {
		phoneNumber = mPhone;
		if (MiguRingUtils.isEmpty(phoneNumber)) {
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null,
					Toast.LENGTH_SHORT).show();
		} else if (!RegularExpression.isMobile(phoneNumber)) {
			Toast.makeText(mContext,R.string.login_verify_phone_number_format_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			if (sendVerDialog == null) {
				sendVerDialog = new ConfirmSendVerDialog(mContext, phoneNumber);
				sendVerDialog
						.setConfirmSendVerDialogOnClickListener(new ConfirmSendVerDialogOnClickListener() {

					@Override
					public void buttonConfirmSendVerClick() {
						getVeryCode();
						sendVerDialog.dismissDialog();
						if (loginDialog != null) {
							loginDialog.showLastTime();
						}
					}

					@Override
					public void buttonCancelSendVerClick() {
						sendVerDialog.dismissDialog();
					}
				});
			}
			sendVerDialog.showDialog(phoneNumber);
		}
	}

	/**
	 * Cancels an earlier request and sends phoneNumber with "verifyCodeLogin" through
	 * UserGetVerifyCodeAsyncTask.
	 */
	private void getVeryCode() {
		if (veryCodeTask != null) {
			veryCodeTask.cancel(true);
			veryCodeTask = null;
		}
		veryCodeTask = new UserGetVerifyCodeAsyncTask(
				this, mHandler);

		veryCodeTask.execute(phoneNumber, "verifyCodeLogin");
	}

	@Override
	public void fastLogin(String phone, String verycode) {

	}

	@Override
	public void switchFastLogin() {
		MiguRingUtils.startUserLogin(null);
	}

	private CrbtDIYToneModel currModel;

	private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;

	/**
	 * resCode 1 marks the user's tone list for reload, flags MyRingMainActivity to refresh and
	 * broadcasts order success. resCode 3 blocks the automatic alert-tone download; other codes
	 * neither refresh nor block it. When the order dialog asked for auto download, downModel is
	 * downloaded with only the ring-tone flag set. info is shown as a toast unless it is empty.
	 */
	private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {

		@Override
		public void onResult(int resCode, String resultId, String info,
				String payno, Object reserved) {
			boolean isDownloadRinging = true;
			String msg = info;
			if (1 == resCode) {
				UserProfile.getInstance().getUserModel()
						.setMyringTypeAndClean("toneList");
				MyRingMainActivity.isNeedRefresh = true;
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));
			} else if (3 == resCode) {
				isDownloadRinging = false;
			}
			if (mIsAutoDownloadAlertTone && isDownloadRinging) {
				downloadAlertClick(downModel, true, false, false, null, true);
			}
			if (!"".equals(msg)) {
				android.widget.Toast.makeText(DiyCommunityActivity.this, msg,
						android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Tells doToneDetailBundle what to do with a fetched detail: 0 opens the order dialog, 2 opens
	 * the gift screen and -1 does nothing. It is reset to -1 after handling or cancelling.
	 */
	private int mLoginBtnType;
	private int refrenceCount;

	/**
	 * Status "3000014" hands transId and itemExt to orderSDK for payment, "3100034" shows a toast
	 * and broadcasts TONE_LIBRARY_FULL, and any other status only shows desc as a toast.
	 */
	private void doOrderCrbtResult(Bundle bundle) {
		dismissProgressDialog();
		mPsbDialogType = -1;
		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			String transiD = bundle.getString("transId");
			String itemExt = bundle.getString("itemExt");
			if ("3000014".equals(status)) {
				orderSDK(transiD, itemExt);
			} else if ("3100034".equals(status)) {
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(
						"android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
			} else {
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Needs currModel set by doCrbtClick; without it no payment starts. PayInfo takes the content
	 * id and product name from that row, the charge id and item fields from the current user, the
	 * price from currPrice and the transaction fields from the order result. payCallback receives
	 * the outcome.
	 */
	private void orderSDK(String transiD, String itemExt) {
		if (currModel != null) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			PayInfo payInfo = new PayInfo();
			payInfo.setCtype("1");
			payInfo.setChannelId(channel_id);
			payInfo.setCpId("");
			payInfo.setContentId(currModel.getCrbtId());
			payInfo.setChargeID(userModel.getPhoneNumber());
			payInfo.setIDType(userModel.getIDType());
			payInfo.setItemId(userModel.getItemIdA());
			payInfo.setItemMethod(userModel.getItemMethod());
			payInfo.setItemPrice(currPrice);
			payInfo.setProductName(currModel.getSongName());
			payInfo.setTransId(transiD);
			payInfo.setItemExt(itemExt);
			MiguSdk.pay(this, "1", payInfo, "", payCallback);
		}
	}

	/**
	 * Looks up a cached detail. When logged in, the login map is used only if mLoginValidId equals
	 * the current validId; otherwise the id is cleared and the map emptied, so the lookup misses
	 * and the detail is fetched again. For example, if user A cached tone X and user B then logs
	 * in, B's validId differs, so the map is cleared and X is reloaded. When logged out, the login
	 * map is emptied and the unlogin map is searched. A null model returns null.
	 */
	private ColorRingModel getCacheColorRingModel(ColorRingModel imModel) {
		String key = "";
		ColorRingModel colorRingModel = null;
		if (imModel != null) {
			key = MiguRingUtils.getDetailMapKeyForModel(
					imModel.getCrbtId(),
					imModel.getAlertToneId(),
					imModel.getNetworkToneId());
			if (UserProfile.getInstance().isLogin()) {
				if (MiguRingUtils.isEmpty(mLoginValidId)
						|| !UserProfile.getInstance().getUserModel()
								.getValidId().equals(mLoginValidId)) {
					mLoginValidId = null;
					if (mDetailMap_login != null
							&& !mDetailMap_login.isEmpty()) {
						mDetailMap_login.clear();
					}
				} else {
					if (mDetailMap_login != null
							&& mDetailMap_login.containsKey(key)) {
						colorRingModel = mDetailMap_login.get(key);
					}
				}
			} else {
				mLoginValidId = null;
				if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
					mDetailMap_login.clear();
				}
				if (mDetailMap_unlogin != null
						&& mDetailMap_unlogin.containsKey(key)) {
					colorRingModel = mDetailMap_unlogin.get(key);
				}
			}
		}
		return colorRingModel;
	}

	/**
	 * Passing true makes the next onResume finish this activity instead of reloading the list.
	 */
	public void setMsgUnLogin(boolean msgUnLogin) {
		this.msgUnLogin = msgUnLogin;
	}
}
