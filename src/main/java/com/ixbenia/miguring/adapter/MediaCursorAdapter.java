/*
 * Fills a list of tones from a database cursor by turning each row into an AlertToneModel and
 * binding it into an AlertToneHolder row view. newView builds the holder once and stores it as the
 * view's tag. bindView then reads the row again through getItem and sets text, buttons, icons and
 * check boxes from the adapter's flags. The setters only change fields that bindView reads, so
 * their effect appears when rows are next bound. Fast-scroll jumps read letter-to-position maps
 * that SetAlertToneActivity keeps in static fields.
 */
package com.ixbenia.miguring.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.SetAlertToneActivity;
import com.ixbenia.miguring.layoutholder.AlertToneHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;
import java.util.Map;

/**
 * The local flag picks one of two display modes. In local mode a row shows a bottom delete button
 * plus either a play icon or, when isChange is set, a check box. Otherwise a row shows a
 * single-selection check box.
 */
public class MediaCursorAdapter extends CursorAdapter implements
        SectionIndexer {

    private Context mContext = null;
    /**
     * Picks which static letter map getPositionForSection reads: 0, 1 or 2; any other value gives
     * no map, so every lookup returns -1.
     */
    private int mDurationType = 0; // 铃声时长段
    /**
     * Only the value 7 changes anything: bindView then greys the description of tones whose
     * duration divided by 1000 exceeds 48.
     */
    private int ringType = 0;
    private boolean isLocalManager = false;
    private MediaItemOperateListener mClickListener = null;
    private boolean isDIYSelect = false;
    /**
     * Holds the file paths whose check boxes show as checked in local change mode; setList stores
     * the caller's list reference and returns that same reference.
     */
    private List<String> mList;
    /**
     * -1 matches no row, because list positions start at 0.
     */
    private int openedPosition = -1;
    private boolean setview;
    /**
     * ringPath is compared with each row's file path in non-local mode to decide which single row
     * is checked.
     */
    private String ringPath, ringToneId;
    private boolean isChangeAdapter = false;
    private boolean isChange = false;

    /**
     * 将一首音乐地址保存下来
     * @param ringPath
     */
    public void setRingPathId(String ringPath, String ringId) {
        this.ringPath = ringPath;
        this.ringToneId = ringId;
    }

    /**
     * 设置列表是否进入勾选模式
     * @param isChode
     */
    public void setIsChangAdapter(boolean isChode) {
        isChange = isChode;
    }

    public MediaCursorAdapter(Context context, Cursor c, boolean local,
                              int durationType, MediaItemOperateListener clickListener, int mRingType, boolean mIsChangeAdapter) {
        super(context, c);
        mContext = context;
        isLocalManager = local;
        mDurationType = durationType;
        mClickListener = clickListener;
        ringType = mRingType;
        isChangeAdapter = mIsChangeAdapter;
    }

    public List<String> setList(List<String> mLists) {
        this.mList = mLists;
        return mList;
    }

    /**
     * 获取保存的铃声地址
     * @return
     */
    public String getRingPath() {
        return ringPath;
    }

    @Override
    public int getCount() {
        int count = 0;
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            count = cursor.getCount();
        }
        return count;
    }

    @Override
    public AlertToneModel getItem(int position) {
        AlertToneModel model = null;
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed() &&
                cursor.getCount() > position && cursor.moveToPosition(position)) {
            int cIndex = cursor
                    .getColumnIndex("_id");
            if (cIndex != -1) {
                String id = cursor.getString(cIndex);
                cIndex = cursor
                        .getColumnIndex("MEDIA_ID");
                String mediaId = cursor.getString(cIndex);
                cIndex = cursor
                        .getColumnIndex("TONE_NAME");
                String musicName = cursor.getString(cIndex);
                cIndex = cursor
                        .getColumnIndex("SINGER_NAME");
                String singerName = cursor.getString(cIndex);
                cIndex = cursor
                        .getColumnIndex("FILE_NAME");
                String fileName = cursor.getString(cIndex);
                cIndex = cursor
                        .getColumnIndex("FILE_PATH");
                String filePath = cursor.getString(cIndex);
                cIndex = cursor
                        .getColumnIndex("DURATION");
                int duration = cursor.getInt(cIndex);
                cIndex = cursor
                        .getColumnIndex("FILE_SIZE");
                long fileLength = cursor.getLong(cIndex);
                cIndex = cursor
                        .getColumnIndex("SORT_PINYIN");
                String sortPinyin = cursor.getString(cIndex);
                // Rows from this cursor are never marked as system ringtones.
                boolean isSystemRingtone = false;
                cIndex = cursor
                        .getColumnIndex("MIME_TYPE");
                String mimeType = cursor.getString(cIndex);
                model = new AlertToneModel();
                model.setId(id);
                model.setMediaId(mediaId);
                model.setFileName(fileName);
                model.setMusicName(musicName);
                model.setSingerName(singerName);
                model.setFilePath(filePath);
                model.setDuration(duration);
                model.setFileLength(fileLength);
                model.setSystemRingtone(isSystemRingtone);
                model.setSortPinyin(sortPinyin);
                model.setMimeType(mimeType);
            }
        }
        return model;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得当前播放列表position
     */
    public int getOpenedPosition() {
        return openedPosition;
    }

    /**
     * 设置当前播放列表position
     */
    public void setOpenedPosition(int openedPosition) {
        this.openedPosition = openedPosition;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each new holder starts in item state 2 with the shared click listener. The holder is
        // stored as the view's tag so bindView can find it again on recycled views.
        AlertToneHolder itemHolder = new AlertToneHolder(context);
        itemHolder.setItemState(2, false);
        itemHolder.setOperateClickListener(mClickListener);
        View view = itemHolder.getContentView();
        view.setTag(itemHolder);
        return view;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int color;
        if (view == null) {
            return;
        }
        // CursorAdapter has already moved the cursor to this row, so its position is the list
        // position; getItem reads the same row again into a model.
        int position = cursor.getPosition();
        AlertToneModel alerttone = getItem(position);

        if (alerttone == null) {
            return;
        }
        AlertToneHolder itemHolder = (AlertToneHolder) view.getTag();
        // For example, a duration of 50000 gives 50, which passes the > 48 check below and sets
        // the description to opaque grey 0xffA3A3A3.
        int timc = alerttone.getDuration() / 1000;
        if (ringType == 7) {
            if (timc > 48) {
                color = 0xffA3A3A3;
                itemHolder.getTvItemDesc().setTextColor(color);
            } else {
                itemHolder.getTvItemDesc().setTextColor(mContext.getResources().getColor(R.color.titleName_color));
            }
        }
        itemHolder.setListPosition(position);
        itemHolder.setPySort(alerttone.getSortPinyin());
        String musicName = alerttone.getMusicName();
        // An empty name is shown as blank text, so a recycled view does not keep the previous
        // row's title.
        if (MiguRingUtils.isEmpty(musicName)) {
            itemHolder.getTvItemTitle().setText("");
        } else {
            itemHolder.getTvItemTitle().setText(musicName);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("时长：").append(MiguRingUtils.getDurationString(alerttone.getDuration()));
        itemHolder.getTvItemDesc().setText(sb.toString());

        // Local mode hides the alarm, contacts, phone, sms and top delete buttons and keeps only
        // the bottom delete button.
        if (isLocalManager) {
            itemHolder.getCheckBox().setVisibility(View.GONE);
            itemHolder.getBtnTopDelete().setVisibility(View.GONE);
            itemHolder.getBtnBottomDelete().setVisibility(View.VISIBLE);
            itemHolder.getBtnAlarm().setVisibility(View.GONE);
            itemHolder.getBtnContacts().setVisibility(View.GONE);
            itemHolder.getBtnPhone().setVisibility(View.GONE);
            itemHolder.getBtnSms().setVisibility(View.GONE);

            // In change mode the check box replaces the play icon and the bottom operation bar. It
            // is checked only when this row's file path is in mList, so a null or empty mList
            // leaves every row unchecked.
            if (isChange) {
                itemHolder.getCheckBox().setVisibility(View.VISIBLE);
                itemHolder.getImageView().setVisibility(View.GONE);
                itemHolder.getLayoutBottomOperate().setVisibility(View.GONE);
                itemHolder.getCheckBox().setChecked(false);
                if (mList != null && !mList.isEmpty() && mList.contains(alerttone.getFilePath())) {
                    itemHolder.getCheckBox().setChecked(true);
                } else {
                    itemHolder.getCheckBox().setChecked(false);
                }
            } else {
                itemHolder.getImageView().setVisibility(View.VISIBLE);
                // Only the row at openedPosition gets state 1; every other row, including a
                // recycled one, is reset to state 2.
                if (openedPosition == position) {
                    itemHolder.setItemState(
                            1, false);
                } else {
                    itemHolder.setItemState(
                            2, false);
                }
                String ringpath = alerttone.getFilePath();
                // The row whose file path equals the shared current listen URL shows the stop
                // icon; every other row shows the play icon.
                if (ringpath != null && ringpath.equals(Constants.mCurListenUrl)) {
                    itemHolder.getImageView().setImageResource(R.drawable.icon_stop);
                } else {
                    itemHolder.getImageView().setImageResource(R.drawable.icon_play);
                }
            }

        } else {
            // In DIY select mode the check box and top delete button are hidden and the holder
            // updates its own view visibility; otherwise both are shown.
            if (isDIYSelect) {

                itemHolder.getCheckBox().setVisibility(View.GONE);
                itemHolder.getBtnTopDelete().setVisibility(View.GONE);
                itemHolder.UpdateViewVisable();
            } else {
                itemHolder.getCheckBox().setVisibility(View.VISIBLE);
                itemHolder.getBtnTopDelete().setVisibility(View.VISIBLE);
            }
            boolean isChecked = false;
            // Single selection: a row is checked only when its file path equals the path given to
            // setRingPathId. A null file path leaves the row unchecked.
            if (alerttone.getFilePath() != null && alerttone.getFilePath().equals(ringPath)) {
                isChecked = true;
            }
            itemHolder.getImageView().setVisibility(View.GONE);
            itemHolder.getLayoutBottomOperate().setVisibility(View.GONE);
            itemHolder.getCheckBox().setChecked(isChecked);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        int position = -1;// 默认-1表示没有找到对应字母
        if (section == 35) {
            position = 0;
        } else {
            Map<String, Integer> letterMap = null;
            // The map follows mDurationType, so the adapter must be built with the same duration
            // type as the list the map was filled for.
            switch (mDurationType) {
                case 0:
                    letterMap = SetAlertToneActivity.longLetterPositionMap;
                    break;
                case 1:
                    letterMap = SetAlertToneActivity.shortLetterPositionMap;
                    break;
                case 2:
                    letterMap = SetAlertToneActivity.otherLetterPostionMap;
                    break;
            }

            if (letterMap != null && !letterMap.isEmpty()) {
                char pyChar = (char) section;
                if (letterMap.containsKey(String.valueOf(pyChar))) {
                    position = letterMap.get(String.valueOf(pyChar));
                }
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public boolean isDIYSelect() {
        return isDIYSelect;
    }

    public void setDIYSelect(boolean isDIYSelect) {
        this.isDIYSelect = isDIYSelect;
    }

}
