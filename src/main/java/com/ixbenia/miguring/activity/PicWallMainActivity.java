/*
 * Shows a pull-to-refresh list of picture rows with an auto-switching carousel as its header,
 * filled from an XML response that is parsed into a Bundle. On create it displays the response
 * last saved in shared preferences, or a built-in default XML when no version is saved. A pull to
 * refresh runs QueryPicWallAsyncTask, whose result comes back through handleMessage and, when it
 * displays, replaces the saved response, version and issue id. Picture loading and carousel
 * switching stay off until startDataThread is called, and clicks on rows, row nodes or carousel
 * pages all end in doClickModel.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.ringlibrary.HitSongActivityGroup;
import com.ixbenia.miguring.adapter.PictureWallAdapter;
import com.ixbenia.miguring.asyncTask.QueryPicWallAsyncTask;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.layoutholder.PictureWallLineItemHolder;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkXMLAnalyse;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.PullToRefreshListView;
import com.ixbenia.miguring.widget.loopview.LoopViewItemClickListener;
import com.ixbenia.miguring.widget.loopview.SwitchViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 图片墙主界面
 */
public class PicWallMainActivity extends BasicActivity implements AbsListView.OnScrollListener,
		PictureWallLineItemHolder.PictureWallNodeOnClickListener, PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener, LoopViewItemClickListener {
	public final static String IMAGE_CACHE_DIR = "thumbs";
	private Context mContext;
	private PullToRefreshListView listView;
	private PictureWallAdapter adapter;
	/**
	 * User valid id captured when the last load started; onResume compares it with the current id
	 * and refreshes when they differ, so starting empty makes a non-empty login id trigger a
	 * refresh.
	 */
	private String dataValidId = "";
	
	/**
	 * Set true when a load starts and cleared by handleMessage or either exception callback for
	 * key 6; while true, onResume skips its refresh, carousel and image-loader steps.
	 */
	private boolean isRefreshing = false;//是否正刷新
	
	/**
	 * Version used when nothing is saved, and the default when a result bundle carries no
	 * adsVersion.
	 */
	private static final int INITIAL_ADS_VERSION = 0;
	/**
	 * Sent with each request and replaced only after a response has been displayed and saved.
	 */
	private int spAdsVersion;//广告版本号
	private String currentIssueId;//当前期号
	
	/**
	 * One inner list per picture-wall row, handed to the adapter by setDataList; doADsBundle
	 * clears and refills this same instance rather than replacing it.
	 */
	private List<List<ADModel>> adsList;
	
	private SwitchViewController mSwitchController;
	
	/**
	 * Static carousel items from the latest parsed bundle; itemOnClick indexes it by the
	 * controller's current page.
	 */
	public static List<ADModel> lunboNodeList;
	
	//联网获取
	private QueryPicWallAsyncTask picWallAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_wall_main_activity);
        // When hosted inside an activity group the parent is used as context, otherwise the
        // application context; mContext feeds preferences, the network check and the async task.
        mContext = this.getParent();
        if(mContext == null){
        	mContext = this.getApplicationContext();
        }
        initWidget();
        // Carousel switching stays off until startDataThread turns it on.
        if(null!=mSwitchController){
        	mSwitchController.setNeedThread(false);
        }
        
        // Must run after initWidget, because doADsBundle writes into the adapter and the carousel
        // controller created there.
        readSavedDbData();
        
        //二级菜单名称，界面跳转时需要
        firstMenuName = getString(R.string.tab_name_top_list);
        
        adapter.setNeedPictureThread(false);
        
		File mHttpCacheDir = ImageCache.getDiskCacheDir(this.getApplicationContext(), "img");
		long cacheSize = ImageCache.getUsableSpace(mHttpCacheDir);
		// 5 * 1024 * 1024 = 5,242,880 bytes; usable space at or below that shows a warning but
		// does not stop startup.
		if (cacheSize <= (5 * 1024 * 1024)) {//小于5M，提示
			Toast.makeText(this, R.string.disk_cache_not_enough,
					Toast.LENGTH_LONG).show();
		}
		
		System.out.println(getDeviceInfo(this));
    }
    
    /**
     * Returns a JSON string with "mac" and "device_id"; the id falls back from the telephony id to
     * the Wi-Fi MAC and then to ANDROID_ID whenever the previous value is empty, and any exception
     * prints its stack trace and returns null.
     */
    public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * 先读取本地数据库数据
     * 可能为上次启动时的广告数据
     */
    private void readSavedDbData() {
    	// Stored version -1 is the default for a missing key and marks that no response has been
    	// saved yet.
    	LMSharedPreferences preferences = new LMSharedPreferences(mContext);
    	spAdsVersion = preferences.getInt("adsVersion",-1);//上次广告返回的版本
    	currentIssueId = preferences.getString("currentIssueId");//当前期号
    	if(MiguRingUtils.isEmpty(currentIssueId)){
    		currentIssueId = "";
    	}
    	String adResponse;
    	
    	// A saved version of 0 or more means a response was stored; otherwise the version resets
    	// to 0 and the default XML is used, picking the variant whose name matches the channel_360
    	// string resource.
    	if(spAdsVersion != -1 && spAdsVersion >= 0){
    		adResponse = preferences.getString("keyAdsResponse");
    	}else{
    		spAdsVersion = INITIAL_ADS_VERSION;
    		String channelName360 = getString(R.string.channel_360);
			if(channelName360.equals(Constants.CHANNEL)){// 渠道号为360渠道
				adResponse = getDefaultXmlResponse(true);
			}else{
				adResponse = getDefaultXmlResponse(false);
			}
    	}
    	
    	// Parse failures are swallowed and leave the widgets as initWidget built them; an empty
    	// response only hides the carousel.
    	if(null != adResponse && !"".equals(adResponse)){
    		LMNetworkXMLAnalyse lMNetworkXMLAnalyse = new LMNetworkXMLAnalyse();
    		try {
    			// The parser yields the Bundle keys that doADsBundle reads: status, lineCount,
    			// adItem and resultList_1 onward.
    			Bundle bundle = lMNetworkXMLAnalyse.analyseQueryPicWallXML(adResponse);
    			doADsBundle(bundle);
    		} catch (Exception e) {
    		}
    	}else{
    		if(mSwitchController != null)
    			mSwitchController.getContentView().setVisibility(View.GONE);
    	}
    }

    @Override
    protected void onResume() {
     	super.onResume();

     	//判断是否在刷新数据
     	if(!isRefreshing){
     		//判断是否由于token过期发生的切换等过程切换返回
     		final String valideId = UserProfile.getInstance().getUserModel().getValidId();
		     // A different user id than the one the data was loaded under scrolls to the top and
		     // starts a list refresh.
		     boolean needRefresh = !dataValidId.equals(valideId);
	     	if(needRefresh){
				listView.setSelection(0);
				listView.setListViewRefresh();
			}
	     	
     		// Auto switching resumes only while the carousel header is still a child of the list
     		// and after startDataThread has set hasStartDataThread.
     		if(listView.indexOfChild(mSwitchController.getContentView()) != -1){
     			if(hasStartDataThread)
     				mSwitchController.startAutoSwitch();//上次在首页上，返回可判断为正在当前view上 ,开线程时则开轮播线程
     		} 
     		
     		ImageLoaderTools.resumeImageLoader();
     	}
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mSwitchController != null){
        	// Stopped here so onResume can restart it; without this the carousel keeps switching
        	// in the background.
        	mSwitchController.stopAutoSwitch();
        }
        
        ImageLoaderTools.pauseImageLoader();
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
    	// Created only once, so a second call keeps the same adapter and its data.
    	if(adapter == null)
    		adapter = new PictureWallAdapter(this);
        
        // The controller's content view becomes the list header, which is why onResume and
        // doADsBundle toggle that view's visibility.
        mSwitchController = new SwitchViewController(this);
        mSwitchController.setClickLitener(this);
        
        listView = (PullToRefreshListView)findViewById(R.id.lvHotRingTone);
        //增加轮回中ListView的Header
        listView.addHeaderView(mSwitchController.getContentView());
        //增加bottom
        View bVieww = new View(this);
	    // The cast applies to density before the multiply, so density 2.0 gives a 30 pixel high
	    // spacer footer.
	    bVieww.setLayoutParams(new AbsListView.LayoutParams(5, (int)Constants.density * 15));
	    listView.addFooterView(bVieww);
	    
        // Header and footer are added before the adapter is set on the list.
        listView.setAdapter(adapter);
        listView.setonRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
    	// Stops and cancels any running load and drops the reference so its result no longer
    	// reaches this screen's state.
    	if(picWallAsyncTask != null){
        	picWallAsyncTask.stopTask();
        	picWallAsyncTask.cancel(true);
        	picWallAsyncTask = null;
        }
        
        if(mSwitchController != null)
        	mSwitchController.clean();
    	
    	ImageLoaderTools.cleanMemoryCache();
		
        super.onDestroy();
    }
    
    /**
     * 获取图片墙数据
     */
    private void startThreadToLoadADs(){
    	// Does nothing offline; onRefresh has already ended the spinner in that case.
    	if(MiguRingUtils.isOnline(mContext)){
    		//需要重新加载
			boolean needLoad = (picWallAsyncTask == null) || picWallAsyncTask.isCancelled() 
			|| (picWallAsyncTask.getStatus() == AsyncTask.Status.FINISHED);
    		if(needLoad){
    			picWallAsyncTask = new QueryPicWallAsyncTask(mContext, mHandler, 0);
    			picWallAsyncTask.setCurrentIssueId(currentIssueId);
    			picWallAsyncTask.setAdsVersion(spAdsVersion);
    			picWallAsyncTask.execute(Constants.density);
    			
    			isRefreshing = true;
    			
    			// Records the user id this data belongs to, which onResume later compares against.
    			dataValidId = UserProfile.getInstance().getUserModel().getValidId();
    		}
    	}
    }

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Key 6 is the picture-wall result; the refresh indicator ends for every such message,
		// whatever its status.
		case 6:
			//刷新完成
			listView.onRefreshComplete();
			isRefreshing = false;
			{
				Bundle mBundle = msg.getData();
	        	if(mBundle != null){
	        		String status = mBundle.getString("status");
					if("1700000".equals(status)){
						int adsVersion = mBundle.getInt("adsVersion",INITIAL_ADS_VERSION);
						String currentIssueId = mBundle.getString("currentIssueId");
						String adResponse = mBundle.getString("response");
						LMSharedPreferences preferences = new LMSharedPreferences(mContext);
						// State and preferences change only when doADsBundle displayed at least
						// one row; an empty issue id is normalised to "" before saving.
						boolean adsBundlSucess = doADsBundle(mBundle);
						if(adsBundlSucess){
							spAdsVersion = adsVersion;
							if(MiguRingUtils.isEmpty(currentIssueId)){
								currentIssueId = "";
							}
							this.currentIssueId = currentIssueId;
							
							// The raw XML is stored so the next launch's readSavedDbData can
							// re-parse and show it before any network call.
							preferences.putString("keyAdsResponse", adResponse);//保存广告XML报文
				    		preferences.putInt("adsVersion",spAdsVersion);//保存广告版本号
				    		preferences.putString("currentIssueId",currentIssueId);//保存当前期号
						}
					}
	        	}
			}
			break;
		}
	}
	
	@Override
	protected void doExceptionIO(int asyTaskKey) {
		super.doExceptionIO(asyTaskKey);
		// Only key 6, the same key handleMessage handles, ends the refresh and shows the I/O error
		// toast.
		if(asyTaskKey == 6){
			//刷新完成
			listView.onRefreshComplete();
			isRefreshing = false;
			
			Toast.makeText(PicWallMainActivity.this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void doExceptionNet(int asyTaskKey) {
		super.doExceptionNet(asyTaskKey);
		// Same as doExceptionIO but with the timeout message.
		if(asyTaskKey == 6){
			//刷新完成
			listView.onRefreshComplete();
			isRefreshing = false;
			
			Toast.makeText(PicWallMainActivity.this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 根据返回的广告数据显示广告
	 * @return 数据成功且有内容时返回true，否则false
	 */
	private boolean doADsBundle(Bundle bundle){
		// Returns true only for a non-null bundle with status "1700000" and lineCount above zero;
		// any other status shows a failure toast, and a null bundle or zero lines returns false
		// without changing the display.
		boolean result = false;
		
		if(bundle != null){
			String status = bundle.getString("status");
			if("1700000".equals(status)){
				int lineCount = bundle.getInt("lineCount");
				
				List<ChartModel> chartModels = new ArrayList<ChartModel>();//缓存起来以便进行后续排行数据加载
				if(lineCount > 0){
					// A non-empty carousel list shows the header and feeds the controller; a
					// missing or empty one clears the controller and hides the header.
					lunboNodeList = bundle.getParcelableArrayList("adItem");
					if(lunboNodeList != null && !lunboNodeList.isEmpty()){
						if(mSwitchController != null){
							mSwitchController.getContentView().setVisibility(View.VISIBLE);
							mSwitchController.setAdModelList(lunboNodeList);
						}
					}else{
						if(mSwitchController != null){
							mSwitchController.clean();
							mSwitchController.getContentView().setVisibility(View.GONE);
						}
					}
					
					if(adsList == null){
						adsList = new ArrayList<List<ADModel>>();
					}else{
						adsList.clear();
					}
					// Rows are keyed from 1, so lineCount 3 reads resultList_1, resultList_2 and
					// resultList_3 into adsList in that order.
					for (int i = 1; i <= lineCount; i++) {
						List<ADModel> adItemList = bundle.getParcelableArrayList("resultList_"+i);
						adsList.add(adItemList);
						adapter.setDataList(adsList);
						
						for (ADModel adModel : adItemList) {
							String type = adModel.getType();
							// The same four chart-like types that doClickModel routes to the topic
							// list are collected for the summary table.
							if("charts".equals(type) || "topic".equals(type) || "networkToneCharts".equals(type) || "topicActivity".equals(type)){
				        		ChartModel chartModel = new ChartModel();
				        		chartModel.setChartName(adModel.getChartName());
				        		chartModel.setAliasName(adModel.getAliasName());
				        		chartModel.setIconImageUrl(adModel.getImgUrl());
				        		chartModels.add(chartModel);
				        	}
						}
						
						//先清除之前的ImageView
						adapter.clean();
						adapter.notifyDataSetChanged();//重新加载
						
					}
					
					//每个榜单数据，存入summary表，封面+榜单名称+榜单id
					if(chartModels.size() != 0){
						ChartMainDBAdapter cmAdapter = new ChartMainDBAdapter(this);
						cmAdapter.open();
			    		cmAdapter.insertDataListANDoldVersion(chartModels);
					}
					
					// True even when the carousel list was empty, as long as there were rows.
					result = true;
				}
			}else{
				Toast.makeText(this, R.string.tip_show_pic_wall_fail, Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		//下拉刷新
		if(MiguRingUtils.isOnline(this)){
			startThreadToLoadADs();
		}else{
			listView.onRefreshComplete();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Only row views carry a PictureWallLineItemHolder tag; the header and footer have none
		// and are ignored.
		if(view.getTag() != null){
			PictureWallLineItemHolder mLineItemHolder = (PictureWallLineItemHolder)view.getTag();
			
			int touchId = mLineItemHolder.getTouchId();
			
			List<ADModel> adItemList = adapter.getItem(mLineItemHolder.getLineIndex());
			// The touched index must fall inside the row's list; negative or too-large values do
			// nothing.
			if(adItemList.size() > touchId && touchId >= 0){
				ADModel adModel = adItemList.get(touchId);
				doClickModel(adModel);
			}
		}
		
	}

	@Override
	public void nodeOnClick(View nodeView, int lineIndex, int position) {
		listView.getSelectedItemPosition();
		List<ADModel> adItemList = adapter.getItem(lineIndex);
		// A position past the end of the row's list is ignored.
		if(adItemList.size() > position){
			ADModel adModel = adItemList.get(position);
			doClickModel(adModel);
		}
	}
	
	/**
	 * 根据Model类型跳转：排行/专题、铃声详情、风向标、活动页、场景彩铃
	 */
	private void doClickModel(ADModel adModel){
		// Picks the target screen from the item type; types not matched by any branch do nothing.
		String type = adModel.getType();
		
		// Chart and topic types open the topic music list, passing chart name, alias and type, and
		// log the chart name.
		if("charts".equals(type) || "networkToneCharts".equals(type) || "topic".equals(type) || "topicActivity".equals(type)){
			Bundle mBundle = new Bundle();
			
			mBundle.putString("firstMenuName", firstMenuName);
			mBundle.putString("chartName", adModel.getChartName());
			mBundle.putString("aliasName", adModel.getAliasName());
			mBundle.putString("type", type);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_TOPIC_MUSIC_LIST, mBundle, 0, null);
			
			//统计
			MiguRingUtils.writeActionLog(this, R.string.mobstat_select_onechart, adModel.getChartName());
		}else if ("tone".equals(type) || "networkTone".equals(type)) {
			// Tone types are copied field by field into a ColorRingModel passed to the detail
			// screen under intentKeyCrbtModel.
			ColorRingModel crbtModel = new ColorRingModel();
    		crbtModel.setCrbtId(adModel.getCrbtId());
    		crbtModel.setAlertToneId(adModel.getAlertToneId());
    		crbtModel.setToneName(adModel.getToneName());
    		crbtModel.setSingerName(adModel.getSingerName());
    		crbtModel.setToneType(adModel.getToneType());
    		crbtModel.setListenUrl(adModel.getListenUrl());
    		crbtModel.setNetworkToneDownloadUrl(adModel.getNetworkToneDownloadUrl());
    		crbtModel.setNetworkToneId(adModel.getNetworkToneId());
    		crbtModel.setFileSize(adModel.getFileSize());
			
    		Bundle mBundle = new Bundle();
    		mBundle.putParcelable("intentKeyCrbtModel", crbtModel);
    		
    		mBundle.putString("intentKeyFrom", PicWallMainActivity.class.toString());
    		
    		mBundle.putString("firstMenuName", firstMenuName);
        	//由于是直接从排行图片进入详情，故二级作为可变名称
        	mBundle.putString("secondMenuName", null);
			
        	// The activity key passed to gotoActivity is 16, or 10 when the tone type is
        	// "RINGBOX".
        	int uMengEvent = 16;
        	if("RINGBOX".equals(adModel.getToneType())){
        		uMengEvent = 10;
        	}
			ActivityManager.gotoActivity(this, uMengEvent, mBundle, 0, null);
			
			//统计
			MiguRingUtils.writeActionLog(this, R.string.mobstat_view_detail, R.string.mobstat_picwall);
		}else if("windVane".equals(type)){
			Bundle mBundle = new Bundle();
			mBundle.putString("chartName", adModel.getChartName());
			mBundle.putString("firstMenuName", firstMenuName);
			// Opens inside HitSongActivityGroup.group, unlike the other branches, which pass null.
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_WIND_VANE, mBundle, 0, HitSongActivityGroup.group);
		}else if("activity".equals(type)){
			final String activityUrl = adModel.getActivityUrl();
			// Skipped without a URL; the page title is the alias, or the chart name when the alias
			// is empty.
			if(!TextUtils.isEmpty(activityUrl)){
				Bundle mBundle = new Bundle();
				mBundle.putString("activityUrl", activityUrl);
				mBundle.putInt("activity_title_type", 1);
				mBundle.putString("activity_title_text", MiguRingUtils.isEmpty(adModel.getAliasName()) ? adModel.getChartName() : adModel.getAliasName());
				ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_WEBVIEW, mBundle, 0, null);
			}
		}else if("sceneCharts".equals(type)){
			String validId = UserProfile.getInstance().getUserModel().getValidId();
			// Users without a valid id or whose music VIP type is not "VIP" get the introduction
			// screen; others go straight to the scene setting screen.
			if(MiguRingUtils.isEmpty(validId) || !"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())){
				ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, null, 0, null);
			}else{
				ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_SET, null, 0, null);
			}
			
			MiguRingUtils.writeActionLog(this, R.string.mobstat_sceneCRBT, R.string.mobstat_picwall);
		}
	}

	/**
	 * Builds a fallback response in the server's format with three carousel items and seven rows;
	 * readSavedDbData only displays it, so its currentIssueId and adsVersion attributes are never
	 * stored.
	 */
	public String getDefaultXmlResponse(boolean isChannel360) {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append("<response currentIssueId=\"50\" adsVersion=\"1883\" desc=\"查询图片墙成功\" status=\"1700000\" name=\"queryPicWall\">");
		xmlBuilder.append("<adResultList>");
		xmlBuilder.append("<adItem aliasName=\"花开的旋律\" chartName=\"花开的旋律\" imgUrl=\"http://images.example/migu_pics/xh/3732305FE589AFE69CAC6E6E6E6E_13176.jpg\" type=\"topic\"/>");
		xmlBuilder.append("<adItem aliasName=\"歌声里的爱情故事\" chartName=\"歌声里的爱情故事\" imgUrl=\"http://images.example/migu_pics/xh/E6AD8CE5A3B0E9878CE79A84E982A3E4BA9BE788B1E68385E69585E4BA8B_380741.jpg\" type=\"topic\"/>");
		xmlBuilder.append("<adItem aliasName=\"好玩的方言歌曲\" chartName=\"好玩的方言歌曲\" imgUrl=\"http://images.example/migu_pics/xh/gegege_301258.jpg\" type=\"topic\"/>");
		xmlBuilder.append("</adResultList>");
		xmlBuilder.append("<resultList>");
		xmlBuilder.append("<result>");
		xmlBuilder.append("<item aliasName=\"新歌\" colorPosition=\"right\" color=\"#cba89c\" chartName=\"新歌榜\" imgUrl=\"http://images.example/migu_pics/color/E696B0E6AD8C23636261383963_900384.jpg\" type=\"charts\"/>");
		xmlBuilder.append("<item aliasName=\"海外流行\" colorPosition=\"right\" color=\"#6970c7\" chartName=\"欧美流行排行\" imgUrl=\"http://images.example/migu_pics/color/E6B5B7E5A496E6B581E8A18C23363936666337_410555.jpg\" type=\"charts\"/>");
		xmlBuilder.append("</result>");
		xmlBuilder.append("<result>");
		// The flag changes only the first item of the second row.
		if(isChannel360) {
			xmlBuilder.append("<item aliasName=\"360免费特权专区\" colorPosition=\"right\" chartName=\"360免费特权专区\" imgUrl=\"http://203.0.113.10/migu_pics/color/xinban_260313.jpg\" type=\"charts\"/>");
		} else {
			xmlBuilder.append("<item aliasName=\"免费铃声榜\" colorPosition=\"right\" color=\"#46baa5\" chartName=\"免费铃声派送榜\" imgUrl=\"http://203.0.113.10/migu_pics/color/m_671704.jpg\" type=\"charts\"/>");
		}
		xmlBuilder.append("<item aliasName=\"经典老歌\" colorPosition=\"right\" color=\"#c69162\" chartName=\"流金岁月经典榜\" imgUrl=\"http://images.example/migu_pics/color/E7BB8FE585B8E88081E6AD8C23633639313632_973400.jpg\" type=\"charts\"/>");
		xmlBuilder.append("</result>");
		xmlBuilder.append("<result>");
		xmlBuilder.append("<item aliasName=\"遇见最美丽的你\" chartName=\"谢谢你来到我的身边\" imgUrl=\"http://images.example/migu_pics/xh/E98187E8A781E69C80E7BE8EE4B8BDE79A84E4BDA0_558818.jpg\" type=\"topic\"/>");
		xmlBuilder.append("</result>");
		xmlBuilder.append("<result>");
		xmlBuilder.append("<item aliasName=\"热播影视\" colorPosition=\"right\" color=\"#ded1af\" chartName=\"影视金曲榜\" imgUrl=\"http://images.example/migu_pics/color/E783ADE692ADE5BDB1E8A78623646564316166_447197.jpg\" type=\"charts\"/>");
		xmlBuilder.append("<item aliasName=\"搞笑嘻哈\" colorPosition=\"right\" color=\"#81a870\" chartName=\"搞笑嘻哈铃音榜\" imgUrl=\"http://images.example/migu_pics/color/E6909EE7AC91E598BBE5938823383161383730_425542.jpg\" type=\"charts\"/>");
		xmlBuilder.append("</result>");
		xmlBuilder.append("<result>");
		xmlBuilder.append("<item aliasName=\"舞曲DJ\" colorPosition=\"right\" color=\"#be120f\" chartName=\"舞曲High铃榜\" imgUrl=\"http://images.example/migu_pics/color/E8889EE69BB2444A23626531313066_227772.jpg\" type=\"charts\"/>");
		xmlBuilder.append("<item aliasName=\"短信闹铃\" colorPosition=\"right\" color=\"#b1cc97\" chartName=\"短信闹铃榜\" imgUrl=\"http://images.example/migu_pics/color/E79FADE4BFA1E997B9E9938323623163633937_72376.jpg\" type=\"charts\"/>");
		xmlBuilder.append("</result>");
		xmlBuilder.append("<result>");
		xmlBuilder.append("<item aliasName=\"怪咖彩铃，挑战你的底线\" chartName=\"怪咖彩铃，胆小勿进\" imgUrl=\"http://203.0.113.10/migu_pics/xh/guai_601965.jpg\" type=\"charts\"/>");
		xmlBuilder.append("</result>");
		xmlBuilder.append("<result>");
		xmlBuilder.append("<item aliasName=\"网络红歌\" colorPosition=\"right\" color=\"#a89975\" chartName=\"网络红歌\" imgUrl=\"http://images.example/migu_pics/color/E6B798E5BDA9E9938323666665656333_778326.jpg\" type=\"charts\"/>");
		xmlBuilder.append("<item aliasName=\"动漫广告\" colorPosition=\"right\" color=\"#29202d\" chartName=\"动漫广告\" imgUrl=\"http://images.example/migu_pics/color/E58AA8E6BCAB23323932303264_233512.jpg\" type=\"charts\"/>");
		xmlBuilder.append("</result>");
		xmlBuilder.append("</resultList>");
		xmlBuilder.append("</response>");
		return xmlBuilder.toString();
	}
	
	@Override
	public void startDataThread() {
		// Runs once: turns on row pictures and carousel images, refreshes the list, and sets
		// hasStartDataThread so onResume can restart auto switching.
		if(!hasStartDataThread){
			if(adapter != null){
				adapter.setNeedPictureThread(true);
				adapter.notifyDataSetChanged();//正常显示排行上图片和轮播图，否则轮博图不显示图片，排行榜上默认图显示
			}
			
			mSwitchController.setNeedThread(true);
			mSwitchController.updateAdapter();//图片显示轮播图
			
			listView.setListViewRefresh();
			
			hasStartDataThread = true;
			
		}
	}

	@Override
	public void itemOnClick() {
		if (mSwitchController != null) {
			int position = mSwitchController.getCurrentViewPosition();
			// The controller's current page is used as an index into the static list that
			// doADsBundle last gave it.
			ADModel aDModel = lunboNodeList.get(position);
			doClickModel(aDModel);
		}
	}
}
