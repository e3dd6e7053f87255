/*
 * Drives a home-screen widget through RemoteViews and, on demand, a full-screen floating overlay
 * added straight to the WindowManager, both showing colour-ring tone status. onUpdate sets up the
 * click broadcast and stores an initial state of 0 (loading) or 5 (login expired); when logged in
 * it also sends FIRST_LOADING to itself. onReceive handles the click (getDialog), FIRST_LOADING
 * and SERVICE_RESULT from AppwidgetService, and passes each to showWidgetState. showWidgetState
 * adjusts the state, may restart the query service, saves the state, redraws the widget and, if
 * asked, builds the overlay. State passes between broadcasts through AppPrefs keys and static
 * fields, because instance fields are rebuilt by initFields on every call.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MainTabActivity;
import com.ixbenia.miguring.adapter.ToneListAdapter;
import com.ixbenia.miguring.data.AppPrefs;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.LoginSession;
import com.ixbenia.miguring.service.AppwidgetService;
import com.ixbenia.miguring.util.AppUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestAppWidgetProvider extends AppWidgetProvider
{

	private Context context;
	/**
	 * Static, so it is shared across provider instances; onDeleted removes the ids of deleted
	 * widgets from it.
	 */
	private static CopyOnWriteArrayList widgetIdList = new CopyOnWriteArrayList();
	RemoteViews remoteViews;
	AppWidgetManager appWidgetManager;
	/**
	 * Public static and overwritten each time the overlay is shown, so it holds the view most
	 * recently added to the window manager.
	 */
	public static View dialogView;
	public static WindowManager windowManager;
	/**
	 * One static instance that every overlay show mutates, and that getDialogLayoutParams hands
	 * out.
	 */
	private static WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
	private LinearLayout bgColorLayout;
	private ListView clListView;
	private TextView currentTitleView;

	private LinearLayout toneLayout;
	private LinearLayout scentToneLayout;
	private TextView toneInfoView;
	private ImageView scentToneInfoIcon;
	private TextView singerView;
	private ImageView settingIcon;
	private ImageView changeModelIcon;

	private ComponentName widgetComponent;
	private AppPrefs prefs;
	private boolean loggedIn = false;
	/**
	 * Reloaded from LoginSession on each broadcast; 1 picks the loop icon for state 2 and any
	 * other value picks the random icon.
	 */
	private int playMode;

	public static LayoutParams getDialogLayoutParams()
	{
		return dialogLayoutParams;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		for (int id : appWidgetIds)
		{
			widgetIdList.remove(Integer.valueOf(id));
		}

	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent)
	{
		// The base class first routes standard widget actions such as APPWIDGET_UPDATE to
		// onUpdate; the custom actions below are then matched on the same intent.
		super.onReceive(paramContext, paramIntent);
		context = paramContext;
		AppUtil.initLoginSession(context);
		loggedIn = LoginSession.getInstance().isLoggedIn();
		playMode = LoginSession.getInstance().getUserInfo().getPlayMode();
		// Must run before showWidgetState, which needs prefs, remoteViews, appWidgetManager and
		// widgetComponent set.
		initFields();
		if (paramIntent.getAction().equals("android.appwidget.action.getDialog"))
		{// 对话框显示状态数据获取
			// With no saved state this defaults to 1, the failure state, which makes
			// showWidgetState retry the query when logged in.
			int state = prefs.getInt("appwidget_state", 1);
			Toast.makeText(paramContext, "state" + "+" + state, Toast.LENGTH_SHORT).show();
			showWidgetState(state, false, null, null, false, true);
		}
		else if (paramIntent.getAction().endsWith("android.appwidget.action.FIRST_LOADING"))
		{// 初始显示状态数据获取
			Toast.makeText(paramContext, "FIRST LOADING RUn", Toast.LENGTH_SHORT).show();
			showWidgetState(0, false, null, null, false, false);
		}
		else if (paramIntent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{// 网络状态变化，不做处理
		}
		else if (paramIntent.getAction().equals("android.appwidget.action.SERVICE_RESULT"))
		{// 获取数据后显示
			Toast.makeText(paramContext, "loading", Toast.LENGTH_SHORT).show();
			// Clears the running flag so the next startQueryService call can start the service
			// again.
			prefs.putBoolean("appwidget_service_isalive", false);
			Bundle bundle = paramIntent.getBundleExtra("widgetBundle");
			String countdownTime = bundle.getString("countdown_in_second");
			List toneList = bundle.getParcelableArrayList("toneList");
			List freeToneList = bundle.getParcelableArrayList("freeToneList");
			// The result state defaults to 1 (failure) when the bundle does not carry one.
			int widgetState = bundle.getInt("widgetState", 1);
			boolean isClicked = bundle.getBoolean("isClickedResult", false);
			prefs.putInt("appwidget_state", widgetState);
			boolean showDialog = prefs.getBoolean("appwidget_floatview_show", false);
			Toast.makeText(paramContext, "isClicked" + " + " + isClicked, Toast.LENGTH_SHORT).show();
			showWidgetState(widgetState, true, toneList, freeToneList, showDialog, isClicked);

		}
	}

	/**
	 * Updates the widget for the given state and shows the floating dialog if showDialog is true
	 * or the user clicked while tone data is available.
	 * 
	 * @param state
	 * @param fromService
	 * @param toneList
	 * @param freeToneList
	 * @param showDialog
	 * @param isClicked
	 */
	private void showWidgetState(int state, boolean fromService, List toneList,
			List freeToneList, boolean showDialog, boolean isClicked)
	{
		/**
		 * 数据不是由service返回时，重新启动service查询数据，并显示loading状态。
		 */
		if (!fromService&&(state == 2 || state == 3 || state == 0))
		{
			// Only states 0, 2 and 3 that did not come from the service trigger a new query and
			// are turned into 0 (loading); for example a click with saved state 3 becomes 0, and
			// since 0 is not 2 or 3 the overlay is not forced open.
			startQueryService(context, isClicked);
			state = 0;
		}
		// States 4 and 5 open MainTabActivity on tab index 4; state 1 retries the query, or
		// becomes 5 when logged out.
		switch (state)
		{
		case 4:// 未设彩铃
		case 5:// 登陆信息过期
			Intent intent = new Intent(context, MainTabActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("TabIndex", 4);
			intent.putExtra("appwidget", bundle);
			// A receiver context is not an Activity, so a new task is needed to start an activity
			// from it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		case 1:// 请求数据失败
			AppUtil.initLoginSession(context);
			loggedIn = LoginSession.getInstance().isLoggedIn();
			playMode = LoginSession.getInstance().getUserInfo().getPlayMode();
			if (loggedIn)
			{
				startQueryService(context, isClicked);
			}
			else
			{
				// This change happens after the switch has picked its case, so this path does not
				// open the activity and only shows the login-expired content.
				state = 5;
			}
			break;
		}
		// The overlay is forced open only for a user click whose result carries data (state 2 or
		// 3).
		if (isClicked && (state == 3 || state == 2))// 如果是用户主动点击的才弹出dialog
		{
			showDialog = true;
		}
		prefs = new AppPrefs(context);
		prefs.putInt("appwidget_state", state);// 这里保存状态是为了点击时获取状态根据state刷新dialog
		updateWidgetView(state, toneList);
		if (showDialog)
		{//根据状态刷新dialog
			// The view is inflated with the application context and kept in static fields, so it
			// stays reachable after this broadcast returns.
			dialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.appwidget_dialog, null);
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			bgColorLayout = (LinearLayout) dialogView.findViewById(R.id.appwidget_layout_bg_color);
			clListView = (ListView) dialogView.findViewById(R.id.appwidget_cl_list);
			currentTitleView = (TextView) dialogView.findViewById(R.id.appwidget_qjclOrwdcl_first);
			toneLayout = (LinearLayout) dialogView.findViewById(R.id.appwidget_layout_tone);
			scentToneLayout = (LinearLayout) dialogView.findViewById(R.id.appwidget_layout_scentone);
			toneInfoView = (TextView) dialogView.findViewById(R.id.appwidget_layout_tone_main_info);
			scentToneInfoIcon = (ImageView) dialogView.findViewById(R.id.appwidget_layout_scentone_main_info);
			singerView = (TextView) dialogView.findViewById(R.id.appwidget_layout_singer);
			settingIcon = (ImageView) dialogView.findViewById(R.id.appwidget_title_right_setting);
			changeModelIcon = (ImageView) dialogView.findViewById(R.id.change_model);
			LinearLayout clLayout = (LinearLayout) dialogView.findViewById(R.id.appwidget_dilaog_linearlayout);
			clLayout.setOnClickListener(new DialogClickListener(TestAppWidgetProvider.this));
			// Both 0 and 1 show the same loading text in the overlay, while the widget text tells
			// them apart.
			if (state == 0)
			{// 显示loading
				showMessage("正在努力为您读取…");
			}
			else if (state == 1)
			{// 请求数据失败
				showMessage("正在努力为您读取…");
			}
			else if (state == 4)
			{// 未设彩铃
				showMessage("尚未设置彩铃");
			}
			else if (state == 2)
			{// 我的彩铃
				// State 2 needs a non-empty toneList; element 0 is the current tone and the
				// following entries fill the list.
				ColorRingModel cl = (ColorRingModel) toneList.get(0);
				scentToneLayout.setVisibility(View.GONE);
				toneLayout.setVisibility(View.VISIBLE);
				clListView.setVisibility(View.VISIBLE);
				settingIcon.setVisibility(View.VISIBLE);
				changeModelIcon.setVisibility(View.VISIBLE);
				singerView.setVisibility(View.VISIBLE);
				currentTitleView.setText("我的当前彩铃");
				bgColorLayout.setBackgroundResource(R.color.appwidget_current_cl_color);
				toneInfoView.setText(cl.getToneName());
				singerView.setText(cl.getSingerName());
				int imgResId = R.drawable.appwidget_playxunhuan;
				if (1 != playMode)
				{
					imgResId = R.drawable.appwidget_playrandom;
				}
				else {
					imgResId = R.drawable.appwidget_playxunhuan;
				}
				settingIcon.setImageResource(imgResId);
				changeModelIcon.setImageResource(R.drawable.appwidget_qj_dot);
				// The list shows entries 1 up to min(size, 4) - 1; for example size 6 gives
				// subList(1, 4), three tones, and size 1 gives an empty subList(1, 1).
				int listSize = toneList.size();
				if (listSize >= 4)
				{
					listSize = 4;
				}
				else
				{
					listSize = toneList.size();
				}
				ToneListAdapter adapter = new ToneListAdapter(context, toneList.subList(1, listSize), "toneList");
				clListView.setAdapter(adapter);

			}
			else if (state == 3)
			{// 情景彩铃
				ColorRingModel sceneModel = (ColorRingModel) toneList.get(0);
				scentToneLayout.setVisibility(View.VISIBLE);
				toneLayout.setVisibility(View.GONE);
				clListView.setVisibility(View.VISIBLE);
				settingIcon.setVisibility(View.VISIBLE);
				changeModelIcon.setVisibility(View.VISIBLE);
				singerView.setVisibility(View.GONE);
				// The background colour comes from the scene type of the first tone.
				bgColorLayout.setBackgroundResource(AppUtil.getSceneBackgroundRes(sceneModel.getSceneType()));
				settingIcon.setImageResource(R.drawable.appwidget_settime);
				changeModelIcon.setImageResource(R.drawable.appwidget_change_qjcl);
				// Scene mode lists freeToneList, not toneList.
				ToneListAdapter adapter = new ToneListAdapter(context, freeToneList, "sceneToneList");
				clListView.setAdapter(adapter);

			}
			else if (state == 5)
			{// 登陆失效
				showMessage("登陆信息失效，请重新登录");
			}
			// Points at the shared static params, so these settings stay in place for later shows.
			LayoutParams dialogParams = dialogLayoutParams;
			// TYPE_PHONE is a system overlay type, which needs the overlay (SYSTEM_ALERT_WINDOW)
			// permission to add.
			dialogParams.type = LayoutParams.TYPE_PHONE;
			dialogParams.format = 1;
			// Touches outside the view reach the windows behind it, and the overlay never takes
			// key focus.
			dialogParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
			dialogParams.windowAnimations = android.R.style.Animation_Dialog;

			dialogParams.width = LayoutParams.MATCH_PARENT;
			dialogParams.height = LayoutParams.MATCH_PARENT;
			windowManager.addView(dialogView, dialogParams);
			
		}

	}

	/**
	 * Starts AppwidgetService only while the saved running flag is false; this provider only ever
	 * clears that flag, in SERVICE_RESULT handling and in onUpdate.
	 */
	private void startQueryService(Context context, boolean isClicked)
	{
		if (prefs == null)
		{
			prefs = new AppPrefs(context);
		}
		boolean isServiceAlive = prefs.getBoolean("appwidget_service_isalive", false);
		Toast.makeText(context, "ServiceAlive" + " + " + isServiceAlive, Toast.LENGTH_SHORT).show();
		if (!isServiceAlive)
		{
			Intent intent = new Intent(context, AppwidgetService.class);
			intent.setAction("query");
			// The same key that SERVICE_RESULT handling reads from the result bundle.
			intent.putExtra("isClickedResult", isClicked);
			context.startService(intent);
		}
	}

	@Override
	public void onUpdate(Context paramContext, AppWidgetManager paramAppWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(paramContext, paramAppWidgetManager, appWidgetIds);
		Toast.makeText(paramContext, "onUpdate is run", Toast.LENGTH_SHORT).show();
		context = paramContext;
		initFields();
		Intent intent = new Intent(context, TestAppWidgetProvider.class);
		intent.setAction("android.appwidget.action.getDialog");
		// Request code 0 with no flags, the same values initFields uses, so both resolve to the
		// same broadcast PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.appwidget_relativelayout, pendingIntent);
		AppUtil.initLoginSession(context);
		loggedIn = LoginSession.getInstance().isLoggedIn();
		playMode = LoginSession.getInstance().getUserInfo().getPlayMode();
		if (prefs == null)
		{
			prefs = new AppPrefs(paramContext);
		}
		prefs.putBoolean("appwidget_floatview_show", false);//首次进来显示dialog初始为false
		if (loggedIn)
		{
			// Logged in: show loading now and reset the stored flags, then the FIRST_LOADING
			// broadcast makes onReceive start the query.
			updateWidgetView(0, null);// 更新widget
			prefs.putInt("appwidget_state", 0);// 加载状态
			prefs.putBoolean("appwidget_service_isalive", false);// 重置service运行标记
			Intent intent1 = new Intent(paramContext, TestAppWidgetProvider.class);
			intent1.setAction("android.appwidget.action.FIRST_LOADING");
			paramContext.sendBroadcast(intent1);
		}
		else
		{
			// Logged out: no query is started and the widget shows the login-expired state at
			// once.
			updateWidgetView(5, null);// 更新widget
			prefs.putInt("appwidget_state", 5);// 登陆失效状态
		}

	}

	/**
	 * Builds a fresh RemoteViews with its click intent on every call, so each update sends the
	 * whole widget layout again.
	 */
	private void initFields()
	{
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
		Intent clickIntent = new Intent(context, TestAppWidgetProvider.class);
		clickIntent.setAction("android.appwidget.action.getDialog");
		remoteViews.setOnClickPendingIntent(R.id.appwidget_relativelayout, PendingIntent.getBroadcast(context, 0, clickIntent, 0));
		widgetComponent = new ComponentName(context, TestAppWidgetProvider.class);
		appWidgetManager = AppWidgetManager.getInstance(context);
		prefs = new AppPrefs(context);
	}

	/**
	 * Picks a background and a text per state; any state outside 0–5 keeps the login-expired
	 * defaults, and states 2 and 3 read element 0 of list.
	 */
	private void updateWidgetView(int state, List list)
	{
		int bgResId = R.color.appwidget_current_cl_color;
		String message = "登陆信息失效，请重新登录";
		if (state == 0)
		{// loading
			bgResId = R.color.appwidget_current_cl_color;
			message = "正在努力为您读取…";
		}
		else if (state == 1)
		{// 请求数据失败
			bgResId = R.color.appwidget_current_cl_color;
			message = "获取数据失败";
		}
		else if (state == 2)
		{// 我的彩铃
			ColorRingModel myCL = (ColorRingModel) list.get(0);
			bgResId = R.color.appwidget_current_cl_color;
			message = myCL.getToneName();
		}
		else if (state == 3)
		{// 情景彩铃
			ColorRingModel scentModel = (ColorRingModel) list.get(0);
			bgResId = AppUtil.getSceneBackgroundRes(scentModel.getSceneType());
			message = scentModel.getToneName();
		}
		else if (state == 4)
		{// 未设彩铃
			bgResId = R.color.appwidget_current_cl_color;
			message = "尚未设置彩铃";
		}
		else if (state == 5)
		{// 登陆失效
			bgResId = R.color.appwidget_current_cl_color;
			message = "登陆信息失效，请重新登录";
		}
		remoteViews.setImageViewResource(R.id.appwidget_leftIcon, R.drawable.appwidget_change_qjcl);
		// RemoteViews can only call view methods by name, so the background is set through setInt
		// with "setBackgroundResource".
		remoteViews.setInt(R.id.appwidget_relativelayout, "setBackgroundResource", bgResId);
		remoteViews.setTextViewText(R.id.app_widget_centerInfo, message);
		// Updating by ComponentName redraws every placed instance of this widget.
		appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
	}

	/**
	 * Uses the overlay views, so it is only valid after showWidgetState has bound them from
	 * dialogView.
	 */
	private void showMessage(String message)
	{
		scentToneLayout.setVisibility(View.GONE);
		toneLayout.setVisibility(View.VISIBLE);
		clListView.setVisibility(View.GONE);
		settingIcon.setVisibility(View.GONE);
		changeModelIcon.setVisibility(View.GONE);
		singerView.setVisibility(View.GONE);
		toneInfoView.setText(message);
		bgColorLayout.setBackgroundResource(R.color.appwidget_current_cl_color);
	}
}
