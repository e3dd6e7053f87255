/*
 * Shows the detail page of a ring box tone. It loads the box and its tone list in the background,
 * renders prices and one playable row per tone, and lets the user order, preview or share the box.
 * onCreate reads the passed ColorRingModel into preMusicBoxModel and starts
 * ShowMusicBoxDetailAsyncTask. Message 23 in handleMessage then carries the detail bundle, which
 * becomes showMusicBoxModel and itemModelList and is drawn by showCRBTInfo and showToneListInfo.
 * Ordering runs login checks, then a confirm dialog, then OrderToneAsyncTask; when message 26
 * carries status 3000014, payment goes through MiguSdk using the price in fen kept in mPrice.
 * Preview state lives in shared Constants fields (mCurListenUrl, bufferState, playState), which
 * handleListen reads to set each row's icon.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.ListenToneAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowMusicBoxDetailAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.layoutholder.MusicBoxDetailMusicListItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.MusicBoxToneItemModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, dialog-button, token-login and share-pick listener, so each callback
 * below tells the source apart by comparing the view, the dialog or the type code.
 */
public class MusicBoxDetailActivity extends BasicActivity implements MiguDialog.ButtonOnClickListener,TokenLoginReceiver.TokenLoginListener, SharePickDialog.SharePickClickListener{

	/**
	 * Key passed to playMusic and stopPlayMusic and stored as the activity tag; onPlayStop uses it
	 * to ignore stops this screen triggered itself.
	 */
	public final static String TAG_MUSIC_BOX_DETAIL_ACTIVITY = "com.ixbenia.miguring.activity.MusicBoxDetailActivity";
	
	//铃音盒详情页面交互按钮
	private Button musicBoxOrderBtn;
	private Button musicBoxShareBtn;
	
	private ImageView musicBoxVipIV;
	
	/**
	 * Tones of the loaded box; index i matches holderList index i and the tag set on that row's
	 * play icon.
	 */
	private List<MusicBoxToneItemModel> itemModelList;
	private List<MusicBoxDetailMusicListItemHolder> holderList;
	
	//铃音盒铃音样式视图
	private View musicBoxInfoItemView;
	private CheckBox musicBoxOrderCheckBox;
	private TextView musicVipPriceTip;
	private TextView musicBoxPriceTV;
	private TextView musicBoxVipTV;
	private TextView musicBoxVipPriceTV;
	private TextView toneInfoSingerNameTV;
	private TextView toneInfoToneNameTV;
	
	//其他的信息展示视图
	private LinearLayout pLayoutOtherInfo;
	
	private MiguDialog musicBoxOrderDialog;
	private MiguDialog musicBoxIntroduceDialog;
	private MiguDialog noRingDialog;
	private Context mContext;
	private ShowMusicBoxDetailAsyncTask boxDetailAsyncTask;
	private OrderToneAsyncTask orderAsyncTask;
	//加载和网络错误页面视图
	private LinearLayout layoutMusicList;
	private LinearLayout layoutLoadingContainer;
	private LoadingStatuView statuView;
	
	//需要显示的铃音盒
	private ColorRingModel showMusicBoxModel;
	/**
	 * Model passed in the intent; supplies the id, singer and name used to request the detail, and
	 * its tone type is copied onto showMusicBoxModel.
	 */
	private ColorRingModel preMusicBoxModel;
	//铃音盒会员价格
	private BigDecimal crbtVipBd;
	
	private LMSharedPreferences preferences;
	
	private MiguDialog openVipConfirmDialog;
	
	private boolean cannotGetDetail;
	/**
	 * Passed to ShowMusicBoxDetailAsyncTask; nothing in this class changes it.
	 */
	private boolean needValidId = true;
	/**
	 * True from doBeingTokenLogin until the token login finishes or its progress dialog is
	 * cancelled; onCancel uses it to tell that dialog apart from other progress dialogs.
	 */
	private boolean isWaitingTokenLogin = false;
	
	private TokenLoginReceiver tokenLoginReceiver;
	/**
	 * Set once a preview starts here, or once the running ListenToneAsyncTask has been given
	 * mHandler, so handleListen does that lookup at most once.
	 */
	private boolean isSetHandler;
	
	
	private SharePickDialog sharePickDialog;
	private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;
	
