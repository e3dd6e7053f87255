/*
 * Abstract WebView-based ad view that requests ad data, renders the returned HTML and turns clicks
 * and key presses into ad actions. Control moves through an AdMessageHandler on a dedicated
 * HandlerThread: setAdListener sends message 1, and onRequest builds the request JSON from cached
 * common parameters plus unit fields and posts it through AdRequest. requestCallback then parses
 * the reply and sends message 2 or 5, and onLoad and onAdEvent load the parsed HTML on the UI
 * thread. adState, read and written only through synchronized accessors, goes from start to
 * success on the first page finish and gates clicks and touch handling. Subclasses supply layout
 * and size checks and the onAttach, onPrepare, onLoadComplete and onAdFailed hooks.
 */
package com.zendarel.voiceads.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JsPromptResult;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zendarel.voiceads.AdError;
import com.zendarel.voiceads.MIGUAdListener;
import com.zendarel.voiceads.MIGUAdSize;
import com.zendarel.voiceads.download.DownloadManager2;
import com.zendarel.voiceads.download.InstallTracker;
import com.zendarel.voiceads.callback.ChromeClientCallback;
import com.zendarel.voiceads.callback.CloseCallback;
import com.zendarel.voiceads.callback.RedirectListener;
import com.zendarel.voiceads.callback.WebClientCallback;
import com.zendarel.voiceads.data.AdConfig;
import com.zendarel.voiceads.data.AdInfo;
import com.zendarel.voiceads.data.AdParams;
import com.zendarel.voiceads.data.DeviceUtil;
import com.zendarel.voiceads.common.AdCallbackManager;
import com.zendarel.voiceads.common.AdEnums;
import com.zendarel.voiceads.common.AdLog;
import com.zendarel.voiceads.common.AdMessageHandler;
import com.zendarel.voiceads.common.ClickReporter;
import com.zendarel.voiceads.common.DataSender;
import com.zendarel.voiceads.common.NetworkUtil;
import com.zendarel.voiceads.common.StatisticsReporter;
import com.zendarel.voiceads.web.AdWebChromeClient;
import com.zendarel.voiceads.web.AdWebViewClient;
import com.zendarel.voiceads.request.AdRedirector;
import com.zendarel.voiceads.request.AdRequest;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告view基类，封装请求、加载等方法
 */

