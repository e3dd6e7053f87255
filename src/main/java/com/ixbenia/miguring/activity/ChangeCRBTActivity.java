/*
 * Edits which ringtones belong to one time range. The caller passes the current ids and the start
 * and end times, and ringtones from the shared ModelManager map are split into a selected group 0
 * and an unselected group 1 of an expandable list. startMoveAnimation flies a copy of an item view
 * toward the other group, and onAnimationEnd moves its id between selectedList and unselectedList.
 * The float layer's cancel button restores the original selection; its save button sends the
 * selected ids and times through a QueryRecordsTask, and on success the chosen models are returned
 * as crbtSetResult before the screen finishes. If the shared map is empty, a ProxyQueryTask
 * (message 4002) fills it first.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.RingToneExpandableAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.task.ProxyQueryTask;
import com.ixbenia.miguring.task.QueryRecordsTask;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.widget.LoadMoreFooterView;

import java.util.ArrayList;

public class ChangeCRBTActivity extends BasicActivity implements Animation.AnimationListener {

    ExpandableListView expandList;
    private RingToneExpandableAdapter adapter;
    private Button saveButton;
    private Button cancelButton;
    private LoadMoreFooterView loadingFooter;
    /**
     * Ids passed in by the caller; hideFloatLayer restores the selection from this list, and it is
     * never modified.
     */
    private ArrayList<String> originalList;
    /**
     * Group 0; its order is the order sent on save and returned to the caller.
     */
    private ArrayList<String> selectedList;
    /**
     * Group 1: keys of the shared map that are not in selectedList.
     */
    private ArrayList<String> unselectedList;
    private ProxyQueryTask loadTask;
    private QueryRecordsTask saveTask;
    /**
     * Set by startMoveAnimation and committed by onAnimationEnd.
     */
    private String movingItem;// 当前移动项
    private boolean movingToUsed;// 移动方向
    /**
     * Blocks a new move until the current animation ends.
     */
    private boolean animating;
    private ImageButton movingImage;
    private LinearLayout floatContainer;
    private LinearLayout floatLayout;
    private String startTime;
    private String endTime;
    private boolean floatVisible;// 调整悬浮窗口当前是否可见
    /**
     * Pixel sizes read from dimens in onCreate; startMoveAnimation uses them to compute how far
     * the copy travels.
     */
    private int itemHeight;
    private int groupHeaderHeight;
    private int titleHeight;

    /**
     * On status 3000000, rebuilds the shared map and both id sets from resultList, skipping blank
     * ids. useTimeEnable is parsed as a boolean, so only "true" in any letter case puts an id in
     * the enabled set, and null or any other text puts it in the disabled set.
     */
    private void handleQueryResult(Bundle data) {
        String status = data.getString("status");
        String desc = data.getString("desc");
        if (status != null && status.equals("3000000")) {
            ArrayList<ColorRingModel> resultList = data.getParcelableArrayList("resultList");
            ModelManager.getInstance().getCrbtMap().clear();
            ModelManager.getInstance().getTimeEnabledIds().clear();
            ModelManager.getInstance().getTimeDisabledIds().clear();
            for (ColorRingModel model : resultList) {
                String id = model.getCrbtId();
                if (RingtoneUtil.isBlank(id))
                    continue;
                ModelManager.getInstance().getCrbtMap().put(id, model);
                String useTimeEnable = model.getUseTimeEnable();
                if (useTimeEnable != null && Boolean.parseBoolean(useTimeEnable)) {// 在彩铃时间区段中可用
                    ModelManager.getInstance().getTimeEnabledIds().add(id);
                } else {
                    ModelManager.getInstance().getTimeDisabledIds().add(id);
                }
            }
            // Appends without clearing; this load runs only while the map is empty or after a
            // failed load, so unselectedList is still empty here.
            for (String item : ModelManager.getInstance().getCrbtMap().keySet()) {
                if (!selectedList.contains(item))
                    unselectedList.add(item);
            }
            adapter.notifyDataSetChanged();
            expandList.setVisibility(View.VISIBLE);
            loadingFooter.setState(0);
            loadingFooter.setVisibility(View.GONE);
        } else {
            // Failure shows desc and sets footer state 3, which a footer click retries.
            Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            loadingFooter.setState(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_crbt_activity);
        setTitleStyle(1);
        setTitleRes(R.string.change_time_crbt);
        enableBackButton(true);
        floatLayout = (LinearLayout) findViewById(R.id.change_crbt_floatLay);
        floatLayout.setVisibility(View.GONE);// 隐藏调整界面
        cancelButton = (Button) floatLayout.findViewById(R.id.btnFloatOperateCancel);
        saveButton = (Button) floatLayout.findViewById(R.id.btnFloatOperateSave);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        loadingFooter = new LoadMoreFooterView(this);
        loadingFooter.setState(0);
        loadingFooter.setOnClickListener(this);
        loadingFooter.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.ringtone_container)).addView(loadingFooter, 0);
        originalList = new ArrayList<String>(); // 记录当前可用彩铃
        // The caller must supply currentList; it is copied into selectedList so that originalList
        // stays unchanged.
        originalList = getIntent().getStringArrayListExtra("currentList");
        selectedList = new ArrayList<String>();
        selectedList.addAll(originalList);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        unselectedList = new ArrayList<String>();
        // 列入未选列表
        for (String item : ModelManager.getInstance().getCrbtMap().keySet()) {
            if (!selectedList.contains(item))
                unselectedList.add(item);
        }
        expandList = (ExpandableListView) findViewById(R.id.expandLvChangeCRBT);
        // The adapter reads the shared map and both lists directly, so list edits followed by
        // notifyDataSetChanged redraw the view.
        adapter = new RingToneExpandableAdapter(ModelManager.getInstance().getCrbtMap(), selectedList, unselectedList, this);
        expandList.setAdapter(adapter);
        expandList.setOnGroupClickListener(new ChangeCRBTGroupClickListener(this));
        expandList.setOnGroupCollapseListener(new ChangeCRBTGroupCollapseListener(this));
        // Both groups start expanded.
        expandList.expandGroup(0);
        expandList.expandGroup(1);
        // A non-empty shared map is reused as is; a load is started only when it is empty.
        if (ModelManager.getInstance().getCrbtMap().isEmpty())
            updateBackButton();
        groupHeaderHeight = getResources().getDimensionPixelSize(R.dimen.group_view_layout_height);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
        titleHeight = getResources().getDimensionPixelSize(R.dimen.activity_tile_layout_height);
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 4010:
            Bundle qData = msg.getData();
            if (qData != null) {
                dismissProgress();
                String status = qData.getString("status");
                String desc = qData.getString("desc");
                // Success returns the models for selectedList, in that order and looked up in the
                // shared map, under crbtSetResult, which CRBTListSetTimeActivity reads for request
                // 113.
                if ("3000003".equals(status)) {
                    Toast.makeText(this, R.string.tip_set_alert_tone_succ, Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    ArrayList<ColorRingModel> list = new ArrayList<ColorRingModel>();
                    for (String item : selectedList) {
                        list.add(ModelManager.getInstance().getCrbtMap().get(item));
                    }
                    data.putParcelableArrayListExtra("crbtSetResult", list);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (!RingtoneUtil.isBlank(desc))
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            }
            break;

        // Result of the ProxyQueryTask load.
        case 4002:
            handleQueryResult(msg.getData());
            break;
        }
    }

    @Override
    protected final void onConnectTimeout(int connectionTag) {
        // A load timeout sets footer state 5, which a footer click retries; a save timeout
        // dismisses the progress dialog and shows a toast.
        if (connectionTag == 4002) {
            loadingFooter.setState(5);
        } else if (connectionTag == 4010) {
            dismissProgress();
            Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final void onConnectIoError(int connectionTag) {
        // An I/O error during a load sets footer state 6, which a footer click retries; a failed
        // save dismisses the progress dialog and shows a toast.
        if (connectionTag == 4002) {
            loadingFooter.setState(6);
        } else if (connectionTag == 4010) {
            dismissProgress();
            Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the progress dialog aborts the save.
        if (dialog instanceof ProgressDialog) {
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == cancelButton) {
            hideFloatLayer();
        } else if (v == saveButton) {
            // Save sends two lists: the selected ids and [startTime, endTime]; any earlier save
            // task is cancelled first.
            showProgress(this, "", getResources().getString(R.string.tip_setting_crbt), true);
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }
            saveTask = new QueryRecordsTask(handler);
            ArrayList list = new ArrayList();
            list.add(startTime);
            list.add(endTime);
            saveTask.execute(new ArrayList[] { selectedList, list });
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_crbt_settime),
                    getString(R.string.mobstat_change_crbt));
        } else if (v == loadingFooter) {
            // States 3, 5 and 6 come from the failed status, timeout and I/O error paths; clicking
            // the footer then resets it and reloads.
            switch (loadingFooter.getState()) {
            case 3:
            case 5:
            case 6:
                loadingFooter.setState(0);
                updateBackButton();
                break;
            }
        }
    }

    private void updateBackButton() {
        // The list stays invisible until handleQueryResult succeeds and shows it again.
        loadingFooter.setState(1);
        loadingFooter.setVisibility(View.VISIBLE);
        expandList.setVisibility(View.INVISIBLE);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ProxyQueryTask(this, handler);
        loadTask.execute();

    }

    /**
     * 拖动效果
     * 
     * @param listItem
     *            开始方块视图
     * @param groupPostion
     *            源列组
     * @param childFrom
     *            源列表中位置
     */
    public final void startMoveAnimation(View listItem, int groupPostion, int childFrom) {
        // Only one move runs at a time; onAnimationEnd clears the flag.
        if (!animating) {
            animating = true;
            int[] location = new int[2];
            listItem.getLocationOnScreen(location);
            // The first move shows the float layer with its enter animation.
            if (!floatVisible) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.float_operate_enter);
                floatLayout.setVisibility(View.VISIBLE);
                floatLayout.clearAnimation();
                floatLayout.startAnimation(anim);
                floatVisible = true;
            }
            // The overlay container and the ImageButton copy are created once and reused; the copy
            // keeps the layout params of the first item view it was built from.
            if (floatContainer == null) {
                floatContainer = new LinearLayout(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                floatContainer.setLayoutParams(params);
                addContentView(floatContainer, params);
                movingImage = new ImageButton(this);
                movingImage.setLayoutParams(listItem.getLayoutParams());
            }
            // listItem must be an ImageView; the copy shows its drawable and background.
            movingImage.setImageDrawable(((ImageView) listItem).getDrawable());
            movingImage.setBackgroundDrawable(((ImageView) listItem).getBackground());
            floatContainer.removeAllViews();
            floatContainer.addView(movingImage);
            // The copy is placed at the item's screen x and half its height above the item's top.
            floatContainer.setPadding(location[0], location[1] - listItem.getHeight() / 2, 0, 0);
            TranslateAnimation an = null;
            // Selected item moving down: with 3 children, childFrom 0, header 40, itemHeight 60
            // and item height 50, from = 2 and the distance is 40 + 120 + 25 = 185. This is capped
            // at screenHeight minus paddingTop minus 55, e.g. 800 - 700 - 55 = 45.
            if (groupPostion == 0) {
                int from = adapter.getChildrenCount(groupPostion) - childFrom - 1;
                int moveDistance = groupHeaderHeight + from * itemHeight;
                moveDistance += listItem.getHeight() / 2;
                int frameHeight = AppConfig.screenHeight;
                int bottomDistance = frameHeight - floatContainer.getPaddingTop() - 55;
                // Horizontal shift is half the item width minus half the screen width, e.g. 40 -
                // 240 = -200 for an 80 px item on a 480 px screen.
                an = new TranslateAnimation(0, -AppConfig.screenWidth / 2 + listItem.getWidth() / 2, 0, bottomDistance >= moveDistance ? moveDistance : bottomDistance);
                movingItem = selectedList.get(childFrom);
                movingToUsed = false;
            } else if (groupPostion == 1) {
                // Unselected item moving up: with childFrom 2 and the same sizes, the distance is
                // 40 + 120 + 25 = 185. This is capped at paddingTop minus titleHeight, e.g. 300 -
                // 50 = 250, so 185 is kept.
                float moveDistance = groupHeaderHeight + childFrom * (itemHeight);
                moveDistance += listItem.getHeight() / 2;
                float topDistance = floatContainer.getPaddingTop() - titleHeight;
                an = new TranslateAnimation(0, -AppConfig.screenWidth / 2 + listItem.getWidth() / 2, 0, -(moveDistance > topDistance ? topDistance : moveDistance));
                movingItem = unselectedList.get(childFrom);
                movingToUsed = true;
            }
            AlphaAnimation aa = new AlphaAnimation(0.1f, 0f);
            AnimationSet mAnimationSet = new AnimationSet(false);
            mAnimationSet.setFillAfter(true);
            an.setDuration(200);
            aa.setDuration(200);
            mAnimationSet.addAnimation(aa);
            mAnimationSet.addAnimation(an);
            // The listener on the translation commits the move in onAnimationEnd.
            an.setAnimationListener(this);
            floatContainer.clearAnimation();
            floatContainer.startAnimation(an);// 移动
        }
    }

    /** 隐藏悬浮窗口 **/
    private void hideFloatLayer() {
        // Runs only while the layer is visible; closing it discards all unsaved moves and rebuilds
        // both lists from originalList.
        if (floatVisible) {// 动画效果
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.float_operate_close);
            floatLayout.setVisibility(View.GONE);
            floatLayout.clearAnimation();
            floatLayout.startAnimation(anim);
            floatVisible = false;
            selectedList.clear();// 恢复原有选择
            selectedList.addAll(originalList);
            unselectedList.clear();
            for (String item : ModelManager.getInstance().getCrbtMap().keySet()) {
                if (!selectedList.contains(item))
                    unselectedList.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the float layer; only a second back leaves the screen.
        if (floatVisible) {
            hideFloatLayer();
        } else
            super.onBackPressed();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Moves to the selected group append at its end; moves back insert at the front of the
        // unselected group.
        floatContainer.removeAllViews();
        if (movingToUsed) { // 未选移动到已选
            unselectedList.remove(movingItem);
            selectedList.add(movingItem);
        } else {
            selectedList.remove(movingItem);
            unselectedList.add(0, movingItem);
        }
        adapter.notifyDataSetChanged();
        // Clearing the flag allows the next move.
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
