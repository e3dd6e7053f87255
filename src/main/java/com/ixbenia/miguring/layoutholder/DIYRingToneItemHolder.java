/*
 * Builds one row of a DIY tone list. It inflates its own row layout, sizes the title through Theme
 * and caches child views on first request. Clicks are forwarded to an attached listener as numeric
 * operation codes plus the row position. The bottom button block is either shown or hidden at
 * once, by re-measuring it and adjusting its margin, or animated through ViewExpandAnimation,
 * whose callbacks keep the inAnimation flag current. State changes go through setItemState, which
 * ignores a repeat of the current state.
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
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.animation.ViewExpandAnimation;

public class DIYRingToneItemHolder extends DefaultItemHolder implements View.OnClickListener,
        Animation.AnimationListener {

    public View mContentView;// 整个列表的每一项的视图
    /**
     * Position passed to the listener with each click; it must be updated through setPosition
     * whenever the holder is bound to another row.
     */
    public int mListPosition;

    public ImageView ivPlayImg;

    /**
     * mLayoutOptions is the block that updateItemState measures, shows and hides, and the button
     * getters search only inside it.
     */
    public View mLayoutToneInfo, mLayoutOptions;

    public MediaItemOperateListener mOperateListener;

    public TextView listenSum;

    public static final int STATE_OPERATION_VISIBLE = 1;
    public static final int STATE_OPERATION_INVISIBLE = 2;

    /**
     * Starts collapsed; initContentView applies this without animation, so a new row shows no
     * buttons.
     */
    private int mItemState = STATE_OPERATION_INVISIBLE;
    private boolean inAnimation = false;

    public ProgressBar mBackPgsBar;
    public ProgressBar mLinePgsBar;

    public TextView tvTitle;

    public Button btnCrbt, btnDownLoad, btnShare;
    public Context mContext;
    public ImageView userPic;
    public TextView userName;
    public ImageView showDIY;
    public ImageView showPay;
    public View mspaceView;//空格

    public DIYRingToneItemHolder(Context context) {
        mContext = context;
        initContentView();
    }

    /**
     * mLayoutOptions must be assigned before updateItemState runs, since that method measures it
     * and changes its layout params.
     */
    public void initContentView() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.diy_ringtone_list_item_layout,
                        null);
        mLayoutToneInfo = mContentView.findViewById(R.id.layoutTopToneInfo);
        mLayoutOptions = mContentView.findViewById(R.id.layoutBottomOperation);
        // The title is looked up eagerly so the text size can be applied at once; getTvTitle
        // afterwards returns this cached view.
        tvTitle = (TextView) getContentView().findViewById(R.id.tvItemTitle);
        Theme.setTextSize(tvTitle, Theme.size30);
        updateViewType();
        updateItemState(false);
    }

    public View getSpaceView() {
        if (mspaceView == null) {
            mspaceView = mContentView.findViewById(R.id.spaceView);
        }
        return mspaceView;
    }

    private void updateViewType() {
        // Calling getIvPlayIcon here also registers the click listener on the play icon during
        // construction.
        getIvPlayIcon().setImageResource(R.drawable.icon_play);
    }

    public TextView getTvTitle() {
        if (tvTitle == null) {
            tvTitle = (TextView) getContentView().findViewById(R.id.tvItemTitle);
        }
        return tvTitle;
    }

    public ImageView getUserPic() {
        if (userPic == null) {
            userPic = (ImageView) getContentView().findViewById(R.id.user_pic);
            userPic.setOnClickListener(this);
        }
        return userPic;
    }

    public TextView getuserName() {
        if (userName == null) {
            userName = (TextView) getContentView().findViewById(R.id.user_name);
            // Sets the background alpha to 102 of 255, about 40% opacity; the view must have a
            // background, as getBackground returns null otherwise.
            userName.getBackground().setAlpha(102);
            userName.setOnClickListener(this);
        }
        return userName;
    }

    /**
     * Looks up R.id.ivIconListen and casts it to TextView, so this only works if that id names a
     * TextView in this row's layout.
     */
    public TextView getListenSum() {
        if (listenSum == null) {
            listenSum = (TextView) getContentView().findViewById(R.id.ivIconListen);
        }
        return listenSum;
    }

    public ImageView getshowDIY() {
        if (showDIY == null) {
            showDIY = (ImageView) getContentView().findViewById(R.id.diy_show);
        }
        return showDIY;
    }

    public ImageView getshowPay() {
        if (showPay == null) {
            showPay = (ImageView) getContentView().findViewById(R.id.diy_pay);
        }
        return showPay;
    }

    public ImageView getIvPlayIcon() {
        if (ivPlayImg == null) {
            ivPlayImg = (ImageView) getContentView().findViewById(R.id.ivRingToneIcon);
            ivPlayImg.setOnClickListener(this);
        }
        return ivPlayImg;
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
     * Repeating the current state is a no-op, so no animation restarts and no re-measure happens.
     */
    public void setItemState(int itemState, boolean needAnimation) {
        if (mItemState != itemState) {
            mItemState = itemState;
            updateItemState(needAnimation);
        }
    }

    /**
     * clearAnimation runs first so a transition that is still running stops before the new state
     * is applied.
     */
    public void updateItemState(boolean needAnimation) {
        // 取消之前的动画
        mLayoutOptions.clearAnimation();
        // 启动动画
        if (needAnimation) {
            ViewExpandAnimation expandAnim = null;
            // The collapsed state builds the animation with false and any other state with true;
            // this holder listens so inAnimation tracks the run.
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
            // An exact screen-width spec and a height spec of 0, which is UNSPECIFIED, give the
            // buttons' natural height at full width.
            mLayoutOptions.measure(contentViewWidthSpec, 0);
            // The cast requires the button block's parent to be a LinearLayout; any other parent
            // type throws ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayoutOptions.getLayoutParams();
            switch (mItemState) {
                case STATE_OPERATION_VISIBLE:
                    lp.bottomMargin = 0;
                    mLayoutOptions.setVisibility(View.VISIBLE);
                    break;
                case STATE_OPERATION_INVISIBLE:
                    // A negative margin equal to the measured height collapses the space; for
                    // example, a measured height of 96 px gives bottomMargin -96.
                    lp.bottomMargin = -mLayoutOptions.getMeasuredHeight();
                    mLayoutOptions.setVisibility(View.GONE);
                    break;
                // Unknown state values leave margin and visibility untouched.
                default:
                    break;
            }
        }

    }

    public Button getBtnCrbt() {
        if (btnCrbt == null) {
            // Searched only inside mLayoutOptions; an id outside that block yields null and the
            // listener call throws NullPointerException.
            btnCrbt = (Button) mLayoutOptions.findViewById(R.id.btnItemCrbt);
            btnCrbt.setOnClickListener(this);
        }
        return btnCrbt;
    }

    public Button getBtnDownLoad() {
        if (btnDownLoad == null) {
            // The download button is the view under R.id.btnItemAlertTone, so its clicks are
            // reported with that id's code, 258.
            btnDownLoad = (Button) mLayoutOptions.findViewById(R.id.btnItemAlertTone);
            btnDownLoad.setOnClickListener(this);
        }

        return btnDownLoad;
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
            mBackPgsBar = (ProgressBar) getContentView()
                            .findViewById(R.id.pbListenCache);
        }
        return mBackPgsBar;
    }

    public ProgressBar getLinePgsBar() {
        if (mLinePgsBar == null) {
            mLinePgsBar = (ProgressBar) getContentView()
                            .findViewById(R.id.pbIvPlayListenCache);
        }
        return mLinePgsBar;
    }

    /**
     * Without a listener clicks are ignored. With one, every click is forwarded, and views whose
     * id has no case are reported with type 0.
     */
    public void onClick(View view) {
        if (mOperateListener != null) {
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
                    // Both the avatar and the name report the same code, 5, so the listener tells
                    // them apart only by the clicked view.
                    operateType = 5;
                    break;
                default:
                    break;
            }

            // Arguments go in this order: row root, clicked view, stored position, code.
            mOperateListener.viewOnClick(mContentView, view, mListPosition, operateType);
        }
    }

    public MediaItemOperateListener getOperateListener() {
        return mOperateListener;
    }

    public void setOperateListener(MediaItemOperateListener operateListener) {
        mOperateListener = operateListener;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // setInAnimation can override this flag, but the next start or end callback sets it again.
        inAnimation = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        inAnimation = false;
    }

    public boolean isInAnimation() {
        return inAnimation;
    }

    public void setInAnimation(boolean inAnimation) {
        this.inAnimation = inAnimation;
    }
}
