/*
 * Lets the user pick ring tones and apply them to the group passed in as "groupModel". The tones
 * come from ModelManager's shared ring map and its flagged and unflagged id lists. When the map is
 * empty, ProxyQueryTask fills those shared collections and reports back as message 4002, and a
 * footer shows its progress. The adapter is keyed by ring ids, with flagged ids first. Confirm
 * sends the checked ids through RemoveListTask, whose reply arrives as message 5009 and clears the
 * checks on success.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ColorRingAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.GroupModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.task.ProxyQueryTask;
import com.ixbenia.miguring.task.RemoveListTask;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.widget.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 群组炫铃设置
 */
public class GroupCrbtSetActivity extends BasicActivity {

	private ListView listView;
	private Button cancelButton;
	private Button confirmButton;
	private TextView descView;
	private ColorRingAdapter adapter;
	private RemoveListTask saveTask;
	private GroupModel group;
	/**
	 * Decided once in onCreate. The footer exists only when this is true, so footer code checks it
	 * for null.
	 */
	private boolean needLoad;
	private ProxyQueryTask loadTask;
	private List crbtList;
	// 状态: 0 空闲, 1 加载中, 3 失败, 5 超时, 6 网络异常
	private LoadMoreFooterView footerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this.getIntent().getParcelableExtra("groupModel");
		setContentView(R.layout.group_crbt_set_activity);
		setTitleStyle(1);
		setTitleRes(R.string.group_crbt_set_activity_title);
		enableBackButton(true);
		if (ModelManager.getInstance().getRingMap() == null || ModelManager.getInstance().getRingMap().isEmpty()) {
			needLoad = true;
		}
		descView = (TextView) findViewById(R.id.tvActivityDesc);
		String str = getString(R.string.group_crbt_set_title_desc);
		// The formatted text is parsed as HTML twice: the plain text of the first pass is parsed
		// again, so markup that the first pass yields as text is rendered by the second.
		descView.setText(Html.fromHtml(Html.fromHtml(String.format(str, group.getName())).toString()));
		listView = (ListView) findViewById(R.id.lvCrbt);
		if (needLoad) {
			footerView = new LoadMoreFooterView(this);
			footerView.setState(0);
			footerView.setOnClickListener(this);
			footerView.setVisibility(View.GONE);
			listView.addFooterView(footerView);
		}
		cancelButton = (Button) findViewById(R.id.btnFloatOperateCancel);
		confirmButton = (Button) findViewById(R.id.btnFloatOperateSave);
		confirmButton.setText(R.string.confirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		adapter = new ColorRingAdapter(this);
		if (needLoad) {
			// A new footer is always in state 0, so a load always starts here.
			int state = footerView.getState();
			if (state == 0) {
				startLoad();
			}
		} else {
			if (crbtList == null) {
				crbtList = new ArrayList();
			}
			crbtList.addAll(ModelManager.getInstance().getFlaggedRingIds());
			crbtList.addAll(ModelManager.getInstance().getUnflaggedRingIds());
		}
		// While loading, crbtList is still null, so the adapter has no keys until message 4002
		// supplies them.
		adapter.setKeys(crbtList);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}
	}

	@Override
	protected final void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what == 4002) {
			Bundle bundle = message.getData();
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			if (status != null && status.equals("3000000")) {
				ArrayList list = bundle.getParcelableArrayList("resultList");
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					ColorRingModel tmpModel = (ColorRingModel) iterator.next();
					String ringId = tmpModel.getRingId();
					// Entries with a blank ring id are left out of both the map and the id lists.
					if (!RingtoneUtil.isBlank(ringId)) {
						ModelManager.getInstance().getRingMap().put(ringId, tmpModel);
						String special = tmpModel.getSinger();
						// The flag is read from getSinger: "true" in any case puts the id in the
						// flagged list, and any other value, including null, puts it in the
						// unflagged list.
						if (special != null && Boolean.parseBoolean(special)) {
							ModelManager.getInstance().getFlaggedRingIds().add(ringId);
						} else {
							ModelManager.getInstance().getUnflaggedRingIds().add(ringId);
						}
					}
				}
				if (crbtList == null) {
					crbtList = new ArrayList();
				}
				// Flagged ids are added before unflagged ones, so they appear first.
				crbtList.addAll(ModelManager.getInstance().getFlaggedRingIds());
				crbtList.addAll(ModelManager.getInstance().getUnflaggedRingIds());
				adapter.setKeys(crbtList);
				adapter.notifyDataSetChanged();
				footerView.setState(0);
				footerView.setVisibility(View.GONE);
			} else {
				// State 3 lets a footer tap retry the load; desc is shown in both cases.
				footerView.setState(3);
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else if (message.what == 5009) {
			dismissProgress();
			Bundle bundle = message.getData();
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			// Only status 5900000 clears the checked set, so a failed save keeps the selection for
			// another try.
			if ("5900000".equals(status)) {
				adapter.getChecked().clear();
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == cancelButton) {
			finish();
		} else if (view == confirmButton) {
			Set checkList = adapter.getChecked();
			if (checkList != null && !checkList.isEmpty()) {
				// The checked set is copied into a list for the task, and the request is tied to
				// this group's id.
				ArrayList ringIdList = new ArrayList(checkList);
				// The dialog is not cancelable, so it stays until message 5009 or a connection
				// error dismisses it.
				showProgress(this, null, getString(R.string.tip_setting_special_to_group), false);
				if (saveTask != null) {
					saveTask.cancel(true);
					saveTask = null;
				}
				saveTask = new RemoveListTask(handler, group.getId());
				saveTask.execute(new ArrayList[] { ringIdList });
			}
		} else if (footerView != null && view == footerView) {
			// A tap restarts the load from any state except loading (1).
			if (footerView.getState() != 1) {
				startLoad();
			}
		}
	}

	/** Shows the footer as loading and starts a new query of the ring-back tones. */
	private void startLoad() {
		footerView.setState(1);
		footerView.setVisibility(View.VISIBLE);
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new ProxyQueryTask(this, handler);
		loadTask.execute(0);
	}

	@Override
	protected final void onConnectTimeout(int messageType) {
		// The message type tells a failed tone load, shown on the footer, from a failed save,
		// shown as a toast.
		if (messageType == 4002) {
			footerView.setState(5);
		} else if (messageType == 5009) {
			dismissProgress();
			Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onConnectIoError(int messageType) {
		if (messageType == 4002) {
			footerView.setState(6);
		} else if (messageType == 5009) {
			dismissProgress();
			Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
		}
	}

}