	/**
	 * Read from intentKeyToneFrom, 0 when the key is absent; value 5 hides ordering and syncs the
	 * fetched price into the user's cached ring data.
	 */
	private int toneFromId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.musicbox_detail_activity_layout);		
		this.setActivityTitleType(1);
		setShowBackButton(true);
		this.tag = TAG_MUSIC_BOX_DETAIL_ACTIVITY;
		this.setTitleName(R.string.detail_title_tone);
		// Parent activity when hosted inside one, else the application context; used for
		// preferences and the VIP label strings.
		mContext = this.getParent();
		if(mContext == null){
			mContext = this.getApplicationContext();
		}
		//初始化控件
		initWidgets();
		this.setNeedPlayerBroadcastReceiver(true);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			toneFromId = bundle.getInt("intentKeyToneFrom");
			getBundleParam(bundle);
		}
		//初始化默认值
		initDefaultWidgetInfo();
		//加载数据 注意没有给定铃音盒id，则需要给出提示信息。
		if (showMusicBoxModel == null) {
			// Without a crbt id nothing can be requested, so the status view is put in state 3
			// instead of starting a load.
			if (preMusicBoxModel == null || preMusicBoxModel.getCrbtId() == null
					|| "".equals(preMusicBoxModel.getCrbtId())) {
				statuView.setViewState(3);
				statuView.setVisibility(View.VISIBLE);
				layoutLoadingContainer.setVisibility(View.VISIBLE);

			} else {
				startThreadToLoadToneInfo();
				
			}
		}
	}

	
	private void getBundleParam(Bundle bundle) {
		// toneFromId is read before this, so both come from the same extras bundle.
		preMusicBoxModel = bundle.getParcelable("intentKeyCrbtModel");
		firstMenuName = bundle.getString("firstMenuName");
		secondMenuName = bundle.getString("secondMenuName");
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		//订购
		if(v == musicBoxOrderBtn){
			// Ordering needs a logged-in, non-failed user; a user who has not opened crbt and is
			// not of type VIP is first asked to open it.
			if(UserProfile.getInstance().isLogin() && !UserProfile.getInstance().isUserFailure()){
				//判断用户是不是需要绑定手机号
				if(UserProfile.getInstance().isNeedBindPhone()){
					showPhoneBindDialog(MusicBoxDetailActivity.this);
				}else{
					boolean hasOpenCrbt = UserProfile.getInstance().getUserModel().isOpenCrbt();
					String musicVipType = UserProfile.getInstance().getUserModel().getMusicVipType();
					if(hasOpenCrbt || "VIP".equals(musicVipType)){
						showCrbtOrderDialog();
					}else{
						showConfirmOpenVipDialog();
					}
				}
			}else{
				// If a token login is already running, wait for its finish broadcast instead of
				// starting a second login.
				if(TokenService.isBeingTokenLogin){
					//获取令牌工作正在进行，等待取令牌结果
					doBeingTokenLogin();
				}else{
					MiguRingUtils.startUserLogin(this.mHandler);
				}
			}
		}else if(v == statuView){
			// Only states 3 and 5 turn the status view into a retry button; doExceptionNet sets 5
			// for a failed detail load.
			if(statuView.getViewState() == 3 
					|| statuView.getViewState() == 5){
				startThreadToLoadToneInfo();
			}
		}else if(v == musicBoxVipTV){
			ActivityManager.gotoActivity(this, 53, null, 0, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_viewVip, R.string.detail_title_tone);
		} else if (v.getId() == R.id.ivMusicBoxPlayButtonIcon){//试听
			// The row index was stored as the tag in showToneListInfo.
			int clickPosition = (Integer) v.getTag();
			MusicBoxToneItemModel model = itemModelList.get(clickPosition);
			String curMusicListenUrl = Constants.mCurListenUrl;
			// Tapping the row that is already playing only stops it, acting as a toggle; any other
			// row first stops the current preview and then starts its own.
			if(curMusicListenUrl != null && curMusicListenUrl.equals(model.getListenUrl())){
				this.stopPlayMusic(TAG_MUSIC_BOX_DETAIL_ACTIVITY);
			}else{
				this.stopPlayMusic(TAG_MUSIC_BOX_DETAIL_ACTIVITY);
				if(MiguRingUtils.isEmpty(model.getListenUrl())){
					Toast.makeText(this, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, R.string.tip_sdcard_cannot_use,
							Toast.LENGTH_SHORT).show();
					return;
				}  
				// mCurListenUrl is set before playMusic so updateHolderStatus marks this row as
				// the playing one; isSetHandler is set so handleListen skips the listen-task
				// lookup for this preview.
				Constants.mCurListenUrl = model.getListenUrl();
				MiguRingUtils.setNavPlayData(model);
				this.playMusic(model.getListenUrl(), showMusicBoxModel.getCrbtId(), TAG_MUSIC_BOX_DETAIL_ACTIVITY, clickPosition);	
				isSetHandler = true;
				MiguRingUtils.writeActionLog(this, R.string.mobstat_play, R.string.detail_title_tone);
			}
			// Runs after both branches so every row icon reflects the new stop or play.
			updateHolderStatus();
		} else if (v == musicBoxShareBtn) {
			// Created once and reused for later shares.
			if (sharePickDialog == null) {
				sharePickDialog = new SharePickDialog(this);
				sharePickDialog.setListener(this);
			}
			sharePickDialog.showShareDialog(showMusicBoxModel.getToneName(), null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_share, R.string.detail_title_tone);
		} else if (v.getId() == R.id.tvKnowMiguVip) {// 了解咪咕会员
			ActivityManager.gotoActivity(this, 53, null, 0, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_viewVip, R.string.detail_title_tone);
		}
	}
	
	
	/**
	 * 描述：显示铃音盒订购框
	 *
	 * @return void
	 */
	private void showCrbtOrderDialog(){
		if(musicBoxOrderDialog == null){
			musicBoxOrderDialog = new MiguDialog(this, 2);
			musicBoxOrderDialog.setTitle(getString(R.string.tip_download_title));
			musicBoxOrderDialog.setButtonTextArray(new String[]{getString(R.string.btn_continue),getString(R.string.cancel)});
			musicBoxOrderDialog.setButtonOnClickListener(this);
			musicBoxOrderDialog.setCanceledOnTouchOutside(false);
			musicBoxOrderDialog.setNeedHtml(true);
		}
		
		// crbtVipBd is only set by displayVipPrice when the member price is shown; while it is
		// null the dialog keeps whatever text it had. Example: crbtVipBd 1.6 gives 1.60 in the
		// message.
		if(crbtVipBd != null){
			int orderStringRes = R.string.tip_dialog_order_crbt;
			String message = getString(orderStringRes, preMusicBoxModel.getToneName(), showMusicBoxModel.getValidDay(), crbtVipBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
			musicBoxOrderDialog.setTextContent(message);
		}
		
		musicBoxOrderDialog.showDialog();
	}
	 
	/**
	 * 描述：显示铃音盒功能介绍
	 *
	 * @return void
	 */
	private void showMusicBoxIntroduceDialog(){
		// Created once; its single close button reaches onButtonClick as position 0 and is just
		// dismissed there.
		if(musicBoxIntroduceDialog == null){
			musicBoxIntroduceDialog = new MiguDialog(this, 2);
			musicBoxIntroduceDialog.setTitle(getString(R.string.musicbox_detail_dialog_title));
			musicBoxIntroduceDialog.setButtonTextArray(new String[]{getString(R.string.close)});
			musicBoxIntroduceDialog.setButtonOnClickListener(this);
			musicBoxIntroduceDialog.setCanceledOnTouchOutside(true);
			musicBoxIntroduceDialog.setNeedHtml(false);
		}
		
		musicBoxIntroduceDialog.setTextContent(getString(R.string.musicbox_detail_dialog_content));
		musicBoxIntroduceDialog.showDialog();
	}
	
	/**
	 * 描述：启动加载线程，加载当前铃音的相关信息
	 *
	 * @return void
	 */
	private void startThreadToLoadToneInfo(){
		if(preMusicBoxModel == null){
			return;
		}
		// When offline, state 6 is set; because 6 is one of the states accepted below, the load is
		// still started.
		if(!MiguRingUtils.isOnline(this)){
			statuView.setViewState(6);
			statuView.setVisibility(View.VISIBLE);
			layoutLoadingContainer.setVisibility(View.VISIBLE);
		}
		//只在特定状态下才启动加载线程
		if(statuView.getViewState() == 0 
				|| statuView.getViewState() == 6
				|| statuView.getViewState() == 5
				|| statuView.getViewState() == 3){
			
			layoutLoadingContainer.setVisibility(View.VISIBLE);
			pLayoutOtherInfo.setVisibility(View.GONE);
			statuView.setViewState(1);
			statuView.setVisibility(View.VISIBLE);
			// A missing type defaults to GENERALTONE, so only models explicitly typed RINGBOX
			// start ShowMusicBoxDetailAsyncTask.
			if(preMusicBoxModel.getToneType() == null){
				preMusicBoxModel.setToneType("GENERALTONE");
			}
			if("RINGBOX".equals(preMusicBoxModel.getToneType())){
				// Any earlier detail task is cancelled so only one load reports back.
				if(boxDetailAsyncTask != null){
					boxDetailAsyncTask.cancel(true);
					boxDetailAsyncTask = null;
				}
				MiguRingUtils.print(preMusicBoxModel.getCrbtId());
				boxDetailAsyncTask = new ShowMusicBoxDetailAsyncTask(this ,needValidId, this.mHandler);
				boxDetailAsyncTask.execute(preMusicBoxModel.getCrbtId(), preMusicBoxModel.getSingerName(), preMusicBoxModel.getToneName());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The detail task is stopped only while RUNNING; the order task is stopped whenever it
		// exists.
		if(boxDetailAsyncTask != null && boxDetailAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
			boxDetailAsyncTask.stopTask();
			boxDetailAsyncTask.cancel(true);
			boxDetailAsyncTask = null;
		}
		if(orderAsyncTask != null){
	      orderAsyncTask.stopTask();
	      orderAsyncTask.cancel(true);
	      orderAsyncTask = null;
	    }
	}



	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Message 13 reloads the detail only if the user is now logged in, so prices follow the
		// member type.
		case 13:
			if(UserProfile.getInstance().isLogin()){
				startThreadToLoadToneInfo();
			}
			break;
		case 23:
			doMusicBoxDetailBundle(msg.getData());
			break;
		// Order result: status 3000014 carries the transId and itemExt needed for payment; any
		// other status only shows desc.
		case 26:
			dismissProgressDialog();
			if(msg.getData() != null){
				Bundle bundle = msg.getData();
				String status = bundle.getString("status");
				String desc = bundle.getString("desc");
				String transiD = bundle.getString("transId");
				String itemExt = bundle.getString("itemExt");
				if("3000014".equals(status)){
					//status=3000014时用返回的参数进行SDK支付
					orderSDK(transiD,itemExt);
				} else {
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Messages 44, 45 and 46 set the shared buffer state to 0, 1 and 2, which handleListen
		// maps to row icons; 46 also reports the failure.
		case 44:
			Constants.bufferState = 0;
			updateHolderStatus();
	    	break;
		case 45:
			Constants.bufferState = 1;
			updateHolderStatus();
			break;
		case 46:
			Constants.bufferState = 2;
			updateHolderStatus();
			Toast.makeText(this, R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();
			break;
		// Share result code: 0 shows nothing, 1 to 3 each show their own toast, and other values
		// are ignored.
		case 68 :
			Bundle bundle = msg.getData();
			if(bundle != null){
				int sendToWxResult = bundle.getInt("sendToWxResult");
				switch (sendToWxResult) {
				case 0:
					break;
				case 1://发送失败
					Toast.makeText(MusicBoxDetailActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
					break;
				case 2://微信版本低
					Toast.makeText(MusicBoxDetailActivity.this, R.string.share_weixin_version_false, Toast.LENGTH_SHORT).show();
					break;
				case 3://微信未安装
					Toast.makeText(MusicBoxDetailActivity.this, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			break;
		}
	}
	
	//sdk调用，通过network返回的参数
	private void orderSDK(String transiD, String itemExt) {
		// Payment is only tried with a loaded preMusicBoxModel; content id and product name come
		// from it, charging fields from the current UserModel.
		if (preMusicBoxModel != null) {
    		UserModel userModel = UserProfile.getInstance().getUserModel();
    		PayInfo payInfo = new PayInfo();
    		payInfo.setCtype("1");
    		payInfo.setChannelId(channel_id);//渠道
    		payInfo.setCpId("");//cp编号
    		payInfo.setContentId(preMusicBoxModel.getCrbtId());  //商品编号，传铃音id
    		payInfo.setChargeID(userModel.getPhoneNumber());//计费号码
    		payInfo.setIDType(userModel.getIDType());
    		payInfo.setItemId(userModel.getItemIdA());
    		payInfo.setItemMethod(userModel.getItemMethod());
    		// mPrice is in fen, as last written by showCRBTInfo or displayVipPrice, e.g. "160" for
    		// a price shown as 1.60.
    		payInfo.setItemPrice(mPrice);//单位为分
    		payInfo.setProductName(preMusicBoxModel.getToneName());//产品名称，传铃音名称
    		payInfo.setTransId(transiD);//network返回的参数
    		payInfo.setItemExt(itemExt);//network返回的参数
    		payInfo.setCookie("");
    		MiguSdk.pay(this,"1", payInfo , "", payCallback);
        }
	}
	
	//sdk支付回调
	private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
		
		@Override
		public void onResult(int resultCode, String statusCode,
				String msg, String itemId, Object cookie
				) {
			// Only result code 1 acts: the order button is disabled and the matching my-ring list
			// is cleared and flagged for refresh. Codes 2, 3 and others only reach the toast
			// below.
			switch (resultCode) {
			case 1: {
				musicBoxOrderBtn.setClickable(false);
				// Scene tones clear sceneToneList, all others clear toneList; MyRingMainActivity
				// is flagged again after the broadcast in both cases.
				if ("SCENETONE".equals(showMusicBoxModel.getToneType())) {
					MyRingSceneActivity.isNeedRefresh = true;
					UserProfile.getInstance().getUserModel().setMyringTypeAndClean(
							"sceneToneList");
				} else {
					UserProfile.getInstance().getUserModel().setMyringTypeAndClean(
							"toneList");
					MyRingMainActivity.isNeedRefresh = true;
				}
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));
				MyRingMainActivity.isNeedRefresh = true;
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				break;
			}
			}
			// 提示支付结果信息
			if (!"".equals(msg)) {
				Toast.makeText(MusicBoxDetailActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	/**
	 * Amount to charge in fen, as a string; starts at "0" and is rewritten each time prices are
	 * shown, with the member price overwriting the standard one.
	 */
	String mPrice = "0";
	
	private void doMusicBoxDetailBundle(Bundle bundle){
		if(bundle != null){
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			// Status 3000007 is the only success path: the loading view hides, the state returns
			// to 0, and the box and its tone list are stored and drawn.
			if("3000007".equals(status)){
				layoutLoadingContainer.setVisibility(View.GONE);
				statuView.setViewState(0);
				showMusicBoxModel = bundle.getParcelable("result");
				itemModelList = bundle.getParcelableArrayList("resultList");
				if(showMusicBoxModel != null){
					showCRBTInfo();
				}
			}else if("3200007".equals(status)){
				layoutLoadingContainer.setVisibility(View.VISIBLE);
				statuView.setViewState(4);
				statuView.getTextView().setText(desc);
			}else {
				layoutLoadingContainer.setVisibility(View.VISIBLE);
				statuView.setViewState(3);
				statuView.getTextView().setText(desc);
			}
		}
	}
	
	/**
	 * 描述：请求数据网络异常，做出相应提示
	 *
	 * @param asytaskKey
	 * @return void
	 */
	@Override
	protected void doExceptionIO(int asytaskKey) {
		// Key 23 is the detail load; keys 26 and 15 close the progress dialog and report the
		// connection error.
		if(asytaskKey == 23){
			layoutLoadingContainer.setVisibility(View.VISIBLE);
			statuView.setViewState(6);
		}else if(asytaskKey == 26){
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
		}else if (asytaskKey == 15) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
		}
		layoutLoadingContainer.setVisibility(View.VISIBLE);
		statuView.setViewState(6);
	}
	
	/**
	 * 描述：请求数据网络异常，做出相应提示
	 *
	 * @param asytaskKey
	 * @return void
	 */
	@Override
	protected void doExceptionNet(int asytaskKey) {
		// A failed detail load goes to state 5, which a tap on the status view retries; keys 26
		// and 15 close the progress dialog with a timeout toast.
		if(asytaskKey == 23){
			layoutLoadingContainer.setVisibility(View.VISIBLE);
			statuView.setViewState(5);
		}else if(asytaskKey == 26){
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}else if (asytaskKey == 15) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 描述：展示铃音盒信息
	 *
	 * @return void
	 */
	protected void showCRBTInfo() {
		// Rows are built first so updateHolderStatus has holders before the prices are drawn.
		showToneListInfo();
		boolean hasCrbtInfo = false;
		if (showMusicBoxModel != null) {
			// The detail result takes the tone type passed in; payCallback and the share URLs read
			// it from showMusicBoxModel.
			showMusicBoxModel.setToneType(preMusicBoxModel.getToneType());
			//设置铃音详情信息
			String priceFomat = getString(R.string.detail_musicbox_price);
			String showCrbtId = showMusicBoxModel.getCrbtId();
			if (!MiguRingUtils.isEmpty(showCrbtId)) { 
				// getCrbtPrice is in fen: 200 gives standardCrbtBd 2.0, shown as 2.00, and mPrice
				// "200". The float division leaves a binary fraction in the BigDecimal, which
				// setScale rounds away.
				BigDecimal standardCrbtBd = new BigDecimal(showMusicBoxModel.getCrbtPrice() / 100f);
				//单位为分
				BigDecimal standardCrbtBd1 = new BigDecimal(showMusicBoxModel.getCrbtPrice() / 100f * 100);
				mPrice = "" + standardCrbtBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN);
				String strStandardPrice = String.format(priceFomat, standardCrbtBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
				UserModel userModel = UserProfile.getInstance().getUserModel();
				// 说明用户登录过，看用户的会员类型
				if (userModel != null && !MiguRingUtils.isEmpty(userModel.getValidId())) {
					if ("NONMEMBER".equals(userModel.getMusicVipType())) {
						displayUserPrice(strStandardPrice, false);
						displayVipPrice(showMusicBoxModel.getCrbtPrice(), true, userModel);
					} else {
						displayUserPrice(strStandardPrice, true);
						displayVipPrice(showMusicBoxModel.getCrbtPrice(), true, userModel);
					}
				} else {
					displayUserPrice(strStandardPrice, false);
					displayVipPrice(0, false, null);
				}

				// toneFromId为5时，同步用户铃音数据中该铃音的价格
				if (toneFromId == 5) {
					if (userModel != null) {
						if (userModel.getCRBTDataMap().containsKey(showCrbtId)) {
							// 如果有该对象，则直接设置价格数据。
							ColorRingModel CRM = userModel.getCRBTDataMap().get(showCrbtId);
							CRM.setCrbtPrice(showMusicBoxModel.getCrbtPrice());
						}
					}
				}

				//订购事件
				if (toneFromId == 5) {
					// 需要隐藏
					musicBoxOrderBtn.setVisibility(View.GONE);
					musicBoxOrderCheckBox.setVisibility(View.INVISIBLE);
				} else {
					// Otherwise ordering is offered with the box pre-checked; that check becomes
					// the addToPlayList flag in startThreadToOrderCrbt.
					musicBoxOrderBtn.setVisibility(View.VISIBLE);
					musicBoxOrderBtn.setOnClickListener(this);
					musicBoxOrderCheckBox.setChecked(true);
				}
				hasCrbtInfo = true;
				musicBoxInfoItemView.setVisibility(View.VISIBLE);
			} else {
				musicBoxInfoItemView.setVisibility(View.GONE);
			}
			// Without a usable crbt id, the title type is reset and the extra info block stays
			// hidden.
			if(!hasCrbtInfo){
				this.setActivityTitleType(1);
				pLayoutOtherInfo.setVisibility(View.GONE);
			}else{
				pLayoutOtherInfo.setVisibility(View.VISIBLE);
			}
		} else {
			pLayoutOtherInfo.setVisibility(View.GONE);
		}

		layoutLoadingContainer.setVisibility(View.GONE);
		// This final visibility replaces what the branches above set. The price block shows for
		// logged-in CMCC users, for logged-out users with a CMCC SIM, and for logged-in users who
		// must bind a phone; onResume applies the same test.
		if(UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC()
				|| !UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard
				|| (UserProfile.getInstance().isLogin() && UserProfile.getInstance().isNeedBindPhone())){
			musicBoxInfoItemView.setVisibility(View.VISIBLE);
		}else{
			musicBoxInfoItemView.setVisibility(View.GONE);
		}
	}
	
	private void displayUserPrice(String strPrice, boolean strike) {
		SpannableString ss = new SpannableString(strPrice);
		if (strike) {
			// Strikes from index 5 up to the '/', only when the '/' lies beyond index 5; with no
			// '/', indexOf gives -1 and the text stays plain.
			int start = 5;// 从下标为5的字符开始划线
			int end = strPrice.indexOf("/");// 截取到“/”符号前结束
			if (end > start) {
				ss.setSpan(new StrikethroughSpan(), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		musicBoxPriceTV.setText(ss);
	}

	private void displayVipPrice(int price, boolean visibility, UserModel userModel) {
		if (visibility) {
			musicBoxVipTV.setVisibility(View.VISIBLE);
			musicBoxVipPriceTV.setVisibility(View.VISIBLE);
			// userModel must be non-null when visibility is true. The discount string is split on
			// ';' with index 0 for VIP, 1 SUPERMEMBER, 2 MEMBER and 3 NONMEMBER, each a
			// percentage. An unknown type keeps 100, meaning no discount, and too few entries or a
			// non-number throws.
			String[] disCountsArray = userModel.getCRBTMonthlyLevelDiscounts().split(";");
			int discount = 100;
			if ("MEMBER".equals(userModel.getMusicVipType())) {
				musicBoxVipTV.setText(mContext.getString(R.string.detail_vip_common));
				discount = Integer.parseInt(disCountsArray[2]);
			} else if ("SUPERMEMBER".equals(userModel.getMusicVipType())) {
				musicBoxVipTV.setText(mContext.getString(R.string.detail_vip_senior));
				discount = Integer.parseInt(disCountsArray[1]);
			} else if ("VIP".equals(userModel.getMusicVipType())) {
				musicBoxVipTV.setText(mContext.getString(R.string.detail_vip));
				discount = Integer.parseInt(disCountsArray[0]);
			} else if ("NONMEMBER".equals(userModel.getMusicVipType())) {
				musicBoxVipTV.setText(mContext.getString(R.string.detail_normal));
				discount = Integer.parseInt(disCountsArray[3]);
			}
			// Example: price 200 fen with discount 80 gives 200*80/100/100 = 1.6 for crbtVipBd,
			// shown as 1.60, and 1.6*100 = 160 for mPrice.
			crbtVipBd = new BigDecimal(price * discount / 100f / 100f);
			BigDecimal crbtVipBd1 = new BigDecimal(price * discount / 100f / 100 * 100);
			AspLog.d("price", "price is =" + crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN));
			mPrice = "" + crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN);
			musicBoxVipPriceTV.setText(getString(R.string.detail_musicbox_price_vip, crbtVipBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()));
		} else {
			// Hiding leaves crbtVipBd and mPrice as they were.
			musicBoxVipTV.setVisibility(View.INVISIBLE);
			musicBoxVipPriceTV.setVisibility(View.INVISIBLE);
			musicVipPriceTip.setVisibility(View.GONE);
		}
	}
	
	private void showToneListInfo() {
		if (itemModelList != null && !itemModelList.isEmpty()) {
			// holderList is reused but cleared together with the layout, so rows are rebuilt fresh
			// and stay index-aligned with itemModelList.
			if (holderList == null) {
				holderList = new ArrayList<MusicBoxDetailMusicListItemHolder>();
			}
			layoutMusicList.setVisibility(View.VISIBLE);
			layoutMusicList.removeAllViews();
			holderList.clear();
			for (int i = 0; i < itemModelList.size(); i++) {
				MusicBoxDetailMusicListItemHolder holder = new MusicBoxDetailMusicListItemHolder(this);
				MusicBoxToneItemModel model = itemModelList.get(i);
				String toneName = model.getToneName();
				if (!MiguRingUtils.isEmpty(toneName)) {
					holder.getTvToneName().setText(toneName);
				}
				String singerName = model.getSingerName();
				if (!MiguRingUtils.isEmpty(singerName)) {
					holder.getTvSingerName().setText(singerName);
				}
				// 此处限制最后一个分割线不显示
				if (i == itemModelList.size() - 1) {
					holder.getLineView().setVisibility(View.GONE);
				}
				// 监听事件
				holder.getIvPlayButtonIcon().setVisibility(View.VISIBLE);
				holder.getIvPlayButtonIcon().setOnClickListener(this);
				// The index tag lets onClick find the model for a tapped icon.
				holder.getIvPlayButtonIcon().setTag(i);
				holderList.add(holder);
				layoutMusicList.addView(holder.getContentView());
			}
		} else {
			// An empty or missing list hides the section, and updateHolderStatus then returns
			// early.
			layoutMusicList.setVisibility(View.GONE);
		}
		updateHolderStatus();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 matches the page opened from openVipConfirmDialog; on success the detail
		// reloads so prices follow the new member type.
		if(requestCode == 12){
			if(resultCode == RESULT_OK){
				startThreadToLoadToneInfo();
			}
		}
	}
	
	/**
	 * 描述：初始化默认的铃音信息
	 *
	 * @return void
	 */
	protected void initDefaultWidgetInfo() {
		// Shows the passed-in name before the detail loads; the singer line is hidden whether or
		// not a model was passed.
		if (preMusicBoxModel != null) {
			String toneName = preMusicBoxModel.getToneName();
			toneInfoToneNameTV.setText(toneName);
		}
		toneInfoSingerNameTV.setVisibility(View.GONE);
	}

	
	

	protected void initWidgets() {
		// Runs before the intent is read; mContext must already be set because preferences is
		// built from it.
		layoutLoadingContainer = (LinearLayout) this.findViewById(R.id.layoutLoadingContainer);
		preferences = new LMSharedPreferences(mContext);
		// The status view is built in code and placed inside layoutLoadingContainer, which starts
		// hidden; state 0 lets the first load start.
		statuView = new LoadingStatuView(this);
		statuView.setOnClickListener(this);
		statuView.setViewState(0);
		
		layoutLoadingContainer.addView(statuView);
		
		pLayoutOtherInfo = (LinearLayout) this.findViewById(R.id.layoutOtherInfo);
		pLayoutOtherInfo.setVisibility(View.GONE);
		//铃音盒列表
		layoutMusicList = (LinearLayout) this.findViewById(R.id.layoutMusicList);
		layoutLoadingContainer.setVisibility(View.GONE);
		//铃音行信息
		LinearLayout layoutToneInfo = (LinearLayout) this.findViewById(R.id.layoutToneInfoItem);
		// The shared tone row's own play and buffering controls are hidden; previews here use the
		// per-tone rows instead.
		ImageView ivBuffering = (ImageView) layoutToneInfo.findViewById(R.id.ivBuffering);
		ivBuffering.setVisibility(View.GONE);
		ImageButton imageButtonPlay = (ImageButton) layoutToneInfo.findViewById(R.id.imageButtonPlay);
		imageButtonPlay.setVisibility(View.GONE);
		toneInfoToneNameTV = (TextView) layoutToneInfo.findViewById(R.id.tvItemTitle);
		toneInfoSingerNameTV = (TextView) layoutToneInfo.findViewById(R.id.tvItemDesc);

		//样式铃音信息
		musicBoxInfoItemView = this.findViewById(R.id.layoutOtherCRBTBuy);
		TextView crbtValidityTV = (TextView) musicBoxInfoItemView.findViewById(R.id.tvValidity);
		crbtValidityTV.setVisibility(View.GONE);
		musicBoxPriceTV = (TextView) musicBoxInfoItemView.findViewById(R.id.tvPrice);
		musicBoxPriceTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		LinearLayout layoutDetailVipInfo = (LinearLayout) musicBoxInfoItemView.findViewById(R.id.layoutDetailVipInfo);
		layoutDetailVipInfo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);		
		musicBoxVipTV = (TextView) musicBoxInfoItemView.findViewById(R.id.tvMiguVip);
		musicBoxVipTV.getPaint().setFakeBoldText(true);
	    musicBoxVipTV.setText(Html.fromHtml("<u>"+getString(R.string.detail_vip)+"</u>"));
	    musicBoxVipTV.setOnClickListener(this);
		
		musicVipPriceTip = (TextView) musicBoxInfoItemView.findViewById(R.id.tvMiguVipPriceTip);
		musicBoxVipPriceTV = (TextView) musicBoxInfoItemView.findViewById(R.id.tvMiguVipPrice);
		musicBoxVipPriceTV.getPaint().setFakeBoldText(true);
		
		musicBoxVipIV = (ImageView) musicBoxInfoItemView.findViewById(R.id.ivDetailVipPriceLogo);
		musicBoxVipIV.setImageResource(R.drawable.icon_discount);
		musicBoxOrderCheckBox = (CheckBox) musicBoxInfoItemView.findViewById(R.id.detailCheckBox);
		musicBoxOrderCheckBox.setText(R.string.detail_auto_set_current_crbt);
		musicBoxOrderBtn = (Button) musicBoxInfoItemView.findViewById(R.id.btnBuy);
		musicBoxOrderBtn.setText(R.string.detail_musicbox_order);
		// Listener set here as well, so the button responds even before showCRBTInfo sets it
		// again.
		musicBoxOrderBtn.setOnClickListener(this);
		musicBoxShareBtn = (Button)musicBoxInfoItemView.findViewById(R.id.btnGive);
		musicBoxShareBtn.setText(R.string.item_operate_share);
		musicBoxShareBtn.setOnClickListener(this);
		//缓冲状态
		final TextView tvBufferTextView = (TextView) findViewById(R.id.buffer);
		tvBufferTextView.setVisibility(View.GONE);
		TextView tvKnowMiguVip = (TextView) findViewById(R.id.tvKnowMiguVip);
		tvKnowMiguVip.setText(R.string.detail_Know_vip);
		tvKnowMiguVip.setOnClickListener(this);
	}
	
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		// Position 0 is the first button of each dialog: continue for the order dialog, open for
		// openVipConfirmDialog. Other positions and other dialogs are only dismissed.
		if(position == 0){
			if(miguDialog == musicBoxOrderDialog){
				UserModel userModel = UserProfile.getInstance().getUserModel();
				if (userModel != null && !MiguRingUtils.isEmpty(userModel.getValidId())) {
					String musicVipType = userModel.getMusicVipType();
					// VIP会员未开通彩铃功能时，提示先开通彩铃功能
					boolean isUserOpenCrbt = userModel.isOpenCrbt();
					// A VIP user who has not opened crbt is stopped here with noRingDialog instead
					// of ordering.
					if ("VIP".equals(musicVipType) && !isUserOpenCrbt) {
						String nameConfirm = mContext.getString(R.string.confirm);
						createnoRingDialog(R.string.sub_diy_dialog_putong,new String[] {nameConfirm });
						musicBoxOrderDialog.dismissDialog();
						return;
					}
				}				
				//点击了继续
				startThreadToOrderCrbt();
				MiguRingUtils.writeActionLog(this, R.string.mobstat_crbt_order, R.string.detail_title_tone);
			}else if(miguDialog == openVipConfirmDialog){
				// Request code 12 brings the result back to onActivityResult.
				ActivityManager.gotoActivity(this, 53, null, 12, null);
			}
		}
		// Also reached after an order starts; noRingDialog uses this listener too, so its button
		// closes it here.
		miguDialog.dismissDialog();
	}
	

	// 弹出没有开通彩铃功能的提示
		private void createnoRingDialog(int contentResId, String[] btns) {
			// Created once and reused; button texts and listener are set again on every call.
			if (noRingDialog == null) {
				noRingDialog = new MiguDialog(this, 2);
				noRingDialog.setTitle(R.string.tip_title);
			}
			String content = "该业务需要以彩铃功能为基础。系统检测到您未开通彩铃功能。请先拨打10086开通彩铃功能后再订购，特别说明：您是咪咕特级会员享有0元订购彩铃功能的特权！";
			noRingDialog.setTextContent(content);
			noRingDialog.setButtonTextArray(btns);
			noRingDialog.showDialog();
			noRingDialog.setButtonOnClickListener(this);
		}
	
	
	private boolean startThreadToOrderCrbt() {
		// The offline check comes before the progress dialog, so no dialog is left open when the
		// order cannot start.
		if(!MiguRingUtils.isOnline(this)){
			Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
			return false;
		}
		showProgressDialog(this, null, getString(R.string.tip_ordering_tone), true);			
		// Any earlier order task is cancelled so only one order reports back.
		if(orderAsyncTask != null){
			orderAsyncTask.cancel(true);
			orderAsyncTask = null;
		}
		String songName = showMusicBoxModel.getToneName();
		String singerName = showMusicBoxModel.getSingerName();
		boolean addToPlayList = musicBoxOrderCheckBox.isChecked();
		orderAsyncTask = new OrderToneAsyncTask(this.mHandler, this);
		orderAsyncTask.setMenuName(firstMenuName, secondMenuName);
		orderAsyncTask.setAddToPlayList(addToPlayList);
		// Null ids, types and names are sent as empty strings; the tone type comes from
		// preMusicBoxModel.
		orderAsyncTask.execute(showMusicBoxModel.getCrbtId() == null ? "" : showMusicBoxModel.getCrbtId(),
				preMusicBoxModel.getToneType() == null ? "" : preMusicBoxModel.getToneType(),
						"123",
					songName == null ? "" : songName, 
					singerName == null ? "" : singerName);
		return true;
	}
	
	private void doBeingTokenLogin(){
		// The cancelable progress dialog is the way out of the wait: cancelling it goes through
		// onCancel.
		showProgressDialog(this, "", getString(R.string.tip_logining), true);
		isWaitingTokenLogin = true;
		registTokenLoginReceiver();
	}
	
	private void registTokenLoginReceiver(){
		// The receiver object is reused but registered on each call; onTokenLoginFinish and
		// onCancel unregister it and drop the reference.
		if(tokenLoginReceiver == null){
			tokenLoginReceiver = new TokenLoginReceiver();
			tokenLoginReceiver.setTokenLoginListener(this);
		}
		IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
		tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
		this.registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
	}

	@Override
	public void onTokenLoginFinish() {
		// Clears the wait state and receiver first, then reloads the detail if logged in, or falls
		// back to an interactive login.
		isWaitingTokenLogin = false;
		dismissProgressDialog();
		this.unregisterReceiver(tokenLoginReceiver);
		tokenLoginReceiver = null;
		if(UserProfile.getInstance().isLogin()){
			startThreadToLoadToneInfo();
		}else{
			Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
			MiguRingUtils.startUserLogin(this.mHandler);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(dialog instanceof ProgressDialog){
			// Cancelling the wait stops the token service, clears the shared TokenService flag and
			// falls back to an interactive login.
			if(isWaitingTokenLogin){
				this.stopService(new Intent("tokenLogin.start"));
				isWaitingTokenLogin = false;
				if(tokenLoginReceiver != null){
					this.unregisterReceiver(tokenLoginReceiver);
					tokenLoginReceiver = null;
				}
				TokenService.isBeingTokenLogin = false;
				MiguRingUtils.startUserLogin(this.mHandler);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isFirstIn clears its stored flag on the first read, so the introduction shows only once
		// per preferences store.
		if(isFirstIn()){
			showMusicBoxIntroduceDialog();
		}
		if(UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC()
				|| !UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard
				|| (UserProfile.getInstance().isLogin() && UserProfile.getInstance().isNeedBindPhone())){
			musicBoxInfoItemView.setVisibility(View.VISIBLE);
		}else{
			musicBoxInfoItemView.setVisibility(View.GONE);
		}
	}
	
	private void updateHolderStatus() {
		// 本listView界面铃音可试听
		if (holderList == null || holderList.isEmpty() || itemModelList == null || itemModelList.isEmpty()) {
			return;
		}
		// Walks itemModelList and indexes holderList with the same i, relying on showToneListInfo
		// having built one holder per model.
		int size = itemModelList.size();
		for (int i = 0; i < size; i++) {
			MusicBoxToneItemModel model = itemModelList.get(i);
			MusicBoxDetailMusicListItemHolder holder = holderList.get(i);
			if (holder != null && model != null) {
				handleListen(holder, model.getListenUrl());
			}
		}
	}
	
	private void handleListen(MusicBoxDetailMusicListItemHolder holder, String itemListenUrl){
		if(Constants.mCurListenUrl != null && Constants.mCurListenUrl.equals(itemListenUrl)){//正在试听的项目
			// When the playing row is first seen without a handler, the ListenToneAsyncTask kept
			// in the application's listen map under this URL is pointed at mHandler, so messages
			// 44 to 46 reach this screen.
			if(!isSetHandler){
	        	ListenToneAsyncTask listenToneAsyncTask = (ListenToneAsyncTask) ((MiguRingApplication)getApplication()).getListenMap().get(itemListenUrl);
	        	
	        	if(listenToneAsyncTask != null){
					listenToneAsyncTask.setHandler(mHandler);
				}
	        	isSetHandler = true;
	        }
			// 如果缓冲状态改变了
			if(Constants.bufferState == 3){
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_stop);
			}else if(Constants.bufferState == 0){
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_stop);
			}else if(Constants.bufferState == 1){
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_stop);
			}else if(Constants.bufferState == 2){//缓冲异常
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_play);
			}
			
			// 如果播放状态改变了
			if (Constants.playState == 1) {
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_stop);
			} else if (Constants.playState == 2) {
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_play);
			}else if (Constants.playState == 3) {
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_play);
			}
		}else{//非正在试听的项目
			// Rows without a listen URL get a disabled, unclickable icon.
			if(MiguRingUtils.isEmpty(itemListenUrl)){//无试听资源
				holder.getIvPlayButtonIcon().setClickable(false);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_play_disable);
			}else{//有试听资源
				holder.getIvPlayButtonIcon().setClickable(true);
				holder.getIvPlayButtonIcon().setImageResource(R.drawable.icon_play);
			}
		}
	}

	@Override
	public void onPlayCompletion() {
		updateHolderStatus();
	}
	
	@Override
	public void onListenError() {
		super.onListenError();
		updateHolderStatus();
	}
	 
	@Override
	public void onPlayStop(String key) {
		// Stops reported under this screen's own key are skipped because onClick already refreshes
		// the rows after calling stopPlayMusic.
		if(TAG_MUSIC_BOX_DETAIL_ACTIVITY.equals(key)){
			return;
		}
		updateHolderStatus();
	}
	
	/**
	 * 描述：如果用户未开通彩铃的话，弹出需要开通的提示框
	 *
	 * @return void
	 */
	private void showConfirmOpenVipDialog(){
		// Created once and reused; its open button leads to onButtonClick with position 0.
		if(openVipConfirmDialog == null){
			openVipConfirmDialog = new MiguDialog(this, 2);
			openVipConfirmDialog.setTitle(R.string.tip_title);
			openVipConfirmDialog.setButtonTextArray(new String[]{getString(R.string.btn_open),getString(R.string.cancel)});
			openVipConfirmDialog.setTextContent(R.string.tip_user_unopen_crbt);
			openVipConfirmDialog.setButtonOnClickListener(this);
		}
		openVipConfirmDialog.showDialog();
	}


	@Override
	public void onShareItemClick(int type) {
		// 769 builds a share URL with mode 3 for extraShare; 770 calls onSinaWeiboViewClick; 771
		// and 772 send to WX with scene 0 and 1; other codes do nothing.
		switch (type) {
		case 769:
			String songName = showMusicBoxModel.getToneName();
			String singerName = showMusicBoxModel.getSingerName();
			String shareUrl = MiguRingUtils.getShareUrlAddress(showMusicBoxModel.getToneType(), showMusicBoxModel.getCrbtId(), showMusicBoxModel.getAlertToneId(), showMusicBoxModel.getNetworkToneId(), showMusicBoxModel.getSongDIYIdWithPrefix(), 3, false, false, null);
			MiguRingUtils.extraShare(this, songName, singerName, shareUrl);
			break;
		case 770:
			onSinaWeiboViewClick();
			break;
		case 771:
			beginThreadToSendToWxText(0);
			break;
		case 772:
			beginThreadToSendToWxText(1);
			break;
		default:
			break;
		}
	}
	
	// 是否第一次使用铃音盒详情功能
	private boolean isFirstIn() {
		// A missing key reads as true, meaning first use.
		boolean isFirstInBoolean = preferences.getBooleanSettings(
				"isFirstIn", true);
		if (isFirstInBoolean) {
			preferences.saveBooleanSettings("isFirstIn",
					false);
		}
		return isFirstInBoolean;
	}
	
	public void onSinaWeiboViewClick(){
		Intent intent = new Intent(this,ShareSinaActivity.class);
		Bundle bundle = new Bundle();
		// The mode 2 share URL goes in as hidenText, and the tone name is filled into initialText.
		String hidenText = MiguRingUtils.getShareUrlAddress(showMusicBoxModel.getToneType(), showMusicBoxModel.getCrbtId(), null, null, null, 2, false, false, null);
		String toneName = showMusicBoxModel.getToneName();
		String initialText = getString(R.string.share_content_for_weibo, toneName);
		bundle.putString("initialText", initialText);
		bundle.putString("hidenText", hidenText);
		intent.putExtras(bundle);
		startActivity(intent);
		MiguRingUtils.writeActionLog(this, R.string.mobstat_share_sina_weibo, R.string.detail_title_tone);
    }
	
	public void beginThreadToSendToWxText(int sceneType) {
		// Any earlier send is cancelled so only one result arrives.
		if (sendMsgToWXAsyncTask != null) {
			sendMsgToWXAsyncTask.cancel(true);
			sendMsgToWXAsyncTask = null;
		}
		sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, this.mHandler);
		Bundle bundle = new Bundle();
		bundle.putString("type", "netUrl");
		bundle.putString("tittle", showMusicBoxModel.getToneName());
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		bundle.putParcelable("thumb", thumb);
		String url = MiguRingUtils.getShareUrlAddress(showMusicBoxModel.getToneType(), showMusicBoxModel.getCrbtId(), null, null, null, 1, false, false, null);
		bundle.putString("urlOrPath", url);
		
		// Only scene types 0 and 1 are put in the bundle and logged; any other value leaves
		// sceneType out.
		if (sceneType == 0) {
			bundle.putInt("sceneType", 0);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_share_weixin_friend, R.string.detail_title_tone);
		} else if (sceneType == 1) {
			bundle.putInt("sceneType", 1);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_share_weixin_friends_circle, R.string.detail_title_tone);
		}
		
		sendMsgToWXAsyncTask.execute(bundle);
	}

}
