/*
 * Binds a list of ColorRingModel entries to rows built by RingToneItemHolder. For each row,
 * getView branches on the tone type (RINGBOX, NETWORKTONE, DIY, or any other) to choose which
 * buttons show, which URL is used for listening, and a flag stored on the holder. It then passes
 * these to MiguRingUtils.handleListen and sets the title badge, the expanded or collapsed state
 * from mExpandPosition, and a red dot for crbt ids in mRedIdSet. The list, id set, open position
 * and content type are read on every bind. The operate listener is attached only when a holder is
 * created, so it must be set before rows are first built.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class ListRingToneAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Defaults to 0, so the first row binds as expanded until setOpenedPosition says otherwise.
     */
    private int mExpandPosition;
    /**
     * Built once in initDiplayOption and shared by every DIY chart picture load.
     */
    private DisplayImageOptions mOptions = null;
    private AnimateFirstDisplayListener mListener = null;
    private List<ColorRingModel> mDataList;
    private MediaItemOperateListener mOperateListener;
    /**
     * Crbt ids whose rows get the red dot in judgeRedShow.
     */
    private Set<String> mRedIdSet;
    /**
     * When set, NETWORKTONE rows get the song icon instead of their tag badge.
     */
    private boolean isSearchResult;
    /**
     * The value "DIYTIME" suppresses the DIY badge on DIY rows.
     */
    private String mContentType;
    /**
     * Enables the picture and the chart-specific layouts for DIY rows.
     */
    private boolean isDiyChart;

    public ListRingToneAdapter(Context context, List<ColorRingModel> ringList, boolean isSerchResult,boolean isDiyChart) {
        mContext = context;
        mDataList = ringList;
        isSearchResult = isSerchResult;
        this.isDiyChart=isDiyChart;
        initDiplayOption();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ColorRingModel getItem(int position) {
        // Out-of-range positions on either side return null, and getView then skips binding.
        return (position >= 0 && position < getCount()) ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        RingToneItemHolder holder = null;
        // Only a brand-new holder receives mOperateListener; recycled holders keep the listener
        // they were built with.
        if (contentView == null) {
            holder = new RingToneItemHolder(mContext);
            holder.setOperateListener(mOperateListener);
            contentView = holder.getContentView();
            contentView.setTag(holder);
        }
        // Read back for both paths so that new and recycled views are handled alike.
        holder = (RingToneItemHolder) contentView.getTag();
        if(holder!=null){
            holder.setPosition(position);
        }
        final ColorRingModel ringTone = getItem(position);
        if (ringTone != null && holder != null) {

            String toneType = ringTone.getToneType();
            holder.getTvTitle().setText(ringTone.getToneName());
            String descStr = null;
            // DIY rows describe themselves with their DIY text, and every other type uses the
            // singer name.
            if ("DIY".equals(toneType)) {
                descStr = ringTone.getSongDIYDesc();
            } else {
                descStr = ringTone.getSingerName();
            }
            // An empty description, or the literal "unknown", hides the text with INVISIBLE, so
            // the row keeps its height.
            if (!(MiguRingUtils.isEmpty(descStr) || "unknown".equals(descStr))) {
                holder.getTvDesc().setVisibility(View.VISIBLE);
                holder.getTvDesc().setText(descStr);
            } else {
                holder.getTvDesc().setVisibility(View.INVISIBLE);
                holder.getTvDesc().setText("");
            }
            String listenCount = "0";
            holder.getIvIconListen().setVisibility(View.VISIBLE);
            // An order count takes precedence and shows with the basket icon. Otherwise the listen
            // icon shows the listen count, and an empty count shows "0".
            if (MiguRingUtils.isEmpty(ringTone.getOrderNumStr())) {
                holder.getIvIconListen().setImageResource(R.drawable.icon_listen_img);
                String listenNum = ringTone.getListenNum();
                if (!MiguRingUtils.isEmpty(listenNum)) {
                    listenCount = listenNum;
                }
            } else {
                holder.getIvIconListen().setImageResource(R.drawable.icon_basket);
                listenCount = ringTone.getOrderNumStr();
            }
            holder.getTvListenTime().setText(listenCount);
            holder.getBtnShare();
            String mpBtnListenUrl = null;
            boolean networkTone = false;
            final String fullSongListenUrl = ringTone.getFullSongListenUrl();
            // Music-box rows get a non-clickable box icon and a relabelled crbt button. Their URL
            // stays null, and they skip handleListen further down.
            if ("RINGBOX".equals(toneType)) {
                holder.getIvTonePicture().setVisibility(View.GONE);
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_music_box);
                holder.getIvPlayIcon().setClickable(false);
                holder.getBtnCrbt().setVisibility(View.VISIBLE);
                holder.getBtnCrbt().setText(R.string.item_operate_musicbox);
                holder.getBtnAlertTone().setVisibility(View.GONE);
                holder.getBtnGive().setVisibility(View.GONE);
                holder.getBackPgsBar().setProgress(0);
            } else if ("NETWORKTONE".equals(toneType)) {
                holder.getIvTonePicture().setVisibility(View.GONE);
                holder.getBtnCrbt().setVisibility(View.GONE);
                holder.getBtnGive().setVisibility(View.GONE);
                holder.getBtnAlertTone().setVisibility(View.VISIBLE);
                holder.getBtnListenFullSong().setVisibility(View.GONE);
                mpBtnListenUrl = ringTone.getNetworkToneDownloadUrl();
                networkTone = false;
            } else if ("DIY".equals(toneType)) {
                //DIY正常处理
                if ((UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC()) || (UserProfile.getInstance().isLogin() && UserProfile.getInstance().isNeedBindPhone())
                        || (!UserProfile.getInstance().isLogin())) {
                    // For DIY, the crbt button needs a crbt id plus one of three cases: logged in
                    // as CMCC, logged in but needing a phone bind, or not logged in at all. Unlike
                    // the last branch, the not-logged-in case does not check the SIM flag.
                    if (MiguRingUtils.isEmpty(ringTone.getCrbtId())) {
                        holder.getBtnCrbt().setVisibility(View.GONE);
                    } else {
                        holder.getBtnCrbt().setVisibility(View.VISIBLE);
                        holder.getBtnCrbt().setText(R.string.item_operate_crbt);
                    }
                } else {
                    holder.getBtnCrbt().setVisibility(View.GONE);
                }
                holder.getBtnGive().setVisibility(View.GONE);
                // The alert-tone button for DIY depends on the listen URL rather than an alert
                // download URL.
                if (MiguRingUtils.isEmpty(ringTone.getListenUrl())) {
                    holder.getBtnAlertTone().setVisibility(View.GONE);
                } else {
                    holder.getBtnAlertTone().setVisibility(View.VISIBLE);
                }
                // In chart mode the picture shows and networkTone becomes true. The static
                // TopicMusicListActivity.CHARTNAME then picks the chart layout.
                if(isDiyChart){
                    holder.getIvTonePicture().setVisibility(View.VISIBLE);
                    String toneImgUrl = ringTone.getToneImgUrl();
                    if (!MiguRingUtils.isEmpty(toneImgUrl)) {
                        ImageLoaderTools.displayImage(toneImgUrl, holder.getIvTonePicture(), mOptions, mContext, mListener);
                    } else {
                        // do not show default image
                        holder.getIvTonePicture().setImageBitmap(null);
                    }
                    networkTone = true;
                    // The topic layout replaces the listen count with the vote count and shows the
                    // vote button.
                    if (TopicMusicListActivity.CHARTNAME.equals("topicActivity")) {
                        holder.getIvIconListen().setVisibility(View.GONE);
                        holder.getTvListenTime().setText(ringTone.getTongVotes() + " 票");
                        holder.getBtnVote().setVisibility(View.VISIBLE);
                    }else if(TopicMusicListActivity.CHARTNAME.equals("top")){
                        // The top-chart layout shows a rank of position+1. For example, position 0
                        // shows "1" in red, and positions 1 and 2 get their own colours. Black is
                        // set first so that recycled rows from higher positions never keep a
                        // top-three colour.
                        holder.getIvIconListen().setVisibility(View.GONE);
                        holder.getTvListenTime().setVisibility(View.GONE);
                        holder.getBtnCrbt().setVisibility(View.GONE);
                        holder.gettvRanking().setVisibility(View.VISIBLE);
                        holder.gettvRanking().setText(position+1 +"");
                        holder.gettvRanking().setTextSize(20);
                        holder.gettvRanking().setTextColor(android.graphics.Color.BLACK);
                        if(position<3){
                            switch (position){
                                case 0:
                                    holder.gettvRanking().setTextColor(android.graphics.Color.RED);
                                    break;
                                case 1:
                                    holder.gettvRanking().setTextColor(0xFFFF6347);
                                    break;
                                case 2:
                                    holder.gettvRanking().setTextColor(0xFFFF8247);
                                    break;
                            }
                        }
                        // The crbt button shows here whatever the login checks above decided. The
                        // description is then overwritten with the uploader and the vote count.
                        holder.getBtnCrbt().setVisibility(View.VISIBLE);
                        holder.getBtnVote().setVisibility(View.VISIBLE);
                        holder.getTvDesc().setText(mDataList.get(position).getUploadBy()+"     "+mDataList.get(position).getTongVotes()+"票");
                        holder.getTvDesc().setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.getIvTonePicture().setVisibility(View.GONE);
                    networkTone = false;
                }
                mpBtnListenUrl = ringTone.getListenUrl();
            } else {
                // Other tone types show the alert-tone button only when there is an alert download
                // URL. Crbt and give also need a crbt id and the login rule, and a user who is not
                // logged in additionally needs Constants.isCMCCSimCard.
                holder.getIvTonePicture().setVisibility(View.GONE);
                if (MiguRingUtils.isEmpty(ringTone.getAlertToneDownloadUrl())) {
                    holder.getBtnAlertTone().setVisibility(View.GONE);
                } else {
                    holder.getBtnAlertTone().setVisibility(View.VISIBLE);
                }
                if ((UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC())
                        || (UserProfile.getInstance().isLogin() && UserProfile.getInstance().isNeedBindPhone())
                        || (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard)) {
                    if (MiguRingUtils.isEmpty(ringTone.getCrbtId())) {
                        holder.getBtnCrbt().setVisibility(View.GONE);
                        holder.getBtnGive().setVisibility(View.GONE);
                    } else {
                        holder.getBtnCrbt().setVisibility(View.VISIBLE);
                        holder.getBtnGive().setVisibility(View.VISIBLE);
                        holder.getBtnCrbt().setText(R.string.item_operate_crbt);
                    }
                } else {
                    holder.getBtnCrbt().setVisibility(View.GONE);
                    holder.getBtnGive().setVisibility(View.GONE);
                }
                mpBtnListenUrl = ringTone.getListenUrl();
            }
            // Runs after every type branch, so it decides the full-song button for all types,
            // including the one the NETWORKTONE branch hid.
            if (MiguRingUtils.isEmpty(fullSongListenUrl)) {
                holder.getBtnListenFullSong().setVisibility(View.GONE);
            } else {
                holder.getBtnListenFullSong().setVisibility(View.VISIBLE);
            }
            if (!"RINGBOX".equals(toneType)) {
                ringTone.getToneName();
                // Listening is wired for every type except RINGBOX, using the URL and flag chosen
                // above.
                MiguRingUtils.handleListen(mContext, holder, mpBtnListenUrl, fullSongListenUrl, null, networkTone);
            }
            int leftDrawableId = 0;
            // DIY rows get the DIY badge unless the chart content type is "DIYTIME". Every other
            // row gets its badge from the tag.
            if ("DIY".equals(toneType) && !"DIYTIME".equals(mContentType)) {
                leftDrawableId = R.drawable.diycom_diy;
            } else {
                leftDrawableId = getDrawableIdByTag(ringTone.getTag(), toneType);
            }
            // The badge goes in the right-hand drawable slot. The top chart clears it because that
            // layout shows a rank instead.
            if (leftDrawableId != 0 && !TopicMusicListActivity.CHARTNAME.equals("top")) {
                holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(null, null,
                        mContext.getResources().getDrawable(leftDrawableId), null);
            } else {
                holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // item state 1: expanded, 2: collapsed
            if (mExpandPosition == position) {
                // Only collapsed rows show the line progress bar.
                holder.getLinePgsBar().setVisibility(View.INVISIBLE);
                holder.setItemState(1, false);
            } else {
                holder.getLinePgsBar().setVisibility(View.VISIBLE);
                holder.setItemState(2, false);
            }
            // Runs after the badge, so a needed dot replaces whatever drawable the title holds.
            judgeRedShow(ringTone.getCrbtId(), holder);

            // Stored on the holder so the values travel with the recycled view.
            holder.setListenUrl(mpBtnListenUrl);
            holder.setFullListenUrl(fullSongListenUrl);
            holder.setDiyTone(networkTone);
            holder.setToneType(toneType);
        }
        return contentView;
    }

    private int getDrawableIdByTag(int tag, String toneType) {
        int tagDrawableId = 0;
        // In search results a network tone always gets the song icon, whatever its tag. Otherwise
        // tags 1–11 map to badges, and any other tag returns 0, meaning no badge.
        if (isSearchResult && "NETWORKTONE".equals(toneType)) {
            tagDrawableId = R.drawable.icon_networktone_song;
        } else {
            switch (tag) {
                case 1:
                    tagDrawableId = R.drawable.tag_new;
                    break;
                case 2:
                    tagDrawableId = R.drawable.tag_hot;
                    break;
                case 3:
                    tagDrawableId = R.drawable.tag_recommend;
                    break;
                case 4:
                    tagDrawableId = R.drawable.tag_exclusive;
                    break;
                case 5:
                    tagDrawableId = R.drawable.tag_premiere;
                    break;
                case 6:
                    tagDrawableId = R.drawable.tag_leader;
                    break;
                case 7:
                    tagDrawableId = R.drawable.tag_friend;
                    break;
                case 8:
                    tagDrawableId = R.drawable.tag_lover;
                    break;
                case 9:
                    tagDrawableId = R.drawable.tag_mate;
                    break;
                case 10:
                    tagDrawableId = R.drawable.tag_elder;
                    break;
                case 11:
                    tagDrawableId = R.drawable.tag_customer;
                    break;
            }
        }
        return tagDrawableId;
    }

    /**
     * The title view's tag remembers the last dot state drawn, so drawables are cleared only on a
     * transition, while a needed dot is drawn on every bind. A null tag counts as no dot.
     */
    private void judgeRedShow(String crbtId, RingToneItemHolder holder) {
        boolean needRedDot = false;
        // A null or empty set, or an empty id, means no dot. With the set {"a"}, the id "a" needs
        // a dot.
        if (mRedIdSet == null || mRedIdSet.isEmpty() || MiguRingUtils.isEmpty(crbtId)) {
            needRedDot = false;
        } else if (mRedIdSet.contains(crbtId)) {
            needRedDot = true;
        }
        boolean redShow = false;
        Object tag = holder.getTvTitle().getTag();
        if (tag != null) {
            // The tag must hold a Boolean; in this class it is only ever set by the assignment
            // below.
            redShow = (Boolean) tag;
        }
        // Acts when the state changes or a dot is needed. For example, a stored true with no dot
        // needed clears the drawables and stores false, while a stored false with no dot needed
        // does nothing.
        if (redShow != needRedDot || needRedDot) {
            if (needRedDot) {
                holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(null, null,
                        mContext.getResources().getDrawable(R.drawable.icon_new_reddot),
                        null);
            } else {
                holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            holder.getTvTitle().setTag(needRedDot);
        }
    }

    private void initDiplayOption() {
        // Caches images in memory and on disk. Resetting the view before loading keeps a recycled
        // picture view from showing the previous row's image while a new one loads.
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .build();
        }
        if (mListener == null) {
            mListener = new AnimateFirstDisplayListener();
        }
    }

    /**
     * Only swaps the reference; the list redraws once the caller notifies the adapter.
     */
    public void setRingList(List<ColorRingModel> dataList) {
        mDataList = dataList;
    }

    public Set<String> getOrderToneIdSet() {
        return mRedIdSet;
    }

    public void setOrderToneIdSet(Set<String> redIdSet) {
        mRedIdSet = redIdSet;
    }

    public void setRingListItemOperateClickListener(MediaItemOperateListener l) {
        mOperateListener = l;
    }

    public int getOpenedPosition() {
        return mExpandPosition;
    }

    /**
     * The next bind expands the row at this position and collapses all others.
     */
    public void setOpenedPosition(int position) {
        mExpandPosition = position;
    }

    public String getChartContentType() {
        return mContentType;
    }

    public void setChartContentType(String contentType) {
        this.mContentType = contentType;
    }

    /**
     * Passes the cleanup on to the shared display listener, if one exists.
     */
    public void clean() {
        if (mListener != null) {
            mListener.clear();
        }
    }

}
