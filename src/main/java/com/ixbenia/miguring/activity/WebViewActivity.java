package com.ixbenia.miguring.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.exception.KeyGenerateException;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.share.bean.ShareTempletEntity;
import com.ixbenia.miguring.share.bean.qq.ShareInfo;
import com.ixbenia.miguring.share.bean.weibo.WeiboShareInfo;
import com.ixbenia.miguring.share.bean.wx.WxShareInfo;
import com.ixbenia.miguring.share.download.ExecutorDownLoadReactor;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.DES;
import com.ixbenia.miguring.util.JSClickInterface;
import com.ixbenia.miguring.util.KeyGeneratorUtils;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ModelUtils;
import com.ixbenia.miguring.util.UTF8toURL;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * NewApi is suppressed for the whole class, so calls such as loadUrl with a header map are guarded
 * by explicit SDK checks in the code instead.
 */
@SuppressLint("NewApi")
public class WebViewActivity extends BasicActivity implements MiguDialog.ButtonOnClickListener,
		SharePickDialog.SharePickClickListener,IWXAPIEventHandler {
	/** 标题栏只有返回按钮 */
	public static final int WEBVIEW_TITLE_TYPE_DEFAULT = 0;
	/** 标题栏带分享菜单按钮 */
	public static final int WEBVIEW_TITLE_TYPE_OPTION_MENU = 1;

	/**
	 * Value 2 is also accepted here besides the two constants above: onCreate then sets the
	 * recommendation menu name.
	 */
	public static final String INTENT_KEY_TITLE_TYPE = "activity_title_type";
	/**
	 * An absent title becomes "" in onCreate, and onReceivedTitle replaces an empty title with the
	 * page's own title.
	 */
	public static final String INTENT_KEY_TITLE_TEXT = "activity_title_text";

	/** 是否从查看报告处来 */
	public static final String INTENT_KEY_ISSEE_RESULT = "isSeeResult";
	/**
	 * Maps to handleInvite in onActivityResult when the result is RESULT_OK.
	 */
	public static final int ACTIVITY_LOGIN_REQUEST_CODE = 222;
	/**
	 * Maps to loadResult in onActivityResult when the result is RESULT_OK.
	 */
	public static final int ACTIVITY_VIEW_REQUEST_CODE = 333;
	/**
	 * Request code for the audio chooser started by MyWebChromeClient.openFileChooser;
	 * onActivityResult hands its result back to mUploadMessage.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;

	/** 是否是首条条目 ,如果是,则现实进度条 */
	public static boolean isTopItem = false;
	/**
	 * Static and set in onCreate, so it points at the most recently created instance, even after
	 * that instance is destroyed.
	 */
	public static WebViewActivity instance = null;
	/** 开通音乐包请求 */
	public static final int OPEN_VIP_REQUEST_CODE = 555;
	/** 开通音乐包登录请求 */
	public static final int ACTIVITY_OPEN_VIP_REQUEST_CODE = 666;
	/**
	 * Starts as the intent's activityUrl. Unless the page was opened to see a result, it holds the
	 * url with seed and sign parameters appended. isTrustedUrl compares hosts against it.
	 */
	private String inviteUrl;
	public static final String INTENT_KEY_REQUEST_TYPE = "request_type";
	/**推荐给微信好友和微信朋友圈*/
	IWXAPI api;
	/** -- MM WX支持分享到朋友圈的最低版本 **/
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/** -- 广播 **/
	BroadcastReceiver broadcastReceiver;
	/** -- 分享信息 **/
	ShareInfo info;
	/** 分享到新浪微博 */
	IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Filled by openShareView from the page's XML and read by beginThreadToSendToWxText; null
	 * until a page has shared valid XML.
	 */
	private ShareTempletEntity shaEntity;
	// 请求类型
	// 在线客服
	public static final String REQUEST_TYPE_ONLINECUSTOMER = "onlinecustomer";
	// 在线常见问题
	public static final String REQUEST_TYPE_ONLINEFAQ = "onlinefaq";
	// 活动
	public static final String REQUEST_TYPE_ACTIVITY = "activity";
	// 其他
	public static final String REQUEST_TYPE_OTHER = "other";
	// -----------------------------------------------------------------------------------------------------------
	// 全局
	/** 全局context */
	private Context mContext;
	/**
	 * Read in initWeidget to hide the title bar and in loadUrlAddHeader to skip the extra headers,
	 * both for the online customer and FAQ types.
	 */
	private String requestType;
	// ---------------------------------------------------------------------------------------------------------
	// 控件
	private WebView webView;
	/** 当前加载的页面地址 */
	private volatile String mCurrentUrl;
	/** //显示的标题 */
	private String mTitle;
	/** 分享网址 */
	private String mShareUrl;
	/** 标题栏按钮的类型 */
	private int optionButtonType;
	/**
	 * Inline loading indicator used instead of the progress dialog when isTopItem is true.
	 */
	private LinearLayout layoutLoadingView;
	// ----------------------------------------------------------------------------------------------------------
	private WebSettings webSettings;
	// ----------------------------------------------------------------------------------------------------------
	/** 登录处理句柄 */
	private Handler mLoginHandler = null;
	/** 查看处理句柄 */
	private Handler mViewHandler = null;
	/** 开通音乐包处理句柄 */
	private Handler mOpenVipHandler = null;

	/** 结果地址 */
	private String resultUrl;

	/** 分享选取界面 */
	private SharePickDialog sharePickDialog;
	/** 标题布局 */
	private LinearLayout layoutTitle;
	/** Html5File上传所需的变量 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity (the
	 * main thread) and lets script bridge threads change the title bar. What 0 comes from a
	 * successful openShareView and turns on the share menu button; what 1 comes from an XML that
	 * failed to parse and leaves only the back button.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 成功
				setActivityTitleType(2);
				getBtnTitleOptionMenu().setBackgroundResource(R.drawable.shared);
				break;
			case 1:
				setActivityTitleType(1);
				break;
			}
		}

	};
	/** 注册的发送到微信的AsyncTask */
	private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initWeidget looks up the views, and hardware acceleration
		// is requested for the window that holds the WebView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// When the activity is hosted inside a parent activity, the parent is used as the context.
		// The receiver registered below and unregistered in onDestroy therefore lives on that same
		// context.
		mContext = getParent();
		instance = this;
		if (mContext == null) {
			mContext = this;
		}
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		// ----------------------------------------------------------------------------------------------------------
		// 获取显示类型
		optionButtonType = getIntent().getIntExtra(INTENT_KEY_TITLE_TYPE, WEBVIEW_TITLE_TYPE_DEFAULT);
		// 标题
		mTitle = getIntent().getStringExtra(INTENT_KEY_TITLE_TEXT);
		// Normalised so that onReceivedTitle can call equals on mTitle without a null check.
		if (mTitle == null) {
			mTitle = "";
		}
		// Value 2 is not one of the named title types, so updateTitleTypeUI leaves the title type
		// at 1 for it.
		if (optionButtonType == 2) {
			secondMenuName = "推荐";
			setTitleName(secondMenuName);
		}

		// Set to 1 first; updateTitleTypeUI may raise it to 2 for the option-menu type.
		setActivityTitleType(1);
		setShowBackButton(true);
		updateTitleTypeUI();

		// Must run before setWebView, which dereferences the webView field that initWeidget looks
		// up.
		initWeidget();
		// ----------------------------------------------------------------------------------------------------------
		setTitleName(mTitle);

		// Also performs the first page load, so the script bridges and clients are registered
		// before any page runs.
		setWebView();
		/** 注册广播 **/
		broadcastReceiver = new MyBroadcastReceiver();
		// The action string here must match the one checked in MyBroadcastReceiver.onReceive.
		mContext.registerReceiver(broadcastReceiver, new IntentFilter("myaction"));
		// Passed to MiguRingUtils.startUserLogin by handleQuestLogin. It re-checks the login state
		// on every message, so an unsuccessful login does not start an invite.
		mLoginHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (UserProfile.getInstance().isLogin()) {
					handleInvite();
				}
			}

		};

		// Continues handleViewLogin after login by loading resultUrl, which handleViewLogin stored
		// before starting the login.
		mViewHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				loadResult();
			}

		};

		// After login, opens screen 53 with OPEN_VIP_REQUEST_CODE, whose OK result is routed to
		// loadResult.
		mOpenVipHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ActivityManager.gotoActivity(WebViewActivity.this, 53,
						null, OPEN_VIP_REQUEST_CODE, null);
			}

		};

	}

	/**
	 * 初始化控件
	 */
	private void initWeidget() {
		// Looks up the views and picks title bar visibility from the request type: the online
		// customer and FAQ types (compared case-insensitively) hide the title bar, all others show
		// it.
		webView = (WebView) findViewById(R.id.webview);
		layoutLoadingView = (LinearLayout) findViewById(R.id.layoutLoading);
		layoutTitle = (LinearLayout) findViewById(R.id.title_layout_webview);
		// Also read again in setWebView; both read the same intent extra.
		requestType = getIntent().getStringExtra(INTENT_KEY_REQUEST_TYPE);
		if (requestType != null
				&& (requestType.equalsIgnoreCase(REQUEST_TYPE_ONLINECUSTOMER) || requestType
						.equalsIgnoreCase(REQUEST_TYPE_ONLINEFAQ))) {
			layoutTitle.setVisibility(View.GONE);
		} else {
			layoutTitle.setVisibility(View.VISIBLE);
		}
		// isTopItem is static and is refreshed from the intent only later in setWebView. Here it
		// still holds the value last written by any instance.
		if (!isTopItem) {
			layoutLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// clearCache(true) removes disk files as well as memory cache.
		if (webView != null) {
			webView.clearCache(true);
		}
		// Must use the same mContext as the registration in onCreate.
		mContext.unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

	/**
	 * 设置webview的配置
	 */
	private void setWebView() {
		// JavaScript is enabled because all bridges below depend on it. Saved form data is turned
		// off.
		webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new MyWebChromeClient());

		webView.setWebViewClient(new MyWebViewClient());

		// The same JSClickInterface type is exposed under two names, so pages may use either name.
		// Both instances share mHandler.
		webView.addJavascriptInterface(new JSClickInterface(mHandler), "miguclick");
		webView.addJavascriptInterface(new JSClickInterface(mHandler), "miguringclick");
		webView.addJavascriptInterface(new JSGetValidInterface(), "getvalid");
		/** 进行分享功能的实现 **/
		webView.addJavascriptInterface(new JSShareInterface(), "shareviewmiguring");
		// Customer service and FAQ pages use these bridges only to close the activity.
		webView.addJavascriptInterface(new JSOnlineCustomer(), "kf");
		webView.addJavascriptInterface(new JSOnlineFAQ(), "knowledge");
		webView.addJavascriptInterface(new JSJumpInterface(), "aspireweb");
		// ----------------------------------------------------------------------------------------------------------
		Intent intent = getIntent();
		inviteUrl = intent.getStringExtra("activityUrl");
		// When true, activityUrl is loaded as given. Otherwise urlEncode first appends seed and
		// sign parameters.
		boolean isSeeResult = intent.getBooleanExtra(INTENT_KEY_ISSEE_RESULT, false);
		isTopItem = getIntent().getBooleanExtra("isTopListItem", false);
		requestType = intent.getStringExtra(INTENT_KEY_REQUEST_TYPE);
		if (!MiguRingUtils.isEmpty(inviteUrl)) {
			if (isSeeResult) {
				loadUrlAddHeader(inviteUrl);
			} else {
				// 进行URLEncode
				inviteUrl = urlEncode(inviteUrl);
				loadUrlAddHeader(inviteUrl);
			}
		}
	}

	/**
	 * UrlEncode
	 */
	private String urlEncode(String inviteUrl) {
		try {
			String seed = UUID.randomUUID().toString();
			String key = KeyGeneratorUtils.generateKeyByInitKeyAndSeed("YOUR_DES_INIT_KEY", seed);
			String sign = DES.encryptDES("YOUR_DES_INIT_KEY", key, "utf-8");
			// validId is encrypted even when not logged in; it is only appended in the logged-in
			// branch.
			String validId = DES.encryptDES(UserProfile.getInstance().getUserModel().getValidId(), key, "utf-8");

			// 代表? , &的拼接
			String and = inviteUrl.contains("?") ? "&seed=" : "?seed=";
			if (UserProfile.getInstance().isLogin()) {
                inviteUrl = inviteUrl + and+ URLEncoder.encode(seed) + "&sign=" + URLEncoder.encode(sign)
                        + "&validId=" + URLEncoder.encode(validId);
			}else{
                inviteUrl = inviteUrl + and+ URLEncoder.encode(seed) + "&sign=" + URLEncoder.encode(sign);
            }
		} catch (KeyGenerateException e) {
			// On any exception, thrown before inviteUrl is reassigned, the url is returned exactly
			// as passed in.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inviteUrl;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写返回按钮的事件
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key walks the WebView history first and only leaves the activity
			// when there is no history.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回上一页面
	 */
	@Override
	public void onBackBtnClick(View v) {
		// The title bar back button always finishes, skipping the WebView history that the
		// hardware key walks.
		finish();
	}

	/**
	 * 登录完之后的处理
	 */
	private void handleQuestLogin() {
		// If already logged in, the invite starts at once. Otherwise mLoginHandler continues it
		// after login.
		if (UserProfile.getInstance().isLogin()) {
			handleInvite();
		} else {
			MiguRingUtils.startUserLogin(mLoginHandler);
		}
	}

	/**
	 * Parses XML of the form <root><title/><content/><url/><iconurl/></root>. The entity is
	 * created on the root tag and filled by the tags that follow. A title, content, url or iconurl
	 * tag before root dereferences a null entity, and the catch below then returns null. After
	 * every start tag the current entity is also stored as the application-wide template that
	 * getShareData reads later.
	 */
	public ShareTempletEntity parseXml(String xmlMessage) {
		ShareTempletEntity shaEntity = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		ByteArrayInputStream is = new ByteArrayInputStream(xmlMessage.getBytes());
		try {
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("root")) {
						shaEntity = new ShareTempletEntity();
					} else if (xmlPullParser.getName().equals("title")) {
						shaEntity.tile = xmlPullParser.nextText();
					} else if (xmlPullParser.getName().equals("content")) {
						shaEntity.content = xmlPullParser.nextText();
					} else if (xmlPullParser.getName().equals("url")) {
						shaEntity.tragetUrl = xmlPullParser.nextText();
						Log.i("share", "js返回的   url==" + shaEntity.tragetUrl);
					} else if (xmlPullParser.getName().equals("iconurl")) {
						shaEntity.picurl = xmlPullParser.nextText();
					}

					MiguRingApplication.mShareTempletEntity = shaEntity;
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// Parse failures are only logged. Whatever entity existed at that point, possibly
			// partly filled or null, is returned.
			Log.e("WebViewActivity", "xml解析错误", e);
		}
		return shaEntity;
	}

	// ----------------------------------------------------------------------------------------------------------
	// 私有方法

	/**
	 * 发起邀请
	 */
	private void handleInvite() {
        // The type value and the picture-wall flag are passed to the give-away-song screen,
        // started with request code 0.
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("ACTIVITY_TYPE", 2);
		dataBundle.putBoolean("Invite_from_picwall", true);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_GIVE_AWAY_SONG, dataBundle, 0, null);
	}

	/**
	 * 先登录,登录完之后执行.
	 * 
	 * @param viewUrl
	 */
	private void handleViewLogin(String viewUrl) {
		// Stored before the login check so that mViewHandler or onActivityResult can later load
		// this url through loadResult.
		resultUrl = viewUrl;
		// A logged-in user whose profile reports a failure is sent through login again, not shown
		// the result.
		if (UserProfile.getInstance().isLogin() && !UserProfile.getInstance().isUserFailure()) {
			loadResult();
		} else {
			MiguRingUtils.startUserLogin(mViewHandler);
		}
	}

	/**
	 * 先登录,再开通包月音乐
	 */
	private void handleOpenVip(String viewUrl) {
		// Stored so that the OPEN_VIP_REQUEST_CODE result can load it through loadResult after the
		// VIP screen.
		resultUrl = viewUrl;
		if (UserProfile.getInstance().isLogin()) {
			ActivityManager.gotoActivity(this, 53, null, OPEN_VIP_REQUEST_CODE,
					null);
		} else {
			MiguRingUtils.startUserLogin(mOpenVipHandler);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	protected void doExceptionNet(int asyTaskKey) {
		super.doExceptionNet(asyTaskKey);
		// Both loading indicators are cleared because either one may be showing, depending on
		// isTopItem.
		dismissProgressDialog();
		layoutLoadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void doExceptionIO(int asyTaskKey) {
		super.doExceptionIO(asyTaskKey);
		dismissProgressDialog();
		layoutLoadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every non-OK result, including a cancelled audio chooser, falls to the else branch,
		// which completes any pending upload callback with null.
		if (resultCode == RESULT_OK) {
			if (requestCode == ACTIVITY_LOGIN_REQUEST_CODE) {
				handleInvite();
			} else if (requestCode == ACTIVITY_VIEW_REQUEST_CODE) {
				loadResult();
			} else if (requestCode == ACTIVITY_OPEN_VIP_REQUEST_CODE) {
				ActivityManager.gotoActivity(this, 53, null, OPEN_VIP_REQUEST_CODE,
						null);
			} else if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null != mUploadMessage) {
					// The picked Uri is queried for its file path. If no path can be found, the
					// Uri is still handed to the page unchanged.
					Uri result = data == null ? null : data.getData();
					String[] proj = { MediaStore.Audio.Media.DATA };
					Cursor actualaudiocursor = result == null ? null : managedQuery(result, proj, null, null, null);
					String audio_path = null;
					if (actualaudiocursor != null && actualaudiocursor.moveToFirst()) {
						int actual_audio_column_index = actualaudiocursor
								.getColumnIndex(MediaStore.Audio.Media.DATA);
						if (actual_audio_column_index >= 0) {
							audio_path = actualaudiocursor.getString(actual_audio_column_index);
						}
					}
					MiguRingUtils.print(audio_path);
					if (audio_path != null) {
						// Lowercased so the extension check is case-insensitive: "Song.MP3"
						// passes, while "clip.ogg" is rejected and the callback gets null.
						audio_path = audio_path.toLowerCase();
						if (!(audio_path.endsWith(".wav") || audio_path.endsWith(".mp3"))) {
							Toast.makeText(this, "请使用wav或MP3文件上传", Toast.LENGTH_SHORT).show();
							if (null != mUploadMessage) {
								mUploadMessage.onReceiveValue(null);
								mUploadMessage = null;
							}
							return;
						}
					}
					if (null != mUploadMessage) {
						// Clearing mUploadMessage is needed because openFileChooser only opens a
						// new chooser while it is null.
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					}
				}
			} else if (requestCode == OPEN_VIP_REQUEST_CODE) {
				loadResult();
			}

		} else {
			// Answering the pending callback with null ends the page's file request, and clearing
			// it lets openFileChooser start again.
			if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


		// The WX and Weibo API objects are recreated on every resume and stored on the application
		// object, where getShareData picks up the Weibo one. The locals shadow the fields api and
		// mWeiboShareAPI, so those fields are not set here.
		MiguRingApplication app = ((MiguRingApplication) getApplicationContext());
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		app.api = api;

		// 实例化微博分享open api 控制器
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		app.mWeiboShareAPI = mWeiboShareAPI;
		// Passes the launching intent to the WX SDK with this activity as handler, so any WX
		// request or response lands in onReq or onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 54) {
			Bundle bundle = msg.getData();
			String type = bundle.getString("type");
			String arg = bundle.getString("arg");
			if ("confirm".equals(type)) {
				handleQuestLogin();
			} else if ("back".equals(type)) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else if ("close".equals(type)) {
				finish();
			} else if ("view".equals(type)) {
				handleViewLogin(arg);
			} else if ("login".equals(type)) {
            // Reloads the original activityUrl from the intent without the seed and sign
            // parameters that urlEncode adds.
            String inviteUrl =getIntent().getStringExtra("activityUrl");
            if (!MiguRingUtils.isEmpty(inviteUrl)) {
                loadUrlAddHeader(inviteUrl);
            }

			}
		}

	}

	// ----------------------
	// 移动对话框的点击事件
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int buttonId) {
		miguDialog.dismissDialog();

	}

	/**
	 * 加载报告
	 */
	private void loadResult() {
		// Appends seed, sign and encrypted validId with "&", so resultUrl is expected to already
		// contain a query. resultUrl is overwritten with the longer url, so each call appends
		// another set of parameters to the previous one.
		if (!MiguRingUtils.isEmpty(resultUrl)) {
			try {
				String seed = UUID.randomUUID().toString();
				String key = KeyGeneratorUtils.generateKeyByInitKeyAndSeed("YOUR_DES_INIT_KEY", seed);
				String sign = DES.encryptDES("YOUR_DES_INIT_KEY", key, "utf-8");
				String validId = DES.encryptDES(UserProfile.getInstance().getUserModel().getValidId(), key, "utf-8");
                resultUrl = resultUrl + "&seed=" + URLEncoder.encode(seed) + "&sign=" + URLEncoder.encode(sign) + "&validId="
                        + URLEncoder.encode(validId);
			} catch (KeyGenerateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Loads even if key generation failed, in which case resultUrl is loaded without the
			// added parameters.
			loadUrlAddHeader(resultUrl);
		}
	}

	/**
	 * 加载头部信息
	 */
	private void loadUrlAddHeader(String url) {
		// Online customer and FAQ pages are loaded without headers. All other loads get client,
		// device and channel headers, plus validId when logged in.
		if (requestType != null
				&& (requestType.equalsIgnoreCase(REQUEST_TYPE_ONLINECUSTOMER) || requestType
						.equalsIgnoreCase(REQUEST_TYPE_ONLINEFAQ))) {
			webView.loadUrl(url);
		} else {
			// loadUrl with a header map needs API level 8; older platforms load the bare url.
			if(Build.VERSION.SDK_INT >= 8){
				Map<String, String> header = new HashMap<String, String>();
				header.put("clientVersion", Constants.CLIENT_VERSION);
				header.put("modelName", Constants.MODEL_NAME);
				header.put("imsi", Constants.IMSI);
				header.put("channel", Constants.CHANNEL);
				header.put("secondChannel", Constants.SECOND_CHANNEL);
				header.put("imei", Constants.IMEI);
				header.put("mac", Constants.MAC);
				if (UserProfile.getInstance().isLogin()) {
					header.put("validId", UserProfile.getInstance().getUserModel().getValidId());
				}
				webView.loadUrl(url, header);
			}else{
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * 判断地址是否属于本页面加载的站点
	 */
	private boolean isTrustedUrl(String url) {
		// Returns true only when the url's host equals, ignoring case, the host of inviteUrl or
		// resultUrl. Null urls, urls without a host, and a state with neither base url set all
		// give false. shouldOverrideUrlLoading uses it to choose whether headers are added, and
		// getContext uses it to decide whether to reveal validId.
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		for (String base : new String[] { inviteUrl, resultUrl }) {
			if (base != null && host.equalsIgnoreCase(Uri.parse(base).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理url,使其带上手机号
	 * 
	 * @param url
	 * @return
	 */
	private String getShareUrl(String url) {
		// Returns null for an empty url and the url unchanged when not logged in.
		if (MiguRingUtils.isEmpty(url)) {
			return null;
		}
		if (UserProfile.getInstance().isLogin()) {
			StringBuffer sb = new StringBuffer(url);
			UserProfile.getInstance().getUserModel();
			String phone = UserProfile.getInstance().getUserModel().getPhoneNumber();
			// Splits an 11-digit phone number into parts of 2, 3, 3, 2 and 1 digits. A shorter
			// number makes substring throw.
			String phoneNumber1 = phone.substring(0, 2);
			String phoneNumber2 = phone.substring(2, 5);
			String phoneNumber3 = phone.substring(5, 8);
			String phoneNumber4 = phone.substring(8, 10);
			String phoneNumber5 = phone.substring(10, 11);
			Log.e("2", phoneNumber1 + phoneNumber2 + phoneNumber3 + phoneNumber4 + phoneNumber5);
			// Before each phone part a random number from (int)(Math.random()*90)+10 is inserted,
			// which always lies between 10 and 99. So 11 phone digits become 21 characters. The
			// builder starts with the url itself, and its whole content is passed through
			// UTF8toURL before it is appended.
			sb.append("chartName=").append(mTitle).append("&")
					.append("msidn=")
                    .append((int) (Math.random() * 90) + 10)
                    .append(phoneNumber1)
                    .append((int) (Math.random() * 90) + 10)
                    .append(phoneNumber2)
                    .append((int) (Math.random() * 90) + 10)
                    .append(phoneNumber3)
                    .append((int) (Math.random() * 90) + 10)
                    .append(phoneNumber4)
                    .append((int) (Math.random() * 90) + 10)
                    .append(phoneNumber5);
			// A url that already has a query gets the new part after "&"; any other url gets it
			// after "?".
			if (url.contains("?")) {
				url = url + "&" + UTF8toURL.toUtf8String(sb.toString());
			} else {
				url = url + "?" + UTF8toURL.toUtf8String(sb.toString());
			}
		}
		return url;
	}

	/**
	 * 根据不同类型,更新标题栏的显示.
	 */
	private void updateTitleTypeUI() {
		// Only the two named constants change the title bar here; any other value, such as 2,
		// keeps the type set in onCreate.
		switch (optionButtonType) {
		case WEBVIEW_TITLE_TYPE_DEFAULT:
			setActivityTitleType(1);
			break;
		case WEBVIEW_TITLE_TYPE_OPTION_MENU:
			secondMenuName = "推荐";
			setActivityTitleType(2);
			getBtnTitleOptionMenu().setBackgroundResource(R.drawable.shared);
			break;
		default:
			break;
		}
	}

	/**
	 * 转发之类的分享选择
	 * 
	 * @param v
	 */
	@Override
	public void titleOptionMenuBtnOnClick(View v) {

		// Both named types open the share picker. The dialog is created once and reused, with this
		// activity as its listener.
		switch (optionButtonType) {
		case WEBVIEW_TITLE_TYPE_DEFAULT:
		case WEBVIEW_TITLE_TYPE_OPTION_MENU:
			// 分享
			Log.v("test", "url = " + mShareUrl);
			if (sharePickDialog == null) {
				sharePickDialog = new SharePickDialog(mContext);
				sharePickDialog.setListener(this);
			}
			sharePickDialog.showShareDialog("分享\"" + mTitle + "\"", null);
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share, mTitle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onShareItemClick(int shareType) {
		// Rebuilds info from the latest template before every share branch, so each choice uses
		// the current title, summary, url and image.
		getShareData();
		switch (shareType) {

		// The codes come from SharePickDialog: 769 is the system share sheet, 770 Weibo, 771 a WX
		// friend and 772 the WX timeline. Other codes do nothing.
		case 769:
			shareMore();
			break;
		case 770:
			newOnSinaWeiboViewClick();
			break;

		case 771:
			wXFriendShare();
			break;
		case 772:
			wXQzoneShare();
			break;

		default:
			break;
		}
	}

	/**
	 * 微信朋友圈分享
	 */
	private void wXQzoneShare() {
		// Creates and registers a WX API only if none exists. getShareData has normally just set
		// api already.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");
		}
		api.handleIntent(getIntent(), this);
		// A WX app reporting a support level below TIMELINE_SUPPORTED_VERSION, which includes one
		// that is not installed, goes to showDialog instead of sharing.
		if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			showDialog("您未安装该分享软件！");
		} else {
			WxShareInfo wxShareInfo = new WxShareInfo(info.targetUrl, info.title);
			wxShareInfo.imageUri = info.imageUri;
			wxShareInfo.summary = info.summary;
			if (info.bm != null) {
				wxShareInfo.bm = info.bm;
			}
			// 1 selects the timeline scene; wXFriendShare uses 0 for a single chat.
			wxShareInfo.isTimelineCb = 1;
			try {
				wxShareInfo.toShare(api);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 分享到新浪微博
	 */
	private void newOnSinaWeiboViewClick() {

		// Falls back to creating and registering a Weibo API when none was taken from the
		// application in getShareData.
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
		}
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		if (!isInstalledWeibo) {
			showDialog("您未安装该分享软件！");
		} else {
			WeiboShareInfo wbinfo = new WeiboShareInfo(info.targetUrl, info.title);
			wbinfo.bm = info.bm;
			// Uses the share logo when getShareData left no bitmap in info.
			if (wbinfo.bm == null) {
				wbinfo.bm = BitmapFactory.decodeResource(WebViewActivity.this.getResources(),
						R.drawable.share_logo);
			}

			wbinfo.summary = info.summary;
			wbinfo.imageUri = info.imageUri;

			// Weibo apps reporting a support level of 10351 or more get the multi-message share;
			// older ones get the single-message share.
			if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
				wbinfo.toShareMulti(mWeiboShareAPI);
			} else {
				wbinfo.toShare(mWeiboShareAPI);
			}
		}
	}

	/**
	 * 微信好友分享
	 */
	private void wXFriendShare() {
		// Same path as wXQzoneShare but for a single chat, and it also clears info.bm after
		// handing it to wxShareInfo.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");
		}
		api.handleIntent(getIntent(), this);
		if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			showDialog("您未安装该分享软件！");
		} else {
			WxShareInfo wxShareInfo = new WxShareInfo(info.targetUrl, info.title);
			wxShareInfo.imageUri = info.imageUri;
			wxShareInfo.summary = info.summary;
			if (info.bm != null) {
				wxShareInfo.bm = info.bm;
				info.bm = null;
			}
			wxShareInfo.isTimelineCb = 0;
			try {
				wxShareInfo.toShare(api);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getShareData() {
		// Reads the template that parseXml last stored on the application. If none exists, an
		// empty entity gives a ShareInfo with null fields.
		ShareTempletEntity entity = MiguRingApplication.getmShareTempletEntity();
		if (entity == null) {
			entity = new ShareTempletEntity();
		}
		info = new ShareInfo(entity.tragetUrl, entity.tile);
		info.title = entity.tile;
		info.summary = entity.content;
		info.imageUri = entity.picurl;
		info.targetUrl = entity.tragetUrl;
		Log.i("WebViewActivity", info.toString());
		MiguRingApplication app = ((MiguRingApplication) getApplicationContext());
		if (app != null) {
			// Requires onResume to have stored a Weibo API on the application; registerApp is only
			// called when the Weibo app is installed.
			mWeiboShareAPI = ((MiguRingApplication) getApplicationContext()).mWeiboShareAPI;
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");
			boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
			if (isInstalledWeibo)
				mWeiboShareAPI.registerApp();
		}
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		getCacheDir();

		// The share image is read from the fixed share.jpg under
		// ExecutorDownLoadReactor.ALBUM_PATH. decodeFile gives null when the file is missing or
		// unreadable, and the launcher icon is then used.
		String destination = ExecutorDownLoadReactor.ALBUM_PATH + "share.jpg";

		BitmapFactory.Options opt = new BitmapFactory.Options();

		// A purgeable bitmap lets the system free its pixel memory under pressure and decode again
		// when it is needed.
		opt.inPurgeable = true;
		info.bm = BitmapFactory.decodeFile(destination, opt);

		String summary;
		// Summaries longer than 30 characters are cut to their first 25 plus "...". A 40-character
		// summary becomes 28 characters, while one of exactly 30 is kept whole.
		if (info.summary != null && info.summary.length() > 30) {
			summary = info.summary.substring(0, 25) + "...";
		} else {
			summary = info.summary;
		}

		if (info.bm == null) {
			Log.d("share", "info is not extext");
			info.bm = BitmapFactory.decodeResource(WebViewActivity.this.getResources(),
					R.drawable.ic_launcher);
		}

	}

	public void showDialog(String msg) {
	}

	/**
	 * 点击新浪微博分享的时候,显示.带上默认的信息
	 */
	public void onSinaWeiboViewClick() {
		// Opens ShareSinaActivity with a text built from the title and the share url as a hidden
		// text, then logs the share action under secondMenuName.
		Intent intent = new Intent(this, ShareSinaActivity.class);
		Bundle bundle = new Bundle();
		String initialText = getString(R.string.share_content_for_weibo_activity, mTitle);
		String hidenText = mShareUrl;
		bundle.putString("initialText", initialText);
		bundle.putString("hidenText", hidenText);
		intent.putExtras(bundle);
		startActivity(intent);
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_sina_weibo, secondMenuName);
	}

	/**
	 * Any earlier send task is cancelled before a new one is built from mShareUrl and shaEntity.
	 * shaEntity must have been set by openShareView first.
	 */
	public void beginThreadToSendToWxText(int type) {

		// 取消任务
		if (sendMsgToWXAsyncTask != null) {
			sendMsgToWXAsyncTask.cancel(true);
			sendMsgToWXAsyncTask = null;
		}
		sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, mHandler);
		Bundle bundle = new Bundle();
		bundle.putString("type", "netUrl");
		bundle.putString("urlOrPath", (mShareUrl));
		bundle.putString("tittle", shaEntity.tile);
		bundle.putString("imageUrl", shaEntity.picurl);
		bundle.putString("description", shaEntity.content);
		Bitmap imgData = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_logo);
		bundle.putParcelable("thumb", imgData);
		// Type 0 sends to a WX friend and type 1 to the timeline. Other values leave sceneType out
		// of the bundle.
		if (type == 0) {
			bundle.putInt("sceneType", 0);
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, secondMenuName);
		} else if (type == 1) {
			bundle.putInt("sceneType", 1);
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, secondMenuName);
		}
		sendMsgToWXAsyncTask.execute(bundle);
	}

	/**
	 * 分享到其他
	 */
	private void shareMore() {
		// The system share sheet gets plain text made from the share title and mShareUrl, with the
		// page title as subject.
		String shareText = mContext.getString(R.string.extra_share_content_activity, info.title, mShareUrl);
		StringBuffer extraSubject = new StringBuffer("分享\"").append(mTitle).append("\"");
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_TEXT, shareText);
        it.putExtra(Intent.EXTRA_SUBJECT, extraSubject.toString());
        mContext.startActivity(Intent.createChooser(it, "分享到"));

	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {
		// Responses from the WX SDK, delivered through handleIntent, are only logged.
		Log.v("share", "======="+arg0);
		
	}

	// ----------------------------------------------------------------------------------------------------------
	// 内部类
	// ----------------------------------------------------------------------------------------------------------
	/**
	 * 自定义WebViewClient
	 */
	class MyWebViewClient extends WebViewClient {

		/**
		 * Always returns true, so the WebView never follows a link on its own and every load goes
		 * through the loadUrl calls in this method.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MiguRingUtils.print("加载地址" + url);
			// Urls ending in .apk are handed to the system with ACTION_VIEW. A failure, for
			// example when no app handles the url, is ignored.
			if (url.endsWith(".apk")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					WebViewActivity.this.startActivity(intent);
				} catch (Exception e) {
				}
			} else if (url.startsWith("miguring://")) {
				// 形如 miguring://enter?loginedUrl=...&param=...
				Bundle bundle = new Bundle();
				String[] str = url.split("://");
				if (str.length > 1) {
					String[] params = str[1].split("\\?");
					if (params.length > 1) {
						String[] params1 = params[1].split("&");
						if (params1.length > 0) {
							String[] params2;
							for (int i = 0; i < params1.length; i++) {
								params2 = params1[i].split("=");
								if (params2.length == 2) {
									if ("loginedUrl".equals(params2[0])) {
										bundle.putString("loginedUrl", URLDecoder.decode(params2[1]));
									} else if ("param".equals(params2[0])) {
										bundle.putString("param", params2[1]);
									}
								}
							}
						}
					}
					// enter and relogin load loginedUrl through handleViewLogin, and openVip goes
					// through handleOpenVip. Close finishes, back walks the history first, and
					// invite starts handleQuestLogin.
					if ("enter".equals(params[0])) {
						if (!MiguRingUtils.isEmpty((String) bundle.get("loginedUrl"))) {
							handleViewLogin((String) bundle.get("loginedUrl"));
						}
					} else if ("openVip".equals(params[0])) {
						if (!MiguRingUtils.isEmpty((String) bundle.get("loginedUrl"))) {
							handleOpenVip((String) bundle.get("loginedUrl"));
						}
					} else if ("close".equals(params[0])) {
						finish();
					} else if ("back".equals(params[0])) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}
					} else if ("invite".equals(params[0])) {
						handleQuestLogin();
					} else if ("relogin".equals(params[0])) {// 重新登录

						// Logging out first makes handleViewLogin's login check fail, so the user
						// always goes through login before loginedUrl is loaded.
						UserProfile.getInstance().logOut();

						if (!MiguRingUtils.isEmpty((String) bundle.get("loginedUrl"))) {
							handleViewLogin((String) bundle.get("loginedUrl"));
						}
					}
				}
			} else if (url.indexOf("tel:") < 0) {
				if (isTrustedUrl(url)) {
					loadUrlAddHeader(url);
				} else {
					view.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// mCurrentUrl is written here on the UI thread and read by getContext on the script
			// bridge thread, so it is volatile.
			mCurrentUrl = url;
			if (!WebViewActivity.this.isFinishing()) {
				// 如果是主页那里传过来的view
				if (isTopItem) {
					layoutLoadingView.setVisibility(View.VISIBLE);
				} else {
					// Top items show the inline loading layout. Other pages show a progress dialog
					// on the parent activity when there is one.
					showProgressDialog((getParent() == null) ? WebViewActivity.this : getParent(), null,
							getString(R.string.tip_loading_data), true);

				}
				// Network images are blocked while the page loads and unblocked in onPageFinished,
				// so text renders first.
				webSettings.setBlockNetworkImage(true);
			}
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The isFinishing guard keeps a finishing activity from touching its dialog and views.
			if (!WebViewActivity.this.isFinishing()) {
				dismissProgressDialog();
				layoutLoadingView.setVisibility(View.GONE);
				webSettings.setBlockNetworkImage(false);
			}
		};

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MiguRingUtils.print("错误" + description);
		}
	}

	/**
	 * 自定义WebChromeClient
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			MiguRingUtils.print("网页进度" + newProgress + view.getUrl());
		}

		/**
		 * 设置上传文件
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// These overloads are not part of the public WebChromeClient API. Older WebView
			// versions look them up by signature when a page's file input is used. A second
			// request while one is pending is ignored, and acceptType is ignored because the
			// chooser always asks for audio.
			if (null == mUploadMessage) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("audio/*");
				WebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			// Oldest signature; it routes to the two-argument form with an empty accept type.
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A title passed in the intent always wins. When none was given, the first page title
			// seen is kept and later titles do not replace it.
			if (mTitle.equals("")) {
				mTitle = title;
			}
			setTitleName(mTitle);
		}

	}

	/**
	 * 获取网页id的js桥
	 */
	private final class JSGetValidInterface {
		JSGetValidInterface() {
		}

		/**
		 * 用于显示标题
		 * 
		 */
		@JavascriptInterface
		public String getTitleName() {
			// Always returns the same fixed HTML snippet, whatever page asks.
			return "<p>测试标题<br/>";
		}

		/**
		 * 返回用户的validId
		 * 
		 */
		@JavascriptInterface
		public String getContext() {
			// Returns validId only when the page now loading or shown is on the host of inviteUrl
			// or resultUrl; any other page gets null.
			if (!isTrustedUrl(mCurrentUrl)) {
				return null;
			}
			return UserProfile.getInstance().getUserModel().getValidId();
		}
	}

	// 分享js
	private class JSShareInterface {
		/**
		 * js传入的xml格式
		 * <root><title></title><content></content><url></url><iconurl></iconurl></root>
		 * 
		 */
		@JavascriptInterface
		public void openShareView(String re_data) {
			// Runs on the script bridge thread, so UI changes are posted to mHandler as message 0
			// on success or 1 on failure.
			shaEntity = parseXml(re_data);
			Log.i("WebViewActivity", String.valueOf(shaEntity));
			if (shaEntity != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				mHandler.sendMessage(msg);
				// Starts downloading the template's icon, which the share paths read as share.jpg
				// in getShareData.
				ExecutorDownLoadReactor.downLoadImage(shaEntity.picurl);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			if (shaEntity != null) {
				// mShareUrl feeds the system share text, the Weibo activity and the WX send task.
				mShareUrl = shaEntity.tragetUrl;
				Log.i("WebViewActivity", "mShareUrl>>=" + shaEntity.tragetUrl);
			}
		}
	}

	// 在线客服
	private class JSOnlineCustomer {
		@JavascriptInterface
		public void close() {
			// Exposed as "kf" and, in the class below, as "knowledge". Both simply close the page.
			finish();
		}
	}

	// 在线常见问题
	private class JSOnlineFAQ {
		@JavascriptInterface
		public void close() {
			finish();
		}
	}

	/**
	 * 增加H5跳转
	 */
	private class JSJumpInterface {
		@JavascriptInterface
		public void viewcall(String re_data) {

			try {
				// The JSON carries title, pageid, chartname and url. optString gives "" for a
				// missing key, so an absent pageid matches no branch and nothing opens.
				JSONObject jsonObject = new JSONObject(re_data);
				String mTitle = jsonObject.optString("title");
				String mPageid = jsonObject.optString("pageid");
				String mChartname = jsonObject.optString("chartname");
				String mUrl = jsonObject.optString("url");
				// 进行urlEncode
				mUrl = urlEncode(mUrl);
				// This runs on the script bridge thread without going through mHandler. Each page
				// id opens a different screen: login, an ADModel of type diyActivity, charts,
				// topic or activity, or screens 87, 55 and 53.
				if (TextUtils.equals(mPageid, "miguring00001")) {
					MiguRingUtils.startUserLogin(null);
				} else if (TextUtils.equals(mPageid, "miguring00002")) {
					ADModel model = new ADModel();
					model.setType("diyActivity");
					model.setAliasName(mTitle);
					model.setChartName(mChartname);
					ModelUtils.Click(model, firstMenuName, mContext);
				} else if (TextUtils.equals(mPageid, "miguring00003")) {
					ADModel model = new ADModel();
					model.setType("charts");
					model.setAliasName(mTitle);
					model.setChartName(mChartname);
					ModelUtils.Click(model, firstMenuName, mContext);
				} else if (TextUtils.equals(mPageid, "miguring00004")) {
					ADModel model = new ADModel();
					model.setType("topic");
					model.setAliasName(mTitle);
					model.setChartName(mChartname);
					ModelUtils.Click(model, firstMenuName, mContext);
				} else if (TextUtils.equals(mPageid, "miguring00005")) {
					ADModel model = new ADModel();
					model.setType("charts");
					model.setAliasName(mTitle);
					model.setChartName(mChartname);
					ModelUtils.Click(model, firstMenuName, mContext);
				} else if (TextUtils.equals(mPageid, "miguring00006")) {
					ADModel adModel = new ADModel();
					adModel.setType("activity");
					adModel.setAliasName(mTitle);
					adModel.setActivityUrl(mUrl);
					ModelUtils.Click(adModel, null, mContext);
				} else if (TextUtils.equals(mPageid, "miguring00007")) {
					Bundle bundle = new Bundle();
					// Passes secondMenuName under the key "firstMenuName".
					bundle.putString("firstMenuName", secondMenuName);
					ActivityManager.gotoActivity(WebViewActivity.this,
							87, bundle, 0, null);
				} else if (TextUtils.equals(mPageid, "miguring00008")) {
					Bundle data = new Bundle();
					data.putInt("BUNDLE_KEY_introduce_type", 3);
					data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
					ActivityManager.gotoActivity(WebViewActivity.this,
							55, data, 0, null);
				} else if (TextUtils.equals(mPageid, "miguring00009")) {
					ActivityManager.gotoActivity(WebViewActivity.this,
							53, null, 0, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收到 myaction 广播后重新加载邀请页
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("myaction")) {
					// Runs urlEncode on the stored inviteUrl again. When the page was already
					// encoded at start, each broadcast adds another seed and sign pair after the
					// existing ones before reloading.
					inviteUrl = urlEncode(inviteUrl);
					loadUrlAddHeader(inviteUrl);
				}
			} catch (Exception e) {
				// Exceptions are only printed, so a failed reload leaves the current page as it
				// is.
				e.printStackTrace();
			}

		}
	}

}
