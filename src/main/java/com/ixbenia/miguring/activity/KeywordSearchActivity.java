/*
 * Shows paged search results for the keyword passed in under "searchContent", loading page
 * currentPage + 1 through RingDetailTask whenever the list is scrolled to its end. Each reply
 * carries its keyword in msg.obj, and handleMessage drops replies whose keyword no longer matches,
 * so a new search discards late pages of the old one. The footer state allows one request at a
 * time and turns into a retry button after failure, timeout or I/O error. Tapping a row's icon
 * plays or stops its tone; tapping the row opens its detail screen.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ColorRingListAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.task.RingDetailTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

public class KeywordSearchActivity extends BasicActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ImageButton searchButton;
	private EditText searchEdit;
	private ListView listView;

	private RingDetailTask searchTask;
	private ColorRingListAdapter toneAdapter;
	private List resultList;
	private String keyword;

	private LoadMoreFooterView footerView;
	/**
	 * -1 means no page has been loaded yet; the next request always asks for currentPage + 1.
	 */
	private int currentPage;
	/**
	 * Preset to 9 until a reply reports "pages", so requests may go up to page 8 before the real
	 * count is known.
	 */
	private int totalPages;

	@Override
	public final void onPlayCompletion() {
		toneAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onPlayPrepared() {
		super.onPlayPrepared();
	}
	
	@Override
	public final void onPlayStop(String activityTag) {
		// Stops caused by this screen's own tag are skipped; its icon clicks refresh the adapter
		// themselves.
		if (!this.activityTag.equals(activityTag)) {
			toneAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onPlayBufferFail() {
		super.onPlayBufferFail();
		toneAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityTag = "KeywordSearchActivity";
		setContentView(R.layout.search_activity_layout);
		setTitleStyle(1);
		enableBackButton(true);
		setTitleRes(R.string.search_activity_title);

		Bundle bundle = getIntent().getExtras();
		keyword = bundle.getString("searchContent");
		currentPage = -1;
		totalPages = 9;

		searchEdit = (EditText) findViewById(R.id.editTextSearch);
		searchButton = (ImageButton) findViewById(R.id.ibtnSearchZoom);
		listView = (ListView) findViewById(R.id.lvSearchTone);

		searchButton.setOnClickListener(this);

		footerView = new LoadMoreFooterView(this);
		footerView.setState(0);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView);

		toneAdapter = new ColorRingListAdapter(this, resultList, false);
        toneAdapter.setClickListener(this);
		
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(toneAdapter);

		searchEdit.setText(keyword);
		updateBackButton();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == footerView) {
			if (footerView.getState() == 3
					|| footerView.getState() == 5
					|| footerView.getState() == 6) {
				footerView.setState(0);
				updateBackButton();
			}
		} else if (v == searchButton) {
			String content = searchEdit.getEditableText().toString()
					.trim();
			if (content == null || content.length() == 0) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			// 同一关键字的第一页正在加载时不重复搜索
			if (currentPage == 0 && footerView.getState() == 1 && content.equals(keyword)) {
				return;
			}
			// A new search resets paging to its start state and empties the list before requesting
			// page 0; changing keyword also makes handleMessage ignore late replies for the old
			// one.
			stopPlaying(activityTag);
			currentPage = -1;
			totalPages = 9;
			keyword = content;
			footerView.setState(0);
			resultList.clear();
			toneAdapter.setItems(resultList);
			toneAdapter.notifyDataSetChanged();
			updateBackButton();
		} else if (v.getId() == R.id.ivRingToneIcon){
            int position = (Integer) v.getTag();
            ColorRingModel item = toneAdapter.getModel(position);
            if (AppConfig.currentFilePath != null
                    && AppConfig.currentFilePath.equals(item.getShareUrl())) {
                stopPlaying(activityTag);
            } else {
                stopPlaying(activityTag);
                if (item.getShareUrl() == null || "".equals(item.getShareUrl())) {
                    Toast.makeText(this, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this, R.string.tip_music_waiting, Toast.LENGTH_SHORT).show();
                playTone(item.getShareUrl(), item.getRingId());
                //mobstat
                com.baidu.mobstat.f.a(this, getString(R.string.mobstat_play), getString(R.string.mobstat_search));
            }
            toneAdapter.notifyDataSetChanged();
        }
	}

	@Override
    protected final void onConnectTimeout(int status) {
		// State 5 here and state 6 below both count as retryable in onClick.
		footerView.setState(5);
		footerView.setVisibility(View.VISIBLE);
	}
	
	@Override
    protected final void onConnectIoError(int status) {
		footerView.setState(6);
		footerView.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		case 4006: // 搜索音乐
			String k = (String) msg.obj;
			// Replies for an older keyword are dropped before touching the list or footer.
			if (!keyword.equals(k)) {
				break;
			}
			Bundle b = msg.getData();
			if (b != null) {
				String status = b.getString("status");
				String desc = b.getString("desc");
				if ("7000000".equals(status)) { // 成功
					String current = b.getString("page");
					String total = b.getString("pages");
					// Missing values keep the previous numbers. Example: page "0" and pages "3"
					// let pages 1 and 2 follow, then 2 < 2 fails and loading stops.
					if (current != null) {
						currentPage = Integer.parseInt(current);
					}
					if (total != null) {
						totalPages = Integer.parseInt(total);
					}
					ArrayList list = b.getParcelableArrayList("resultList");
					resultList.addAll(list);
					toneAdapter.setItems(resultList);
					toneAdapter.notifyDataSetChanged();
					footerView.setState(0);
					footerView.setVisibility(View.GONE);
				} else { // 失败
					Toast toast = Toast.makeText(this, desc, Toast.LENGTH_SHORT);
					toast.show();
					footerView.setState(3);
				}
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ColorRingModel item = toneAdapter.getModel(position);
		if (item != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("intentKeyToneFrom", 2);
			bundle.putString("intentKeyCrbtId", item.getRingId());
			bundle.putString("intentKeyAlertToneId", item.getRingName());
			ActivityLauncher.openActivity(getParent(), 16, bundle, 0, null);
		}
		//mobstat
		com.baidu.mobstat.f.a(this, getString(R.string.mobstat_view_detail), getString(R.string.mobstat_search));
	}
	
	// 加载下一页搜索结果
	private void updateBackButton() {
		// Only requests while pages remain and the footer is idle (state 0); the list is created
		// on the first call.
		if (currentPage < totalPages - 1) {
			if(resultList == null) {
				resultList = new ArrayList();
			}
			if (footerView.getState() == 0) {
				footerView.setState(1);
				footerView.setVisibility(View.VISIBLE);
				// An older task is cancelled so only one search request is running.
				if (searchTask != null) {
					searchTask.cancel(true);
					searchTask = null;
				}
				searchTask = new RingDetailTask(handler, keyword);
				searchTask.execute(new Integer[] {this.currentPage + 1});
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only when the last row, footer included, is visible; updateBackButton's gate stops
		// repeated calls while a page loads.
		if(firstVisibleItem + visibleItemCount >= totalItemCount) {
			updateBackButton();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending search so it does not post after the screen is gone.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
	}

    @Override
    public void onBackBtnClick(View view) {
        super.onBackBtnClick(view);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.clearFocus();
    }

    @Override
	protected void onStart() {
		super.onStart();
		setPlayerReceiverEnabled(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The player receiver is off while stopped and turned back on in onStart.
		setPlayerReceiverEnabled(false);
	}
}