public abstract class AdView extends WebView implements
		AdMessageHandler.AdViewCallback {

	/**
	 * The same object as adContext, cast to Activity. It is used for runOnUiThread and dialogs, so
	 * the constructor throws ClassCastException when given a non-Activity context.
	 */
	protected Activity activity;
	protected Context adContext;
	protected RelativeLayout adContainer;

	protected AdEnums.AdType adType;
	protected AdEnums.RequestStatus requestStatus = AdEnums.RequestStatus.init;
	/**
	 * Set to start by startRequest and to success by the first onPageFinished after it; clicks and
	 * tap handling wait for success.
	 */
	protected AdEnums.AdState adState = AdEnums.AdState.init;

	protected AdWebViewClient webViewClient;
	protected AdWebChromeClient webChromeClient;

	protected AdMessageHandler messageHandler;
	protected HandlerThread handlerThread;

	protected MIGUAdListener adListener;
	protected CloseCallback closeCallback;

	protected AdParams adParams;  //广告请求参数
	protected AdInfo adInfo;  //广告响应数据
	protected StatisticsReporter statisticsReporter;  //广告日志监控
	protected AdCallbackManager adCallbackManager;

	/**
	 * Last visibility reported to onVisibilityChanged for this view.
	 */
	protected int visibilityState = View.VISIBLE;
	int reserved = 0;
	/**
	 * Position of the last ACTION_DOWN, compared on ACTION_UP against the touch slop to tell a tap
	 * from a drag.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * Shared by all instances and filled once on the first request. Each request works on a copy
	 * made through toString, so per-request fields never end up in the cache.
	 */
	private static JSONObject defaultParams = null;   //公共请求参数缓存

	/**
	 * 构造器
	 */
	protected AdView(Context context, RelativeLayout adContainer,
					 String adUnit, AdEnums.AdType adType, CloseCallback callback) {
		// The WebView is built on the application context, while the caller's context is kept
		// separately in adContext and activity.
		super(context.getApplicationContext());

		this.adContext = context;
		this.activity = (Activity) context;
		this.adContainer = adContainer;
		this.adType = adType;
		this.closeCallback = callback;

		//初始化广告请求参数
		statisticsReporter = new StatisticsReporter(adContext);
		adInfo = new AdInfo(adContext);
		adParams = new AdParams(adContext, adType, adUnit);

		// Runs last because it needs adContainer, closeCallback and adType assigned above. It also
		// calls the overridable onAttach before any subclass constructor body has run.
		initWebView();

	}

	// 填充广告请求参数
	private JSONObject buildRequestParams(JSONObject obj) throws Exception {

		// Fills the given object in place and returns it. The sizes are written as strings and ts
		// is in whole seconds.
		AdParams params = adParams;

		obj.put("adunitid", params.getAdUnitId());
		obj.put("adw", String.valueOf(params.getWidth()));
		obj.put("adh", String.valueOf(params.getHeight()));
		obj.put("isboot", params.isBoot());
		obj.put("ts", currentTimestamp());

		// appid
		String appid = params.getParameter("appid");
		// appid comes from a caller-set extra first, then from DeviceUtil. If both are empty,
		// AdError 71005 is thrown and no request is sent.
		if (TextUtils.isEmpty(appid)) {
			appid = DeviceUtil.getAppId(adContext);
		}

		if (TextUtils.isEmpty(appid)) {
			AdLog.error("Ad_Android_SDK", "invalid appid!");
			throw new AdError(71005);
		} else {
			obj.put("appid", appid);
		}
		return obj;
	}


	// 广告状态设置
	protected synchronized AdEnums.AdState getState() {
		return adState;
	}

	private synchronized void setState(AdEnums.AdState state) {
		adState = state;
	}

	// 反射开启WebSettings设置
	private void enableWebSetting(String enabler) {

		if (Build.VERSION.SDK_INT < 16) {
			return;
		}

		Class<? extends WebSettings> cls = getSettings().getClass();
		Method enabler2;

		try {
			enabler2 = cls.getMethod(enabler, boolean.class);

			if (enabler2 != null) {
				enabler2.invoke(getSettings(), true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理平台返回数据
	 *
	 * @param response 平台返回数据
	 * @throws AdError
	 */
	private void handleResponse(String response) throws AdError {

		// parse fills the shared adInfo fields that startRequest and clickAd read later. Only code
		// 70200 counts as success: it is reported as 200 and sent as message 2. Any other code is
		// sent as message 5 carrying that code.
		adInfo.parse(response);
		int error = adInfo.code;

		if (70200 == error) {
			statisticsReporter.reportCode(200);
			messageHandler.send(2, adInfo.code);
		} else {
			messageHandler.send(5, adInfo.code);
		}
	}

	/**
	 * 根据关键字处理广点通点击事件
	 * 广点通广告响应数据：
	 * installation:主动安装类，激活app
	 * redirect: 外链打开
	 *
	 * @param key 处理关键字
	 */
	private void handleGdtClick(String key) {

		try {

			String reportUri;
			AdLog.remote(adContext, "click GDT ad", 2);

			AdParams params = adParams;
			JSONArray gdtJSON = adInfo.clickUrls;

			// clickUrls is read as a pair: index 0 is the target to open or install, and index 1
			// is a tracking URL that is reported first. A list with fewer than two entries aborts
			// with a warning.
			if (gdtJSON == null || gdtJSON.length() < 2) {
				AdLog.warn("Ad_Android_SDK", "Invalid click url of platform 12!");
				return;
			}

			// Keys other than installation or redirect do nothing here, but clickAd still calls
			// onAdClick afterwards.
			if ("installation".equalsIgnoreCase(key)) {
				// 当前广告位为主动安装广告位
				InstallTracker it = new InstallTracker(adContext);
				// The tracker receives the params and all three tracking URL lists before start is
				// called with the target.
				it.setParams(params);

				//给installTracker传入广告跟踪上报链接
				it.setDownloadStartUrls(adInfo.downloadStartUrls);  //广告下载开始上报URL
				it.setDownloadSuccessUrls(adInfo.downloadSuccessUrls);//广告下载成功上报URL
				it.setInstallSuccessUrls(adInfo.installSuccessUrls);//广告安装成功上报URL

				statisticsReporter.reportClick(1);
				reportUri = gdtJSON.getString(1);

				ClickReporter.reportUrl(reportUri, null);
				String targetUri = gdtJSON.getString(0);
				it.start(targetUri);

				AdLog.remote(adContext, "GDT installation -- startRequest", 2);

			} else if ("redirect".equalsIgnoreCase(key)) {
				statisticsReporter.reportClick(1);

				reportUri = gdtJSON.getString(1);
				ClickReporter.reportUrl(reportUri, null);

				AdRedirector.open(adContext, adListener,
						gdtJSON.getString(0), params, redirectListener);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 初始化视图
	private void initWebView() {

		// Sets up a transparent, non-scrolling, JavaScript-enabled WebView without caching. It
		// then wires the clients, a message handler on its own looper and the callback manager,
		// and finally runs the onAttach hook.
		setScrollContainer(false);
		setHorizontalScrollBarEnabled(false);

		setVerticalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Has no effect here if adContainer is null.
		setAdVisibility(View.VISIBLE);

		webViewClient = new AdWebViewClient(webClientCallback);
		setWebViewClient(webViewClient);

		webChromeClient = new AdWebChromeClient(chromeClientCallback);
		setWebChromeClient(webChromeClient);
		// 初始化消息处理器
		messageHandler = new AdMessageHandler(createHandlerThread().getLooper(), this);
		//初始化广告监听管理器

		adCallbackManager = new AdCallbackManager();
		adCallbackManager.setCloseCallback(closeCallback);

		onAttach();
	}

	protected void onAttach() {
	}

	// 设置广告及容器的可见性
	public void setAdVisibility(int visibility) {

		// Gives this view, the container and every direct child the same visibility. With a null
		// container nothing changes, not even this view.
		if (adContainer != null) {
			setVisibility(visibility);
			adContainer.setVisibility(visibility);
			for (int i = 0; i < adContainer.getChildCount(); i++) {
				adContainer.getChildAt(i).setVisibility(visibility);
			}
		}
	}

	// 初始化消息处理线程
	private HandlerThread createHandlerThread() {
		// The thread is named after adType, for example "BANNER". It is started before initWebView
		// asks for its looper and is quit in releaseResources.
		handlerThread = new HandlerThread(adType + "");
		handlerThread.start();

		return handlerThread;
	}

	// 获取当前时间戳
	private String currentTimestamp() {
		// Milliseconds divided by 1000 and truncated, for example 12345678 ms gives "12345".
		return System.currentTimeMillis() / 1000 + "";
	}

	/******************************************************
	 * 消息回调接口
	 *
	 *******************************************************/

	/**
	 * 请求广告数据
	 */
	final synchronized void startRequest() {

		// Loads the HTML that was already parsed rather than contacting the server. It resets the
		// state to start so the next page finish reports again, then posts loadDataWithBaseURL to
		// the UI thread with BASE_URL plus position as the base. An exception while posting sends
		// message 5 with 71009.
		try {
			setState(AdEnums.AdState.start);
			// Copied into finals so the Runnable uses the values present when it was posted.
			final String position = adInfo.position;
			final String content = adInfo.content;
			activity.runOnUiThread(new Runnable() { // 向webview添加内容

				@Override
				public void run() {
					loadDataWithBaseURL(AdConfig.BASE_URL + position, content, "text/html", "", "");
				}
			});

		} catch (Exception e) {
			messageHandler.send(5, 71009);
			e.printStackTrace();
		}

	}

	@Override
	public void onLoad() {
		startRequest();
	}

	@Override
	public void onRequest(Message msg) {
		// An AdError forwards its own code in message 5; any other exception is mapped to 71003.
		try {
			sendRequest(msg);
		} catch (AdError e) {
			messageHandler.send(5, e.getErrorCode());
		} catch (Exception e) {
			messageHandler.send(5, 71003);
			e.printStackTrace();
		}
	}

	/**
	 * 设置广告尺寸
	 *
	 * @param size 广告尺寸
	 */
	public void setAdSize(MIGUAdSize size) {

		// An invalid size sends message 5 with 71002 and leaves the stored size unchanged.
		if (!isValidSize(size)) {
			messageHandler.send(5, 71002);
			AdLog.error("Ad_Android_SDK", "Incorrect ad size, please reset！");
			return;
		}

		adParams.setWidth(size.getWidth());
		adParams.setHeight(size.getHeight());
	}

	/**
	 * 初始化广告展示位置
	 */
	protected abstract void layoutAd();

	protected abstract boolean isValidSize(MIGUAdSize ifAdSize);

	@Override
	public void onAdLoaded() {

		// runOnUiThread runs the block at once only when called on the UI thread; otherwise it is
		// queued. The status change, onLoadComplete and the impression reports below can therefore
		// run before onPrepare.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				setVisibility(View.VISIBLE);
				adContainer.setVisibility(View.VISIBLE);

				onPrepare(); //子类后续跟上
				requestAdFocus();
			}
		});

		// Setting the status to end lets setAdListener accept the next request, because it only
		// proceeds from init or end.
		messageHandler.setStatus(AdEnums.RequestStatus.end);

		onLoadComplete(); //子类后续跟上

		statisticsReporter.reportLoad(1);
		ClickReporter.reportUrls(adContext, adInfo.impressionUrls);

		AdLog.info("Ad_Android_SDK", "request " + adType + " successfully!");
		AdLog.remote(adContext, "request " + adType + " successfully!", 2);

	}

	/**
	 * 广告加载完成后的处理
	 */
	protected void onPrepare() {
	}

	protected void onLoadComplete() {

	}

	/**
	 * 获取webview焦点
	 */
	protected void requestAdFocus() {

		// Non-banner types take focus immediately, and every type becomes focusable, including by
		// touch.
		if (AdEnums.AdType.BANNER != adType) {
			requestFocus();
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void onAdEvent(Message msg) {
		// Clears child views, makes the view and container visible, then reloads the stored HTML
		// via startRequest.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				removeAllViews();
				setVisibility(View.VISIBLE);
				adContainer.setVisibility(View.VISIBLE);

				startRequest();

			}
		});
	}

	/**
	 * 在回调线程发送请求
	 *
	 * @param msg
	 * @throws Exception
	 */
	protected synchronized void sendRequest(Message msg) throws Exception {

		// Without a network, AdError 71003 is thrown, and onRequest turns it into message 5.
		if (!NetworkUtil.isAvailable(adContext)) {
			throw new AdError(71003); // 请检查网络
		}

		AdLog.info("Ad_Android_SDK", adType + ", " + adParams.getAdUnitId());
		AdLog.info("Ad_Android_SDK", adType + " is requesting" + this.toString());

		if (null == defaultParams) {
			defaultParams = DeviceUtil.getCommonParams(adContext);

		}

		// Copies the cached common parameters so that buildRequestParams writes only into this
		// request's object.
		final JSONObject params = buildRequestParams(new JSONObject(defaultParams.toString()));

		AdLog.verbose("Ad_Android_SDK", "send:" + params.toString());
		AdLog.remote(adContext, params.toString(), 2);

		// The same JSON bytes go both to DataSender and as the body of an AdRequest to BASE_URL.
		// The reply arrives in requestCallback.
		DataSender.send(params.toString().getBytes());

		AdRequest request = new AdRequest();
		request.setMethod(1);
		request.setRequest(AdConfig.BASE_URL, null, params.toString().getBytes());
		request.start(requestCallback);

		// Reports the class name of the hosting activity.
		statisticsReporter.reportPage(activity.getClass().getName());
	}

	// 获取刷新时间间隔, 默认15s
	protected int getRequestInterval() {

		// Converts seconds to milliseconds, falling back to 15000 outside 15 to 40. For example,
		// 30 gives 30000, while 60 or -1 give 15000.
		int interval = adInfo.refreshInterval;

		if (interval < 15 || interval > 40) {
			return 15 * 1000;
		}

		return interval * 1000;

	}

	// 判断广告是否有刷新功能
	protected boolean isRefreshEnabled() {
		// A refreshInterval of -1 marks an ad without refresh.
		return adInfo.refreshInterval != -1;
	}

	/**
	 * 刷新广告
	 */
	public synchronized void refresh() {
		// Posts message 3 with code 70200 to the handler thread.
		messageHandler.send(3, 70200);
	}


	// 释放资源
	protected void releaseResources() {

		// Drops pending messages and then quits the looper, so messages sent afterwards are not
		// processed.
		messageHandler.removeCallbacksAndMessages(null);
		handlerThread.quit();

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visibilityState = visibility;
	}

	protected boolean onPageFinished() {

		// Only the first finish after startRequest counts: it sets success, reports the render and
		// calls onAdReceive. Later finishes return false. adListener must already be set by
		// setAdListener.
		if (getState() != AdEnums.AdState.success) { //保证webview只加载一次

			AdLog.debug("Ad_Android_SDK", "onAdPageFinished:" + this.getVisibility());
			AdLog.remote(adContext, "onAdPageFinished:" + this.getVisibility(), 2);

			setState(AdEnums.AdState.success);
			statisticsReporter.reportRender(1);
			adListener.onAdReceive();

			return true;
		}

		return false;

	}

	/*******************************************************
	 * 广告回调接口
	 *
	 *********************************************************/

	/**
	 * 关闭广告
	 */
	public void close() {
		// Each call notifies the listener and quits the handler thread again.
		onAdClosed();
	}

	/**
	 * 广告关闭后的处理
	 */
	@Override
	public void onAdClosed() {

		adListener.onAdClose();
		releaseResources();

	}

	@Override
	public void onAdEnd(Message msg) {

		// msg.obj is an optional Integer error code. When it is present, the failure is reported
		// as event 5, passed to the callback manager and logged.
		AdLog.debug("Ad_Android_SDK", "procMsgEnd:" + msg.obj);

		AdError error;
		int errorCode = 0;

		if (null != msg.obj) {

			int obj = (Integer) msg.obj;
			error = new AdError(obj);
			errorCode = error.getErrorCode();

			statisticsReporter.reportEvent(5, adInfo.adId, adParams.getAdUnitId());
			adCallbackManager.sendError(1, error);

			AdLog.error("Ad_Android_SDK", "request " + adType + " failed!");
			AdLog.error("Ad_Android_SDK", "error: " + error.getErrorCode() + ","
					+ error.getErrorDescription());
			AdLog.remote(adContext, "end :" + error.getErrorCode() + "," + error.getErrorDescription(), 2);
		}

		// With no code, errorCode stays 0 and onAdFailed runs; only code 70403 skips it.
		if (70403 != errorCode) {
			onAdFailed();
		}
	}

	/**
	 * 请求广告失败后的处理
	 */
	protected synchronized void onAdFailed() {
	}

	/**
	 * 处理广告点击
	 *
	 * @param url 点击链接
	 */
	protected void clickAd(String url) {

		// Invalid URLs and about:blank are dropped before any report or listener call. Platform
		// "12" goes to handleGdtClick; every other platform is routed by adInfo.adType. Every URL
		// that passes the check ends with onAdClick.
		String adTypeKey = adInfo.adType;
		String platformId = adInfo.platformId;
		AdParams params = adParams;

		AdLog.remote(adContext, "clickAd: platform_id=" + platformId + ", adtype=" + adTypeKey, 2);
		AdLog.debug("Ad_Android_SDK", "clickAd: platform_id=" + platformId + ", adtype=" + adTypeKey);

		if (!URLUtil.isValidUrl(url) || url.equals("about:blank")) {
			AdLog.warn("Ad_Android_SDK", "Invalid click url: " + url);
			return;
		}

		if (!"12".equals(platformId)) {
			//非广点通广告，判断打开方式
			if ("redirect".equalsIgnoreCase(adTypeKey)) {
				AdRedirector.open(adContext, adListener, url, params, redirectListener);
			} else if ("download".equalsIgnoreCase(adTypeKey)) {
				// parseBoolean is false for anything but "true" in any case, including null, so
				// the alert is shown only when download_alert is set to "true".
				boolean alert = Boolean.parseBoolean(params.getParameter("download_alert"));
				DownloadManager2.download(activity, url, alert);
				AdLog.debug("Ad_Android_SDK", "clickAd: directDownload()");
				AdLog.remote(adContext, "start download by html url: " + url, 2);
			} else if ("installation".equalsIgnoreCase(adTypeKey)) {
				try {
					JSONObject str = new JSONObject();
					str.put("url", url);
					str.put("url_download_start", adInfo.downloadStartUrls);  //广告下载开始上报URL
					str.put("url_download_success", adInfo.downloadSuccessUrls);//广告下载成功上报URL
					str.put("url_install_success", adInfo.installSuccessUrls);//广告安装成功上报URL
					// An empty packageName is sent as "noPackage" so that the key is always
					// present.
					if (adInfo.packageName.length() > 0) {
						str.put("package_name", adInfo.packageName);

					} else {
						str.put("package_name", "noPackage");
					}
					DownloadManager2 it = DownloadManager2.getInstance(adContext);
					it.setParams(adParams);
					// Casts adContext to Activity, like the constructor does.
					it.install((Activity) adContext, str.toString());
					AdLog.remote(adContext, "Installation -- startRequest", 2);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// 默认外链方式打开
				AdRedirector.open(adContext, adListener, url, params, redirectListener);
			}

			AdLog.notice("Ad_Android_SDK", "点击监控");
			// Reported only for non-"12" platforms, which also record click type 0. The "12" path
			// reports its own click URL as type 1.
			ClickReporter.reportUrls(adContext, adInfo.clickUrls);
			statisticsReporter.reportClick(0);

		} else {
			//广点通广告
			handleGdtClick(adTypeKey);
		}
		adListener.onAdClick();
	}

	/******************************************************
	 * 监听接口
	 *
	 *******************************************************/

	// 平台返回数据监听
	AdRequest.RequestCallback requestCallback = new AdRequest.RequestCallback() {

		@Override
		public void onResponse(int statecode, byte[] bytes) {

			// Null bytes become an empty string. An empty body or a status other than 200 becomes
			// AdError 71010, which is sent as message 5.
			String content = null != bytes ? new String(bytes) : "";

			AdLog.remote(adContext, content, 1);

			try {
				if (TextUtils.isEmpty(content) || 200 != statecode) {
					AdLog.notice("Ad_Android_SDK", "http " + statecode);
					throw new AdError(71010);
				}
				handleResponse(content);

			} catch (AdError e) {
				messageHandler.send(5, e.getErrorCode());
				AdLog.error("Ad_Android_SDK", e.getErrorDescription());
			}

		}
	};

	// webview窗口点击事件监听
	WebClientCallback webClientCallback = new WebClientCallback() {

		@Override
		public boolean shouldOverrideUrlLoading(String uri) {
			// Always returns true. Before the page has finished (state not success), the URL is
			// dropped instead of being passed to clickAd.
			AdLog.debug("Ad_Android_SDK", "overrideUrl:" + uri);

			//广告加载完成前禁止点击效果
			if (getState() != AdEnums.AdState.success) {
				return true;
			}

			clickAd(uri);
			return true;
		}
	};

	RedirectListener redirectListener = new RedirectListener() {

		@Override
		public void onSuccess() {
			// A successful redirect records click type 1.
			statisticsReporter.reportClick(1);
		}

		@Override
		public void onFailed() {
		}

	};

	ChromeClientCallback chromeClientCallback = new ChromeClientCallback() {

		@Override
		public void onJsPrompt(WebView view, String url, String message,
							   JsPromptResult result) {
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// ACTION_DOWN marks the client as touched and records the point. An ACTION_UP within the
		// slop on both axes while the state is success counts as a tap; for example, with slop 16,
		// down at (100,100) and up at (110,95) is a tap. The event always reaches super.
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			AdLog.debug("Ad_Android_SDK", "onTouchEvent:ACTION_DOWN");
			webViewClient.setTouched(true);
			touchDownX = ev.getX();
			touchDownY = ev.getY();
		} else if (action == MotionEvent.ACTION_UP
				&& getState() == AdEnums.AdState.success) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - touchDownX) <= slop
					&& Math.abs(ev.getY() - touchDownY) <= slop) {
				loadPendingUrl();
			}
		}

		return super.onTouchEvent(ev);

	}

	// 处理广点通待点击链接
	private void loadPendingUrl() {

		// Acts only for platform "12" after a touch with click URLs present. It clicks
		// clickUrls[0], which in clickAd goes to handleGdtClick; a missing entry is ignored.
		if ("12".equals(adInfo.platformId)
				&& webViewClient.isTouched() && adInfo.clickUrls != null) {

			try {

				clickAd(adInfo.clickUrls.getString(0));

			} catch (JSONException e) {

			}
		}
	}

	/**
	 * A null listener and an exit status are both ignored. A status other than init or end means a
	 * request is in flight, so the call only warns. Otherwise it sets debug logging from
	 * debug_mode, stores the listener and sends message 1 to start the request.
	 */
	public synchronized void setAdListener(MIGUAdListener adListener) {

		AdParams params = adParams;
		AdLog.remote(adContext, "====>" + adType + "," + params.getAdUnitId() + "<=====", 2);

		if (adListener == null) {
			AdLog.error("Ad_Android_SDK", "invalid IFLYAdListener!");
		} else if (AdEnums.RequestStatus.exit != messageHandler.getStatus()) {

			if (AdEnums.RequestStatus.init != messageHandler.getStatus() && AdEnums.RequestStatus.end != messageHandler.getStatus()) {
				AdLog.warn("Ad_Android_SDK", "ad is requesting, please retry a little later!");

			} else {
				if (Boolean.parseBoolean(params.getParameter("debug_mode"))) {
					AdLog.setDebug(true);

				} else {
					AdLog.setDebug(false);
				}

				this.adListener = adListener;
				adCallbackManager.setAdListener(adListener);

				messageHandler.send(1);

			}
		}
	}

	/**
	 * 设置自定义参数
	 *
	 * @param key
	 * @param value
	 */
	public void setExtra(String key, String value) {

		// Extras stored here are read later as appid, download_alert, debug_mode,
		// back_key_interception, back_key_enable and show_time_fullscreen.
		adParams.setParameter(key, value);
	}

	/**
	 * 在广告View中添加Ad容器：RelativeLayout
	 *
	 * @param width
	 * @param height
	 */
	protected void setAdLayout(int width, int height) {

		// Adds this view only when it has no parent yet, clearing the container first. Calling it
		// again while attached does not resize the view.
		AdLog.debug("Ad_Android_SDK", "AdView setLayoutParam()");
		AdLog.remote(adContext, "AdView setLayoutParam()", 2);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		if (this.getParent() == null) {
			adContainer.removeAllViews();
			adContainer.addView(this, params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back on a full-screen ad is always consumed. On an interstitial, back_key_interception
		// returns false without calling super; otherwise the key is consumed, and back_key_enable
		// also reports event 1 and closes. Back on other types, and all other keys, fall through
		// to super.
		AdParams params = adParams;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (AdEnums.AdType.FULLSCREEN.equals(adType)) {
					return true;
				} else if (AdEnums.AdType.INTERSTITIAL.equals(adType)) {

					if (Boolean.parseBoolean(params.getParameter("back_key_interception"))) {
						return false;
					} else if (Boolean.parseBoolean(params
							.getParameter("back_key_enable"))) {
						statisticsReporter.reportEvent(1, adInfo.adId, adParams.getAdUnitId());
						closeCallback.onClose();
					}
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

}
