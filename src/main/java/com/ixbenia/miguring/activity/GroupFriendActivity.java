/*
 * Manages the signed-in user's friend groups and their members inside a parent activity group, and
 * sends the user back to the contact screen when no user id is set. Each create, rename, delete,
 * member-edit and load request starts an async task that gets the shared handler, and
 * handleMessage applies the reply to the groups list by its msg.what code. groupPosition,
 * childPosition, editMode and inputText are stored before a task starts and read again when its
 * reply arrives. The flags busy, loadingGroups, loadingMembers and expandedGroupIndex let only one
 * operation run at a time, and the IO-error and timeout callbacks clear them.
 */
package com.ixbenia.miguring.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.DialerKeyListener;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.GroupMemberExpandableAdapter;
import com.ixbenia.miguring.task.PairQueryTask;
import com.ixbenia.miguring.task.SimpleQueryTask;
import com.ixbenia.miguring.task.ArrayQueryTask;
import com.ixbenia.miguring.task.UpdateToneTask;
import com.ixbenia.miguring.task.QueryOrderTask;
import com.ixbenia.miguring.task.SubmitListTask;
import com.ixbenia.miguring.task.AddGroupMemberTask;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.GroupMemberModel;
import com.ixbenia.miguring.model.GroupModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.LoadMoreFooterView;
import com.ixbenia.miguring.widget.OnOptionSelectedListener;
import com.ixbenia.miguring.widget.OptionPopup;
import com.ixbenia.miguring.widget.SpinnerPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组管理界面。
 */
