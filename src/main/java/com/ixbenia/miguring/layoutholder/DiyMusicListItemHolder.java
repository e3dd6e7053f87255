/*
 * Holds one inflated music-list row and caches its child views, extending DefaultItemHolder with
 * more views and click codes than DiyCommonItemHolder. The constructor inflates the row, finds the
 * top info area and the bottom options panel, sets the play icon image (which also wires its click
 * listener) and lays the options panel out closed. The other getters look their view up on the
 * first call and cache it. For clickable views they also register this holder as listener. onClick
 * maps the tapped view's id to an integer code and hands row, view, list position and code to a
 * MediaItemOperateListener. The options panel opens and closes through setItemState, either at
 * once or through a ViewExpandAnimation whose callbacks maintain an in-animation flag.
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

public class DiyMusicListItemHolder extends DefaultItemHolder implements View.OnClickListener, Animation.AnimationListener {
    /**
     * With animation, any state other than STATE_OPERATION_INVISIBLE is treated as open; without
     * animation only these two values change the panel.
     */
    public static final int STATE_OPERATION_VISIBLE = 1;
    public static final int STATE_OPERATION_INVISIBLE = 2;    //操作框为关闭状态
    public View mLayoutToneInfo;    //音乐标题，歌手和播放图标所在的layout
    public View mLayoutOptions;    //操作按钮layout
    public ImageView ivPlayImg;
    public ProgressBar mLinePgsBar;
    public ProgressBar mBackPgsBar;
    private ImageView ivToneImg;

    public TextView tvTitle;
    private TextView MusicNumber;
    private TextView tvListenTime;
    public TextView tvDesc;
    public ImageView showPay;
    public RelativeLayout userInfoLayout;
    public ImageView userPic;
    public TextView userName;
    public View mspaceView;
    private TextView tvRanking;
    private TextView tvPraiseTime;

    public Button btnCrbt;            //设置彩铃
    public Button btnAlertTone;        //设置彩信铃声
    public Button btnGive;            //赠予好友
    public Button btnShare;            //分享给好友
    public Button btnListenFullSong; //试听全曲
    public Button btnVote;
    public Button btnAudit;

    /**
     * Receives every click; while it is null, onClick ignores taps entirely.
     */
    public MediaItemOperateListener mOperateListener;

    public View mContentView;
    /**
     * Starts closed, so the initial updateItemState(false) collapses the panel.
     */
    private int mItemState = STATE_OPERATION_INVISIBLE;
    public int mListPosition;    //当前item在列表中的序号
    public Context mContext;
    /**
     * Set by the animation start and end callbacks; setInAnimation can override it.
     */
    private boolean inAnimation = false;

    public DiyMusicListItemHolder(Context context) {
        mContext = context;
        initContentView();
    }

    public void initContentView() {
        // The row is inflated here directly rather than lazily, and the getters read mContentView,
        // so this must run before any of them; the constructor guarantees that.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.diy_musiclist_item, null);
        mLayoutToneInfo = mContentView.findViewById(R.id.layoutTopToneInfo);
        // Found once here; the crbt, alert, give and share getters search inside it and
        // updateItemState works on it, so the layout must contain this id.
        mLayoutOptions = mContentView.findViewById(R.id.layoutBottomOperation);
        // Also the point where the play icon gets its click listener, because getIvPlayIcon
        // registers it on first lookup.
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
     * 设置播放图标
     */
    private void updateViewType() {
        getIvPlayIcon().setImageResource(R.drawable.icon_play);
    }

    public TextView getTvTitle() {
        if (tvTitle == null) {
            tvTitle = (TextView) getContentView().findViewById(R.id.tvItemTitle);
        }
        return tvTitle;
    }

    public TextView getButton() {
        if (btnAudit == null) {
            // The field is a Button and the getter returns it typed as TextView, which a Button
            // is.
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

    public ImageView getUserPic() {
        if (userPic == null) {
            userPic = (ImageView) getContentView().findViewById(R.id.user_pic);
            // Taps on the avatar and on the name both reach onClick and report code 5.
            userPic.setOnClickListener(this);
        }
        return userPic;
    }

    public TextView getUserName() {
        if (userName == null) {
            userName = (TextView) getContentView().findViewById(R.id.user_name);
            // 102 of 255 gives the name's background about 40% opacity; it needs the view to have
            // a background drawable and is applied once, inside the first-lookup branch.
            userName.getBackground().setAlpha(102);//0~255透明度值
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

    public ImageView getIvPlayIcon() {
        if (ivPlayImg == null) {
            // Uses the ivRingToneIcon id, which onClick maps to 262.
            ivPlayImg = (ImageView) getContentView().findViewById(R.id.ivRingToneIcon);
            ivPlayImg.setOnClickListener(this);
        }
        return ivPlayImg;
    }

    public TextView getTvListenTime() {
        if (tvListenTime == null) {
            tvListenTime = (TextView) mContentView.findViewById(R.id.tvListenAndDownloadTime);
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

    public void setItemState(int itemState, boolean needAnimation) {
        // Only a real change relayouts or animates; repeating the current state is a no-op.
        if (mItemState != itemState) {
            this.mItemState = itemState;
            updateItemState(needAnimation);
        }
    }

    public void updateItemState(boolean needAnimation) {
        // Stops any running panel animation before starting a new one or laying the panel out
        // directly.
        mLayoutOptions.clearAnimation();
        if (needAnimation) {
            ViewExpandAnimation animation;
            // Closed state builds the animation with false, any other with true; this holder
            // listens so inAnimation follows it.
            if (mItemState == STATE_OPERATION_INVISIBLE) {
                animation = new ViewExpandAnimation(mLayoutOptions, false);
            } else {
                animation = new ViewExpandAnimation(mLayoutOptions, true);
            }
            animation.setAnimationListener(this);
            mLayoutOptions.startAnimation(animation);
        } else {
            // Exact screen width and a height spec of 0 (UNSPECIFIED) make the panel report its
            // natural height, e.g. a 150 px panel gets bottomMargin -150 when closed and 0 when
            // open.
            int bottomLayoutWidth = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth, View.MeasureSpec.EXACTLY);
            mLayoutOptions.measure(bottomLayoutWidth, 0);
            // The cast requires the panel's parent in the row layout to be a LinearLayout.
            LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) mLayoutOptions.getLayoutParams();
            switch (mItemState) {
                case STATE_OPERATION_INVISIBLE:
                    bottomLayoutParams.bottomMargin = -mLayoutOptions.getMeasuredHeight();
                    mLayoutOptions.setVisibility(View.GONE);
                    break;
                case STATE_OPERATION_VISIBLE:
                    bottomLayoutParams.bottomMargin = 0;
                    mLayoutOptions.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public Button getBtnVote() {
        if (btnVote == null) {
            btnVote = (Button) getContentView().findViewById(R.id.hu_btnItem_vote);
            btnVote.setOnClickListener(this);
        }
        return btnVote;
    }

    public Button getBtnCrbt() {
        if (btnCrbt == null) {
            // These four buttons are searched within the options panel rather than the whole row,
            // so they must sit inside it.
            btnCrbt = (Button) mLayoutOptions.findViewById(R.id.btnItemCrbt);
            btnCrbt.setOnClickListener(this);
        }
        return btnCrbt;
    }

    public Button getBtnAlertTone() {
        if (btnAlertTone == null) {
            btnAlertTone = (Button) mLayoutOptions.findViewById(R.id.btnItemAlertTone);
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
            mLinePgsBar = (ProgressBar) getContentView().findViewById(R.id.pbIvPlayListenCache);
        }
        return mLinePgsBar;
    }

    @Override
    public void onClick(View view) {
        if (mOperateListener != null) {
            // Unlisted ids leave 0; the praise icon and praise-time text register this listener
            // but are not listed, so their taps arrive with code 0.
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
                case R.id.user_pic:
                case R.id.user_name:
                    operateType = 5;
                    break;
                case R.id.btnItemGive:
                    operateType = 259;
                    break;
                case R.id.btnItemFullSong:
                    operateType = 261; //试听全曲
                    break;
                case R.id.hu_btnItem_vote: //点赞
                    operateType = 280;
                    break;
                case R.id.btnItemProfile:
                    operateType = 265;
                    break;
            }

            // The position passed is whatever setPosition last stored.
            mOperateListener.viewOnClick(mContentView, view, mListPosition, operateType);
        }
    }

    public MediaItemOperateListener getOperateListener() {
        return mOperateListener;
    }

    public void setOperateListener(MediaItemOperateListener operateListener) {
        this.mOperateListener = operateListener;
    }

    public Button getBtnListenFullSong() {
        if (btnListenFullSong == null) {
            // Searched in the whole row, not the options panel.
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

    private ImageView ivIconListen;

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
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

    public ImageView getIvIconPraise() {
        if (ivIconPraise == null) {
            ivIconPraise = (ImageView) mContentView.findViewById(R.id.ivIconPraise);
            // Registered as a click target; onClick reports it with code 0.
            ivIconPraise.setOnClickListener(this);
        }
        return ivIconPraise;
    }

    private ImageView ivIconPraise;

    public TextView getTvPraiseTime() {
        if (tvPraiseTime == null) {
            tvPraiseTime = (TextView) mContentView.findViewById(R.id.tvPraiseTimeAndPhone);
            tvPraiseTime.setOnClickListener(this);
        }
        return tvPraiseTime;
    }

    public TextView getMusicNumber() {

        if (MusicNumber == null) {
            MusicNumber = (TextView) mContentView.findViewById(R.id.diy_musiclist_number);
        }
        return MusicNumber;
    }
}
