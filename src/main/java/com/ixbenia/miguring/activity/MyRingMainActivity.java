/*
 * Shows the logged-in user's color ringtones in a two-group expandable list, the first group from
 * the model's favorite ids and the second from its other ids, under a header with phone number,
 * service, open status and member level. onResume calls refreshView, which sends logged-out users
 * to AlertToneListActivity and otherwise chooses the open hint, loading footer, empty view or
 * list, starting loadRingList when needed. ProxyQueryTask replies arrive as message 4002 in
 * handleMessage, which rebuilds the shared model and the local lists. Tapping a tone button
 * animates it toward the other group and moves its id only in the local lists; save sends
 * favoriteList through QueryRecordsTask, message 4010 copies the lists into the model on success,
 * and updateBackButton discards them.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.RingToneExpandableAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserSession;
import com.ixbenia.miguring.task.ProxyQueryTask;
import com.ixbenia.miguring.task.QueryRecordsTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.widget.LoadMoreFooterView;
import com.ixbenia.miguring.widget.OnOptionSelectedListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 我的彩铃Activity.
 */
public class MyRingMainActivity extends BasicActivity implements ExpandableListView.OnChildClickListener,OnOptionSelectedListener, Animation.AnimationListener {

	/** 订购、删除等操作后置为true,回到本界面时重新查询彩铃列表 */
	public static boolean isNeedRefresh;

	ExpandableListView ringListView;
	
	/** 刷新按钮 */
	private Button refreshButton;

	/**
	 * The one list query in flight; starting a new query cancels the previous one first.
	 */
	private ProxyQueryTask proxyQueryTask;
	/** 是否正在手动刷新 */
	private boolean isRefreshing;

	/** 动画结束后是否将铃音移入第一组 */
	private boolean moveToFavorite;
	
	private Button emptyButton;

	private LinearLayout emptyLayout;

	/**
	 * Overlay added lazily by animateToneMove to carry movingButton above the list during a move,
	 * reused afterwards.
	 */
	private LinearLayout animationLayout;

	/**
	 * Pixel heights read from dimension resources in onCreate, used only to compute animation
	 * travel distances.
	 */
	private int groupHeight;

	private int itemHeight;

	private int titleHeight;

	private int headerHeight;

	/**
	 * Loading and error row placed above the list; state 1 is loading, 0 idle, and 3, 5 and 6 are
	 * set by the error reply, timeout and IO error paths.
	 */
	private LoadMoreFooterView footerView;

	/**
	 * Id of the tone being animated, applied to the lists in onAnimationEnd.
	 */
	private String movingToneId;

	/**
	 * Request code for the detail screen opened in onChildClick.
	 */
	private int detailRequestCode = 12;

	private ImageView openStatusImage;

	private ImageView levelImage;

	private LinearLayout hintLayout;

	private TextView hintText;

	private Button openButton;

	/**
	 * Ring id of the last tapped row, used when the detail screen returns to update or delete that
	 * tone.
	 */
	private String selectedToneId;

	private LinearLayout userInfoLayout;

	private TextView phoneNumberText;

	private TextView teleServiceText;

	/** 移动动画中显示的按钮 */
	private ImageButton movingButton;

	private RingToneExpandableAdapter adapter;

	/**
	 * Working copies of the model's favorite and other ids shown by the adapter; moves change only
	 * these until a save succeeds or updateBackButton restores them.
	 */
	private ArrayList favoriteList;

	private ArrayList otherList;

