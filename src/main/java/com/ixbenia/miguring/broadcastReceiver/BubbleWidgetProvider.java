/*
 * Drives a home-screen widget through six states kept in shared preferences under
 * "appwidget_state". 0 is loading, 1 is no data, 2 is a normal tone, 3 is a scene tone, 4 is an
 * empty result and 5 is logged out. onUpdate wires the widget's click to a GET_DIALOG broadcast
 * and, if the user is logged in, sends FIRST_LOADING, which starts AppwidgetService to query
 * tones. The service's SERVICE_RESULT broadcast carries the new state and tone lists back. doWork
 * then redraws the widget through RemoteViews and, after a click, adds a full-screen overlay
 * window listing the tones.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MainTabActivity;
import com.ixbenia.miguring.adapter.AppwidgetListAdapter;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.AppwidgetService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BubbleWidgetProvider extends AppWidgetProvider {
	private Context context;
	RemoteViews views;
	private ComponentName componentName;
	AppWidgetManager appWidgetManager;

	private LMSharedPreferences lp;// SharedPreferences
	private boolean isLogin = false;
	private int loopType;

	
	private static CopyOnWriteArrayList<Integer> widgetIds = new CopyOnWriteArrayList<Integer>();

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		super.onDeleted(context, appWidgetIds);
		MiguRingUtils.print("TestAppWidgetProvider onDeleted");
		for (Integer I : appWidgetIds) {
			widgetIds.remove(I);
		}

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		MiguRingUtils.print("TestAppWidgetProvider onDisabled");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		MiguRingUtils.print("TestAppWidgetProvider onEnabled");
	}

	/**
	 * This equals the platform update action, so super.onReceive routes it to onUpdate.
	 */
	public static final String WIDGET_ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	public static final String WIDGET_ACTION_GET_DIALOG = "android.appwidget.action.getDialog";
	/**
	 * 该Widget第一次加载,在此之前用户肯定是已经登录成功了,改逻辑为获取手机里存储的用户信息
	 */
	public static final String WIDGET_ACTION_FIRST_LOADING = "android.appwidget.action.FIRST_LOADING";
	public static final String WIDGET_ACTION_NET_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String WIDGET_ACTION_SERVICE_RESULT = "android.appwidget.action.SERVICE_RESULT";

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast rebuilds the RemoteViews, the preference helper and the login fields
		// first, because the platform may deliver each broadcast to a fresh provider instance with
		// none of these fields set.
		super.onReceive(context, intent);
		this.context = context;
		getUserInfo();
		init();
		// A widget tap replays the stored state with isClickedResult true, so a later service
		// result knows the user asked for the overlay.
		if (intent.getAction().equals(WIDGET_ACTION_GET_DIALOG)) {
			int state = lp.getInt("appwidget_state", 1);
			Toast.makeText(context, "state+" + state, 0).show();
			doWork(state, false, null, null, false,true,null);
		} else if (intent.getAction().endsWith(WIDGET_ACTION_FIRST_LOADING)) {
			Toast.makeText(context, "FIRST LOADING RUn", 0).show();
			doWork(0, false, null, null, false, false, null);
		} else if (intent.getAction().equals(WIDGET_ACTION_NET_CHANGE)) {

		} else if (intent.getAction().equals(WIDGET_ACTION_SERVICE_RESULT)) {
			Toast.makeText(context, "loading", 0).show();
			// Clearing the alive flag lets the next tap start a new query; the stored state, and
			// the overlay flag saved by onUpdate, then decide what doWork draws.
			lp.saveBooleanSettings("appwidget_service_isalive", false);
			Bundle widgetBundle = intent.getBundleExtra("widgetBundle");
			String countdownInsecond = widgetBundle.getString("countdown_in_second");
			List<ColorRingModel> toneList = widgetBundle.getParcelableArrayList("toneList");
			List<ColorRingModel> kongxianList = widgetBundle.getParcelableArrayList("freeToneList");
			int state = widgetBundle.getInt("widgetState",1);
			boolean isClickedResult = widgetBundle.getBoolean("isClickedResult",false);
			
			lp.putInt("appwidget_state", state);
			boolean isFloatViewShow = lp.getBooleanSettings("appwidget_floatview_show", false);
			Toast.makeText(context, "isClicked + "+isClickedResult, 0).show();
			doWork(state,true,toneList ,kongxianList,isFloatViewShow,isClickedResult,countdownInsecond);
		}
	}

	/**
	 * A state read from preferences (not a service result) of 0, 2 or 3 restarts the query and
	 * drops to loading. For example, a tap in state 2 starts the service with isClickedResult true
	 * and shows state 0. No overlay appears yet because state is now 0. The service's result with
	 * state 2 and isClickedResult true then opens the overlay.
	 */
	private void doWork(int state, boolean isNetResult, List<ColorRingModel> toneList, List<ColorRingModel> kongxianList, boolean isFloatViewShow, boolean isClickedResult, String countdownInsecond) {
		//state为1时，首先判断是否登录，如果登录，启动Service，如果没登录，则state=5
		
		if(!isNetResult && (state == 2|| state==3||state==0) ){
			//当用户点击的时候重新启动
			startServiceToGetRingInfo(context, isClickedResult);
			state= 0;
		}
		
		// States 4 and 5 open MainTabActivity on tab 3 but still fall through to redraw the
		// widget. In state 1 login is checked again, and a logged-out user is moved to state 5
		// without starting the service.
		if(state==4||state==5){
			doWorkNotLogin(context);
		}else if(state == 1){
			getUserInfo();
			if(isLogin){
				//如果登录打开service
				startServiceToGetRingInfo(context, isClickedResult);
				state = 1;
			}else{
				//没登录
				state = 5;
			}
		}
			
		// A result from a tap that carries tone data always opens the overlay, whatever the saved
		// overlay flag said.
		if(isClickedResult && (state==2 ||state == 3)){
			isFloatViewShow = true;
		}
		
		
		// The state written here is what the next tap or FIRST_LOADING round reads back.
		lp= new LMSharedPreferences(context);
		lp.putInt("appwidget_state", state);
		initAppwidget(state,toneList);
		if(isFloatViewShow){
			initAppwidgetDialog(context,state, toneList,kongxianList, countdownInsecond);
		}
	}

	/**
	 * Only one query runs at a time: the service starts only while "appwidget_service_isalive" is
	 * false. This provider only ever clears that flag, in onUpdate and on SERVICE_RESULT.
	 */
	private void startServiceToGetRingInfo(Context context, boolean isClickedResult) {
		if (lp == null) {
			lp = new LMSharedPreferences(context);
		}
		
		boolean isServiceAlive = lp.getBooleanSettings("appwidget_service_isalive",false);
		
		Toast.makeText(context, "ServiceAlive + "+isServiceAlive, 0).show();
		if(!isServiceAlive){
			Intent intent=new Intent(context, AppwidgetService.class);
			intent.setAction("query");
			intent.putExtra("isClickedResult", isClickedResult);
			MiguRingUtils.startService(context, intent);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
	 */
	private void doWorkNotLogin(Context context) {
		Intent toMainTabIntent = new Intent(context, MainTabActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("TabIndex", 3);
		toMainTabIntent.putExtra("appwidget", bundle);
		toMainTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(toMainTabIntent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Toast.makeText(context, "onUpdate is run", 0).show();
		this.context = context;
		init();
		// The click binding is set on the fresh views from init(). initAppwidget pushes them to
		// every instance of this provider.
		Intent btnIntent = new Intent(context, BubbleWidgetProvider.class);
		btnIntent.setAction(WIDGET_ACTION_GET_DIALOG);
		views.setOnClickPendingIntent(R.id.appwidget_relativelayout,
				PendingIntent.getBroadcast(context, 0, btnIntent, 0));
		
		getUserInfo();
		if(lp==null){
			lp = new LMSharedPreferences(context);
		}
		lp.saveBooleanSettings("appwidget_floatview_show", false);
		// Logged-in users see loading straight away, and the service flag is reset so the
		// FIRST_LOADING broadcast can always start a query. Logged-out users get state 5 and no
		// query.
		if (isLogin) {
					initAppwidget(0,null); // 显示提示内容
					lp.putInt("appwidget_state", 0);
					//重置flag
					lp.saveBooleanSettings("appwidget_service_isalive",false);
					Intent intent = new Intent(context,BubbleWidgetProvider.class);
					intent.setAction(WIDGET_ACTION_FIRST_LOADING);
					context.sendBroadcast(intent);
		} else {
			initAppwidget(5,null);
			lp.putInt("appwidget_state", 5);
		}
	}

	/**
	 * Builds a new RemoteViews each time, with the click binding already attached. Every later
	 * updateAppWidget call therefore keeps the tap-to-dialog behaviour.
	 */
	public void init() {
		views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
		Intent clickIntent = new Intent(context, BubbleWidgetProvider.class);
		clickIntent.setAction(WIDGET_ACTION_GET_DIALOG);
		views.setOnClickPendingIntent(R.id.appwidget_relativelayout,
				PendingIntent.getBroadcast(context, 0, clickIntent, 0));
		componentName = new ComponentName(context, BubbleWidgetProvider.class);
		appWidgetManager = AppWidgetManager.getInstance(context);
		lp = new LMSharedPreferences(context);
	}

	/**
	 * Reloads the saved user model before reading it, so isLogin and loopType reflect what the
	 * service or the main tab last stored.
	 */
	public void getUserInfo() {
		MiguRingUtils.readUserModel(context);
		isLogin = UserProfile.getInstance().isLogin();
		loopType = UserProfile.getInstance().getUserModel().getLoopType();
	}

	/**
	 * States 2 and 3 take the name from toneList.get(0), so they need a non-empty list. State 3
	 * also takes its background from that tone's colour string and keeps the default left icon.
	 * Any unknown state keeps the logged-out text.
	 */
	public void initAppwidget(int state, List<ColorRingModel> toneList) {
		int leftIcon = R.drawable.appwidget_change_qjcl;
		int bgColor = R.color.picwall_default_color;
		String textContent = null;
		int textId = R.string.widget_login_failure ;
		
		if (state == 0) {
			//加载状态
			leftIcon = R.drawable.appwidget_change_qjcl;
			bgColor = R.color.picwall_default_color;
			textId = R.string.tip_loading_data ;
		} else if (state == 1) {
			//没数据 ->点击去获取数据
			leftIcon = R.drawable.appwidget_change_qjcl;
			bgColor = R.color.picwall_default_color;
			textId = R.string.tip_load_data_fail_refresh ;
		} else if (state == 2) {
			//获取到普通规定内容
			leftIcon = R.drawable.appwidget_change_qjcl;
			bgColor = R.color.picwall_default_color;
			textContent = toneList.get(0).getToneName();
		} else if (state == 3) {
			//获取到情景规定内容
			bgColor = MiguRingUtils.stringParseToColor(toneList.get(0).getColor());
			textContent = toneList.get(0).getToneName();
		} else if (state == 4) {
			//获取到数据为空
			leftIcon = R.drawable.appwidget_change_qjcl;
			bgColor = R.color.picwall_default_color;
			textId = R.string.widget_no_tone ;
		}  else if (state == 5) {
			//没登录
			leftIcon = R.drawable.appwidget_change_qjcl;
			bgColor = R.color.picwall_default_color;
			textId = R.string.widget_login_failure ;
		}
		
		// States 0, 1, 4 and 5 set no literal text, so their string resource is resolved here.
		if (textContent == null && context != null) {
			textContent = context.getString(textId) ;
		}
		
		updateViews(leftIcon, bgColor, textContent);
		
		// Updating by ComponentName applies the same views to every placed instance of this
		// widget.
		appWidgetManager.updateAppWidget(componentName, views);
	
	}
	
	
	private void updateViews(int leftIcon,int bgColor, String textContent){
		views.setImageViewResource(R.id.appwidget_leftIcon,
				leftIcon);
		views.setInt(R.id.appwidget_relativelayout, "setBackgroundResource",
				bgColor);
		views.setTextViewText(R.id.app_widget_centerInfo, textContent);
	}

	private ImageView changeImg;
	private ImageView setImg;
	private TextView toneMainInfo;
	private ImageView scenToneMainInfo;
	private LinearLayout bgLinearLayout;
	private TextView singer;
	private TextView firstTitle;
	private FrameLayout scenToneMainLayout;
	private LinearLayout toneMaintLayout;
	private ListView clList;
	public static View floatView;

	/**
	 * The overlay is a TYPE_PHONE window filling the screen. FLAG_NOT_FOCUSABLE and
	 * FLAG_NOT_TOUCH_MODAL let touches outside its content reach the windows behind it. The view
	 * and window manager are kept in statics so the dismiss listener can reach them after this
	 * call returns.
	 */
	private void initAppwidgetDialog(Context context,int state, List<ColorRingModel> toneList, List<ColorRingModel> kongxianList, String countdownInsecond) {
		floatView = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.appwidget_dialog, null);
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				"window");
		
		
		initViewInfo(floatView);
		LinearLayout ll=(LinearLayout) floatView.findViewById(R.id.appwidget_dilaog_linearlayout);
		//取消
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(floatView!=null){
					wm.removeView(floatView); 
					floatView=null; 
				}
			}
		});
		if(state==0){
			//加载状态
			initToneFirstText(context.getString(R.string.tip_loading_data));
		}else if(state == 1){
			//没数据 ->点击去获取数据
			initToneFirstText(context.getString(R.string.tip_loading_data));
		}else if(state == 4){
			//获取数据为空
			initToneFirstText(context.getString(R.string.widget_no_tone));
		}else if(state == 2){
			//获取到普通规定内容
			initToneInfo(toneList,kongxianList);
		}else if(state == 3){
			//获取到情景规定内容
			initScenToneInfo(toneList,kongxianList,countdownInsecond);
		}else if(state == 5){
			//没登录
			initToneFirstText(context.getString(R.string.widget_login_failure));
		}
		

		// The same static LayoutParams object is reused and its fields are overwritten on every
		// call.
		WindowManager.LayoutParams wmParams = getMywmParams();
		wmParams.type = LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// 设置Window flag
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
		// 改变window后，窗口外的事件传递给该窗口外后面的其他Window
		LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.windowAnimations = android.R.style.Animation_Dialog;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
		wmParams.height = WindowManager.LayoutParams.FILL_PARENT;

		wm.addView(floatView, wmParams);

	}

	/**
	 * Must run before any init*Info method, which all write to the views it looks up.
	 */
	private void initViewInfo(View floatView) {

		bgLinearLayout = (LinearLayout) floatView
				.findViewById(R.id.appwidget_layout_bg_color);
		clList = (ListView) floatView.findViewById(R.id.appwidget_cl_list);
		firstTitle = (TextView) floatView
				.findViewById(R.id.appwidget_qjclOrwdcl_first);

		toneMaintLayout = (LinearLayout) floatView
				.findViewById(R.id.appwidget_layout_tone);
		scenToneMainLayout = (FrameLayout) floatView
				.findViewById(R.id.appwidget_layout_scentone);

		toneMainInfo = (TextView) floatView
				.findViewById(R.id.appwidget_layout_tone_main_info);
		scenToneMainInfo = (ImageView) floatView
				.findViewById(R.id.appwidget_layout_scentone_main_info);

		singer = (TextView) floatView
				.findViewById(R.id.appwidget_layout_singer);
		setImg = (ImageView) floatView
				.findViewById(R.id.appwidget_title_right_setting);
		changeImg = (ImageView) floatView.findViewById(R.id.change_model);
	}

	// 创建浮动窗口设置布局参数的对象
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	public static WindowManager wm;

	public static WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	/**
	 * Text-only layout for states without tone data: list, icons and singer are hidden.
	 */
	private void initToneFirstText(String textContent) {
		// init toneMainLayout,scenToneMainLayout's visibilty
		scenToneMainLayout.setVisibility(View.GONE);
		toneMaintLayout.setVisibility(View.VISIBLE);
		clList.setVisibility(View.GONE);
		setImg.setVisibility(View.GONE);
		changeImg.setVisibility(View.GONE);
		singer.setVisibility(View.GONE);
		toneMainInfo.setText(textContent);
		bgLinearLayout.setBackgroundResource(R.color.picwall_default_color);
	}

	private void initToneInfo(List<ColorRingModel> toneList, List<ColorRingModel> kongxianList) {
		initToneFirstInfo(toneList.get(0));
		// The first tone fills the header and the list shows up to the next three, from subList(1,
		// min(4, size)). Six tones give entries 1 to 3, and a single tone gives an empty list.
		int end = 4;
		if (toneList.size() < 4) {
			end = toneList.size();
		}
		clList.setAdapter(new AppwidgetListAdapter(context, toneList
				.subList(1, end),"toneList"));
	}

	private void initToneFirstInfo(ColorRingModel ringModel) {
		// init toneMainLayout,scenToneMainLayout's visibilty
		scenToneMainLayout.setVisibility(View.GONE);
		toneMaintLayout.setVisibility(View.VISIBLE);
		clList.setVisibility(View.VISIBLE);

		setImg.setVisibility(View.VISIBLE);
		changeImg.setVisibility(View.VISIBLE);

		singer.setVisibility(View.VISIBLE);

		firstTitle.setText("我的当前彩铃");

		bgLinearLayout.setBackgroundResource(R.color.picwall_default_color);
		toneMainInfo.setText(ringModel.getToneName());
		singer.setText(ringModel.getSingerName());

		updateTonesetImg();
		changeImg.setImageResource(R.drawable.appwidget_qj_dot);
	}

	/**
	 * loopType 1 shows the loop icon; any other value, including the default 0, shows the random
	 * icon.
	 */
	private void updateTonesetImg() {
		int i = 1 == loopType ? R.drawable.appwidget_playxunhuan : R.drawable.appwidget_playrandom;
		setImg.setImageResource(i);
	}

	/**
	 * Scene mode lists the free-tone list in full instead of the rest of toneList.
	 */
	private void initScenToneInfo(List<ColorRingModel> toneList, List<ColorRingModel> kongxianList,String countdownInsecond) {
		initScenToneFirstInfo(toneList.get(0),countdownInsecond);
		clList.setAdapter(new AppwidgetListAdapter(context,kongxianList,"sceneToneList"));
	}

	private void initScenToneFirstInfo(ColorRingModel ringModel,String countdownInsecond) {
		// init toneMainLayout,scenToneMainLayout's visibilty
		scenToneMainLayout.setVisibility(View.VISIBLE);
		toneMaintLayout.setVisibility(View.GONE);
		clList.setVisibility(View.VISIBLE);

		setImg.setVisibility(View.VISIBLE);
		changeImg.setVisibility(View.VISIBLE);

		singer.setVisibility(View.GONE);

		bgLinearLayout.setBackgroundResource(MiguRingUtils.stringParseToColor(ringModel.getColor()));
		setImg.setImageResource(R.drawable.appwidget_settime);
		changeImg.setImageResource(R.drawable.appwidget_change_qjcl);
	}
}