public class GroupFriendActivity extends BasicActivity implements
		OnOptionSelectedListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener  {

	/**
	 * Built on the first tap of the title option button and reused after that; it lists the
	 * friend_title_opt_btn strings.
	 */
	private OptionPopup titlePopupMenu = null;
	private String[] titleOptionItems = null;
	
	/**
	 * Shown only when the user has not opened the ringback service; it then hides the group list
	 * and add area.
	 */
	private LinearLayout hintLayout;
	
	private TextView hintText;
	
	/**
	 * Starts the open-service screen with request code 111; a successful result reloads the groups
	 * in onActivityResult.
	 */
	private Button openCrbtButton;
	
	/** 添加分组的按钮。 */
	private Button addGroupButton;
	
	/** 分组列表视图对象。 */
	private ExpandableListView groupListView;
	
	/** 没有分组的布局提示。 */
	private View noGroupLayout;
	
	/**
	 * Holds the add-group button and is visible only while the service is open.
	 */
	private View addLayout;
	
	/** 分组列表<code>groupListView</code>底部用于显示加载状态的视图。 */
	private LoadMoreFooterView footerView;
	
	/** 分组数据视图适配器。 */
	GroupMemberExpandableAdapter adapter;
	
	/** 分组列表。 */
	List groups;
	
	/** 标志位，表示是否正在加载分组。 */
	private boolean loadingGroups = false;
	
	/** 标志位，表示是否正在加载分组成员列表。 */
	private boolean loadingMembers = false;
	
	/** 忙状态标记。 */
	boolean busy = false;
	
	/**
	 * 临时记录当前的操作是分组操作还是组成员操作，<code>true</code>表示分组，
	 * <code>false</code>表示组成员。
	 */
	boolean isGroupOperation = false;
	
	/** 正在加载成员的分组索引，-1表示没有正在加载的分组。 */
	private int expandedGroupIndex = -1;
	
	/** 编辑分组状态码。1表示添加分组，2表示编辑分组名称，3表示修改分组成员。 */
	int editMode;
	
	/** 与<code>editMode</code>配合使用，表示输入的新内容。 */
	String inputText;
	
	/**
	 * <code>editMode</code>用于增加、编辑分组和修改组成员对话框共用的输入视图。
	 */
	EditText inputEdit;
	
	/** 增加、编辑分组和修改组成员用的对话框。 */
	private AlertDialog inputDialog;
	
	/** 增加组成员任务。 */
	private AddGroupMemberTask addMembersTask;
	
	/** 删除分组、组成员提示确认对话框。 */
	com.ixbenia.miguring.widget.MessageDialogHelper deleteDialog;
	
	/** 分组操作菜单。 */
	SpinnerPopup groupOptionMenu;
	
	/** 组成员操作菜单。 */
	SpinnerPopup memberOptionMenu;
	
	/** 加载分组列表的异步任务对象。 */
	private SimpleQueryTask loadGroupsTask;
	
	/** 加载分组成员任务。 */
	private QueryOrderTask loadMembersTask;
	
	
	/** 删除分组任务。 */
	private UpdateToneTask deleteGroupTask;
	
	/** 删除组成员任务。 */
	private com.ixbenia.miguring.task.AddRingToneTask deleteMemberTask;
	
	
	/** 创建分组任务。 */
	SubmitListTask createGroupTask;
	
	/**
	 * <code>groupPosition</code>与<code>childPosition</code>用于记录编辑分组和分组成员的位置。
	 */
	int groupPosition, childPosition;
	
	/** 修改组名的任务。 */
	PairQueryTask modifyGroupNameTask;
	
	/** 修改组员任务。 */
	ArrayQueryTask modifyMemberTask;
	
	/**
	 * Builds the views with the list hidden and the footer idle. Groups load right away only if
	 * the service is already open; otherwise the hint and its open button are shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.friend_group_activity_layout);
		setTitleStyle(2);
		
		setTitleText(getResources().getStringArray(R.array.friend_title_opt_btn)[1]);
		
		// -1 means no group is loading members; onClick and onGroupClick both check this value.
		expandedGroupIndex = -1;
		//添加分组对象
		addGroupButton = (Button)this.findViewById(R.id.btnAddFriendGroup);
		addGroupButton.setOnClickListener(this);
		//初始化没有分组的空界面提示。
		noGroupLayout = findViewById(R.id.noGroupLayout);
		noGroupLayout.setVisibility(View.VISIBLE);
		
		addLayout = findViewById(R.id.layoutAdd);
		//分组列表底部加载状态视图的处理。
		footerView = new LoadMoreFooterView(this.getParent());
		footerView.setState(0);
		footerView.setOnClickListener(this);
		footerView.setVisibility(View.GONE);
		
		//展开列表设置设配器等。
		groupListView = (ExpandableListView)findViewById(R.id.expandLvFriendGroup);
		groupListView.setVisibility(View.GONE);
		adapter = new GroupMemberExpandableAdapter(this);
		// groups is still null here; the adapter gets the real list when the group-list reply
		// arrives in handleMessage.
		adapter.setGroups(groups);
		adapter.setSelectedGroup(expandedGroupIndex);
		adapter.setClickListener(this);
		//设置底部视图用于显示加载状态
		groupListView.addFooterView(footerView);
		groupListView.setAdapter(adapter);
		groupListView.setOnGroupClickListener(this);
		hintLayout = (LinearLayout) findViewById(R.id.ringtone_hint_top_lay);
		hintText = (TextView) findViewById(R.id.ringtone_hint_top_tv);
		// The resource text is parsed twice: the plain text from the first pass is parsed again as
		// HTML, and only that result is displayed.
		hintText.setText(Html.fromHtml(Html.fromHtml(getString(R.string.open_crbt_introduce)).toString()));
		openCrbtButton = (Button) findViewById(R.id.ringtone_hint_topopen_btn);
		openCrbtButton.setOnClickListener(this);
		
		
		
		// Runs before loading so that a signed-out user is sent away before any request starts.
		refreshContentVisibility();
		
		if (UserProfile.getInstance().getUserModel().isOpenCrbt())
			loadGroups();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshContentVisibility();
	}


	/**
	 * 根据登录状态和彩铃状态刷新界面显示。
	 */
	private void refreshContentVisibility() {
		//判断用户有没有登陆
		boolean userIsLogin = false;
		ModelManager.getInstance();
		// A null user id, or one made only of whitespace, counts as signed out.
		if (AppConfig.userId != null) {
			if (!AppConfig.userId.trim().equals("")) {
				userIsLogin = true;
			}
		}
		// Switches the host group to the contact screen and returns at once, so none of the
		// visibility changes below run.
		if(!userIsLogin){
			// 切换到好友通讯录界面
 			((FriendActivityGroup) FriendActivityGroup.currentGroup)
					.switchTo(FriendContactMainActivity.class, null);
			return;
		}
		
		
		// The hint and the group views take turns: exactly one of hintLayout or the list-and-add
		// pair is visible after this block.
		boolean showHint = !UserProfile.getInstance().getUserModel().isOpenCrbt();
		if (showHint) {
			hintLayout.setVisibility(View.VISIBLE);
			noGroupLayout.setVisibility(View.GONE);
			groupListView.setVisibility(View.GONE);
			addLayout.setVisibility(View.GONE);
		} else {
			hintLayout.setVisibility(View.GONE);
			noGroupLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.VISIBLE);

		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Footer states 3 (bad status), 5 (timeout) and 6 (IO error) are set only by the failure
		// paths. Resetting to 0 first is needed because loadGroups ignores taps in any other
		// state.
		if (v == footerView) {
			// 3、5、6为加载失败的状态，点击后重新加载
			if (footerView.getState() == 3 ||
					footerView.getState() == 5 ||
					footerView.getState() == 6) {
				footerView.setState(0);
				loadGroups();
			}
		} else if (v == addGroupButton || v.getId() == R.id.btnOpenMenu || v.getId() == R.id.btnGroupOperate) {
			// Any load in progress, a group still fetching members, or an outstanding edit blocks
			// every edit action. This keeps groupPosition and childPosition from being overwritten
			// before the pending reply uses them.
			if (loadingGroups || loadingMembers || expandedGroupIndex != -1 || busy)
				return;
			
			if (v == addGroupButton) {
				editMode = 1;
				showInputDialog();
			} else if (v.getId() == R.id.btnOpenMenu) {
				// The tag has the form "CHILDREN_<group>,<child>"; for example "CHILDREN_1,2"
				// gives groupPosition 1 and childPosition 2.
				String s = (String)v.getTag();
				s = s.substring("CHILDREN_".length());
				String[] array = s.split(",");
				groupPosition = Integer.parseInt(array[0]);
				childPosition = Integer.parseInt(array[1]);
				if (memberOptionMenu == null) {
					memberOptionMenu = new SpinnerPopup(this,
							R.array.friend_group_member_options,
							R.style.spinnerWindowAnim);
					memberOptionMenu.setOnItemClickListener(new GroupFriendItemClickListener(this));
				}
				memberOptionMenu.show(v);
			} else if (v.getId() == R.id.btnGroupOperate) {
				// The tag has the form "GROUP_<index>"; for example "GROUP_3" gives groupPosition
				// 3.
				String s = (String)v.getTag();
				s = s.substring("GROUP_".length());
				groupPosition = Integer.parseInt(s);
				if (groupOptionMenu == null) {
					groupOptionMenu = new SpinnerPopup(this, R.array.friend_group_options,
							R.style.spinnerWindowAnim);
					groupOptionMenu.setBackgroundColor(getResources().getColor(R.color.group_spinner_window_background_color));
					groupOptionMenu.setOnItemClickListener(new GroupOptionItemClickListener(this));
				}
				groupOptionMenu.show(v);
			}
		} else if(v == openCrbtButton){
			ActivityLauncher.openActivity(getParent(), 34, null, 111, null);
		}
	}

	/**
	 * 显示删除分组或组成员的确认对话框。
	 */
	void showDeleteDialog() {
		// Created once with the tag "deleteDialog"; the 2001 branch of handleMessage runs the
		// deletion only for that tag.
		if (deleteDialog == null) {
			deleteDialog = new com.ixbenia.miguring.widget.MessageDialogHelper(getParent(), handler,
					"deleteDialog");
		}
		// isGroupOperation chooses between naming the group at groupPosition and naming the member
		// at groupPosition/childPosition.
		String message = isGroupOperation
				? String.format(getString(R.string.tip_dialog_delete_friend_group),
						adapter.getGroupModel(groupPosition).getName())
				: String.format(getString(R.string.tip_dialog_delete_friend_group_member),
						adapter.getChild(groupPosition, childPosition).getName());
		deleteDialog.showDialog(getString(R.string.tip_title), message,
				getResources().getStringArray(R.array.tip_delete_buttons));
	}

	/**
	 * 根据<code>editMode</code>提交输入对话框中的内容。
	 */
	private void submitInput() {
		// Trimmed, so input made only of spaces becomes empty and submits nothing.
		inputText = inputEdit.getText().toString().trim();
		if (inputText != null && !"".equals(inputText)) {
			switch (editMode) {
			case 1: {
				// Creating a group is refused when its name exactly equals an existing group name.
				// The check is case-sensitive, and a null groups list counts as no groups.
				boolean nameExists = false;
				if (groups != null) {
					for (Object item : groups) {
						if (inputText.equals(((GroupModel) item).getName())) {
							nameExists = true;
							break;
						}
					}
				}
				if (nameExists) {
					Toast.makeText(this, R.string.tip_group_name_cont_same, Toast.LENGTH_SHORT).show();
				} else {
					showProgress(getParent(), null, getString(R.string.tip_creating_group), false);
					busy = true;
					// Any earlier create task is cancelled, so only the newest request can report
					// back.
					if (createGroupTask != null) {
						createGroupTask.cancel(true);
						createGroupTask = null;
					}
					ArrayList<String> names = new ArrayList<String>();
					names.add(inputText);
					createGroupTask = new SubmitListTask(handler);
					createGroupTask.execute(new ArrayList[]{names});
				}
				break;
			}
			case 2: {
				boolean nameExists = false;
				for (Object item : groups) {
					if (inputText.equals(((GroupModel) item).getName())) {
						nameExists = true;
						break;
					}
				}
				if (nameExists) {
					Toast.makeText(this, R.string.tip_group_name_cont_same, Toast.LENGTH_SHORT).show();
				} else {
					showProgress(getParent(), null, getString(R.string.tip_renameing_group_name), false);
					busy = true;
					if (modifyGroupNameTask != null) {
						modifyGroupNameTask.cancel(true);
						modifyGroupNameTask = null;
					}
					// groupPosition was set from the group menu's tag in onClick before this
					// dialog was opened.
					GroupModel group = adapter.getGroupModel(groupPosition);
					modifyGroupNameTask = new PairQueryTask(handler);
					modifyGroupNameTask.execute(new String[]{group.getId(), inputText});
				}
				break;
			}
			case 3: {
				showProgress(getParent(), null, getString(R.string.tip_modify_group_member), false);
				busy = true;
				if (modifyMemberTask != null) {
					modifyMemberTask.cancel(true);
					modifyMemberTask = null;
				}
				GroupMemberModel child = adapter.getChild(groupPosition, childPosition);
				modifyMemberTask = new ArrayQueryTask(handler);
				// Sends a single row of member name, old phone number and new number typed by the
				// user; the 5006 reply then stores inputText as the phone number.
				modifyMemberTask.execute(new String[][]{{child.getName(), child.getPhoneNumber(), inputText}});
				break;
			}
			default:
				break;
			}
		}
	}
	
	public final void showInputDialog() {
		// Does nothing while the dialog is already showing, so a second tap cannot reset the text
		// being typed.
		if (inputDialog == null || !inputDialog.isShowing()) {
			
			// The edit view is created once and shared by all three modes; its content and key
			// listener are reset on each call.
			if (inputEdit == null) {
				inputEdit = new EditText(this);
				// Width is 200 pixels, not dp.
				inputEdit.setLayoutParams(new ViewGroup.LayoutParams(200,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				inputEdit.setPadding(10, 5, 10, 5);
				inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				inputEdit.setSingleLine(true);
			}
			
			String title = null;
			
			switch (editMode) {
			case 1:
				inputEdit.setText("");
				inputEdit.setKeyListener(TextKeyListener.getInstance());
				
				title = getString(R.string.dialog_title_add_group);
				break;
			case 2:
				inputEdit.setKeyListener(TextKeyListener.getInstance());
				title = getString(R.string.dialog_title_rename_group);
				
				GroupModel group = adapter.getGroupModel(groupPosition);
				inputEdit.setText(group.getName());
				break;
			case 3:
				// Limits member editing to dialer characters, since the field holds a phone
				// number.
				inputEdit.setKeyListener(DialerKeyListener.getInstance());
				GroupMemberModel member = adapter.getChild(groupPosition, childPosition);
				title = String.format(getString(R.string.dialog_title_modify_member),
						member.getName());
				// Parsed twice, as with the hint text: the plain text from the first pass is
				// parsed again.
				title = Html.fromHtml(title).toString();
				title = Html.fromHtml(title).toString();
				inputEdit.setText(member.getPhoneNumber());
				break;
			}
			
			// Built only once; later calls only change the title and show it again, so the buttons
			// always call submitInput.
			if (inputDialog == null) {
				inputDialog = new AlertDialog.Builder(this.getParent())
					.setView(inputEdit)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									submitInput();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
								
							})
					.create();
				
			}
			inputDialog.setTitle(title);
			inputDialog.show();
		}
	}
		
	@Override
	public final void onOptionSelected(int index) {
		// Index 0 of the title menu switches the host group back to the contact screen; other
		// indices do nothing here.
		if (index == 0) {
			((FriendActivityGroup) FriendActivityGroup.currentGroup)
					.switchTo(FriendContactMainActivity.class, null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 3 returns the contacts that were picked. Each contact's name and number is
		// copied into a new group member, and all are sent in one add task.
		if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
			
			List<ContactModel> list = data.getParcelableArrayListExtra("resultChooseList");
			
			if (list != null && !list.isEmpty()) {
				showProgress(getParent(), null, getString(R.string.tip_adding_group_member), false);
				busy = true;
				if (addMembersTask != null) {
					addMembersTask.cancel(true);
					addMembersTask = null;
				}
				List<GroupMemberModel> memberList = new ArrayList<GroupMemberModel>();
				for (ContactModel c : list) {
					GroupMemberModel m = new GroupMemberModel();
					m.setName(c.getName());
					m.setPhoneNumber(c.getPhoneNumber());
					memberList.add(m);
				}
				addMembersTask = new AddGroupMemberTask(handler);
				addMembersTask.execute(new List[]{memberList});
			}
		} else if(requestCode == 111 && resultCode ==RESULT_OK){
			
			refreshContentVisibility();
			loadGroups();
		}
	}

	/**
	 * 加载分组列表。
	 */
	private void loadGroups() {
		// Ignored unless the footer is idle (state 0). A load in progress (state 1) therefore
		// cannot be started twice, and failed states need the footer tap to reset them.
		if (footerView.getState() == 0) {
			//显示正在加载进度
			loadingGroups = true;
			noGroupLayout.setVisibility(View.GONE);
			groupListView.setVisibility(View.VISIBLE);
			footerView.setState(1);
			footerView.setVisibility(View.VISIBLE);
			//加载用户分组列表
			if (loadGroupsTask != null) {
				loadGroupsTask.cancel(true);
				loadGroupsTask = null;
			}
			loadGroupsTask = new SimpleQueryTask(handler);
			// Argument 0 is passed as is; the task's use of it is not shown.
			loadGroupsTask.execute(new Integer[]{Integer.valueOf(0)});
		}
	}
	
	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Reply to the group-list load. loadingGroups is cleared first, so later edits are not
		// blocked even if the reply has no data.
		if (msg.what == 5003) {
			loadingGroups = false;
			Bundle data = msg.getData();
			
			if (data != null) {
				String status = data.getString("status");
				String desc = data.getString("desc");
				
				// An empty or missing list shows the no-group layout. In that case groups keeps
				// its old value.
				if ("5300000".equals(status)) {
					@SuppressWarnings("unchecked")
					List<? extends Parcelable> list = (List<? extends Parcelable>)data.getParcelableArrayList("resultList");
					if (list == null || list.isEmpty()) {
						noGroupLayout.setVisibility(View.VISIBLE);
						groupListView.setVisibility(View.GONE);
					} else {
						noGroupLayout.setVisibility(View.GONE);
						groupListView.setVisibility(View.VISIBLE);
						groups = list;
						adapter.setGroups(groups);
						adapter.notifyDataSetChanged();
						// Every group is collapsed after a fresh list, so expansion state from the
						// old list is not left on the new rows.
						int size = (groups == null ? 0 : groups.size());
						for (int i = 0; i < size; ++i) {
							groupListView.collapseGroup(i);
						}
					}
				
					footerView.setState(0);
					footerView.setVisibility(View.GONE);
				} else {
					// State 3 lets a footer tap retry, through onClick.
					footerView.setState(3);
					footerView.setVisibility(View.VISIBLE);
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (msg.what == 5004) {
			Bundle data = msg.getData();
			
			if (data != null) {
				String status = data.getString("status");
				String desc = data.getString("desc");
				if ("5400000".equals(status)) {
					@SuppressWarnings("unchecked")
					ArrayList<? extends GroupMemberModel> list = data.getParcelableArrayList("resultList");
					// Uses the index stored by onGroupClick. The group is expanded only after its
					// members are attached, because onGroupClick stopped the list from expanding
					// it.
					GroupModel group = (GroupModel)groups.get(expandedGroupIndex);
					group.setMembers(list);
					adapter.setGroups(groups);
					groupListView.expandGroup(expandedGroupIndex);
				} else {
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
				// Cleared on success and failure alike, so the next tap on a group can start a new
				// member load.
				loadingMembers = false;
				
				expandedGroupIndex = -1;
				adapter.setSelectedGroup(expandedGroupIndex);
				adapter.notifyDataSetChanged();
			}
		} else if (msg.what == 2001) {
			String tag = msg.getData().getString("TAG");

			if ("deleteDialog".equals(tag)) {
				performConfirmedOperation();
			}
		} else if (msg.what == 5007) {
			busy = false;
			dismissProgress();
			String status = msg.getData().getString("status");
			String desc = msg.getData().getString("desc");
			if ("5700000".equals(status)) {
				// On status 5700000 the group at groupPosition is removed. If that empties the
				// list, the no-group layout is shown.
				groups.remove(this.groupPosition);
				adapter.setGroups(groups);
				adapter.notifyDataSetChanged();
			}
			if (groups == null || groups.isEmpty()) {
				noGroupLayout.setVisibility(View.VISIBLE);
				groupListView.setVisibility(View.GONE);
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 5008) {
			busy = false;
			dismissProgress();
			String status = msg.getData().getString("status");
			String desc = msg.getData().getString("desc");
			if ("5800000".equals(status)) {
				GroupModel group = adapter.getGroupModel(this.groupPosition);
				// Removes the member at childPosition and lowers the stored count by one. For
				// example, 4 becomes 3, so the count matches the loaded list.
				group.getMembers().remove(this.childPosition);
				group.setMemberCount(group.getMemberCount() - 1);
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 5001) {
			busy = false;
			dismissProgress();
			String status = msg.getData().getString("status");
			String desc = msg.getData().getString("desc");
			if ("5100000".equals(status)) {
				@SuppressWarnings("unchecked")
				List<? extends Parcelable> list = (List<? extends Parcelable>)msg.getData().getParcelableArrayList("resultList");
				if (list != null && !list.isEmpty()) {
					// The new groups from the reply are appended. If the list was empty before,
					// the empty layout is swapped for the list first.
					if (groups == null)
						groups = new ArrayList();
					if (groups.isEmpty()) {
						noGroupLayout.setVisibility(View.GONE);
						groupListView.setVisibility(View.VISIBLE);
					}
					groups.addAll(list);
					adapter.setGroups(groups);
					adapter.notifyDataSetChanged();
				}
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 5005) {
			busy = false;
			dismissProgress();
			String status = msg.getData().getString("status");
			String desc = msg.getData().getString("desc");
			if ("5500000".equals(status)) {
				GroupModel group = adapter.getGroupModel(groupPosition);
				// The new name comes from inputText, which submitInput stored before the rename
				// task started.
				group.setName(inputText);
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 5006) {
			busy = false;
			dismissProgress();
			String status = msg.getData().getString("status");
			String desc = msg.getData().getString("desc");
			if ("5600000".equals(status)) {
				GroupMemberModel member = adapter.getChild(groupPosition, childPosition);
				member.setPhoneNumber(inputText);
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 5002) {
			busy = false;
			dismissProgress();
			String status = msg.getData().getString("status");
			String desc = msg.getData().getString("desc");
			if ("5200000".equals(status)) {
				@SuppressWarnings("unchecked")
				List<? extends Parcelable> list = (List<? extends Parcelable>)msg.getData().getParcelableArrayList("resultList");
				if (list != null && !list.isEmpty()) {
					GroupModel group = adapter.getGroupModel(groupPosition);
					
					// New members are appended only if the group's members were already loaded, or
					// if the group had none. Otherwise only the count grows. For example, a count
					// of 2 with nothing loaded plus 3 added gives a count of 5, and onGroupClick
					// later loads all 5 because members is still empty.
					if (group.getMemberCount() > 0 && group.getMembers().size() > 0 || group.getMemberCount() == 0) {
						group.getMembers().addAll(list);
					}
					
					int count = group.getMemberCount();
					group.setMemberCount(count + list.size());
					
					adapter.notifyDataSetChanged();
				}
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 确认删除分组或组成员后执行删除。
	 */
	final void performConfirmedOperation() {
		// Progress is shown before the task starts. busy is set at the end, and the reply branches
		// (5007 for a group, 5008 for a member) clear it.
		String message= isGroupOperation ? getString(R.string.tip_deleting_friend_group) : getString(R.string.tip_deleting_friend_group_member);
		showProgress(getParent(), null, message, false);
		
		if (isGroupOperation) {
			if (deleteGroupTask != null) {
				deleteGroupTask.cancel(true);
				deleteGroupTask = null;
			}
			GroupModel group = adapter.getGroupModel(this.groupPosition);
			deleteGroupTask = new UpdateToneTask(handler);
			deleteGroupTask.execute(new String[]{group.getName(), group.getId()});
		} else {
			if (deleteMemberTask != null) {
				deleteMemberTask.cancel(true);
				deleteMemberTask = null;
			}
			GroupModel group = adapter.getGroupModel(this.groupPosition);
			GroupMemberModel member = adapter.getChild(groupPosition, childPosition);
			deleteMemberTask = new com.ixbenia.miguring.task.AddRingToneTask(handler);
			
			// The payload holds the group name and id first, then the member's phone number in a
			// separate row.
			deleteMemberTask.execute(new String[][] {{group.getName(), group.getId()}, {member.getPhoneNumber()}});
		}
		busy = true;
	}

	@Override
	protected final void onConnectIoError(int connectType) {
		// Set when the group-list load fails with an IO error: state 6 makes the footer
		// tap-to-retry, and clearing loadingGroups unblocks edits.
		if (connectType == 5003) {
			footerView.setState(6);
			footerView.setVisibility(View.VISIBLE);
			loadingGroups = false;
		} else if (connectType == 5004) {
			expandedGroupIndex = -1;
			adapter.setSelectedGroup(expandedGroupIndex);
			adapter.notifyDataSetChanged();
			loadingMembers = false;
		} else {
			// Other operations show their error only while busy, so a late error after completion
			// produces no toast.
			if (busy) {
				dismissProgress();
				Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
				busy = false;
			}
		}
	}

	@Override
	protected final void onConnectTimeout(int connectType) {
		if (connectType == 5003) {
			// Timeout uses state 5, which the footer tap also treats as retryable.
			footerView.setState(5);
			footerView.setVisibility(View.VISIBLE);
			loadingGroups = false;
		} else if (connectType == 5004) {
			expandedGroupIndex = -1;
			adapter.setSelectedGroup(expandedGroupIndex);
			adapter.notifyDataSetChanged();
			loadingMembers = false;
		} else {
			if (busy) {
				dismissProgress();
				Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
				busy = false;
			}
		}
	}
	
	/**
	 * Returning true tells the list the click was handled, so it does not expand or collapse on
	 * its own. False lets it toggle normally.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		
		// An empty group (member count 0) and a group whose members are still loading both return
		// true and stay collapsed.
		boolean isClose = true;
		GroupModel group = adapter.getGroupModel(groupPosition);
		//先判断是否是一个空组，空组将不提供加载组成员任务。
		if (group.getMemberCount() != 0)	{
			//成员已加载时交给列表自行展开或折叠，否则先加载组成员。
			if (group.getMembers().size() > 0) {
				isClose = false;
			} else {
				// Only one member load may run at a time, and none while an edit is pending. Other
				// taps are ignored until the 5004 reply or a failure resets expandedGroupIndex.
				if (expandedGroupIndex == -1 && !busy) {
					expandedGroupIndex = groupPosition;
					adapter.setSelectedGroup(expandedGroupIndex);
					adapter.notifyDataSetChanged();
					if (loadMembersTask != null) {
						loadMembersTask.cancel(true);
						loadMembersTask = null;
					}
					
					loadingMembers = true;
					
					GroupModel g = adapter.getGroupModel(groupPosition);
					loadMembersTask = new QueryOrderTask(handler);
					loadMembersTask.execute(new String[]{g.getId()});
				}
			}
		}
		
		return isClose;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		// The popup is built once and reused on every later tap.
		if(titlePopupMenu==null){
			titleOptionItems = getResources().getStringArray(R.array.friend_title_opt_btn);
			final float width = getResources().getDimension(R.dimen.item_popup_window_width);
			titlePopupMenu = new OptionPopup(this, titleOptionItems, width);
			titlePopupMenu.setOptionListener(this);
		}
		titlePopupMenu.showPopup(1, v);
		super.titleOptionMenuBtnOnClick(v);
	}
}
