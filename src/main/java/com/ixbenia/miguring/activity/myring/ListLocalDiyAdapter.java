/*
 * Adapter for a list of local DIY tones, each row drawn by a LocalDiyHolder. The caller supplies
 * the tone list and a shared map from row position to play state at construction. Later it sets
 * the expanded row, the operate listener and the tones currently used for calls, messages and the
 * alarm. getView combines these for each row: its expanded state, a play or stop icon, and, for
 * each of the three slots, a marker instead of the button when the row's file path matches.
 * Changes to the map or the tones show only when rows are redrawn.
 */
package com.ixbenia.miguring.activity.myring;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.layoutholder.LocalDiyHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.AlertToneModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地DIY列表适配器---》设置DIY
 * 
 *
 */
public class ListLocalDiyAdapter extends BaseAdapter {

    private Context mContext;
    private List<AlertToneModel> mDataList;
    /**
     * Keyed by row position and read for every row drawn, so the caller keeps an entry for each
     * position; true means the row is playing.
     */
    private Map<Integer, Boolean> ItemPlayState;
    /**
     * Starts at 0, so until setOpenedPosition is called the first row is drawn as expanded.
     */
    private int mExpandPosition;
    private MediaItemOperateListener mOperateListener;
    
    private AlertToneModel phoneToneModel;
    private AlertToneModel smsToneModel;
    private AlertToneModel alarmToneModel;
    
    /**
     * Any argument may be null; a null slot leaves that button visible on every row. Rows keep
     * their old state until the list redraws them.
     */
    public void set_three_ToneModel(AlertToneModel mPhoneToneModel, AlertToneModel mSmsToneModel, AlertToneModel mAlarmToneModel) {
        phoneToneModel = mPhoneToneModel;
        smsToneModel = mSmsToneModel;
        alarmToneModel = mAlarmToneModel;
    }

    public ListLocalDiyAdapter(Context context, ArrayList<AlertToneModel> datas, Map<Integer, Boolean> ItemPlayState) {
        mContext = context;
        mDataList = datas;
        this.ItemPlayState = ItemPlayState;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public AlertToneModel getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        return (position < 0 || position >= getCount()) ? null : mDataList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalDiyHolder holder;
        View view = convertView;
        // The listener is bound only when a holder is created, so a listener set later reaches
        // only rows created after that.
        if (view == null) {
            holder = new LocalDiyHolder(mContext);
            holder.setOperateListener(mOperateListener);
            holder.setPosition(position);
            view = holder.getContentView();
            view.setTag(holder);
        } else {
            holder = (LocalDiyHolder) view.getTag();
            if (holder != null) {
                // A recycled holder gets the new position so its callbacks refer to the row it now
                // shows.
                holder.setPosition(position);
            }
        }
        // Example: with the expanded position at 3, row 3 hides its progress bar and gets state 1,
        // and every other row shows it and gets state 2.
        if (mExpandPosition == position) {
            // 位置和展开位置一样
            holder.getLinePgsBar().setVisibility(View.INVISIBLE);
            holder.setItemState(1, false);

        } else {
            holder.getLinePgsBar().setVisibility(View.VISIBLE);
            holder.setItemState(2, false);
        }
        
      //铃音添加三个标志
        holder.gettvItemStateCRBT().setVisibility(View.GONE);
        holder.gettvItemStateMsg().setVisibility(View.GONE);
        holder.gettvItemStateClock().setVisibility(View.GONE);
        holder.getBtnItemCRBT().setVisibility(View.VISIBLE);
        holder.getBtnItemMsg().setVisibility(View.VISIBLE);
        holder.getBtnItemClock().setVisibility(View.VISIBLE);
        
        // Matches are by file path equality, so one file used as both call and alarm tone shows
        // both markers.
        if (phoneToneModel!= null && getItem(position).getFilePath().equals(phoneToneModel.getFilePath())) {
            holder.gettvItemStateCRBT().setVisibility(View.VISIBLE);
            holder.getBtnItemCRBT().setVisibility(View.GONE);
        }

        if (smsToneModel!= null && getItem(position).getFilePath().equals(smsToneModel.getFilePath())) {
            holder.gettvItemStateMsg().setVisibility(View.VISIBLE);
            holder.getBtnItemMsg().setVisibility(View.GONE);
        }

        if (alarmToneModel!= null && getItem(position).getFilePath().equals(alarmToneModel.getFilePath())) {
            holder.gettvItemStateClock().setVisibility(View.VISIBLE);
            holder.getBtnItemClock().setVisibility(View.GONE);
        }
        
        Boolean b = ItemPlayState.get(position);
        // Playing rows show the stop icon and others the play icon.
        if (b) {
            holder.getIvPlayIcon().setImageResource(R.drawable.icon_stop);
        } else {
            holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
        }
        holder.getTvTitle().setText(getItem(position).getMusicName());
        // The local file path serves as the row's listen URL.
        holder.setListenUrl(getItem(position).getFilePath());
        return view;
    }
    
    public int getOpenedPosition() {
        return mExpandPosition;
    }

    public void setOpenedPosition(int openedPosition) {
        mExpandPosition = openedPosition;
    }

    public void setRingListItemOperateClickListener(MediaItemOperateListener l) {
        mOperateListener = l;
    }
}