	/**
	 * 根据登录和彩铃开通状态刷新界面
	 */
	private void refreshView() {
		ModelManager.getInstance();
		// A null or blank user id counts as logged out, so the group switches to the alert tone
		// list with setPersonSpecial false.
		if (!(AppConfig.userId != null && !AppConfig.userId.trim().equals(""))) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("setPersonSpecial", false);
			((MyRingActivityGroup)MyRingActivityGroup.instance).showTab(AlertToneListActivity.class, bundle);
		} else {
			userInfoLayout.setVisibility(View.VISIBLE);
			UserSession session = ModelManager.getInstance().getUserSession();
			phoneNumberText.setText(session.getPhoneNumber());
			String serviceName = session.getServiceName();
			String serviceDetail = session.getServiceDetail();
			// A blank service name hides the detail too; e.g. a present name and blank detail
			// shows the name and a trailing space.
			teleServiceText.setText(RingtoneUtil.isBlank(serviceName) ? ""
					: serviceName + " " + (RingtoneUtil.isBlank(serviceDetail) ? "" : serviceDetail));
			UserSession currentSession = ModelManager.getInstance().getUserSession();
			if (currentSession != null) {
				if (currentSession.isOpen()) {
					openStatusImage.setImageResource(R.drawable.icon_bell_highlight);
				} else {
					openStatusImage.setImageResource(R.drawable.icon_bell_normal);
				}
			}
			String level = session.getMemberLevel();
			// Any other level string, including null, gets the normal user icon.
			if (level != null && level.equals("MEMBER")) {
				levelImage.setImageResource(R.drawable.icon_user_highlight);
			} else if (level != null && level.equals("VIP")) {
				levelImage.setImageResource(R.drawable.icon_vip);
			} else if (level != null && level.equals("SUPERMEMBER")) {
				levelImage.setImageResource(R.drawable.icon_user_super);
			} else {
				levelImage.setImageResource(R.drawable.icon_user_normal);
			}
			// When the service is not open only the hint with the open button is shown and no
			// query starts.
			if (!ModelManager.getInstance().getUserSession().isOpen()) {
				hintLayout.setVisibility(View.VISIBLE);
				ringListView.setVisibility(View.GONE);
			} else {
				hintLayout.setVisibility(View.GONE);
				// A non-zero footer state means a load is running or failed, so the footer stays
				// and the list is kept invisible.
				if (footerView.getState() != 0) {
					footerView.setVisibility(View.VISIBLE);
					ringListView.setVisibility(View.INVISIBLE);
				} else if (ModelManager.getInstance().getToneMap().isEmpty()) {
					ringListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					ringListView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
				// Reload when another screen set isNeedRefresh, or when the map is empty but no
				// earlier reply marked the service empty; the flag is cleared first so later
				// resumes do not reload.
				if (isNeedRefresh || (ModelManager.getInstance().getToneMap().isEmpty() && !ModelManager.getInstance().isCrbtEmpty())) {
					isNeedRefresh = false;
					loadRingList();
				}
			}
		}
	}

