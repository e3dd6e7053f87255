/*
 * Shows a paged list of wind-vane items, with tone preview from each row's icon and a detail
 * screen for each row. Every load goes through updateBackButton, which is called from onCreate,
 * from scrolling near the end, from a footer retry tap and from the title refresh button. Its
 * TypedQueryTask replies to handleMessage as code 4014. The footer's state value gates loading: a
 * load starts only from state 0 and sets state 1, and a reply with data sets 0, 3 or 4.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.WindVaneListAdapter;
import com.ixbenia.miguring.model.WindVaneModel;
import com.ixbenia.miguring.task.TypedQueryTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

public class WindVaneListActivity extends BasicActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private LoadMoreFooterView footerView;

    private ListView listView;

    private String chartName;

    private WindVaneListAdapter adapter;

    private TypedQueryTask loadTask;

    /**
     * Zero until the first successful reply, then the size of that reply; refresh does not reset
     * it.
     */
    private int pageSize;

    /**
     * Passed to the adapter in onCreate and again after each append.
     */
    private List items;

    /**
     * Set once a later page comes back shorter than pageSize; only the refresh button clears it.
     */
    private boolean noMoreData;

    /**
     * Set by the refresh button, so the next load asks for offset 0 and its reply replaces items
     * instead of appending. Any reply with data clears it again.
     */
    private boolean refreshing;

    // Loads the next page, or the first page again when refreshing.
    private void updateBackButton() {
        // No load starts while one is running (state 1), after an error or an empty result (states
        // 3 and 4), or once noMoreData is set. Repeated scroll callbacks therefore add no
        // duplicate requests.
        if (footerView.getState() == 0 && !noMoreData) {
            footerView.setState(1);
            footerView.setVisibility(View.VISIBLE);
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            loadTask = new TypedQueryTask(handler, this);
            if (refreshing) {
                loadTask.execute(new Integer[] {
                    0
                });
            } else {
                // The offset is the count already loaded: after two pages of 20, the next request
                // asks from 40.
                loadTask.execute(new Integer[] {
                    items.size()
                });
            }
        }
    }

    @Override
    public final void onPlayPrepared() {
        super.onPlayPrepared();
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle b;
        String status;
        String desc;

        switch (msg.what) {
            case 4014:
                b = msg.getData();
                if (b != null) {
                    status = b.getString("status");
                    desc = b.getString("desc");

                    if ("4000007".equals(status)) {
                        List result = b.getParcelableArrayList("resultList");
                        // Old rows stay visible during a refresh and are cleared only once new
                        // data arrives.
                        if (refreshing) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                            refreshing = false;
                        }

                        if (result != null && result.size() > 0) {
                            items.addAll(result);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }

                        // the first page sets the page size; a shorter page means the end
                        if (pageSize == 0 && result != null) {
                            pageSize = result.size();
                        } else if (result == null || result.size() < pageSize) {
                            noMoreData = true;
                        }

                        // An empty list leaves the footer visible in state 4 with the no-data tip.
                        // A footer tap does not retry from state 4, but the refresh button can.
                        if (items.size() == 0) {
                            footerView.setState(4);
                            footerView.setVisibility(View.VISIBLE);
                            footerView.getTipView().setText(R.string.tip_have_no_data);
                        } else {
                            footerView.setState(0);
                            footerView.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed status leaves the footer visible in state 3, which a footer tap
                        // retries.
                        refreshing = false;
                        footerView.setState(3);
                    }
                }
                break;
        }
    }

    @Override
    public final void onPlayStop(String path) {
        if (!activityTag.equals(path)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPlayBufferFail() {
        super.onPlayBufferFail();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPlayCompletion() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ivRingToneIcon) {
            // The icon's tag must hold its row position as an Integer.
            int position = (Integer) v.getTag();
            WindVaneModel model = adapter.getModel(position);
            // The model's remark serves as the file path. Tapping the icon of the tone that is
            // playing only stops it; any other icon stops current playback and starts this one.
            if (AppConfig.currentFilePath != null
                    && AppConfig.currentFilePath.equals(model.getRemark())) {
                stopPlaying(activityTag);
            } else {
                stopPlaying(activityTag);
                // A null or empty remark leaves nothing to play, so playback stays stopped.
                if (model.getRemark() == null || "".equals(model.getRemark())) {
                    Toast.makeText(this, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                Toast.makeText(this, R.string.tip_music_waiting, Toast.LENGTH_SHORT).show();
                boolean bl = playTone(model.getRemark(), model.getStartTime());
                if (bl) {
                    AppConfig.currentTone = model.getName();
                }
                com.baidu.mobstat.f.a(this, getString(R.string.mobstat_play),
                        getString(R.string.windvane));
            }

            adapter.notifyDataSetChanged();
        }

        if (v == footerView) {
            // Only states 3, 5 and 6 allow a retry; resetting the state to 0 lets
            // updateBackButton's guard pass.
            if (footerView.getState() == 3
                    || footerView.getState() == 5
                    || footerView.getState() == 6) {
                footerView.setState(0);
                updateBackButton();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        activityTag = "WindVaneListActivity";

        if (b != null) {
            chartName = b.getString("chartName");
        }

        setContentView(R.layout.music_list_activiy);
        setTitleStyle(2);
        setTitleText(chartName);
        enableBackButton(true);
        getOptionButton().setBackgroundResource(R.drawable.top_refresh_button_selector);

        listView = (ListView) findViewById(R.id.lvMusicList);
        footerView = new LoadMoreFooterView(getParent());
        footerView.setState(0);
        footerView.setOnClickListener(this);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        if (items == null) {
            items = new ArrayList();
        }
        adapter = new WindVaneListAdapter(this, items);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        updateBackButton();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted to get the adapter
        // index. The model's startTime and endTime go out as the CRBT id and alert tone id extras
        // for screen 16.
        WindVaneModel model = adapter.getModel(position - listView.getHeaderViewsCount());
        if (model != null) {
            Bundle extras = new Bundle();
            extras.putInt("intentKeyToneFrom", 2);
            extras.putString("intentKeyCrbtId", model.getStartTime());
            extras.putString("intentKeyAlertToneId", model.getEndTime());
            ActivityLauncher.openActivity(getParent(), 16, extras, 0, null);
        }

        com.baidu.mobstat.f.a(this, getString(R.string.mobstat_view_crbt_detail),
                getString(R.string.windvane));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // load more once the end of the list comes into view
        if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            updateBackButton();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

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

    @Override
    public void titleOptionMenuBtnOnClick(View v) {
        super.titleOptionMenuBtnOnClick(v);
        // A tap while state is 1 does nothing. Otherwise the footer state and noMoreData are
        // reset, so updateBackButton's guard passes even after an error, an empty result or the
        // last page.
        if (footerView.getState() != 1) {
            Toast.makeText(this, R.string.tip_loading_data, Toast.LENGTH_SHORT).show();
            refreshing = true;
            footerView.setState(0);
            noMoreData = false;
            updateBackButton();

            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_refresh),
                    getString(R.string.windvane));
        }
    }

}
