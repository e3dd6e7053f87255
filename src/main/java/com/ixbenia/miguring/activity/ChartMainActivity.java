/*
 * Shows a paged list of charts that is cached in a local database and extended from the server as
 * the user scrolls. onCreate sets up the list and its footer, then decides whether to show the
 * cached charts or start a load. updateBackButton starts a QueryRingTask at the current list size,
 * but only when the footer is idle and the end has not been reached. The result comes back through
 * handleMessage as message 4003: it appends the rows, rewrites the cache, records the version and
 * end flag in preferences, and uses the first page's size to detect the last page. Scrolling to
 * the bottom and tapping a failed footer both call updateBackButton.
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
import com.ixbenia.miguring.adapter.ChartListAdapter;
import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.storage.ChartDao;
import com.ixbenia.miguring.storage.PreferenceStore;
import com.ixbenia.miguring.task.QueryRingTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜界面
 */
public class ChartMainActivity extends BasicActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private ListView chartListView;
    // 状态: 0 空闲, 1 加载中, 3 失败, 5 超时, 6 网络异常
    private LoadMoreFooterView loadingFooter;
    /**
     * The adapter receives this same list instance, so onCreate and handleMessage change it in
     * place and then call notifyDataSetChanged, rather than replacing it.
     */
    private List chartList;
    private ChartListAdapter adapter;
    /**
     * Once true, updateBackButton does nothing, so no further pages are requested; it is restored
     * from the "chartIsEnd" preference only when the cache is used.
     */
    private boolean isEnd;
    private QueryRingTask loadTask;
    // 首次返回的条数, 之后不足此数视为已加载完
    private int pageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chart_main_activity);
        setTitleStyle(1);
        setTitleRes(R.string.tab_name_top_list);

        chartListView = (ListView) findViewById(R.id.lvChartList);
        // Both the footer and the adapter use the parent activity as their context.
        loadingFooter = new LoadMoreFooterView(getParent());
        loadingFooter.setState(0);
        loadingFooter.setOnClickListener(this);
        loadingFooter.setVisibility(View.GONE);
        chartListView.addFooterView(loadingFooter);
        chartList = new ArrayList();
        adapter = new ChartListAdapter(getParent(), chartList);
        chartListView.setAdapter(adapter);
        // 单条 item 点击监听
        chartListView.setOnItemClickListener(this);
        chartListView.setOnScrollListener(this);

        PreferenceStore pStore = new PreferenceStore(this);
        String tmpStr = pStore.getString("chartVersion");
        // This local value goes into the field only when the cache is shown, so a fresh load
        // always starts with isEnd false.
        boolean isEnd = pStore.getBoolean("chartIsEnd", false);
        ChartDao db = new ChartDao(this);
        db.openDatabase();
        List cachedList = db.getAllCharts();
        // The cache is ignored when it is empty, or when the stored chartVersion differs from the
        // current serverUrl. If either value is null, the cache is kept.
        if (cachedList.isEmpty()) {
            updateBackButton();
        } else if (tmpStr != null && AppConfig.serverUrl != null && !tmpStr.equals(AppConfig.serverUrl)) {
            updateBackButton();
        } else {
            chartList.clear();
            chartList.addAll(cachedList);
            this.isEnd = isEnd;
            adapter.notifyDataSetChanged();
        }
    }

    // 加载更多
    private void updateBackButton() {
        // The footer is in state 1 while a load runs, so the repeated onScroll calls cannot start
        // a second concurrent request.
        if (loadingFooter.getState() == 0 && !isEnd) {
            loadingFooter.setState(1);
            loadingFooter.setVisibility(View.VISIBLE);
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new QueryRingTask(handler);
            // The offset is the number of rows already held: with 20 charts loaded, the next
            // request starts at 20.
            loadTask.execute(new Integer[] { chartList.size() });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == loadingFooter) {
            // Retry is offered only from the failure states 3, 5 and 6. The state is reset to 0
            // first because updateBackButton refuses to run from any other state.
            if (loadingFooter.getState() == 3
                    || loadingFooter.getState() == 5
                    || loadingFooter.getState() == 6) {
                loadingFooter.setState(0);
                updateBackButton();
            }
        }
    }

    @Override
    protected final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 4003) {
            Bundle bundle = message.getData();
            if (bundle != null) {
                String status = bundle.getString("status");
                String desc = bundle.getString("desc");
                // Only status 2000000 counts as success; any other status shows desc and leaves
                // the footer in failure state 3.
                if ("2000000".equals(status)) {
                    List resultList = bundle.getParcelableArrayList("resultList");
                    if (resultList != null && resultList.size() > 0) {
                        chartList.addAll(resultList);
                        adapter.setCharts(chartList);
                        adapter.notifyDataSetChanged();
                        // The server address in use is stored as the cache version ("0" when it is
                        // null), so the next onCreate accepts this cache only against the same
                        // server.
                        new PreferenceStore(this).putString("chartVersion",
                                AppConfig.serverUrl == null ? "0" : AppConfig.serverUrl);
                        ChartDao db = new ChartDao(this);
                        db.openDatabase();
                        // The whole accumulated list is written, not just the new page, so the
                        // cache always mirrors what is on screen.
                        db.replaceCharts(chartList);
                    }
                    // The first non-null response fixes the page size. A later page smaller than
                    // it, or a null page, marks the end: first 20 rows sets pageSize to 20, then a
                    // page of 7 sets isEnd.
                    if (pageSize == 0 && resultList != null) {
                        pageSize = resultList.size();
                    } else {
                        if (resultList == null || resultList.size() < pageSize) {
                            isEnd = true;
                        }
                    }

                    new PreferenceStore(this).putBoolean("chartIsEnd", isEnd);
                    loadingFooter.setState(0);
                    loadingFooter.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getParent(), desc, Toast.LENGTH_SHORT).show();
                    // The footer stays visible in state 3, so tapping it triggers onClick's retry.
                    loadingFooter.setState(3);
                }
            }
        }
    }

    // 单条 item 点击跳转
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The icon type picks the screen: tone and musicBox open screen 2, windVane opens screen
        // 29, and any other icon opens nothing. The chart id is passed as "chartName".
        ChartModel tmpChart = (ChartModel) chartList.get(position);
        if ("tone".equals(tmpChart.getIcon()) || "musicBox".equals(tmpChart.getIcon())) {
            Bundle args = new Bundle();
            args.putString("chartName", tmpChart.getId());
            ActivityLauncher.openActivity(this, 2, args, 0, ChartActivityGroup.instance);
        } else if ("windVane".equals(tmpChart.getIcon())) {
            Bundle args = new Bundle();
            args.putString("chartName", tmpChart.getId());
            ActivityLauncher.openActivity(this, 29, args, 0, ChartActivityGroup.instance);
        }
        com.baidu.mobstat.f.a(this, getString(R.string.mobstat_select_onechart), tmpChart.getId());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires whenever the last row is visible, including when the list fits on screen. It
        // relies on the guard in updateBackButton to avoid duplicate loads.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            updateBackButton();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected final void onConnectIoError(int messageType) {
        // Both the I/O error state and the timeout state below are accepted by onClick as
        // retryable.
        loadingFooter.setState(6);
    }

    @Override
    protected final void onConnectTimeout(int messageType) {
        loadingFooter.setState(5);
    }

}
