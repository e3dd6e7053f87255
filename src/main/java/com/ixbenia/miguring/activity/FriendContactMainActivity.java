/*
 * Shows the device contacts from the shared MiguRingApplication.contactList in one of two modes
 * chosen by the "needCheckBox" extra. Picker mode shows confirm and cancel buttons and returns the
 * checked contacts as a result. Tab mode shows a title menu that leads to groups. ContactLoadTask
 * reloads the list and reports back as message 258, and a content observer on the contacts URI is
 * given the same handler. A floating letter hint is added in onCreate and removed in onDestroy
 * from the same window manager, either this activity's or its parent's.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ContactListAdapter;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.task.ContactLoadTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.AlphabetSideBar;
import com.ixbenia.miguring.widget.LoadMoreFooterView;
import com.ixbenia.miguring.widget.OnOptionSelectedListener;
import com.ixbenia.miguring.widget.OptionPopup;
import com.ixbenia.miguring.widget.SpinnerPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 联系人主页,显示联系人列表
 */
public class FriendContactMainActivity extends BasicActivity implements AdapterView.OnItemClickListener,
		OnOptionSelectedListener {

	/**
	 * This request code opens screen 27 from onOptionSelected, and onActivityResult matches it to
	 * move to the group screen after success.
	 */
	private static int loginRequestCode = 411;

	private ListView listView;
	ContactListAdapter adapter;
	private AlphabetSideBar sideBar;
	private TextView letterHint;
	private LoadMoreFooterView footerView;
	private LinearLayout emptyTipLayout;
	private Button addContactButton;
	private ContactLoadTask loadTask;
	private FriendContactObserver contactObserver;
	private View operateLayout;
	private Button saveButton;
	private Button cancelButton;
	private boolean needCheckBox;
	/**
	 * Row position taken from the menu button's tag by openItemMenu.
	 */
	int currentPosition;
	SpinnerPopup contactMenu;
	SpinnerPopup nonContactMenu;
	private OptionPopup titlePopupMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		needCheckBox = getIntent().getBooleanExtra("needCheckBox", false);

		setContentView(R.layout.friend_contact);
		emptyTipLayout = (LinearLayout) findViewById(R.id.layoutEmptyTip);
		listView = (ListView) findViewById(R.id.list);
		sideBar = (AlphabetSideBar) findViewById(R.id.sideBar);
		operateLayout = findViewById(R.id.layoutOperate);
		letterHint = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		addContactButton = (Button) findViewById(R.id.btnAddContact);
		addContactButton.setOnClickListener(this);

		// 状态 0 为空闲, 1 为加载中
		footerView = new LoadMoreFooterView(this);
		footerView.setState(0);
		footerView.setVisibility(View.GONE);

		// The hint overlay is neither focusable nor touchable, so it never takes input from the
		// list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		// The window used here has to be the one onDestroy removes the hint from, or the removal
		// targets a window without the view.
		if (this.needCheckBox) {
			getWindowManager().addView(letterHint, lp);
			setTitleStyle(1);
			enableBackButton(true);
			setTitleRes(R.string.activity_title_choose_friends);
			operateLayout.setVisibility(View.VISIBLE);
			saveButton = (Button) operateLayout.findViewById(R.id.btnFloatOperateSave);
			saveButton.setText(R.string.confirm);
			cancelButton = (Button) operateLayout.findViewById(R.id.btnFloatOperateCancel);
			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		} else {
			operateLayout.setVisibility(View.GONE);
			getParent().getWindowManager().addView(letterHint, lp);

			setTitleStyle(2);
			setTitleRes(R.string.tab_name_friend_group);
			getOptionButton().setBackgroundResource(R.drawable.top_button_add_friend_selector);
		}
		listView.addFooterView(footerView);
		letterHint.setVisibility(View.INVISIBLE);
		sideBar.setHintView(letterHint);
		// The adapter wraps the shared static list, which a reload clears and refills in place, so
		// the same instance stays bound.
		adapter = new ContactListAdapter(this, MiguRingApplication.contactList);
		adapter.setChoiceMode(needCheckBox);
		adapter.setMenuClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		sideBar.setListView(listView);
		// 注册观察者
		contactObserver = new FriendContactObserver(this, handler);
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		getContentResolver().registerContentObserver(uri, false, contactObserver);

		// 查询数据
		if (MiguRingApplication.contactList.isEmpty()) {
			updateBackButton();
		}
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(contactObserver);
		if (needCheckBox) {
			getWindowManager().removeView(letterHint);
		} else {
			getParent().getWindowManager().removeView(letterHint);
		}
		super.onDestroy();
	}

	final void updateBackButton() {
		emptyTipLayout.setVisibility(View.GONE);
		// A task that is already cancelled is left referenced until the assignment below replaces
		// it.
		if (loadTask != null) {
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}
		footerView.setState(1);
		footerView.setVisibility(View.VISIBLE);
		loadTask = new ContactLoadTask(this, handler);
		loadTask.execute(new Integer[] { 1000 });
	}

	@Override
	protected final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 258:
			ArrayList<ContactModel> arrayList = message.getData().getParcelableArrayList("data");
			// A null payload is ignored, which leaves the footer showing its loading state.
			if (arrayList != null) {
				footerView.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.GONE);
				MiguRingApplication.contactList.clear();
				MiguRingApplication.contactList.addAll(arrayList);
				// Both branches refresh the adapter; an empty result also shows the empty-contacts
				// tip.
				if (MiguRingApplication.contactList.isEmpty()) {
					adapter.notifyDataSetChanged();
					emptyTipLayout.setVisibility(View.VISIBLE);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == addContactButton) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			(getParent() != null ? getParent() : this).startActivity(intent);
		} else if (view.getId() == R.id.btnOpenMenu) {
			openItemMenu(view);
		} else if (view == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (view == saveButton) {
			// Checked entries are matched against each contact's getId. The result keeps the
			// order of the shared contact list.
			Set set = adapter.getCheckedPhones();
			if (set == null || set.isEmpty()) {
				Toast.makeText(this, R.string.tip_select_friends_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			List arrayList = new ArrayList();
			if (adapter instanceof ContactListAdapter) {
				for (ContactModel tmpModel : (List<ContactModel>) MiguRingApplication.contactList) {
					if (set.contains(tmpModel.getId())) {
						arrayList.add(tmpModel);
					}
				}
			}
			Intent intent = new Intent();
			// Chosen contacts are returned under "resultChooseList".
			intent.putParcelableArrayListExtra("resultChooseList", (ArrayList) arrayList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 勾选框点击后由 FriendContactAdapter 回调，allChecked 表示联系人是否已全部选中，确认按钮随之显示选中状态。
	 */
	public void checkOnClick(boolean allChecked) {
		saveButton.setSelected(allChecked);
	}

	public void openItemMenu(View view) {
		// The button's tag has to hold the row position as an Integer, or this cast fails.
		currentPosition = (Integer) view.getTag();
		ContactModel contact = adapter.getContact(currentPosition);
		// China Mobile contacts get the full menu. Others get a one-entry menu holding only the second
		// entry of contact_item_menu. Each menu is built once and reused.
		if (contact.isCMCC()) {
			if (contactMenu == null) {
				contactMenu = new SpinnerPopup(this, getResources()
						.getStringArray(R.array.contact_item_menu), R.style.spinnerWindowAnim, null);
				contactMenu.setOnItemClickListener(new FriendContactMenuClickListener(this));
			}
			contactMenu.show(view);
		} else {
			if (nonContactMenu == null) {
				String str = getResources().getStringArray(R.array.contact_item_menu)[1];
				nonContactMenu = new SpinnerPopup(this, new String[] { str }, R.style.spinnerWindowAnim, null);
				nonContactMenu.setOnItemClickListener(new FriendContactItemClickListener(this));
			}
			nonContactMenu.show(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch goes through the static currentGroup, which the hosting group set in its
		// onCreate.
		if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
			((FriendActivityGroup) FriendActivityGroup.currentGroup).switchTo(GroupFriendActivity.class,
					null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ContactModel tmpContact = adapter.getContact(position);
		// Only contacts with a non-empty phone number open screen 4.
		if (tmpContact != null && tmpContact.getPhoneNumber() != null && !"".equals(tmpContact.getPhoneNumber())) {
			Bundle args = new Bundle();
			args.putBoolean("setPersonSpecial", true);
			args.putParcelable("contactModel", tmpContact);
			ActivityLauncher.openActivity(this, 4, args, 0, null);
			com.baidu.mobstat.f.a(this,
					getString(R.string.mobstat_set_friend_alerttone),
					getString(R.string.tab_name_friend_group));
		}
	}

	@Override
	public void onOptionSelected(int position) {
		// Only entry 1 (groups) acts. A logged-in user goes straight to the group screen, and
		// anyone else is sent to screen 27 with loginRequestCode.
		if (position == 1) {
			ModelManager.getInstance();
			boolean isLogin = AppConfig.userAccount != null && !AppConfig.userAccount.trim().equals("");
			if (isLogin) {
				((FriendActivityGroup) FriendActivityGroup.currentGroup).switchTo(GroupFriendActivity.class,
						null);
			} else {
				ActivityLauncher.openActivity(getParent(), 27, null, loginRequestCode, null);
			}
		}
	}

	@Override
	public void titleOptionMenuBtnOnClick(View view) {
		// The same contacts/groups menu as GroupFriendActivity's; adding a contact stays on btnAddContact.
		if (titlePopupMenu == null) {
			titlePopupMenu = new OptionPopup(this, getResources().getStringArray(R.array.friend_title_opt_btn),
					getResources().getDimension(R.dimen.item_popup_window_width));
			titlePopupMenu.setOptionListener(this);
		}
		// The popup is built once and then reused on later taps.
		titlePopupMenu.showPopup(0, view);
	}
}