	/**
	 * 显示加载状态并开始查询彩铃列表
	 */
	private void loadRingList() {
		// 状态1表示正在加载
		if (footerView.getState() != 1) {
			// The state check keeps repeated calls during a load from starting a second task.
			footerView.setState(1);
			footerView.setVisibility(View.VISIBLE);
			ringListView.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.GONE);
			if (proxyQueryTask != null) {
				proxyQueryTask.cancel(true);
				proxyQueryTask = null;
			}
			proxyQueryTask = new ProxyQueryTask(this, handler);
			proxyQueryTask.execute();
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The footer only retries from failure states 3, 5 and 6, set by handleMessage,
		// onConnectTimeout and onConnectIoError.
		if (view == footerView) {
			// 出错状态下点击重新加载
			if (footerView.getState() == 3
					|| footerView.getState() == 5
					|| footerView.getState() == 6) {
				loadRingList();
			}
		} else if (view.getId() == R.id.btnFloatOperateCancel) {
			updateBackButton();
		} else if (view.getId() == R.id.btnFloatOperateSave) {
			// 保存彩铃列表
			showProgress(getParent(),
					"", getResources().getString(
							R.string.tip_setting_crbt), true);
			// Sends the reordered favoriteList; the reply returns as message 4010, whose handler
			// dismisses this progress dialog.
			QueryRecordsTask queryRecords = new QueryRecordsTask(handler);
			ArrayList keyList = new ArrayList();
			keyList.add("");
			keyList.add("");
			queryRecords.execute(favoriteList, keyList);
		} else if (view == refreshButton) {
			if (ModelManager.getInstance().getUserSession().isOpen()) {
				// While the footer shows loading, a manual refresh is refused with a toast.
				if (footerView.getState() == 1) {
					Toast.makeText(this,R.string.current_loading_data,Toast.LENGTH_SHORT).show();
				} else {
					// 防止重复开始线程
					if (!isRefreshing) {
						com.baidu.mobstat.f.a(this, getString(R.string.mobstat_refresh), getString(R.string.mobstat_mycrbtlist));
						RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this,R.anim.refresh_btn_rotate);
						// The spin repeats up to 10 times and is cleared when a reply, timeout or
						// IO error is handled, so it can stop early.
						rotateAnimation.setRepeatCount(10);
						rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
						rotateAnimation.setFillAfter(false);
						refreshButton.startAnimation(rotateAnimation);
						// Tells the reply handlers this is a manual refresh, so they reset it and,
						// on failure, hide the list.
						isRefreshing = true;
						if (proxyQueryTask != null) {
							proxyQueryTask.cancel(true);
							proxyQueryTask = null;
						}
						proxyQueryTask = new ProxyQueryTask(this, handler);
						proxyQueryTask.execute();
					}
				}
			} else {
				Toast.makeText(this, R.string.crbt_not_open,	Toast.LENGTH_SHORT).show();
			}
		} else if (view == openButton) {
			// Launched with request code 111; onActivityResult calls refreshView when it returns
			// RESULT_OK.
			ActivityLauncher.openActivity(getParent(),
					34,
					null, 111, null);
		} else if (view == emptyButton) {
			((MainTabActivity) (getParent().getParent())).selectTab(0);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityTag = "MyRingMainActivity";
		setContentView(R.layout.my_ring_main_activity);
		setTitleStyle(2);
		getOptionButton().setBackgroundResource(
				R.drawable.title_right_button_selector);
		getOptionButton().setText(R.string.alert_tone);
		getOptionButton().setWidth(
				getResources().getDimensionPixelSize(
						R.dimen.actvity_title_button4width));
		getOptionButton()
				.setTextColor(getResources().getColor(R.color.white_color));
		setTitleRes(R.string.tab_name_my_ring);
		setTitleText(getResources().getStringArray(R.array.myRing_select_array)[1]);
		
		refreshButton = (Button) findViewById(R.id.myring_header_refresh_btn);
		refreshButton.setOnClickListener(this);
		ringListView = (ExpandableListView) findViewById(R.id.ringtontExpandLv);
		emptyLayout = (LinearLayout) findViewById(R.id.myring_MusicEmpty_lay);
		emptyButton = (Button) findViewById(R.id.myring_MusicEmpty_btn);
		emptyButton.setOnClickListener(this);
		// 创建FooterView,初始时不显示
		footerView = new LoadMoreFooterView(getParent());
		footerView.setState(0);
		footerView.setOnClickListener(this);
		footerView.setVisibility(View.GONE);

		// 列表数据从model取
		favoriteList = new ArrayList();
		// The lists start as copies of the model's ids so a previously loaded list shows before
		// any query.
		if (!ModelManager.getInstance().getFavoriteIds().isEmpty()) {
			favoriteList.clear();
			favoriteList.addAll(ModelManager.getInstance().getFavoriteIds());
		}

		otherList = new ArrayList();
		if (!ModelManager.getInstance().getOtherIds().isEmpty()) {
			otherList.clear();
			otherList.addAll(ModelManager.getInstance().getOtherIds());
		}
		adapter = new RingToneExpandableAdapter(ModelManager.getInstance()
				.getToneMap(), favoriteList, otherList, this);
		ringListView.setAdapter(adapter);
		ringListView.setOnChildClickListener(this);
		ringListView.setOnGroupClickListener(new MyRingGroupClickListener(this));
		ringListView.setOnGroupCollapseListener(new MyRingCollapseListener(this));
		// Both groups are expanded now and again after each reload.
		ringListView.expandGroup(0);
		ringListView.expandGroup(1);
		
		userInfoLayout = (LinearLayout) findViewById(R.id.myring_userinfo_lay);
		phoneNumberText = (TextView) findViewById(R.id.myring_header_userPhoneNumber_tv);
		teleServiceText = (TextView) findViewById(R.id.myring_header_userTeleService_Tv);
		openStatusImage = (ImageView) findViewById(R.id.myring_header_status_isOpenImg);
		levelImage = (ImageView) findViewById(R.id.myring_header_status_crbtLevelImg);
		hintLayout = (LinearLayout) findViewById(R.id.ringtone_hint_top_lay);
		hintText = (TextView) findViewById(R.id.ringtone_hint_top_tv);
		// The string is parsed as HTML twice: the first pass yields text that is itself markup,
		// which the second pass styles.
		hintText.setText(Html.fromHtml(Html
				.fromHtml(getString(R.string.open_crbt_introduce)).toString()));
		openButton = (Button) findViewById(R.id.ringtone_hint_topopen_btn);
		openButton.setOnClickListener(this);

		groupHeight = getResources().getDimensionPixelSize(
				R.dimen.group_view_layout_height);
		itemHeight = getResources().getDimensionPixelSize(
				R.dimen.list_item_height);
		titleHeight = getResources().getDimensionPixelSize(
				R.dimen.activity_tile_layout_height);
		headerHeight = getResources().getDimensionPixelSize(
				R.dimen.myring_header_layout_height);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.ringtone_container);
		// Index 0 puts the footer above the list inside the container.
		layout.addView(footerView, 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setPlayerReceiverEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setPlayerReceiverEnabled(false);
		adapter.notifyDataSetChanged();
	}

