/*
 * Feeds an expandable list with exactly two groups: group 0 shows rows of an upload cursor and
 * group 1 shows CrbtDIYToneModel items from a list, and both use the same UploadHolderEntry row
 * view. Callers supply data through setUploadCursor and setToneList, and counts, children and
 * views read those fields directly on each call. Group headers are bare placeholder Views sized
 * only by layout params, so all visible content lives in child rows. Child binding also reads
 * static playback state from Constants. For group-0 rows still uploading, it queries the upload
 * database for bytes sent and reports the row position through PositionCallBack.
 */
package com.ixbenia.miguring.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.layoutholder.GroupListItemOperateClickListener;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
import com.ixbenia.miguring.layoutholder.UploadHolderEntry;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

/**
 * Group positions are fixed: 0 is the upload cursor and 1 is the tone list. Any other group index
 * yields zero children and a null child.
 */
public class EntryAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private GroupListItemOperateClickListener operateListener;

    /**
     * Group 0 source; getChild moves this cursor to the requested position on every call, so its
     * position changes as a side effect of binding rows.
     */
    private Cursor uploadCursor;
    private List<CrbtDIYToneModel> toneList;

    /**
     * Both start at -1, meaning no row is opened; getChildView compares the pair against each
     * group-1 row to pick item state 1 or 2.
     */
    private int openedGroupPosition = -1;
    private int openedChildPosition = -1;

    private PositionCallBack mCallBack;

    /**
     * Set true in the constructor and otherwise only changed or read through setInit and isInit.
     */
    private boolean isInit = false;

    /**
     * Shared by every image load in getChildView; built once by initDiplayOption.
     */
    private DisplayImageOptions mOptions = null;
    private AnimateFirstDisplayListener mListener = null;

    public EntryAdapter(Context context, GroupListItemOperateClickListener listener) {
        mContext = context;
        this.operateListener = listener;
        isInit = true;
        // Must run here, before any row is bound, because displayImage receives mOptions and
        // mListener.
        initDiplayOption();
    }

    @Override
    public int getGroupCount() {
        // The count is fixed, not data driven, so an empty group still exists with zero children.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null source counts as zero children, so the list can be shown before either data set
        // arrives.
        int ret = 0;
        if (0 == groupPosition) {
            if (uploadCursor != null) {
                ret = uploadCursor.getCount();
            }
        } else if (1 == groupPosition) {
            if (toneList != null) {
                ret = toneList.size();
            }
        }

        return ret;
    }

    @Override
    public Integer getGroup(int groupPosition) {
        return Integer.valueOf(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object ret = null;
        if (0 == groupPosition) {
            // May return null when the cursor is null, empty or cannot move to the position;
            // getChildView then skips binding.
            ret = getUploadToneModelFromCursor(uploadCursor, childPosition);
        } else if (1 == groupPosition) {
            // Unlike group 0 there is no null guard; the list only asks for positions below
            // getChildrenCount, which is 0 while toneList is null.
            ret = toneList.get(childPosition);
        }
        return ret;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0, which matches hasStableIds returning false, so rows cannot be
        // tracked by id across data changes.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(mContext);
        }

        // Params are applied only when the view has none, so a reused header keeps whatever size
        // it was first given.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (null == lp) {

            if (1 == groupPosition) {
                // Group 1's header is a full-width row 1 pixel tall; group 0's header is 1 by 0
                // pixels and takes no height.
                lp = new AbsListView.LayoutParams(Constants.screenWidth, 1);
                convertView.setLayoutParams(lp);

            } else {
                lp = new AbsListView.LayoutParams(1, 0);
                convertView.setLayoutParams(lp);
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        UploadHolderEntry holder;
        // Holder pattern: the holder is created once per row view and kept as its tag. The operate
        // listener is wired only here, so a later setOperateListener call reaches only newly
        // created rows.
        if (convertView == null) {
            holder = new UploadHolderEntry(mContext);
            holder.setOperateClickListener(operateListener);

            convertView = holder.getContentView();
            convertView.setTag(holder);
        } else {
            holder = (UploadHolderEntry) convertView.getTag();
        }

        // A null child leaves a recycled view showing whatever it displayed before.
        final Object object = getChild(groupPosition, childPosition);
        if (object != null) {
            final int state;

            // Rows are recycled across both groups, so each branch sets the visibility of the
            // shared widgets it depends on; group 1 hides the upload name and description and
            // shows the entry variants.
            if (1 == groupPosition) {
                holder.getTvUploadDesc().setVisibility(View.GONE);

                CrbtDIYToneModel model = (CrbtDIYToneModel) object;

                holder.getTvUploadToneName().setVisibility(View.GONE);
                holder.getEntryTvUploadToneName().setVisibility(View.VISIBLE);

                holder.getEntryTvUploadToneName().setText(model.getSongName());
                if (!MiguRingUtils.isEmpty(model.getDesc())) {
                    holder.getEntryTvUploadDesc().setVisibility(View.VISIBLE);
                    holder.getEntryTvUploadDesc().setText(model.getDesc());
                    holder.getEntryTvUploadDesc().setTextColor(mContext.getResources().getColor(R.color.gray_color));
                } else {
                    holder.getEntryTvUploadDesc().setVisibility(View.GONE);
                }
                holder.getProgressBar().setVisibility(View.GONE);

                holder.getTvCrbtStatus().setVisibility(View.VISIBLE);
                holder.getTvCrbtStatus().setText("");
                holder.getIvPlay().setVisibility(View.VISIBLE);
                holder.getBtnCancel().setVisibility(View.GONE);
                holder.getLineImageView().setVisibility(View.VISIBLE);

                // crbtStatus decides which action buttons show. Every handled case sets ReAudit,
                // Reason, Crbt, Tone, Share and Delete, and only case 2 puts text in the status
                // view. Codes outside 0 to 4 change none of these buttons. For example, status 4
                // shows both ReAudit and Reason with the audit_no background.
                switch (model.getCrbtStatus()) {
                case 0:
                    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.GONE);
                    holder.getBtnCrbt().setVisibility(View.GONE);

                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                    } else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnShare().setVisibility(View.GONE);
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.audit_ing);
                    break;

                case 1:
                    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.GONE);

                    // The Crbt button needs either a logged-in user whose isCMCC() is true or,
                    // when not logged in, Constants.isCMCCSimCard set, and in both cases a
                    // non-empty crbtId.
                    if ((UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC())
                            || (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard)) {
                        if (MiguRingUtils.isEmpty(model.getCrbtId())) {
                            holder.getBtnCrbt().setVisibility(View.GONE);
                        } else {
                            holder.getBtnCrbt().setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.getBtnCrbt().setVisibility(View.GONE);
                    }

                    // In this status Tone and Share depend on a listen URL, and both are hidden
                    // when it is empty.
                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                        holder.getBtnShare().setVisibility(View.GONE);
                    } else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                        holder.getBtnShare().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.audit_yes);
                    break;

                case 3:
                    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.VISIBLE);
                    holder.getBtnCrbt().setVisibility(View.GONE);

                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                    } else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnShare().setVisibility(View.GONE);
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.audit_no);
                    break;
                case 2:

                    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.GONE);

                    holder.getBtnCrbt().setVisibility(View.GONE);

                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                        holder.getBtnShare().setVisibility(View.GONE);
                    } else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                        holder.getBtnShare().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setText(R.string.crbt_diy_status_ordered);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.diy_upload_status_ordered_drawable);
                    break;
                case 4:
                    holder.getBtnReAudit().setVisibility(View.VISIBLE);
                    holder.getBtnReason().setVisibility(View.VISIBLE);
                    holder.getBtnCrbt().setVisibility(View.GONE);
                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                    } else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnShare().setVisibility(View.GONE);
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.audit_no);
                    break;
                default:
                    break;
                }
                // Only the single opened row gets state 1 with its small play bar invisible; every
                // other row gets state 2 with the bar visible.
                if (openedGroupPosition == groupPosition && openedChildPosition == childPosition) {
                    holder.getSmallPlayBar().setVisibility(View.INVISIBLE);
                    state = 1;
                    holder.setItemState(state, false);

                } else {
                    holder.getSmallPlayBar().setVisibility(View.VISIBLE);
                    state = 2;
                    holder.setItemState(state, false);
                }

                // Runs after the item state is set and overwrites the play icon and both progress
                // bars from the global playback state.
                handleListen(mContext, holder, model.getListenUrl());

                // 设置歌曲图片
                String picUrl = model.getPictureUrl();
                if (!MiguRingUtils.isEmpty(picUrl)) {
                    ImageLoaderTools.displayImage(picUrl, holder.getIvTonePicture(), mOptions, mContext, mListener);
                } else {
                    // Clearing the image stops a recycled row from showing the previous tone's
                    // picture.
                    holder.getIvTonePicture().setImageBitmap(null);
                }
            } else if (0 == groupPosition) {
                final UploadToneModel model = (UploadToneModel) object;

                // Upload rows hide the bottom operation bar and play icon and show Cancel. The
                // description is reset to empty, red and left-aligned as a default that the state
                // cases below override.
                holder.getLayoutBottomOperate().setVisibility(View.GONE);
                holder.getIvPlay().setVisibility(View.GONE);
                holder.getBtnCancel().setVisibility(View.VISIBLE);

                // 设置进度
                holder.getRingProgressBar().setProgress(0);
                holder.getTvUploadToneName().setVisibility(View.VISIBLE);
                holder.getEntryTvUploadToneName().setVisibility(View.GONE);
                holder.getTvUploadToneName().setText(model.getToneName());
                holder.getTvCrbtStatus().setVisibility(View.GONE);
                holder.getTvUploadDesc().setVisibility(View.VISIBLE);
                holder.getTvUploadDesc().setText("");
                holder.getTvUploadDesc().setTextColor(Color.RED);
                holder.getTvUploadDesc().setGravity(Gravity.LEFT);
                holder.getLineImageView().setVisibility(View.VISIBLE);

                // Upload state 0 shows live progress and states 1, 3 and 4 show a fixed string.
                // States 5, 6 and 7 prefer the model's desc, read from the DATA1 column, and fall
                // back to a fixed string.
                state = model.getUploadState();
                switch (state) {
                case 0:
                    holder.getProgressBar().setVisibility(View.VISIBLE);
                    holder.getTvUploadDesc().setTextColor(mContext.getResources().getColor(R.color.gray_color));
                    holder.getTvUploadDesc().setGravity(Gravity.RIGHT);

                    // Opens the database adapter every time a state-0 row is bound.
                    initDbAdapter();
                    long uploadSize = dbAdapter.queryUploadSize(model.getId());

                    // The percentage uses the size freshly queried from the database, not the
                    // cursor's UPLOADED_SIZE. Multiplying first keeps precision, for example
                    // 100*512000/2048000 = 25. A file size of 0 or less gives 0 instead of
                    // dividing by zero.
                    holder.getProgressBar().setProgress(
                            model.getFileSize() > 0 ? (int) (100 * uploadSize / model.getFileSize()) : 0);
                    holder.getTvUploadDesc().setText(initUploadSizeString(uploadSize, model.getFileSize()));

                    // Reports the position of the in-progress row; with no callback set nothing is
                    // reported.
                    if (mCallBack != null) {
                        mCallBack.ongoingPosition(groupPosition, childPosition);
                    }

                    break;

                case 1:
                    holder.getProgressBar().setVisibility(View.INVISIBLE);
                    holder.getTvUploadDesc().setText(R.string.upload_failure);
                    break;

                case 3:
                    holder.getProgressBar().setVisibility(View.INVISIBLE);
                    holder.getTvUploadDesc().setVisibility(View.VISIBLE);
                    holder.getTvUploadDesc().setText(R.string.upload_waiting);
                    break;

                case 4:
                    holder.getProgressBar().setVisibility(View.INVISIBLE);
                    holder.getTvUploadDesc().setText(R.string.upload_pause);
                    break;

                case 5:
                    holder.getProgressBar().setVisibility(View.INVISIBLE);
                    String descMax = model.getDesc();
                    if (MiguRingUtils.isEmpty(descMax)) {
                        holder.getTvUploadDesc().setText(R.string.upload_max);
                    } else {
                        holder.getTvUploadDesc().setText(descMax);
                    }
                    break;

                case 6:
                    holder.getProgressBar().setVisibility(View.INVISIBLE);
                    holder.getTvUploadDesc().setVisibility(View.VISIBLE);
                    String descFileSize = model.getDesc();
                    if (MiguRingUtils.isEmpty(descFileSize)) {
                        holder.getTvUploadDesc().setText(R.string.upload_filesize);
                    } else {
                        holder.getTvUploadDesc().setText(descFileSize);
                    }
                    break;

                case 7:
                    holder.getProgressBar().setVisibility(View.INVISIBLE);
                    holder.getTvUploadDesc().setVisibility(View.VISIBLE);
                    String descUserFailure = model.getDesc();
                    if (MiguRingUtils.isEmpty(descUserFailure)) {
                        holder.getTvUploadDesc().setText(R.string.upload_user_failure);
                    } else {
                        holder.getTvUploadDesc().setText(descUserFailure);
                    }
                default:
                    break;
                }

                // 设置icon
                String picUrl = model.getPictureUrl();
                if (!MiguRingUtils.isEmpty(picUrl)) {
                    ImageLoaderTools.displayImage(picUrl, holder.getIvTonePicture(), mOptions, mContext, mListener);
                } else {
                    holder.getIvTonePicture().setImageBitmap(null);
                }

                // Hands the raw upload state to the holder; nothing in this adapter reads it back.
                holder.setUploadState(model.getUploadState());
            }

            // Positions are stored on every bind because a recycled holder moves between rows and
            // groups.
            holder.setGroupPosition(groupPosition);
            holder.setChildPosition(childPosition);
        }

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds an UploadToneModel from the cursor row at pos, looking up each column by name. It
     * returns null if the cursor is null, empty or moveToPosition fails, for example when pos is
     * past the last row. AUTO_ORDER becomes true only for the value 1, so 0 or any other value
     * gives false.
     */
    private UploadToneModel getUploadToneModelFromCursor(Cursor cursor, int pos) {
        UploadToneModel model = null;
        if (null != cursor && cursor.getCount() > 0 && cursor.moveToPosition(pos)) {
            model = new UploadToneModel();

            model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            model.setPictureId(cursor.getString(cursor.getColumnIndex("PICTURE_ID")));
            model.setPictureUrl(cursor.getString(cursor.getColumnIndex("PICTURE_URL")));
            model.setToneName(cursor.getString(cursor.getColumnIndex("TONE_NAME")));
            model.setToneDesc(cursor.getString(cursor.getColumnIndex("TONE_DESC")));
            model.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
            model.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));
            model.setFileSize(cursor.getLong(cursor.getColumnIndex("FILE_SIZE")));
            model.setFileType(cursor.getString(cursor.getColumnIndex("FILE_TYPE")));
            model.setFileHash(cursor.getString(cursor.getColumnIndex("FILE_HASH")));
            model.setUploadedSize(cursor.getLong(cursor.getColumnIndex("UPLOADED_SIZE")));
            model.setUploadState(cursor.getInt(cursor.getColumnIndex("UPLOAD_STATE")));
            model.setUploadTime(cursor.getLong(cursor.getColumnIndex("UPLOAD_TIME")));
            model.setChartName(cursor.getString(cursor.getColumnIndex("CHARTNAME")));
            model.setFirstMenuName(cursor.getString(cursor.getColumnIndex("FIRST_MENU_NAME")));
            model.setSecondMenuName(cursor.getString(cursor.getColumnIndex("SECOND_MENU_NAME")));
            int autoOrderInt = cursor.getInt(cursor.getColumnIndex("AUTO_ORDER"));
            if (1 == autoOrderInt) {
                model.setAutoOrder(true);
            } else {
                model.setAutoOrder(false);
            }
            model.setDesc(cursor.getString(cursor.getColumnIndex("DATA1")));
        }

        return model;
    }

    /**
     * 处理播放
     * 
     * @param mContext
     * @param holder
     * @param itemListenUrl
     */
    private void
            handleListen(Context mContext, final UploadHolderEntry holder, final String itemListenUrl) {
        // A null current URL never matches, so every row takes the idle branch until something
        // plays.
        if (Constants.mCurListenUrl != null && Constants.mCurListenUrl.equals(itemListenUrl)) {// 播放的listenurl等于这个itemURL
            // Both branches set the same tag 2 on the play icon.
            holder.getIvPlay().setTag(Integer.valueOf(2));
            // buffing
            if (Constants.bufferState == 3) {
                holder.getRingProgressBar().setProgress(0);
                holder.getSmallPlayBar().setProgress(0);
                holder.getIvPlay().setImageResource(R.drawable.icon_stop);

            } else if (Constants.bufferState == 0) {
                holder.getIvPlay().setImageResource(R.drawable.icon_stop);
                holder.getRingProgressBar().setProgress(Constants.bufferProgress);
                holder.getSmallPlayBar().setProgress(Constants.bufferProgress);
            } else if (Constants.bufferState == 1) {
                holder.getIvPlay().setImageResource(R.drawable.icon_stop);
                holder.getRingProgressBar().setProgress(100);
                holder.getSmallPlayBar().setProgress(100);
            } else if (Constants.bufferState == 2) {
                holder.getIvPlay().setImageResource(R.drawable.icon_play);
                holder.getRingProgressBar().setProgress(0);
                holder.getSmallPlayBar().setProgress(0);
            }
            if (Constants.playState == 1) {
                holder.getIvPlay().setImageResource(R.drawable.icon_stop);
            } else if (Constants.playState == 2) {
                holder.getIvPlay().setImageResource(R.drawable.icon_play);
                holder.getRingProgressBar().setProgress(0);
                holder.getSmallPlayBar().setProgress(0);
            } else if (Constants.playState == 3) {
                holder.getIvPlay().setImageResource(R.drawable.icon_play);
                holder.getRingProgressBar().setProgress(0);
                holder.getSmallPlayBar().setProgress(0);
            }
        } else {
            holder.getIvPlay().setTag(Integer.valueOf(2));
            // An empty listen URL gets a transparent icon, so no play control appears.
            if (MiguRingUtils.isEmpty(itemListenUrl)) {
                holder.getIvPlay().setImageResource(R.drawable.transparent_drawable);
                holder.getRingProgressBar().setProgress(0);
                holder.getSmallPlayBar().setProgress(0);
            } else {
                holder.getIvPlay().setImageResource(R.drawable.icon_play);
                holder.getRingProgressBar().setProgress(0);
                holder.getSmallPlayBar().setProgress(0);
            }
        }

    }

    public Cursor getUploadCursor() {
        return uploadCursor;
    }

    /**
     * Only swaps the reference; the adapter does not refresh the list itself.
     */
    public void setUploadCursor(Cursor cursor) {
        this.uploadCursor = cursor;
    }

    public List<CrbtDIYToneModel> getToneList() {
        return toneList;
    }

    public void setToneList(List<CrbtDIYToneModel> list) {
        this.toneList = list;
    }

    public int getOpenedGroupPosition() {
        return openedGroupPosition;
    }

    /**
     * Sets both halves together. Passing -1 for both restores the initial value, where no row is
     * opened.
     */
    public void setOpenedPosition(int groupPos, int childPos) {
        openedGroupPosition = groupPos;
        openedChildPosition = childPos;
    }

    public int getOpenedChildPosition() {
        return openedChildPosition;
    }

    public void setOperateListener(GroupListItemOperateClickListener listener) {
        this.operateListener = listener;
    }

    /**
     * Optional; while it is null, in-progress upload rows are not reported.
     */
    public void setmCallBack(PositionCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @SuppressLint({ "UseValueOf", "DefaultLocale" })
    private String initUploadSizeString(long uploadSize, long totalSize) {
        StringBuffer sb = new StringBuffer();

        int upKbSize = (int) (uploadSize / 1024);
        int totalKbSize = (int) (totalSize / 1024);

        sb.append(new Long(upKbSize).intValue()).append("K").append(" / ").append(new Long(totalKbSize).intValue())
                .append("K");

        return sb.toString();
    }

    /**
     * Each object is built only once because of its null check. resetViewBeforeLoading clears a
     * recycled image view before a new picture loads, and loaded pictures are cached in memory and
     * on disk.
     */
    private void initDiplayOption() {
        if (null == mOptions) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                    .build();
        }

        if (null == mListener) {
            mListener = new AnimateFirstDisplayListener();
        }
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    /**
     * Created lazily, and only when a state-0 upload row is bound.
     */
    private UploadDBAdapter dbAdapter;

    /**
     * The adapter is constructed on first use, but open() is called on every call.
     */
    private void initDbAdapter() {
        if (null == dbAdapter) {
            dbAdapter = new UploadDBAdapter(mContext);
        }
        dbAdapter.open();
    }
}
