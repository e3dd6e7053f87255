/*
 * Wraps one inflated list row: it creates the row view on demand, caches each child view after its
 * first lookup, and sends taps on the play icon and three buttons to a single
 * DiyCommonClinckListener along with the stored position and an operation code. It also keeps an
 * open/closed state for the bottom operation panel, where 2 means closed and 1 means open. The
 * panel changes either at once, by setting its bottom margin and visibility, or through a
 * ViewExpandAnimation. That animation's start and end callbacks toggle the in-animation flag. The
 * constructor inflates the row, wires the listeners and lays the panel out closed.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.animation.ViewExpandAnimation;

/**
 * Mediaitem通用布局类
 */
public class DiyCommonItemHolder implements View.OnClickListener, Animation.AnimationListener {
    public Context context;

    public TextView tvItemTitle;
    public TextView tvListenAndDownloadTime;
    public ImageView diyCommon_diyImg;
    public ImageView diyCommom_ringtoneImg;
    public ImageView ivRingToneIcon;
    public ProgressBar pbIvPlayListenCache;
    public RelativeLayout layoutBottomOperation;
    public Button btnItemCrbt;
    public Button btnItemAlertTone;
    public Button btnItemShare;

    /**
     * Inflated row created by getContentView and then reused; every child getter searches inside
     * it, so all cached views belong to this one row.
     */
    private View mContentView;
    /**
     * Row index passed back to the listener on each click; it stays 0 until setPosition is called.
     */
    private int Position;
    //点击事件监听
    public DiyCommonClinckListener operateClickListener;
    /**
     * True between the panel animation's start and end callbacks, so callers can tell an expand or
     * collapse is still running; setInAnimation can override it.
     */
    private boolean inAnimation = false;

    public DiyCommonItemHolder(Context context) {
        this.context = context;
        initContentView();
    }

    /**
     * Field initializers run before the constructor body, so this is already 2 (panel closed) when
     * initContentView lays out the panel.
     */
    private int itemState = 2;

    /**
     * 设置状态
     */
    public void setItemState(int itemState, boolean needAnimation) {
        // Only a real change triggers a relayout or animation, so repeating the current state does
        // nothing.
        if (itemState != this.itemState) {
            this.itemState = itemState;
            updateItemState(needAnimation);
        }
    }

    /**
     * 初始化布局
     */
    public void initContentView() {
        // Each getter is called for its side effect: it looks up and caches the view and, for the
        // play icon and the three buttons, registers this holder as click listener, so those taps
        // work even if the adapter never fetches them. The title and progress bar are looked up on
        // first use.
        getContentView();
        getLayoutBottomOperation();
        getTvListenAndDownloadTime();
        getDiyCommon_diyImg();
        getDiyCommom_ringtoneImg();
        getIvRingToneIcon();
        getBtnItemCrbt();
        getBtnItemShare();
        getBtnItemAlertTone();
        // With the initial state 2, this measures the panel and collapses it without animation.
        this.updateItemState(false);
    }

    public int getItemState() {
        return itemState;
    }

    /**
     * Stores the state without touching the panel; a later two-argument call with this same value
     * then sees no change and leaves the view as it was.
     */
    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public View getContentView() {
        if (mContentView == null) {
            // Created once; later calls return the same view.
            mContentView = LayoutInflater.from(this.context).inflate(R.layout.diy_common_list_item, null);
        }
        return mContentView;
    }

    public void setOperateClickListener(
            DiyCommonClinckListener operateClickListener) {
        this.operateClickListener = operateClickListener;
    }

    public TextView getTvItemTitle() {
        if (tvItemTitle == null) {
            tvItemTitle = (TextView) getContentView().findViewById(R.id.tvItemTitle);
        }
        return tvItemTitle;
    }

    public TextView getTvListenAndDownloadTime() {
        if (tvListenAndDownloadTime == null) {
            tvListenAndDownloadTime = (TextView) getContentView().findViewById(R.id.tvListenAndDownloadTime);
        }
        return tvListenAndDownloadTime;
    }

    public ImageView getDiyCommon_diyImg() {
        if (diyCommon_diyImg == null) {
            diyCommon_diyImg = (ImageView) getContentView().findViewById(R.id.diyCommon_diyImg);
        }
        return diyCommon_diyImg;
    }

    public ImageView getDiyCommom_ringtoneImg() {
        if (diyCommom_ringtoneImg == null) {
            diyCommom_ringtoneImg = (ImageView) getContentView().findViewById(R.id.diyCommom_ringtoneImg);
        }
        return diyCommom_ringtoneImg;
    }

