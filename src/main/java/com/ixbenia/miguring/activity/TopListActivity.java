/*
 * Builds a tabbed ranking screen on a ViewPager whose page order is given by pageTitles. One page
 * is the hot picture wall, taken from the activity started in PicWallActivityGroup's
 * LocalActivityManager. Further tabs come from ads in AdStore of the types activity, charts,
 * networkToneCharts, topic and tagCharts. A tagCharts ad is put in front, which moves the picture
 * wall to index 1 and makes that the default tab. viewsByTitle maps a title to its page view.
 * onResume and onActivityResult use it to reach the BasicActivity behind a page view and forward
 * onResume or handleActivityResult to it.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.TopListPagerAdapter;
import com.ixbenia.miguring.data.AdStore;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.CommonUtil;
import com.ixbenia.miguring.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 铃声排行页面, 顶部以 tab 分类显示.
 */
public class TopListActivity extends BasicActivity {
    private ViewPager pager;

    /**
     * Maps a page title to its view. Only the picture-wall view is put here in this class, under
     * its string resource title.
     */
    Map viewsByTitle;

    /**
     * Position i holds the title of pager page i. Its size becomes the adapter's count.
     */
    List pageTitles;

    private TopListPagerAdapter pagerAdapter;

    private TabPageIndicator tabIndicator;

    private TextView searchTitleView;

    private Button searchButton;// 搜索
    /**
     * Set to the most recently created instance at the end of onCreate.
     */
    public static TopListActivity instance;
    private AdStore adStore;

    /**
     * Loaded from AdStore in onCreate before initViews reads it. It may be null or empty, which
     * leaves only the picture-wall tab.
     */
    List adList;

    /**
     * 0 by default, or 1 once a tagCharts ad has been put in front. The pager opens on this index.
     */
    int defaultTabIndex;

