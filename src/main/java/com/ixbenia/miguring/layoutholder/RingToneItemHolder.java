/*
 * Builds and holds the views of one ringtone list row: a top info area and a bottom operation bar
 * that can be expanded or collapsed, with or without animation. The row is inflated in the
 * constructor, and its child views are looked up lazily and cached. The play icon and the
 * operation buttons also get this holder as click listener on first lookup. A click is turned into
 * a numeric operation code and passed, with the row view, the clicked view and the list position,
 * to a MediaItemOperateListener. Animation callbacks keep an inAnimation flag that callers can
 * query while the bar is moving.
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
 * 铃音主框架辅助操作类
 */
public class RingToneItemHolder extends DefaultItemHolder implements
        View.OnClickListener, Animation.AnimationListener {

    /**
     * Root row view, inflated once in initContentView; most getters search inside it.
     */
    public View mContentView;
    public View mLayoutToneInfo;
    /**
     * Bottom operation bar whose visibility and bottom margin updateItemState controls. The Crbt,
     * alert tone, give and share buttons are looked up inside it.
     */
    public View mLayoutOptions;
    public View mspaceView;
    private TextView tvRanking;
    public TextView tvTitle;
    public TextView tvDesc;
    public ImageView ivPlayImg;
    private ImageView ivToneImg;
    /**
     * Starts collapsed, holds STATE_OPERATION_VISIBLE or STATE_OPERATION_INVISIBLE, and is changed
     * through setItemState.
     */
    private int mItemState = STATE_OPERATION_INVISIBLE;
    public static final int STATE_OPERATION_VISIBLE = 0x01;
    public static final int STATE_OPERATION_INVISIBLE = 0x02;

    public Context mContext;
    /**
     * List position set through setPosition and reported with every click.
     */
    public int mListPosition;
    public MediaItemOperateListener mOperateListener;
    /**
     * True between onAnimationStart and onAnimationEnd of the bar animation.
     */
    private boolean inAnimation = false;

    // 铃音执行的一些操作
    public Button btnVote;
    public Button btnCrbt;
    public Button btnAlertTone;
    public Button btnGive;
    public Button btnShare;
    private ImageView ivIconListen;
    private TextView tvListenTime;
    public Button btnAudit;
    public ProgressBar mBackPgsBar;
    public ProgressBar mLinePgsBar;

    // 收听铃音用户的点赞
    private TextView tvPraiseTime;
    private ImageView ivIconPraise;

    // 听全曲的按钮
    public Button btnListenFullSong;
    private RelativeLayout ring_ivLayout;

    /**
     * The view tree is built immediately, so every getter can be used right after construction.
     */
    public RingToneItemHolder(Context context) {
        this.mContext = context;
        initContentView();
    }

    /**
     * mLayoutOptions must be found before updateItemState, which measures the bar and edits its
     * layout params; the non-animated call then collapses the bar to match the initial invisible
     * state. updateViewType makes the first getIvPlayIcon call, which attaches the click listener
     * to the play icon.
     */
    public void initContentView() {
        mContentView = LayoutInflater.from(mContext).inflate(
                R.layout.ringtone_list_item_layout, null);
        mLayoutToneInfo = mContentView
                .findViewById(R.id.layoutTopToneInfo);
        mLayoutOptions = mContentView
                .findViewById(R.id.layoutBottomOperation);
        updateViewType();
        updateItemState(false);
    }

    public View getSpaceView() {
        if (mspaceView == null) {
            mspaceView = mContentView.findViewById(R.id.spaceView);
        }
        return mspaceView;
    }

    public TextView gettvRanking() {
        if (tvRanking == null) {
            tvRanking = (TextView) mContentView.findViewById(R.id.tvRanking);
        }
        return tvRanking;
    }

    /**
     * Resets the play icon to the play drawable; this is also the icon's first lookup.
     */
    private void updateViewType() {
        getIvPlayIcon().setImageResource(R.drawable.icon_play);
    }

    public TextView getTvTitle() {
        if (tvTitle == null) {
            tvTitle = (TextView) getContentView().findViewById(
                    R.id.tvItemTitle);
        }
        return tvTitle;
    }

    public TextView getButton() {
        if (btnAudit == null) {
            btnAudit = (Button) getContentView().findViewById(R.id.anniu);
        }
        return btnAudit;
    }

    public TextView getTvDesc() {
        if (tvDesc == null) {
            tvDesc = (TextView) getContentView().findViewById(R.id.tvItemDesc);
        }
        return tvDesc;
    }

    /**
     * The click listener is attached only on the first lookup, which initContentView already
     * makes, so the icon reports its clicks to this holder.
     */
    public ImageView getIvPlayIcon() {
        if (ivPlayImg == null) {
            ivPlayImg = (ImageView) getContentView().findViewById(
                    R.id.ivRingToneIcon);
            ivPlayImg.setOnClickListener(this);
        }

        return ivPlayImg;
    }

    public ImageView getIvTonePicture() {
        if (ivToneImg == null) {
            ivToneImg = (ImageView) getContentView().findViewById(
                    R.id.ivTonePicture);
        }
        return ivToneImg;
    }

    public TextView getTvListenTime() {
        if (tvListenTime == null) {
            tvListenTime = (TextView) mContentView
                    .findViewById(R.id.tvListenAndDownloadTime);
        }
        return tvListenTime;
    }

    public View getContentView() {
        return mContentView;
    }

    public int getPosition() {
        return mListPosition;
    }

    public void setPosition(int position) {
        mListPosition = position;
    }

    public int getItemState() {
        return mItemState;
    }

    /**
     * Does nothing when the state is unchanged, so a repeated call neither starts a new animation
     * nor re-measures the bar.
     */
    public void setItemState(int state, boolean isAnim) {
        if (mItemState != state) {// 不相同时才更新
            mItemState = state;
            updateItemState(isAnim);
        }
    }

    public void updateItemState(boolean isAnim) {
        mLayoutOptions.clearAnimation();
        // With animation, ViewExpandAnimation expands the bar for the visible state and collapses
        // it for the invisible state, and this holder receives its start and end events.
        if (isAnim) {
            ViewExpandAnimation animation = null;
            if (mItemState == STATE_OPERATION_INVISIBLE) {
                animation = new ViewExpandAnimation(mLayoutOptions, false);
            } else {
                animation = new ViewExpandAnimation(mLayoutOptions, true);
            }
            animation.setAnimationListener(this);
            mLayoutOptions.startAnimation(animation);
        } else {
            // 测量View的尺寸，隐藏时用负的bottomMargin收起操作栏
            int wspec = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth,
                    View.MeasureSpec.EXACTLY);
            mLayoutOptions.measure(wspec, 0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayoutOptions.getLayoutParams();
            // A state value other than the two constants leaves margin and visibility unchanged.
            switch (mItemState) {
                case STATE_OPERATION_VISIBLE:
                    lp.bottomMargin = 0;
                    mLayoutOptions.setVisibility(View.VISIBLE);
                    break;
                case STATE_OPERATION_INVISIBLE:
                    // A negative bottom margin equal to the measured height lets the following
                    // content take the bar's place. For a bar measured at 120 px the margin
                    // becomes -120, and the visible state sets it back to 0.
                    lp.bottomMargin = -mLayoutOptions.getMeasuredHeight();
                    mLayoutOptions.setVisibility(View.GONE);
                    break;
            }

        }
    }

    public ProgressBar getBackPgsBar() {
        if (mBackPgsBar == null) {
            mBackPgsBar = (ProgressBar) getContentView().findViewById(
                    R.id.pbListenCache);
        }
        return mBackPgsBar;
    }

    public ProgressBar getLinePgsBar() {
        if (mLinePgsBar == null) {
            mLinePgsBar = (ProgressBar) getContentView().findViewById(
                    R.id.pbIvPlayListenCache);
        }
        return mLinePgsBar;
    }

    public Button getBtnVote() {
        if (btnVote == null) {
            btnVote = (Button) getContentView().findViewById(
                    R.id.hu_btnItem_vote);
            btnVote.setOnClickListener(this);
        }
        return btnVote;
    }

    /**
     * Found inside the operation bar rather than the whole row; the same holds for the alert tone,
     * give and share buttons.
     */
    public Button getBtnCrbt() {
        if (btnCrbt == null) {
            btnCrbt = (Button) mLayoutOptions
                    .findViewById(R.id.btnItemCrbt);
            btnCrbt.setOnClickListener(this);
        }
        return btnCrbt;
    }

    public Button getBtnAlertTone() {
        if (btnAlertTone == null) {
            btnAlertTone = (Button) mLayoutOptions
                    .findViewById(R.id.btnItemAlertTone);
            btnAlertTone.setOnClickListener(this);
        }
        return btnAlertTone;
    }

    public Button getBtnGive() {
        if (btnGive == null) {
            btnGive = (Button) mLayoutOptions.findViewById(R.id.btnItemGive);
            btnGive.setOnClickListener(this);
        }

        return btnGive;
    }

    public Button getBtnShare() {
        if (btnShare == null) {
            btnShare = (Button) mLayoutOptions
                    .findViewById(R.id.btnItemShare);
            btnShare.setOnClickListener(this);
        }

        return btnShare;
    }

    public RelativeLayout getRing_ivLayout() {
        if (ring_ivLayout == null) {
            ring_ivLayout = (RelativeLayout) getContentView().findViewById(
                    R.id.ring_ivLayout);
        }
        return ring_ivLayout;
    }

    public void setRing_ivLayout(RelativeLayout ring_ivLayout) {
        this.ring_ivLayout = ring_ivLayout;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if (mOperateListener != null) {
            // 操作类型码，由监听方区分具体操作
            int whichOperation = 0;
            // Each known view id maps to a fixed operation code that the listener uses to tell
            // operations apart. Any other view using this listener, such as the praise icon and
            // praise text, is reported with code 0.
            switch (v.getId()) {
                case R.id.ivRingToneIcon:
                    whichOperation = 262;
                    break;
                case R.id.btnItemCrbt:
                    whichOperation = 257;
                    break;
                case R.id.btnItemAlertTone:
                    whichOperation = 258;
                    break;
                case R.id.btnItemShare:
                    whichOperation = 260;
                    break;
                case R.id.btnItemGive:
                    whichOperation = 259;
                    break;
                case R.id.btnItemFullSong:
                    whichOperation = 261;
                    break;
                case R.id.hu_btnItem_vote:
                    whichOperation = 280;
                    break;
                case R.id.btnItemProfile:
                    whichOperation = 265;
                    break;
            }
            // mContentView identifies the row, v the pressed control and mListPosition the row's
            // place in the list.
            mOperateListener.viewOnClick(mContentView, v, mListPosition,
                    whichOperation);
        }
    }

    public MediaItemOperateListener getOperateListener() {
        return mOperateListener;
    }

    public void setOperateListener(MediaItemOperateListener listener) {
        mOperateListener = listener;
    }

    public Button getBtnListenFullSong() {
        if (btnListenFullSong == null) {
            btnListenFullSong = (Button) mContentView
                    .findViewById(R.id.btnItemFullSong);
            btnListenFullSong.setOnClickListener(this);
        }
        return btnListenFullSong;
    }

    public ImageView getIvIconListen() {
        if (ivIconListen == null) {
            ivIconListen = (ImageView) mContentView
                    .findViewById(R.id.ivIconListen);
        }
        return ivIconListen;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Called through the listener that updateItemState attaches to each bar animation.
        inAnimation = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        inAnimation = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public boolean isInAnimation() {
        return inAnimation;
    }

    /**
     * Lets a caller set the flag directly, independent of the animation callbacks.
     */
    public void setInAnimation(boolean inAnimation) {
        this.inAnimation = inAnimation;
    }

    public ImageView getIvIconPraise() {
        if (ivIconPraise == null) {
            ivIconPraise = (ImageView) mContentView
                    .findViewById(R.id.ivIconPraise);
            // Clicks on the praise icon and praise text reach onClick, which has no case for their
            // ids and so sends code 0.
            ivIconPraise.setOnClickListener(this);
        }
        return ivIconPraise;
    }

    public TextView getTvPraiseTime() {
        if (tvPraiseTime == null) {
            tvPraiseTime = (TextView) mContentView
                    .findViewById(R.id.tvPraiseTimeAndPhone);
            tvPraiseTime.setOnClickListener(this);
        }
        return tvPraiseTime;
    }
}
