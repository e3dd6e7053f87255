/*
 * Lists the user's uploads and their server-side DIY tones in a two-group expandable list: group 0
 * reads pending uploads from a local database cursor, and group 1 reads tone models that a
 * background query task returns. Row clicks and adapter actions either change an upload's status
 * in the database and start the upload service, or start background tasks (query, order, delete,
 * re-audit, share) that report back to the shared handler, which dispatches on msg.what in
 * handleMessage. The selection fields selectedGroup and selectedChild are shared state.
 * getSelectedTone, playTone and most actions read them, so a group 1 row must be selected before
 * those actions can find a tone. Upload progress messages are drawn into the row recorded by
 * setSelectedPosition. The upload receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppState;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.UploadListAdapter;
import com.ixbenia.miguring.asyncTask.DeleteCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.ReAuditCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.database.UploadDao;
import com.ixbenia.miguring.ui.DialogCallback;
import com.ixbenia.miguring.ui.PlayerCallback;
import com.ixbenia.miguring.ui.UploadItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.ModelHolder;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.service.UploadManagerService;
import com.ixbenia.miguring.util.DownloadModeUtil;
import com.ixbenia.miguring.util.StatUtil;
import com.ixbenia.miguring.util.StringUtil;
import com.ixbenia.miguring.widget.DeleteConfirmListener;
import com.ixbenia.miguring.widget.DownloadCallback;
import com.ixbenia.miguring.widget.ListActionListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.RingDownloadDialog;
import com.ixbenia.miguring.widget.ShareCallback;
import com.ixbenia.miguring.widget.ShareDialog;
import com.ixbenia.miguring.widget.ToneActionDialog;

import java.util.ArrayList;

public class EntryActivity extends BasicActivity implements
		ExpandableListView.OnChildClickListener, PlayerCallback,
		DialogCallback, ListActionListener, DownloadCallback, ShareCallback {
	/**
	 * Read from the launching intent's "ChartName" extra; it filters the upload query and is
	 * passed into SMS and Weixin share URLs.
	 */
	private String chartName;
	private View emptyLayout;
	private ExpandableListView uploadListView;
	/**
	 * Fed both the upload cursor (group 0) and the tones list (group 1); it is redrawn with
	 * notifyDataSetChanged after each change to either.
	 */
	UploadListAdapter uploadAdapter;
	private UploadDao uploadDao;
	/**
	 * Uploads for the current user and chartName; requery is called after every database write so
	 * group 0 shows the new state.
	 */
	Cursor uploadCursor;
	/**
	 * Tone models for group 1; a group 1 child index is used directly as an index into this list.
	 */
	private ArrayList tones;
	private QueryCrbtDIYAsyncTask loadTask;
	private LoadingStatuView loadingView;
	/**
	 * The tone the latest order, delete or re-audit task was started for; the result messages 26,
	 * 81 and 85 update or remove it.
	 */
	private CrbtDIYToneModel currentTone;
	/**
	 * The tone named in the open delete dialog; set by action 276 and cleared once confirmDelete
	 * starts the delete.
	 */
	private CrbtDIYToneModel pendingTone;
	/**
	 * Set to 3 when an order starts and to -1 when its result arrives; the request failure and
	 * error callbacks check it to route the failure to the order path.
	 */
	private int orderStatus;
	private OrderToneAsyncTask orderTask;
	private DeleteCrbtDIYAsyncTask deleteTask;
	private SendMsgToWXAsyncTask shareTask;
	private ReAuditCrbtDIYAsyncTask reAuditTask;
	private ShareDialog shareDialog;
	private RingDownloadDialog downloadDialog;
	private ToneActionDialog deleteDialog;
	/**
	 * -1/-1 means nothing is selected; only a selection in group 1 resolves to a tone in
	 * getSelectedTone.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;
	/**
	 * Group 0 row that receives upload progress from message 79; set through setSelectedPosition
	 * and reset to -1 by message 8.
	 */
	private int progressGroup = -1;
	private int progressChild = -1;
	/**
	 * When true, the next load result or failure shows a toast and leaves the footer at status 7
	 * instead of 3, 5 or 6.
	 */
	private boolean refreshing = false;
	private BroadcastReceiver uploadReceiver = new UploadStartReceiver( this );

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityTag = "com.ixbenia.miguring.activity.EntryActivity";
		setContentView(R.layout.activity_entry);
		setTitleBarMode( 1 );
		setTitleText( R.string.upload_entry );
		setBackButtonVisible( true );
		// The launching intent must carry extras, because getExtras() is dereferenced without a
		// null check.
		chartName = getIntent().getExtras().getString("ChartName");
		
		tabName = getString(R.string.tab_name_user_tone);
		pageName = getString(R.string.upload_manager);
		// Points the running upload service's messages at this activity's handler; if the service
		// is not running yet, nothing is attached here.
		if(UploadManagerService.instance != null){
			UploadManagerService.instance.setHandler(handler);
		}
		emptyLayout = findViewById(R.id.layoutEmpty);
		((TextView) emptyLayout.findViewById(R.id.tvTip))
				.setText(R.string.upload_empty_tip);
		((ImageView) emptyLayout.findViewById(R.id.ivEmptyLogo))
				.setImageResource(R.drawable.upload_empty);
		emptyLayout.setVisibility(View.GONE);
		if (getParent() == null) {
			getApplicationContext();
		}
		// The DAO is created lazily here and in the click and action paths, and open() is called
		// before each use.
		if (uploadDao == null) {
			uploadDao = new UploadDao(this);
		}
		uploadDao.open();
		uploadCursor = uploadDao.queryUploads(
				ModelHolder.getInstance().getUser().getUserId(), chartName);
		tones = new ArrayList();
		
		loadingView = new LoadingStatuView(this);
		loadingView.setOnClickListener(this);
		// The footer starts at status 7, so the first loadTones(1) passes its status check.
		loadingView.setStatus(7);
		uploadListView = (ExpandableListView) findViewById(R.id.expLvUpload);
		// The footer is added before setAdapter, which list views on older platform versions
		// require.
		uploadListView.addFooterView(loadingView);
		uploadAdapter = new UploadListAdapter(this, this);
		uploadAdapter.setActionListener(this);
		uploadAdapter.setCursor(uploadCursor);
		uploadAdapter.setTones(tones);
		uploadAdapter.setSelectedItem(selectedGroup,
				selectedChild);
		uploadListView.setAdapter(uploadAdapter);
		uploadListView.setOnChildClickListener(this);
		// Both groups are expanded up front; the flat row positions computed in onChildClick
		// assume that group 0 is expanded.
		uploadListView.expandGroup(0);
		uploadListView.expandGroup(1);
		
		setPlayerEnabled(true);
		// The first load asks for offset tones.size(), which is 0 at this point.
		loadTones(1);
		IntentFilter uploadUpdateFilter = new IntentFilter();
		uploadUpdateFilter.addAction("upload_service.start");
		registerReceiver(uploadReceiver, uploadUpdateFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uploadReceiver != null)
			unregisterReceiver(uploadReceiver);
	}

	/**
	 * Changes visibility only while the footer is at status 7: the empty layout is shown when both
	 * the upload cursor and the tone list are null or empty, and hidden otherwise.
	 */
	private void updateEmptyView() {
		if (loadingView != null
				&& loadingView.getStatus() == 7) {
			if ((uploadCursor == null || uploadCursor.getCount() == 0)
					&& (tones == null || (tones != null && tones.isEmpty()))) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}

	// action 1 loads the next page when the footer is idle, action 2 reloads from the start
	private void loadTones(int action) {
		if (action == 1) {
			// Status 1, which is set while a load is running, is not accepted here, so repeated
			// calls during a load are ignored.
			if ((loadingView.getStatus() == 7
					|| loadingView.getStatus() == 5
					|| loadingView.getStatus() == 6
					|| loadingView.getStatus() == 3 || loadingView
					.getStatus() == 4)) {
				loadingView.setStatus(1);
				if (loadTask != null
						&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadTask.stopTask();
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new QueryCrbtDIYAsyncTask(this, handler);
				// The offset is the number of tones already held; for example, with 20 tones
				// loaded the query starts at 20.
				loadTask.execute(new Integer[] { tones.size() });
			}
		} else if (action == 2) {
			// Unlike action 1, this path ignores the footer status and always restarts the query
			// at offset 0.
			if (loadTask != null
					&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.stopTask();
				loadTask.cancel(true);
				loadTask = null;
			}
			loadingView.setStatus(1);
			loadTask = new QueryCrbtDIYAsyncTask(this, handler);
			loadTask.execute(new Integer[] { 0 });
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// In group 0, rows whose view has no tag are ignored.
		Object tag = v.getTag();
		if (groupPosition == 0) {
			if (tag != null) {
				UploadToneModel model = (UploadToneModel) uploadAdapter
						.getChild(groupPosition, childPosition);
				int status = model.getStatus();
				int toneUploadId = model.getId();
				boolean load = false;
				if (uploadDao == null) {
					uploadDao = new UploadDao(this);
				}
				uploadDao.open();
				// toggle the upload state of the clicked item
				switch (status) {
				case 0:
					uploadDao.updateStatus( (long) toneUploadId,
							4, null);

					if (UploadManagerService.instance != null) {
						UploadManagerService.instance.stopUpload(
								toneUploadId, false);
					}
					load = false;
					break;
				case 1:
					uploadDao.updateStatus( (long) toneUploadId,
							3, null);

					load = true;
					break;
				case 3:
					uploadDao.updateStatus( (long) toneUploadId,
							4, null);

					load = false;
					break;
				case 4:
					uploadDao.updateStatus( (long) toneUploadId,
							3, null);

					load = true;
					break;
				case 5:
					uploadDao.updateStatus( (long) toneUploadId,
							3, null);

					load = true;
					break;
				case 6:
					uploadDao.updateStatus( (long) toneUploadId,
							3, null);

					load = true;
					break;
				}

				// The service is started by action string, and only for transitions into status 3.
				if (load) {
					Intent uploadIntent = new Intent();
					uploadIntent
							.setAction("com.ixbenia.miguring.service.uploadManagerAction");
					startService(uploadIntent);
				}
				// The cursor is requeried before the adapter rebuilds its upload models, so the
				// adapter reads the updated rows.
				uploadCursor.requery();
				uploadAdapter.refreshUploads();
				uploadAdapter.notifyDataSetChanged();
			}
		} else if (groupPosition == 1) {
			// Each tap toggles the row holder between state 1 and state 2; the action bar is
			// visible in state 2 and hidden in state 1.
			if (tag != null && (tag instanceof UploadItemHolder)) {
				UploadItemHolder holder = (UploadItemHolder) tag;
				if (holder.getState() == 1) {
					holder.setState(2, true);
					holder.getActionView().setVisibility(View.VISIBLE);
				} else if (holder.getState() == 2) {
					holder.setState(1, true);
					holder.getActionView().setVisibility(View.INVISIBLE);
				}
			}
			// A second tap on the selected row clears the selection and returns without scheduling
			// auto-play.
			if (selectedGroup == groupPosition
					&& selectedChild == childPosition) {
				selectedGroup = -1;
				selectedChild = -1;
				uploadAdapter.setSelectedItem(selectedGroup,
						selectedChild);
				uploadAdapter.notifyDataSetChanged();
				return false;
			}
			if (selectedGroup != -1 || selectedChild != -1) {
				// Flat index of the previously selected row: each group adds a header row, and
				// group 0 adds its children. Example: 3 uploads, previous selection group 1 child
				// 2, first visible row 0 gives 1*(3+1)+2+1-0 = 7, the list child to reset. If that
				// row is off screen, getChildAt returns null and nothing is reset.
				int previousVisiblePosition = selectedGroup
						* (uploadAdapter.getChildrenCount(0) + 1)
						+ selectedChild + 1
						- parent.getFirstVisiblePosition();
				View previousView = parent
						.getChildAt(previousVisiblePosition);
				if (previousView != null && previousView.getTag() != null) {
					((UploadItemHolder) previousView.getTag()).getPlayProgress()
							.setProgress(0);
					((UploadItemHolder) previousView.getTag()).setState(
							2, true);
					((UploadItemHolder) previousView.getTag()).getActionView()
							.setVisibility(View.VISIBLE);
				}
			}
			selectedGroup = groupPosition;
			selectedChild = childPosition;
			uploadAdapter.setSelectedItem(groupPosition,
					childPosition);
			AbsListView listview = uploadListView;
			// Same flat-index formula for the new row; the list scrolls one row past it.
			// smoothScrollToPosition exists from API level 8.
			int position = (uploadAdapter.getChildrenCount(0) + 1)
					* groupPosition + childPosition + 1;
			if (Build.VERSION.SDK_INT >= 8) {
				listview.smoothScrollToPosition(position + 1);
			}
			// Auto-play is scheduled rather than run at once; message 4 carries the chosen row,
			// and handleMessage plays it only if the selection is still the same.
			Message message = handler
					.obtainMessage();
			message.what = 4;
			message.arg1 = selectedGroup;
			message.arg2 = selectedChild;
			handler.sendMessageDelayed(
					message,
					getResources().getInteger(
							R.integer.animation_listview_item_duration));
		}
		return false;
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage( msg );
		Bundle data;
		switch (msg.what) {
		case 4: {
			// auto-play the item once the expand animation is over, if it is still selected
			int group = msg.arg1;
			int child = msg.arg2;
			if (group != -1 && group == selectedGroup && child != -1
					&& child == selectedChild) {
				playTone(selectedGroup, selectedChild, true);
			}
			break;
		}
		case 7:// 更新
			// Redraws group 0 only; the tone list is not reloaded.
			uploadCursor.requery();
			uploadAdapter.notifyDataSetChanged();
			break;
		case 8:
			// Clears the progress row, refreshes the uploads and reloads all tones from offset 0.
			progressChild = -1;
			progressGroup = -1;
			uploadCursor.requery();
			uploadAdapter.notifyDataSetChanged();
			loadTones(2);
			break;
		case 44:
			// Messages 44 to 46 store a player status in AppState.onlineStatus and redraw the
			// rows; 46 also reports a buffering failure.
			AppState.onlineStatus = 0;
			uploadAdapter.notifyDataSetChanged();
			break;
		case 45:
			AppState.onlineStatus = 1;
			uploadAdapter.notifyDataSetChanged();
			break;
		case 46:
			AppState.onlineStatus = 2;
			Toast.makeText(this, R.string.tip_music_buffer_fail,
					Toast.LENGTH_SHORT).show();
			uploadAdapter.notifyDataSetChanged();
			break;
		case 80:
			onToneListLoaded(msg.getData());
			break;
		case 81:
			data = msg.getData();
			dismissProgressDialog();
			if (data != null) {
				String statusCode = data.getString("status");
				String statusDescription = data
						.getString("desc");
				Toast.makeText(this, statusDescription, Toast.LENGTH_SHORT).show();
				// On 8000114 the tone the delete was started for is removed locally, the selection
				// is cleared, and the cached tone list is marked expired with the new count.
				if ("8000114".equals(statusCode)) {
					CrbtDIYToneModel selectedTone = currentTone;
					tones.remove(selectedTone);
					selectedGroup = -1;
					selectedChild = -1;
					uploadAdapter.setTones(tones);
					uploadAdapter
							.setSelectedItem(selectedGroup, selectedChild);
					uploadAdapter.notifyDataSetChanged();
					ModelHolder.getInstance().getUser().markExpired("toneList");
					ModelHolder.getInstance().getUser().setDiyToneCount(tones.size());
					StatUtil.refreshToneList(this, null);
					updateEmptyView();
					// If the removed tone is the one playing, matched by listen URL, playback is
					// stopped and the rows are redrawn.
					if (AppState.playingUrl != null && selectedTone != null
							&& AppState.playingUrl.equals(selectedTone.getListenUrl())) {
						stopPlaying("com.ixbenia.miguring.activity.EntryActivity");
						uploadAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 79:
			// arg1 is the byte count sent so far and arg2 the total, as the /1024 "K" text shows;
			// arg2 must be non-zero, because the divisions below throw on zero.
			int size = msg.arg1;
			int total = msg.arg2;
			if (progressGroup == 0) {
				if (progressChild != -1) {
					int first = uploadListView.getFirstVisiblePosition();
					uploadListView.getLastVisiblePosition();
					// Flat index 0 is the group 0 header, so child n is at n+1; subtracting the
					// first visible position gives the on-screen child. A row that is scrolled
					// away yields null and is skipped.
					int position = progressChild + 1;
					View view = uploadListView.getChildAt(position - first);
					if (view != null && view.getTag() != null) {
						UploadItemHolder holder = (UploadItemHolder) view
								.getTag();

						holder.getUploadProgress().setProgress(size / total);
						holder.getProgressText().setTextColor(
								getResources().getColor(R.color.gray_color));
						holder.getProgressText().setGravity(Gravity.RIGHT);
						// Example: size 51200 and total 204800 give progress 25 and the text "50K
						// / 200K".
						holder.getUploadProgress().setProgress((int) (size * 100 / total));
						TextView tv = holder.getProgressText();
						StringBuffer sb = new StringBuffer();
						int downloadSize = (int) (size / 1024);
						int fullSize = (int) (total / 1024);
						sb.append(downloadSize).append("K / ").append(fullSize)
								.append("K");
						tv.setText(sb.toString());
					}
				}
			}
			break;
		case 26:
			data = msg.getData();
			dismissProgressDialog();
			// orderStatus is reset before the result is read, so later request failures are no
			// longer routed to the order path.
			orderStatus = -1;
			if (data != null) {
				String status = data.getString("status");
				String desc = data.getString("desc");
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();

				// On "3000014" the current tone is set to status 2 and an order-success broadcast
				// is sent; on "3100034" a tone-library-full broadcast is sent instead. Any other
				// status only shows its description.
				if ("3000014".equals(status)) {
					if (currentTone != null) {
						currentTone.setStatus(2);
						uploadAdapter.notifyDataSetChanged();
					}
					Intent orderSuccess = new Intent(
							"android.intent.action.MAIN_TAB.ORDER_SUCC");
					sendBroadcast(orderSuccess);
				} else if ("3100034".equals(status)) {
					sendBroadcast(new Intent(
							"android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
				}
			}

			break;
		case 85: {
			data = msg.getData();
			dismissProgressDialog();
			if (data != null) {
				// Re-audit result: the description is always shown, and on "9110125" the current
				// tone is set back to status 0.
				String reAuditStatus = data.getString("status");
				Toast.makeText(this, data.getString("desc"),
						Toast.LENGTH_SHORT).show();
				if (currentTone != null && "9110125".equals(reAuditStatus)) {
					currentTone.setStatus(0);
					uploadAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		case 68:
			if (msg.getData() != null) {
				// Results 1, 2 and 3 each show their own share failure toast; 0 and any other
				// value show nothing.
				int result = msg.getData().getInt("sendToWxResult");
				if (result != 0) {
					if (result == 1) {
						Toast.makeText(this, R.string.share_fail,
								Toast.LENGTH_SHORT).show();
					} else if (result == 2) {
						Toast.makeText(this,
								R.string.share_weixin_version_false,
								Toast.LENGTH_SHORT).show();
					} else if (result == 3) {
						Toast.makeText(this,
								R.string.share_weixin_not_installed,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void setSelectedPosition(int group, int child) {
		// Records only the row that receives upload progress; it does not change the selection
		// that getSelectedTone uses.
		progressGroup = group;
		progressChild = child;
	}

	@Override
	public final void confirmDelete(DeleteConfirmListener listener, int which) {
		// Only choice 0 deletes, and only after onItemAction(276) set pendingTone. The task
		// deletes pendingTone, the tone the dialog names; pendingTone is then cleared.
		if (which == 0) {
			if (pendingTone == null)
				return;
			deleteDialog.close();
			showProgressDialog(this, getString(R.string.tip_deleting_crbt),
					true);

			if (deleteTask != null) {
				deleteTask.stopTask();
				deleteTask.cancel(true);
				deleteTask = null;
			}
			// The delete task receives the tone's crbtId and toneId, and its result comes back as
			// message 81.
			currentTone = pendingTone;
			if (currentTone != null) {
				String rbtCode = currentTone.getListenUrl();
				if (rbtCode != null && rbtCode.equals(AppState.playingUrl)) {
					stopPlaying("com.ixbenia.miguring.activity.EntryActivity");
					uploadAdapter.notifyDataSetChanged();
				}

				if (currentTone != null) {
					deleteTask = new DeleteCrbtDIYAsyncTask(this, handler);
					deleteTask.execute(new String[] { currentTone.getCrbtId(),
							currentTone.getToneId() });
					StatUtil.onEvent(this, R.string.mobstat_deletecrbt, pageName);
					uploadAdapter.notifyDataSetChanged();
				}
				updateEmptyView();
				pendingTone = null;
			}
		}
	}

	@Override
	public final void onItemAction(int group, int child, int action) {
		// Dispatches on action codes. 262 plays, 276 opens the delete dialog and 272 cancels an
		// upload, all using the given group and child. The other codes (257, 258, 260, 277 and
		// 278) act on getSelectedTone, so they do nothing for the tone unless a group 1 row is
		// selected.
		if (262 == action) {
			playTone(group, child, false);
		} else if (276 == action) {
			// The bounds check keeps a stale child index from reaching tones.get.
			if (child >= 0 && child < tones.size()) {
				pendingTone = (CrbtDIYToneModel) tones.get(child);
				if (deleteDialog == null) {
					deleteDialog = new ToneActionDialog(this);
					deleteDialog.setConfirmListener(this);
				}

				deleteDialog.showDialog();
				// The tone name is set after showDialog is called.
				deleteDialog.setToneName(pendingTone.getToneName());
				StatUtil.onEvent(this, R.string.mobstat_deletecrbt,
						R.string.mobstat_upload_manager);
			}
		} else if (272 == action) {
			UploadToneModel item = (UploadToneModel) uploadAdapter.getChild(
					group, child);
			if (item != null) {
				long toneUploadId = item.getId();
				int status = item.getStatus();
				// The service is told to stop only while the upload is in status 0; the database
				// row is deleted in every case.
				if (status == 0
						&& UploadManagerService.instance != null) {
					UploadManagerService.instance.stopUpload(toneUploadId, true);
				}

				if (uploadDao == null) {
					uploadDao = new UploadDao(this);
				}
				uploadDao.open();
				uploadDao.deleteUpload(toneUploadId);

				uploadCursor.requery();
				uploadAdapter.notifyDataSetChanged();
				updateEmptyView();
				StatUtil.onEvent(this,
						R.string.mobstat_cancel_upload,
						R.string.mobstat_upload_manager);
			}
		} else if (257 == action) {
			// orderStatus is set before the task starts, so a request failure during the order is
			// handled by the order branch of the failure callbacks.
			orderStatus = 3;
			showProgressDialog(this, getString(R.string.tip_ordering_tone),
					true);
			if (orderTask != null) {
				orderTask.stopTask();
				orderTask.cancel(true);
				orderTask = null;
			}
			currentTone = getSelectedTone();
			if (currentTone != null) {
				String oldGroupId = currentTone.getToneName();
				orderTask = new OrderToneAsyncTask(handler, this);
				orderTask.setMenuName(tabName, pageName);
				orderTask.setAddToPlayList(true);
				orderTask.execute(new String[] { currentTone.getToneId(),
						currentTone.getContentId(), "123", oldGroupId, "",
						String.valueOf(child) });
				StatUtil.onEvent(this, R.string.mobstat_crbt_order,
						R.string.mobstat_upload_manager);
			}
		} else if (258 == action) {
			CrbtDIYToneModel ringModel = getSelectedTone();
			if (ringModel != null) {
				String ringUrl = ringModel.getListenUrl();
				// Nothing happens when the listen URL is null or blank; otherwise the tone is
				// copied into a ColorRingModel for the download dialog.
				boolean tip = ringUrl == null || ringUrl.trim().equals("");
				if (!tip) {
					if (downloadDialog == null) {
						downloadDialog = new RingDownloadDialog(this);
						downloadDialog.setDownloadCallback((DownloadCallback) this);
					}
					ColorRingModel model = new ColorRingModel();
					model.setToneId(ringModel
							.getToneId());
					model.setCrbtId(ringModel
							.getCrbtId());
					model.setListenUrl(ringUrl);
					model.setToneName(ringModel.getToneName());
					model.setFileSize(Long.valueOf(ringModel
							.getFileSize()));
					downloadDialog.showRing(model);
				}
			}
		} else if (260 == action) {
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this);
				shareDialog.setShareListener( this);
			}
			CrbtDIYToneModel tone = getSelectedTone();
			if (tone != null) {
				shareDialog.showShare(tone.getToneName(), null);
			}
			// The share statistic is recorded even when no tone is selected.
			StatUtil.onEvent(this, R.string.mobstat_share,
					R.string.mobstat_upload_manager);
		} else if (277 == action) {
			CrbtDIYToneModel tone = getSelectedTone();
			if (tone != null) {
				Toast.makeText(this, tone.getFailReason(), Toast.LENGTH_LONG).show();
			}
			StatUtil.onEvent(this, R.string.mobstat_fail_reason,
					R.string.mobstat_upload_manager);
		} else if (278 == action) {
			// The re-audit result comes back as message 85.
			showProgressDialog(this, getString(R.string.tip_re_auditing),
					true);
			if (reAuditTask != null) {
				reAuditTask.stopTask();
				reAuditTask.cancel(true);
				reAuditTask = null;
			}
			currentTone = getSelectedTone();
			if (currentTone != null) {
				reAuditTask = new ReAuditCrbtDIYAsyncTask(this, handler);
				reAuditTask.execute(new String[] { currentTone.getCrbtId() });
				StatUtil.onEvent(this, R.string.mobstat_crbt_re_audit,
						R.string.mobstat_upload_manager);
			}
		}
	}

	/**
	 * Only status "8000113" counts as success. On success the whole list is replaced, not
	 * appended, and the footer returns to status 7; an empty result also sets the footer's
	 * empty-list tip. On failure the footer goes to status 3 unless a refresh was pending.
	 */
	private void onToneListLoaded(Bundle data) {
		if (data != null) {
			String statusCode = data.getString("status");
			String statusDescription = data
					.getString("desc");
			if ("8000113".equals(statusCode)) {
				ArrayList<CrbtDIYToneModel> list = data
						.getParcelableArrayList("resultList");

				// The selected tone is captured before tones is cleared, so the selection can be
				// restored by crbtId afterwards.
				CrbtDIYToneModel noFinishTone = getSelectedTone();
				tones.clear();
				if (refreshing) {
					refreshing = false;
					// tip is true when the description is null or blank, so only a non-blank
					// description is shown.
					boolean tip = !(statusDescription != null && !statusDescription
							.trim().equals(""));
					if (!tip) {
						Toast.makeText(this, statusDescription,
								Toast.LENGTH_SHORT).show();
					}
					uploadListView.setSelection(0);
				}
				if (list != null && list.size() > 0) {
					tones.addAll(list);
					selectedGroup = -1;
					selectedChild = -1;
					if (noFinishTone != null) {
						// keep the previously selected tone selected after reload
						for (int i = 0; i < tones.size(); i++) {
							CrbtDIYToneModel model = ( CrbtDIYToneModel ) tones.get(i);
							// The loop does not stop at a match, so if several tones share the
							// crbtId the last one becomes selected.
							if (noFinishTone.getCrbtId()
									.equals(model.getCrbtId())) {
								selectedGroup = 1;
								selectedChild = i;
							}
						}
					}

					uploadAdapter.setTones(tones);
					uploadAdapter
							.setSelectedItem(selectedGroup, selectedChild);
					uploadAdapter.notifyDataSetChanged();
					loadingView
							.setStatus(7);
				} else {
					loadingView
							.setStatus(7);
					loadingView.getTipView().setText(
							R.string.crbt_diy_tone_empty);
				}
				StatUtil.refreshToneList(this, null);
				updateEmptyView();
			} else {
				if (refreshing) {
					refreshing = false;
					loadingView.setStatus(7);
					Toast.makeText(this,
							R.string.tip_load_data_fail_refresh,
							Toast.LENGTH_SHORT).show();
				} else {
					loadingView.setStatus(3);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == loadingView) {
			// A footer tap retries only from statuses 3, 5 and 6, which are the statuses the load
			// failure paths leave.
			if (loadingView.getStatus() == 3
					|| loadingView.getStatus() == 5
					|| loadingView.getStatus() == 6) {
				loadTones(1);
			}
		}
	}

	@Override
	protected final void onRequestFailed(int what) {
		// Checked in order: a pending refresh, then an order, then a delete or re-audit (81 or
		// 85); any other failure sets the footer to 6, which allows a tap to retry.
		if (refreshing) {
			refreshing = false;
			loadingView.setStatus(7);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (orderStatus == 3) {
			dismissProgressDialog();
			orderStatus = -1;
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (what == 81 || what == 85) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			loadingView.setStatus(6);
		}
	}

	@Override
	protected final void onRequestError(int what) {
		// Same routing as onRequestFailed, except that the fallback sets the footer to 5 instead
		// of 6; onClick treats both as retryable.
		if (refreshing) {
			refreshing = false;
			loadingView.setStatus( 7);
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (orderStatus == 3) {
			dismissProgressDialog();
			orderStatus = -1;
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else if (what == 81 || what == 85) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			loadingView.setStatus( 5);
		}
	}

	@Override
	public final void onShareAction(int action) {
		// 769 shares by SMS with an encoded URL built from this screen's chartName; 770 opens the
		// Weibo share screen with a URL built from the tone's own chart name; 771 and 772 share to
		// Weixin with scene 0 and scene 1.
		switch (action) {
		case 769:
			CrbtDIYToneModel tone = getSelectedTone();
			if (tone != null) {
				String tacks = StatUtil.buildShareUrl(tone.getContentId(),
						tone.getToneId(), null, null, tone.getCrbtId(),
						3, true, true, chartName);
				tacks = StringUtil.encode(tacks);
				StatUtil.shareBySms(this, tone.getToneName(), tacks);
			}
			break;
		case 770:
			CrbtDIYToneModel model = getSelectedTone();
			if (model != null) {
				Intent intent = new Intent(this, ShareSinaActivity.class);
				Bundle bundle = new Bundle();
				String title = model.getToneName();
				String toneChartName = model.getChartName();
				String initialText = getString(R.string.share_content_for_weibo,
						title);

				String hidenText = StatUtil.buildShareUrl(model.getContentId(),
						model.getToneId(), null, null, model.getCrbtId(),
						2, true, true, toneChartName);
				bundle.putString("initialText", initialText);
				bundle.putString("hidenText", hidenText);
				intent.putExtras(bundle);
				startActivity(intent);
				StatUtil.onEvent(this,
						R.string.mobstat_share_sina_weibo, pageName);
			}

			break;
		case 771:
			shareToWeixin(0);
			break;
		case 772:
			shareToWeixin(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the bundle read by the Weixin task (type, URLs, title, thumbnail and scene); the
	 * result comes back as message 68. A previous share task is cancelled first.
	 */
	private void shareToWeixin(int resultType) {
		CrbtDIYToneModel tone = getSelectedTone();
		if (tone != null) {
			if (shareTask != null) {
				shareTask.cancel(true);
				shareTask = null;
			}
			shareTask = new SendMsgToWXAsyncTask(this, handler);
			Bundle data = new Bundle();
			data.putString("type", "music");
			data.putString("urlOrPath", tone.getListenUrl());
			String musicUrl = StatUtil.buildShareUrl(tone.getContentId(),
					tone.getToneId(), null, null, tone.getCrbtId(),
					1, true, true, chartName);
			data.putString("musicUrl", musicUrl);
			data.putString("tittle", tone.getToneName());
			data.putParcelable("thumb", BitmapFactory.decodeResource(
					getResources(), R.drawable.share_logo));
			if (resultType == 0) {
				data.putInt("sceneType", 0);
				StatUtil.onEvent(this,
						R.string.mobstat_share_weixin_friend, pageName);
			} else if (resultType == 1) {
				data.putInt("sceneType", 1);
				StatUtil.onEvent(this,
						R.string.mobstat_share_weixin_friends_circle, pageName);
			}
			shareTask.execute(new Bundle[] { data });
		}
	}

	/**
	 * Returns null unless group 1 is selected and the index is in range; for example,
	 * selectedChild 5 with 5 tones gives null.
	 */
	private CrbtDIYToneModel getSelectedTone() {
		CrbtDIYToneModel tone = null;
		if (selectedGroup == 1 && selectedChild != -1
				&& tones.size() > selectedChild) {
			tone = (CrbtDIYToneModel) tones.get(selectedChild);
		}
		return tone;
	}

	private void playTone(int group, int child, boolean isAutoPlay) {
		CrbtDIYToneModel model = null;
		if (group == 1 && child >= 0 && tones.size() > child) {
			model = (CrbtDIYToneModel) tones.get(child);
		}
		if (model != null) {
			String name = model.getCrbtId();
			String url = model.getListenUrl();
			// The playing URL is read before any stop, so a manual tap on the tone that is already
			// playing only stops it and does not start it again.
			String appStateUrl = AppState.playingUrl;
			String title = model.getToneName();
			// A manual play stops the current playback first; an auto-play keeps the current
			// playback until the URL and storage checks below pass, and fails without toasts.
			if (!isAutoPlay) {
				stopPlaying("com.ixbenia.miguring.activity.EntryActivity");
			}
			if (appStateUrl == null || !appStateUrl.equals(url)) {
				boolean tip = !(url != null && !url.trim().equals(""));
				if (tip) {
					if (!isAutoPlay) {
						Toast.makeText(this, R.string.tip_music_can_not_play,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Playback is refused unless external storage is mounted.
				String state = Environment.getExternalStorageState();
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					if (!isAutoPlay) {
						Toast.makeText(this, R.string.tip_sdcard_cannot_use,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (isAutoPlay) {
					stopPlaying("com.ixbenia.miguring.activity.EntryActivity");
				}
				// The playing URL is recorded before playback starts, so redrawn rows can match
				// the playing tone by URL.
				AppState.playingUrl = url;
				ColorRingModel model2 = new ColorRingModel();
				model2.setToneName(title);
				model2.setSinger("");
				model2.setPlayUrl(url);
				MoreInfoMainActivity.playingSongName = model2
						.getTitle();
				MoreInfoMainActivity.playingArtName = model2.getSinger();
				MoreInfoMainActivity.playingURL = model2
						.getPlayUrl();
				playMusic(url, name, child);
				StatUtil.onEvent(this, R.string.mobstat_play,
						pageName);
			}
			uploadAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public final void onPlayerStop() {
	}

	@Override
	public final void onPlayStateChanged(ColorRingModel ring, boolean autoPlay) {
	}

	@Override
	public final void onPlayerReset() {
	}

	@Override
	public final void downloadRing(ColorRingModel ringModel, boolean preview,
			boolean callRing, boolean alerRing) {
		// The download is started only for a non-blank download URL, but the dialog is closed and
		// the statistic recorded in either case.
		String ringUrl = ringModel.getDownloadUrl();
		boolean tip = ringUrl == null || ringUrl.trim().equals("");
		if (!tip) {
			StatUtil.downloadRing(this, ringModel, ringUrl,
					DownloadModeUtil.getMode(preview, callRing, alerRing),
					downloadDialog != null ? downloadDialog
							.getDownloadOption() : null, tabName, pageName,
					selectedChild);
		}
		if (downloadDialog != null) {
			downloadDialog.close();
			StatUtil.onEvent(this, R.string.mobstat_alerttone_download,
					pageName);
		}
	}

	@Override
	public final void dismissDownloadDialog() {
		if (downloadDialog != null) {
			downloadDialog.close();
		}
	}

	@Override
	public final void showDownloadDialog() {
		if (downloadDialog != null) {
			downloadDialog.showDialog((Context) this);
		}
	}

	@Override
	public final void onDownloadCancelled() {
	}

	@Override
	public final void onPauseState() {
		super.onPauseState();
	}

	@Override
	public final void onRefreshState() {
		// Redraws the rows after the base class updates the player state.
		super.onRefreshState();
		uploadAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onNameChanged(String name) {
		super.onNameChanged(name);
		uploadAdapter.notifyDataSetChanged();
	}
}