    boolean hasTagChart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toplist_activity_layout);

        viewsByTitle = new HashMap();
        // Both collections must exist before initViews fills them.
        pageTitles = new ArrayList();

        adStore = new AdStore(this);
        adStore.load();

        adList = adStore.getAdList();

        initViews();
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picture wall is at 0 unless a tag chart was put in front. For example, ads [charts
        // "A", tagCharts "T"] give the titles [T, hot, A], so the picture wall is at 1.
        int index = hasTagChart ? 1 : 0;
        View currentView = (View) viewsByTitle.get(pageTitles.get(index));
        if (null != currentView) {
            Context context = currentView.getContext();
            // The embedded picture-wall activity is not resumed by the platform on its own, so it
            // is refreshed and resumed by hand here.
            if (context != null && context instanceof BasicActivity) {
                CommonUtil.refresh();
                ((BasicActivity) context).onResume();
            }
        }

        index = pager.getCurrentItem();
        index = defaultTabIndex;
        final int columnId = AppConfig.columnId;
        final String columnName = AppConfig.columnName;
        final int currentTabIndex = AppConfig.currentTabIndex;

        // The page being shown is resumed too if it is not the first one. The null check covers
        // titles with no stored view.
        if (pager.getCurrentItem() != 0) {
            View oldCurrentView = (View) viewsByTitle.get(pageTitles.get(pager.getCurrentItem()));
            if (oldCurrentView != null) {
                Context context = oldCurrentView.getContext();
                if (context != null && context instanceof BasicActivity) {
                    ((BasicActivity) context).onResume();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title search opens search with an empty query and isFocus set. The button below
        // sends only the empty query.
        if (v.getId() == R.id.tvTitleSearch) {
            // 搜索
            Bundle bundle = new Bundle();
            bundle.putString("searchContent", "");
            bundle.putBoolean("isFocus", true);
            ActivityLauncher.launch(TopListActivity.this,
                    3, bundle, 0,
                    null);
        } else if (v.getId() == R.id.btnActivityTitleSearch) {
            // 搜索
            Bundle bundle = new Bundle();
            bundle.putString("searchContent", "");
            ActivityLauncher.launch(TopListActivity.this,
                    3, bundle, 0,
                    null);
        }
    }

    private void initViews() {
        searchTitleView = (TextView) findViewById(R.id.tvTitleSearch);
        searchTitleView.setOnClickListener(TopListActivity.this);
        searchButton = (Button) findViewById(R.id.btnActivityTitleSearch);
        searchButton.setOnClickListener(TopListActivity.this);
        View hotView;
        // CLEAR_TOP reuses the existing picture-wall activity under that id instead of stacking a
        // new one.
        Intent intent = new Intent(this, PicWallMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The picture wall comes from PicWallActivityGroup.currentGroup's LocalActivityManager
        // under the id "PicWallMainActivity", so that group must already exist.
        hotView = PicWallActivityGroup.currentGroup.getLocalActivityManager()
                .startActivity("PicWallMainActivity", intent).getDecorView();
        // The hot list is detached from its layout because a view can have only one parent and
        // must be free before the pager adds it. If it is missing or has no ViewGroup parent, the
        // whole decor view is used instead.
        View listView1 = hotView.findViewById(R.id.lvHotRingTone);
        if (listView1 != null) {
            ViewParent parent = listView1.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(listView1);
            }else{
                listView1 = hotView;
            }
        }else{
            listView1 = hotView;
        }
        // The picture wall is added first, at index 0. Only a tagCharts ad later moves it.
        defaultTabIndex = 0;
        String hotName = getString(R.string.top_list_pic_wall_name);
        viewsByTitle.put(hotName,
                listView1);
        pageTitles.add(hotName);

        List listsWithADModel = new ArrayList();
        String itemTitle;
        if (adList != null && !adList.isEmpty()) {
            Iterator iterator = adList.iterator();
            // Same as while (iterator.hasNext()). Ads of any other type are skipped.
            do {
                if (!iterator.hasNext())
                    break;

                ADModel model = (ADModel) iterator.next();

                // Activity ads need a link URL and are titled by their title.
                if ("activity".equals(model.getType())) {
                    if (!CommonUtil.isEmpty(model.getLinkUrl())) {
                        pageTitles.add(model.getTitle());
                        listsWithADModel.add(model);
                    }
                } else if ("charts".equals(model.getType())
                        || "networkToneCharts".equals(model.getType())
                        || "topic".equals(model.getType())) {

                    // These types need a name, and are titled by their title, or by the name if
                    // the title is empty.
                    if (!CommonUtil.isEmpty(model.getName())) {
                        if (!CommonUtil.isEmpty(model.getTitle())) {
                            pageTitles.add(model
                                    .getTitle());
                        } else {
                            pageTitles.add(model.getName());
                        }
                        listsWithADModel.add(model);
                    }
                } else if ("tagCharts".equals(model.getType())) {
                    // 有标签铃声
                    itemTitle = model.getTitle();
                    // A tag chart is accepted even with no title or name and goes to the front of
                    // both lists. With two tag charts, the later one ends up first.
                    if (CommonUtil.isEmpty(itemTitle)) {
                        itemTitle = model.getName();
                    }
                    pageTitles.add(0, itemTitle);
                    listsWithADModel.add(0, model);
                    hasTagChart = true;
                    defaultTabIndex = 1;
                }
            } while (true);
        }

        // listsWithADModel keeps the accepted ads in the same relative order as their titles,
        // without an entry for the picture wall.
        pagerAdapter = new TopListPagerAdapter(this,
                viewsByTitle, pageTitles,  listsWithADModel);
        pagerAdapter.setCount(pageTitles.size());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
            }

        });

        // With only the picture-wall title there is nothing to choose, so the tab strip is hidden.
        if (pageTitles.size() > 1) {
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            tabIndicator.setVisibility(View.GONE);
        }

        // Opens on index 1 when a tag chart was found, and on the picture wall otherwise.
        pager.setCurrentItem(defaultTabIndex);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            final int index = pager.getCurrentItem();

            String pageTitle = null;

            // Page 0 never receives the result, because of the index > 0 check, and an
            // out-of-range index leaves pageTitle null.
            if (pageTitles != null && index > 0 && index < pageTitles.size()) {
                pageTitle = (String) pageTitles.get(index);
            }

            if (!CommonUtil.isEmpty(pageTitle)) {
                View v = null;

                if (viewsByTitle != null && viewsByTitle.containsKey(pageTitle)) {
                    v = (View) viewsByTitle.get(pageTitle);
                }

                // The result is forwarded only when the page's view belongs to a BasicActivity.
                // For example, titles [T, hot, A] with page 1 showing send it to the picture-wall
                // activity.
                if (v != null) {
                    Context context = v.getContext();
                    if (context != null && context instanceof BasicActivity) {
                        ((BasicActivity) context).handleActivityResult(requestCode,
                                resultCode, data);
                    }
                }
            }
    }
}
