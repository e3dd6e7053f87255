/*
 * Builds and controls one row of a DIY tone list. It inflates the row layout, looks up each child
 * view on first request and caches it, and turns clicks on those views into numeric operation
 * codes. Each code goes to the attached listener along with the row position. The bottom button
 * area can be shown or hidden at once or through ViewExpandAnimation, and the animation callbacks
 * keep a flag saying whether that transition is running. onClick reads the position and the
 * listener at click time, so both must be set before clicks are handled.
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

public class DIYActivityRingToneItemHolder extends DefaultItemHolder implements View.OnClickListener,
        Animation.AnimationListener {

    public View mContentView;// 整个列表的每一项的视图
    /**
     * Row index reported to the listener on every click; when the holder is reused for another row
     * it must be updated through setPosition.
     */
    public int mListPosition;

    public ImageView ivPlayImg;

    /**
     * Top info block and bottom button block; mLayoutOptions is the part that updateItemState
     * shows, hides or animates, and several button getters search only inside it.
     */
    public View mLayoutToneInfo, mLayoutOptions;

    public MediaItemOperateListener mOperateListener;

    public static final int STATE_OPERATION_VISIBLE = 1;
    public static final int STATE_OPERATION_INVISIBLE = 2;

    /**
     * Starts collapsed, and initContentView applies this state without animation, so a freshly
     * built row shows no button area.
     */
    private int mItemState = STATE_OPERATION_INVISIBLE;
    /**
     * True from onAnimationStart to onAnimationEnd of the animation started by updateItemState;
     * callers read it through isInAnimation.
     */
    private boolean inAnimation = false;

    public ProgressBar mBackPgsBar;
    public ProgressBar mLinePgsBar;

    public TextView tvDesc;
    public TextView tvTitle;

    private TextView tvRanking, tvListenTime;
    private ImageView ivIconListen, ivIconPraise;
    private TextView tvPraiseTime;

    public Button btnCrbt, btnAlertTone, btnGive, btnShare, btnListenFullSong, btnVote,btnAudit;
    public Context mContext;
    public RelativeLayout userInfoLayout;
    public ImageView userPic;//用户头像
    public TextView userName;//用户名
    public ImageView showPay;//有偿
    public View mspaceView;//空格
    private ImageView ivToneImg;

    public DIYActivityRingToneItemHolder(Context context) {
        mContext = context;
        initContentView();
    }

    /**
     * Order matters: mLayoutOptions must be found before updateItemState runs, because that method
     * measures it and changes its margin and visibility. updateViewType also wires the play icon's
     * click listener through getIvPlayIcon.
     */
    public void initContentView() {
        mContentView = LayoutInflater.from(mContext).inflate(
                R.layout.diyactivity_ringtone_list_item_layout, null);
        mLayoutToneInfo = mContentView.findViewById(R.id.layoutTopToneInfo);
        mLayoutOptions = mContentView.findViewById(R.id.layoutBottomOperation);
        updateViewType();
        updateItemState(false);
    }


    /**
     * Lazy getters like this one search the view tree once and cache the result in the field. If
     * the id is absent, the field stays null and each call searches again.
     */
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

    private void updateViewType() {
        getIvPlayIcon().setImageResource(R.drawable.icon_play);
    }


    public TextView getTvTitle() {
        if (tvTitle == null) {
            tvTitle = (TextView) getContentView().findViewById(R.id.tvItemTitle);
        }
        return tvTitle;
    }

    /**
     * Returns the view under R.id.anniu, stored in btnAudit; no click listener is attached here,
     * so its clicks do not reach onClick through this holder.
     */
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

    public RelativeLayout getUserInfoLayout() {
        if (userInfoLayout == null) {
            userInfoLayout = (RelativeLayout) getContentView().findViewById(R.id.user_info_layout);
        }
        return userInfoLayout;
    }

    /**
     * Registers this holder as click listener on first lookup, so a click reaches onClick and is
     * reported with type 5, the same code as a click on the user name.
     */
    public ImageView getUserPic() {
        if (userPic == null) {
            userPic = (ImageView) getContentView().findViewById(R.id.user_pic);
            userPic.setOnClickListener(this);
        }
        return userPic;
    }

    public TextView getUserName() {
        if (userName == null) {
            userName = (TextView) getContentView().findViewById(R.id.user_name);
            // Sets the name background to alpha 102 of 255, about 40% opacity; this needs the view
            // to have a background, since getBackground returns null otherwise.
            userName.getBackground().setAlpha(102);
            userName.setOnClickListener(this);
        }
        return userName;
    }

    public ImageView getshowPay() {
        if (showPay == null) {
            showPay = (ImageView) getContentView().findViewById(R.id.diy_pay);
        }
        return showPay;
    }

    /**
     * Also called by updateViewType during initContentView, so the play icon is wired to onClick
     * as soon as the holder is built.
     */
    public ImageView getIvPlayIcon() {
        if (ivPlayImg == null) {
            ivPlayImg = (ImageView) getContentView().findViewById(R.id.ivRingToneIcon);
            ivPlayImg.setOnClickListener(this);
        }
        return ivPlayImg;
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
     * Does nothing when the state is unchanged, so repeating the current state neither restarts an
     * animation nor re-measures the button area.
     */
    public void setItemState(int itemState, boolean needAnimation) {
        if (mItemState != itemState) {
            mItemState = itemState;
            updateItemState(needAnimation);
        }
    }

    /**
     * Applies mItemState to the button area. Clearing the animation first stops any running
     * transition, so a new one does not compete with it on the same view.
     */
    public void updateItemState(boolean needAnimation) {
        // 取消之前的动画
        mLayoutOptions.clearAnimation();
        // 启动动画
        if (needAnimation) {
            ViewExpandAnimation expandAnim = null;
            // The collapsed state builds the animation with false and any other state with true;
            // this holder is set as its listener so inAnimation follows the run.
            if (mItemState == STATE_OPERATION_INVISIBLE) {
                expandAnim = new ViewExpandAnimation(mLayoutOptions, false);
            } else {
                expandAnim = new ViewExpandAnimation(mLayoutOptions, true);
            }
            expandAnim.setAnimationListener(this);
            mLayoutOptions.startAnimation(expandAnim);
        } else {
            // 让按钮区域重新布局
            int contentViewWidthSpec = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth,
                    View.MeasureSpec.EXACTLY);
            // Width is forced to exactly the screen width, while a height spec of 0 means
            // UNSPECIFIED with size 0, so the measured height is the buttons' natural height at
            // that width.
            mLayoutOptions.measure(contentViewWidthSpec, 0);
            // The cast requires the button area's parent to be a LinearLayout; with any other
            // parent type it throws ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayoutOptions.getLayoutParams();
            switch (mItemState) {
                case STATE_OPERATION_VISIBLE:
                    lp.bottomMargin = 0;
                    mLayoutOptions.setVisibility(View.VISIBLE);
                    break;
                case STATE_OPERATION_INVISIBLE:
                    // A negative margin equal to the measured height pulls the following content
                    // up over the area; for example, a measured height of 120 px gives
                    // bottomMargin -120.
                    lp.bottomMargin = -mLayoutOptions.getMeasuredHeight();
                    mLayoutOptions.setVisibility(View.GONE);
                    break;
                // Any other state value leaves both margin and visibility as they were.
                default:
                    break;
            }
        }

    }

    /**
     * Searches the whole row, unlike the button getters below, which search only inside
     * mLayoutOptions.
     */
    public Button getBtnVote() {
        if (btnVote == null) {
            btnVote = (Button) getContentView().findViewById(R.id.hu_btnItem_vote);
            btnVote.setOnClickListener(this);
        }
        return btnVote;
    }

    public Button getBtnCrbt() {
        if (btnCrbt == null) {
            // Looked up inside mLayoutOptions only; if the id lies outside that block the lookup
            // yields null and setOnClickListener throws NullPointerException.
            btnCrbt = (Button) mLayoutOptions.findViewById(R.id.btnItemCrbt);
            btnCrbt.setOnClickListener(this);
        }
        return btnCrbt;
    }

    // 设置铃声
    public Button getBtnAlertTone() {
        if (btnAlertTone == null) {
            btnAlertTone = (Button) mLayoutOptions.findViewById(R.id.btnItemAlertTone);
            btnAlertTone.setOnClickListener(this);
        }
        return btnAlertTone;
    }

    // 赠送
    public Button getBtnGive() {
        if (btnGive == null) {
            btnGive = (Button) mLayoutOptions.findViewById(R.id.btnItemGive);
            btnGive.setOnClickListener(this);
        }
        return btnGive;
    }

    // 分享
    public Button getBtnShare() {
        if (btnShare == null) {
            btnShare = (Button) mLayoutOptions.findViewById(R.id.btnItemShare);
            btnShare.setOnClickListener(this);
        }
        return btnShare;
    }

    public ProgressBar getBackPgsBar() {
        if (mBackPgsBar == null) {
            mBackPgsBar = (ProgressBar) getContentView().findViewById(R.id.pbListenCache);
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

    /**
     * Clicks are dropped when no listener is set. Otherwise every click is forwarded, and ids
     * without a case here keep type 0.
     */
    public void onClick(View view) {
        if (mOperateListener != null) {
            int operateType = 0;
            switch (view.getId()) {

                // The listener receives only this code and the clicked view to tell clicks apart,
                // so changing a code here changes how that click is handled downstream.
                case R.id.ivRingToneIcon:
                    operateType = 262;
                    break;
                case R.id.btnItemCrbt:
                    operateType = 257;
                    break;
                case R.id.btnItemAlertTone:
                    operateType = 258;
                    break;
                case R.id.btnItemShare:
                    operateType = 260;
                    break;
                case R.id.btnItemProfile:
                    operateType = 265;
                    break;
                case R.id.btnItemGive:
                    operateType = 259;
                    break;
                case R.id.btnItemFullSong:
                    operateType = 261;
                    break;
                case R.id.hu_btnItem_vote:
                    operateType = 280;
                    break;
                case R.id.user_pic:
                case R.id.user_name:
                    operateType = 5;
                    break;
                default:
                    break;
            }

            // Passes the row root, the clicked view, the stored row position and the code, in that
            // order.
            mOperateListener.viewOnClick(mContentView, view, mListPosition, operateType);
        }
    }

    public MediaItemOperateListener getOperateListener() {
        return mOperateListener;
    }

    public void setOperateListener(MediaItemOperateListener operateListener) {
        mOperateListener = operateListener;
    }

    public Button getBtnListenFullSong() {
        if (btnListenFullSong == null) {
            btnListenFullSong = (Button) mContentView.findViewById(R.id.btnItemFullSong);
            btnListenFullSong.setOnClickListener(this);
        }
        return btnListenFullSong;
    }

    public ImageView getIvIconListen() {
        if (ivIconListen == null) {
            ivIconListen = (ImageView) mContentView.findViewById(R.id.ivIconListen);
        }
        return ivIconListen;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // setInAnimation can overwrite this flag directly; the next start or end callback sets it
        // again.
        inAnimation = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        inAnimation = false;
    }

    public ImageView getIvTonePicture() {
        if (ivToneImg == null) {
            ivToneImg = (ImageView) getContentView().findViewById(R.id.ivTonePicture);
        }
        return ivToneImg;
    }

    public boolean isInAnimation() {
        return inAnimation;
    }

    public void setInAnimation(boolean inAnimation) {
        this.inAnimation = inAnimation;
    }

    /**
     * A click listener is attached, but R.id.ivIconPraise has no case in onClick, so its clicks
     * are forwarded with type 0.
     */
    public ImageView getIvIconPraise() {
        if (ivIconPraise == null) {
            ivIconPraise = (ImageView) mContentView.findViewById(R.id.ivIconPraise);
            ivIconPraise.setOnClickListener(this);
        }
        return ivIconPraise;
    }

    /**
     * Like the praise icon, this view has no case in onClick, so its clicks are forwarded with
     * type 0.
     */
    public TextView getTvPraiseTime() {
        if (tvPraiseTime == null) {
            tvPraiseTime = (TextView) mContentView.findViewById(R.id.tvPraiseTimeAndPhone);
            tvPraiseTime.setOnClickListener(this);
        }
        return tvPraiseTime;
    }
}