    public ImageView getIvRingToneIcon() {
        if (ivRingToneIcon == null) {
            ivRingToneIcon = (ImageView) getContentView().findViewById(R.id.ivRingToneIcon);
            // The listener is attached only inside the first-lookup branch, so it is registered
            // once however often the getter runs.
            ivRingToneIcon.setOnClickListener(this);
        }
        return ivRingToneIcon;
    }

    public ProgressBar getPbIvPlayListenCache() {
        if (pbIvPlayListenCache == null) {
            pbIvPlayListenCache = (ProgressBar) getContentView().findViewById(R.id.pbIvPlayListenCache);
        }
        return pbIvPlayListenCache;
    }

    public RelativeLayout getLayoutBottomOperation() {
        if (layoutBottomOperation == null) {
            layoutBottomOperation = (RelativeLayout) getContentView().findViewById(R.id.layoutBottomOperation);
        }
        return layoutBottomOperation;
    }

    public Button getBtnItemCrbt() {
        if (btnItemCrbt == null) {
            btnItemCrbt = (Button) getContentView().findViewById(R.id.btnItemCrbt);
            btnItemCrbt.setOnClickListener(this);
        }
        return btnItemCrbt;
    }

    public Button getBtnItemAlertTone() {
        if (btnItemAlertTone == null) {
            btnItemAlertTone = (Button) getContentView().findViewById(R.id.btnItemAlertTone);
            btnItemAlertTone.setOnClickListener(this);
        }
        return btnItemAlertTone;
    }

    public Button getBtnItemShare() {
        if (btnItemShare == null) {
            btnItemShare = (Button) getContentView().findViewById(R.id.btnItemShare);
            btnItemShare.setOnClickListener(this);
        }
        return btnItemShare;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.inAnimation = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        inAnimation = false;
    }

    @Override
    public void onClick(View view) {
        if (operateClickListener != null) {
            // Stays 0 for any view id not listed below; all four views this holder registers are
            // listed.
            int operateType = 0;
            switch (view.getId()) {

                case R.id.ivRingToneIcon:
                    operateType = 262;
                    break;
                case R.id.btnItemCrbt:
                    operateType = 257;
                    break;
                case R.id.btnItemAlertTone:
                    operateType = 258;
                    break;
                case R.id.btnItemShare: //分享界面
                    operateType = 260;
                    break;
            }

            // The whole row, the tapped view, the stored position and the code go to the listener;
            // the switch only picks the code.
            operateClickListener.viewOnClick(getContentView(), view, this.Position, operateType);
        }
    }

    public boolean isInAnimation() {
        return inAnimation;
    }

    public void setInAnimation(boolean inAnimation) {
        this.inAnimation = inAnimation;
    }

    private void updateItemState(boolean needAnimation) {
        // Cancels any running panel animation first so the new change does not overlap it; calling
        // the getter here also ensures the field used below is cached.
        this.getLayoutBottomOperation().clearAnimation();
        if (needAnimation) {
            ViewExpandAnimation animation;
            // State 2 builds the animation with false and every other state with true; the holder
            // registers itself so inAnimation tracks it.
            if (this.itemState == 2) {
                animation = new ViewExpandAnimation(this.getLayoutBottomOperation(), false);
            } else {
                animation = new ViewExpandAnimation(this.getLayoutBottomOperation(), true);
            }
            animation.setAnimationListener(this);
            layoutBottomOperation.startAnimation(animation);
        } else {
            // Width is forced to the screen width exactly, and a height spec of 0 is UNSPECIFIED
            // mode with size 0, so the measured height is the panel's natural height at that
            // width.
            int bottomLayoutWidth = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth, View.MeasureSpec.EXACTLY);
            layoutBottomOperation.measure(bottomLayoutWidth, 0);
            // The cast requires the panel's parent in the row layout to be a LinearLayout.
            LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) layoutBottomOperation.getLayoutParams();
            switch (itemState) {
                case 2:
                    // A negative margin equal to the measured height removes the panel's full
                    // height, e.g. a 120 px panel gets bottomMargin -120. States other than 1 and
                    // 2 leave margin and visibility unchanged.
                    bottomLayoutParams.bottomMargin = -layoutBottomOperation.getMeasuredHeight();
                    layoutBottomOperation.setVisibility(View.GONE);
                    break;
                case 1:
                    bottomLayoutParams.bottomMargin = 0;
                    layoutBottomOperation.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        this.Position = position;
    }
}
