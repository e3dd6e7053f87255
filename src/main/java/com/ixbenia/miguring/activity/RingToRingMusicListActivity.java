/*
 * Lists audio from the external media store in a cursor-backed list, where the user can preview a
 * track or pick it for further action. Loading runs scanTask on a new thread, and a handler
 * message with code 1639 then binds the cursor field to the adapter. A content observer on
 * external audio is registered with the handler so that changes in the media store can trigger a
 * reload. Tapping a row's icon toggles playback, and tapping the row opens a dialog that either
 * searches online for the song name or opens the track in RingdroidEditActivity.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.RingToRingMusicListCursorAdapter;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.ringdroid.RingdroidEditActivity;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.CommonUtil;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.LoadingStatuView;

/**
 * 炫音剪辑
 *
 */
public class RingToRingMusicListActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, MiguDialog.ListItemClickListener {

	/**
	 * Holds the parent activity when this screen is hosted in a group, and this activity
	 * otherwise. It is used to build the footer, the adapter and the dialog.
	 */
	Context context;
	/**
	 * 媒体库扫描Runnable
	 */
	Runnable scanTask;

	Cursor cursor;
	private ListView listView;
	private LoadingStatuView listFooter;

	private RingToRingMusicListCursorAdapter toneAdapter;
	private MediaObserver mediaObserver;

	private AlertToneModel selectedTone;
	private MiguDialog filterDialog;

	/**
	 * Built in the constructor so that scanTask already exists when onCreate calls loadMediaList.
	 */
	public RingToRingMusicListActivity() {
		scanTask = new ScanTask(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityTag = "com.ixbenia.miguring.activity.LocalMusicListActivity";

		context = getParent();
		if (context == null) {
			context = this;
		}
		if (context == null) {
			context = getApplicationContext();
		}

		setContentView(R.layout.ring_to_ring_music_list_activiy);

		setTitleStyle(1);
		setTitleName(R.string.title_activity_ring_to_ring);

		setShowBackButton(true);

		listView = (ListView) findViewById(R.id.lvMusicList);

		listFooter = new LoadingStatuView(context);
		listFooter.setViewState(0);
		listFooter.setOnClickListener(this);
		listView.addFooterView(listFooter);

		// The cursor field is still null at this point, so the list starts empty until
		// handleMessage hands it a cursor.
		toneAdapter = new RingToRingMusicListCursorAdapter(context, 0, cursor, new String[] {},
				new int[] {});
		toneAdapter.setClickListener(this);

		listView.setAdapter(toneAdapter);
		listView.setOnItemClickListener(this);

		loadMediaList();

		// Registered with notifyForDescendants set to false and unregistered first in onDestroy.
		mediaObserver = new MediaObserver(this, handler);
		Uri audiosUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		getContentResolver().registerContentObserver(audiosUri, false,
				mediaObserver);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mediaObserver);
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		super.onDestroy();
	}

	@Override
	protected final void handleMessage(Message message) {
		super.handleMessage(message);
		// Message 1639 rebinds the adapter to whatever the cursor field holds. When that cursor is
		// null or empty, footer state 3 shows either the storage tip or the empty-media-store tip,
		// depending on whether external storage is mounted.
		if (message.what == 1639) {
			toneAdapter.changeCursor(cursor);

			if (cursor == null || cursor.getCount() == 0) {
				listFooter.setViewState(3);
				if(!Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)){
					listFooter.getTextView().setText(R.string.tip_sdcard_cannot_use);
				}else{
					listFooter.getTextView().setText(R.string.tip_system_mediastore_empty);
				}
			} else {
				listFooter.setViewState(0);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (listFooter == view) {
			loadMediaList();
		} else if (view.getId() == R.id.ivRingToneIcon) {
			// The icon's tag holds its row position, which is used to fetch the row's model.
			Integer childPosition = (Integer) view.getTag();
			AlertToneModel toneModel = toneAdapter.getItemModel(childPosition);

			// Tapping the icon of the file that is already playing only stops it. Any other icon
			// stops the current playback and then tries to play that row, returning after a toast
			// if the path is empty or the storage is unmounted.
			if (toneModel != null && AppConfig.currentFilePath != null
					&& AppConfig.currentFilePath.equals(toneModel.getFilePath())) {
				stopPlaying(this.activityTag);
			} else {
				stopPlaying(this.activityTag);
				if (toneModel == null || CommonUtil.isEmpty(toneModel.getFilePath())) {
					Toast.makeText(this, R.string.tip_music_can_not_play,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (toneModel.getFilePath().contains(
						"" + Environment.getExternalStorageDirectory())
						&& !Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, R.string.tip_sdcard_cannot_use,
							Toast.LENGTH_SHORT).show();
					return;
				}

				playTone(toneModel.getFilePath(), null);
				CommonUtil.setPlayingTone(toneModel);
			}

			// Redraws the rows so that each icon reflects the new playing state.
			toneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		selectedTone = toneAdapter.getItemModel(position);

		if (filterDialog == null) {
			filterDialog = new MiguDialog(context, 1);
		}
		String title = null;
		String songName = selectedTone.getSongName();
		String singerName = selectedTone.getSinger();
		// The title joins song and singer unless the singer is empty or equals "<unkown>". For
		// example, song "A" with singer "B" gives "A/B", while an empty singer gives just "A".
		if (CommonUtil.isEmpty(singerName) == false && !"<unkown>".equals(singerName)) {
			title = songName + "/" + singerName;
		} else {
			title = songName;
		}
		filterDialog.setTitle(title);

		String[] items = getResources().getStringArray(R.array.ring_to_ring_dialog_items_array);
		filterDialog.setListTextArray(items);

		filterDialog.setListItemClickListener(this);
		filterDialog.showDialog();
	}

	/**
	 * Scans only when there are no rows yet, with footer state 1 visible during the scan. Each
	 * qualifying call starts its own new thread.
	 */
	final void loadMediaList() {
		if (cursor == null || cursor.getCount() == 0) {
			listFooter.setViewState(1);
			listFooter.setVisibility(View.VISIBLE);

			Thread workThread = new Thread(scanTask);
			workThread.start();
		}
	}

	@Override
	public final void onItemSelectListener(MiguDialog confirmDialog, int which) {
		if (confirmDialog == filterDialog) {
			// Row 0 launches screen 49 with the song name as searchContent. Row 1 opens the file
			// in RingdroidEditActivity through an ACTION_EDIT intent whose data is the parsed file
			// path.
			if (which == 0) {
				// search music online
				Bundle data = new Bundle();
				data.putString("searchContent",
						selectedTone.getSongName());
				ActivityLauncher.launch(RingToRingMusicListActivity.this, 49, data, 0, null);
			
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_search), getString(R.string.mobstat_ringToRing));
			} else if (which == 1) {
				Intent intent = new Intent(Intent.ACTION_EDIT,
						Uri.parse(selectedTone.getFilePath()));
				intent.setClass(RingToRingMusicListActivity.this,
						RingdroidEditActivity.class);
				startActivity(intent);
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_ringedit), getString(R.string.mobstat_ringToRing));
			}
		}
	}
}