	// 播放或停止子项对应的铃音
	public final void playChildTone(int groupPosition,
			int childPosition) {
		ColorRingModel temp = ((ColorRingModel) adapter.getChild(groupPosition, childPosition));
		// Tapping the row whose share URL is playing only stops it; any other tap stops current
		// playback and starts the new tone if it has a share URL.
		if (AppConfig.currentFilePath != null&& AppConfig.currentFilePath.equals(temp.getShareUrl()) ) {
			 stopPlaying(activityTag);
		} else {
			stopPlaying(activityTag);
			if (temp.getShareUrl() == null || "".equals(temp.getShareUrl())) {
				Toast.makeText(this,R.string.tip_music_can_not_play,Toast.LENGTH_SHORT).show();
				return;
			}else{
				Toast.makeText(this, R.string.tip_music_waiting,Toast.LENGTH_SHORT).show();
				playTone(temp.getShareUrl(),temp.getRingId());
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_play), getString(R.string.mobstat_mycrbtlist));
			}
		}
	
		// Reached on every path except a missing URL, which returns after its toast.
		adapter.notifyDataSetChanged();

	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 4002 is the list query reply; status 3000000 is a full list, 3000001 an empty one,
		// anything else an error whose desc is shown.
		if (msg.what == 4002) {
			Bundle bundle = msg.getData();
			String key = bundle.getString("status");
			String info = bundle.getString("desc");
			// 查询记录成功
			if (key != null && key.equals("3000000")) {
				ArrayList modelList = bundle.getParcelableArrayList("resultList");
				if(isRefreshing) {
					isRefreshing = false;
				}
				// The shared model is cleared and refilled from the reply; entries with blank ring
				// ids are dropped.
				ModelManager.getInstance().getToneMap().clear();
				ModelManager.getInstance().getFavoriteIds().clear();
				ModelManager.getInstance().getOtherIds().clear();
				ColorRingModel model = null;
				String id = null;
				String subType = null;
				Iterator iter = modelList.iterator();
				while(iter.hasNext()) {
					model = (ColorRingModel)iter.next();
					id = model.getRingId();
					if(!RingtoneUtil.isBlank(id)) {
						ModelManager.getInstance().getToneMap().put(id, model);
						subType = model.getSinger();
						// The group comes from the singer field parsed as a boolean: "true" in any
						// case goes to favorites, while null or any other text goes to other ids.
						if(subType != null && Boolean.parseBoolean(subType)) {
							ModelManager.getInstance().getFavoriteIds().add(id);
						} else {
							ModelManager.getInstance().getOtherIds().add(id);
						}
					}
				}
				// Local lists are recopied after the rebuild, discarding any unsaved moves.
				favoriteList.clear();
				favoriteList.addAll(ModelManager.getInstance().getFavoriteIds());
				otherList.clear();
				otherList.addAll(ModelManager.getInstance().getOtherIds());
				adapter.setModelMap(ModelManager.getInstance().getToneMap());
				adapter.notifyDataSetChanged();
				ringListView.expandGroup(0);
				ringListView.expandGroup(1);
				ringListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				footerView.setState(0);
				footerView.setVisibility(View.GONE);
				refreshButton.clearAnimation();
				moveToFavorite = false;
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				ModelManager.getInstance().setCrbtEmpty(false);
			} else if (key != null && key.equals("3000001")) {// 空彩铃
				// Marking the service empty keeps refreshView from requerying on each resume while
				// the map stays empty.
				ModelManager.getInstance().setCrbtEmpty(true);
				ModelManager.getInstance().getToneMap().clear();
				ModelManager.getInstance().getFavoriteIds().clear();
				ModelManager.getInstance().getOtherIds().clear();
				favoriteList.clear();
				otherList.clear();
				adapter.notifyDataSetChanged();
				// The toast and animation reset only happen for a manual refresh; an automatic
				// load shows the empty view quietly.
				if (isRefreshing) {
					isRefreshing = false;
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
					refreshButton.clearAnimation();
					moveToFavorite = false;
				}
				footerView.setState(0);
				footerView.setVisibility(View.GONE);
				ringListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				// State 3 lets a footer tap retry; during a manual refresh the list is also
				// hidden.
				footerView.setState(3);
				refreshButton.clearAnimation();
				moveToFavorite = false;
				if (isRefreshing) {
					isRefreshing = false;
					ringListView.setVisibility(View.INVISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
			}
		} else if (msg.what == 4010) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				dismissProgress();
				String code = bundle.getString("status");
				String desc = bundle.getString("desc");
				// Only 3000003 counts as saved: the float bar hides and the local lists become the
				// model's ids; other codes keep the unsaved order on screen.
				if ("3000003".equals(code)) {
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
					((MainTabActivity) (getParent().getParent())).hideFloatOperate();
					ModelManager.getInstance().getFavoriteIds().clear();
					ModelManager.getInstance().getFavoriteIds().addAll(favoriteList);
					ModelManager.getInstance().getOtherIds().clear();
					ModelManager.getInstance().getOtherIds().addAll(otherList);
					adapter.notifyDataSetChanged();
				} else {
					if (!RingtoneUtil.isBlank(desc))
						Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 动画+数据集的重新调整
	public final void animateToneMove(View child, int groupPosition,int childPosition) {
		int[] viewLocation = new int[2];
		MainTabActivity parent = (MainTabActivity) (getParent().getParent());
		// The first move shows the float bar and routes its cancel and save buttons to this
		// activity's onClick.
		if (!parent.floatOperateShown) {
			parent.showFloatOperate();
			parent.getCancelButton().setOnClickListener(this);
			parent.getSaveButton().setOnClickListener(this);
		}
		child.getLocationOnScreen(viewLocation);
		// The overlay and button are made once; each call copies the tapped child's image and
		// background onto the button.
		if (animationLayout == null) {
			animationLayout = new LinearLayout(this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			animationLayout.setLayoutParams(layoutParams);
			this.addContentView(animationLayout, layoutParams);

			movingButton = new ImageButton(this);
			movingButton.setLayoutParams(child.getLayoutParams());
		}
		movingButton
				.setImageDrawable(((ImageButton) child)
						.getDrawable());
		movingButton
				.setBackgroundDrawable(((ImageButton) child)
						.getBackground());

		animationLayout.removeAllViews();
		animationLayout.addView(movingButton);
		// Padding places the copy at the child's screen position, raised by half its height.
		int top = viewLocation[1] - child.getHeight() / 2;
		animationLayout.setPadding(viewLocation[0], top, 0, 0);

		TranslateAnimation translateAnim = null;
		if (groupPosition == 0) {
			// Moving down from group 0 passes the children below and the second header; e.g. 5
			// children, index 1, itemHeight 40 gives 120, a target of groupHeight + 120 + half the
			// child height, capped by topDiff.
			int distance = (adapter.getChildrenCount(groupPosition)- childPosition-1) * itemHeight;
			int distanceTarget = this.groupHeight + distance + child.getHeight()/2;
			int topDiff = AppConfig.ringtoneType - animationLayout.getPaddingTop()
					- 55;
			int distanceTop = topDiff >= distanceTarget ? distanceTarget
					: topDiff;
			translateAnim = new TranslateAnimation(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -AppConfig.downloadProgress / 2 + child.getWidth() / 2 ,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, distanceTop);

			// false makes onAnimationEnd move the id from favorites to the front of other ids.
			this.movingToneId = (String) favoriteList.get(childPosition);
			this.moveToFavorite = false;
		} else if (groupPosition == 1) {
			// 到达临界点后作收缩处理
			float distance = this.groupHeight + this.itemHeight * childPosition + child.getHeight()/2;
			float topDiff = this.animationLayout.getPaddingTop() - this.titleHeight - this.headerHeight;
			float YY = distance > topDiff ? topDiff : distance;
			translateAnim = new TranslateAnimation(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -AppConfig.downloadProgress / 2+ child.getWidth() / 2,
					Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, -YY);

			this.movingToneId = (String) otherList.get(childPosition);
			// true makes onAnimationEnd append the id to favorites.
			this.moveToFavorite = true;
		}

		AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 0);
		translateAnim.setDuration(200);
		alphaAnim.setDuration(200);

		// 动画集效果
		AnimationSet animSet = new AnimationSet(false);
		animSet.setFillAfter(true);
		animSet.addAnimation(alphaAnim);
		animSet.addAnimation(translateAnim);

		// The listener makes onAnimationEnd apply the list move once the 200 ms translation ends.
		translateAnim.setAnimationListener(this);
		animationLayout.clearAnimation();
		animationLayout.startAnimation(translateAnim);

	}

	@Override
	protected final void onConnectTimeout(int error) {
		// Timeouts, like IO errors below, mirror the error reply path with a state that a footer
		// tap retries.
		footerView
				.setState(5);
		refreshButton.clearAnimation();
		moveToFavorite = false;
		if (isRefreshing) {
			ringListView.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.GONE);
			isRefreshing = false;
		}
	}

	@Override
	protected final void onConnectIoError(int error) {
		footerView.setState(6);
		refreshButton.clearAnimation();
		moveToFavorite = false;
		if (isRefreshing) {
			ringListView.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.GONE);
			isRefreshing = false;
		}
	}

	@Override
	public final void onPlayCompletion() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onPlayStop(String mCrbtFromActivity) {
		// Stops started here are skipped because playChildTone refreshes the list itself.
		if (!activityTag.equals(mCrbtFromActivity)) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onPlayBufferFail() {
		super.onPlayBufferFail();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onOptionSelected(int selectedIndex) {
		// Index 0 opens the alert tone list and 2 the timed setting screen, each after dropping
		// any unsaved reorder; other indexes do nothing.
		if(selectedIndex == 0) {
			updateBackButton();
			Bundle bundle = new Bundle();
			bundle.putBoolean("setPersonSpecial", false);
			((MyRingActivityGroup)MyRingActivityGroup.instance).showTab(AlertToneListActivity.class, bundle);
		} else if(selectedIndex == 2) {
			updateBackButton();
			((MyRingActivityGroup)MyRingActivityGroup.instance).showTab(CRBTListSetTimeActivity.class, null);
		}
	}
	
	// 设置彩铃播放顺序:进入彩铃定时设置
	public final void onSetCrbtTimeClick() {
		updateBackButton();
		((MyRingActivityGroup)MyRingActivityGroup.instance).showTab(CRBTListSetTimeActivity.class, null);
	}

	/**
	 * Hides the float bar and restores the local lists from the model's saved ids; the group also
	 * calls this on back.
	 */
	public final void updateBackButton() {
		((MainTabActivity)getParent().getParent()).hideFloatOperate();
		favoriteList.clear();
		favoriteList.addAll(ModelManager.getInstance().getFavoriteIds());
		otherList.clear();
		otherList.addAll(ModelManager.getInstance().getOtherIds());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if(requestCode == detailRequestCode) {
				if(data != null) {
					// true moves selectedToneId from session.playlistNames to otherNames when
					// present, false moves it back; the local lists are then recopied from the
					// model.
					if(data.hasExtra("isInPlaylist")) {
						boolean isInPlaylist = data.getBooleanExtra("isInPlaylist", false);
						UserSession session = ModelManager.getInstance().getUserSession();
						if(isInPlaylist) {
							if(session.playlistNames == null) {
								session.playlistNames = new ArrayList<String>();
							}
							if(session.playlistNames.contains(selectedToneId)) {
								if(session.otherNames == null) {
									session.otherNames = new ArrayList<String>();
								}
								session.otherNames.add(selectedToneId);
								if(session.playlistNames == null) {
									session.playlistNames = new ArrayList<String>();
								}
								session.playlistNames.remove(selectedToneId);
							}
						} else {
							if(session.otherNames == null) {
								session.otherNames = new ArrayList<String>();
							}
							if(session.otherNames.contains(selectedToneId)) {
								if(session.otherNames == null) {
									session.otherNames = new ArrayList<String>();
								}
								session.otherNames.remove(selectedToneId);
								if(session.playlistNames == null) {
									session.playlistNames = new ArrayList<String>();
								}
								session.playlistNames.add(selectedToneId);
							}
						}
						favoriteList.clear();
						favoriteList.addAll(ModelManager.getInstance().getFavoriteIds());
						otherList.clear();
						otherList.addAll(ModelManager.getInstance().getOtherIds());
						adapter.notifyDataSetChanged();
					} else if(data.hasExtra("intentKeyDeleteTone")) {
						// A confirmed delete removes the tone from all three model collections and
						// marks the service empty once none remain, so refreshView shows the empty
						// view without requerying.
						boolean delete = data.getBooleanExtra("intentKeyDeleteTone", false);
						if(delete) {
							if(!RingtoneUtil.isBlank(selectedToneId)) {
								ModelManager.getInstance().getFavoriteIds().remove(selectedToneId);
								ModelManager.getInstance().getOtherIds().remove(selectedToneId);
								ModelManager.getInstance().getToneMap().remove(selectedToneId);
								favoriteList.clear();
								favoriteList.addAll(ModelManager.getInstance().getFavoriteIds());
								otherList.clear();
								otherList.addAll(ModelManager.getInstance().getOtherIds());
								adapter.notifyDataSetChanged();
								if(ModelManager.getInstance().getToneMap().isEmpty()) {
									ModelManager.getInstance().setCrbtEmpty(true);
								}
							}
						}
					}
				}
			} else if (requestCode == 111) {
					refreshView();
				} else if(requestCode == 360) {
					// A true usedCrbtList flag runs the same path as tapping refresh.
					if(data.getBooleanExtra("usedCrbtList", false)) {
						onClick(refreshButton);
					}
				}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		//动画结束后仅仅改变模型中的数据
		animationLayout.removeAllViews();
		// Favorites get the id at the end, other ids at the front; e.g. moving b down from
		// favorites [a, b] with others [c] gives [a] and [b, c].
		if(moveToFavorite) {
			otherList.remove(movingToneId);
			favoriteList.add(movingToneId);
		} else {
			favoriteList.remove(movingToneId);
			otherList.add(0, movingToneId);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ColorRingModel model = null;
		boolean isInPlaylist = false;
		// Group 0 rows come from favoriteList and open the detail screen as in the playlist;
		// selectedToneId keeps the tone for the result.
		if(groupPosition == 0) {
			model = ModelManager.getInstance().getToneMap().get(favoriteList.get(childPosition));
			isInPlaylist = true;
		} else if(groupPosition == 1) {
			model = ModelManager.getInstance().getToneMap().get(otherList.get(childPosition));
		}
		//跳转到铃音详情界面
		Bundle b = new Bundle();
		b.putInt("intentKeyToneFrom", 1);
		b.putString("intentKeyCrbtId", model.getRingId());
		b.putString("intentKeyAlertToneId", model.getRingName());
		b.putBoolean("isInPlaylist", isInPlaylist);
		selectedToneId = model.getRingId();
		ActivityLauncher.openActivity(getParent(), 16, b, detailRequestCode,
				null);
		com.baidu.mobstat.f.a(this, getString(R.string.mobstat_view_crbt_detail), getString(R.string.mobstat_mycrbtlist));
		return false;
	}
	
	@Override
	public void titleOptionMenuBtnOnClick(View view) {
		super.titleOptionMenuBtnOnClick(view);
		// The title option button drops any unsaved reorder before switching to the alert tone
		// list.
		updateBackButton();
		Bundle bundle = new Bundle();
		bundle.putBoolean("setPersonSpecial", false);
		((MyRingActivityGroup)MyRingActivityGroup.instance).showTab(AlertToneListActivity.class, bundle);
	}
}
