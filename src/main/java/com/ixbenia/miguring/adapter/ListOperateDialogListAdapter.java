/*
 * Backs a dialog's list: each row shows a title from the string array, an optional icon from the
 * parallel resource-id array, and a trailing indicator chosen by listType. For type 1 the
 * indicator is hidden, for type 4 it is a checkbox that reflects selectedSet, and for type 3 it is
 * a radio mark on selectedPosition. Every setter only assigns a field and never notifies, so
 * changes show once the list redraws. getView reads all of this state on each bind.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

import java.util.HashSet;
import java.util.Set;

public class ListOperateDialogListAdapter extends BaseAdapter {

    private int listType;
    private String[] titleArray;
    /**
     * An empty default means no icon column until setImgArray is called, and it lets getView read
     * its length directly.
     */
    private int[] imageArray = new int[0];
    private Context context;
    /**
     * -1 matches no row, so single-select mode shows every row unchecked until a position is set.
     */
    private int selectedPosition = -1;
    /**
     * Created lazily by addSelectIndex; while null, getView treats every row as unchecked.
     */
    private Set<Integer> selectedSet;

    public ListOperateDialogListAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // A null title array gives an empty list rather than an exception.
        return titleArray == null ? 0 : titleArray.length;
    }

    public String getItem(int position) {
        return position < getCount() ? titleArray[position] : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_operate_dialog_list_item_layout, null);
            holder = new Holder();
            holder.listIconIv = (ImageView) convertView.findViewById(R.id.ivRingLogo);
            holder.listItemTextView = (TextView) convertView.findViewById(R.id.listItemTextView);
            holder.listItemImageView = (ImageView) convertView.findViewById(R.id.listItemImageView);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final String title = getItem(position);
        int imgId = 0;
        // An icon array shorter than the titles leaves imgId at 0 for the extra rows.
        if (imageArray.length > position) {
            imgId = imageArray[position];
        }

        if (title != null) {
            holder.listItemTextView.setText(title);
            // An empty icon array hides the icon entirely. A zero id in a non-empty array leaves
            // the icon view as it was.
            if (imageArray.length == 0) {
                holder.listIconIv.setVisibility(View.GONE);
            } else if (imgId != 0) {
                holder.listIconIv.setVisibility(View.VISIBLE);
                holder.listIconIv.setImageResource(imgId);
            }

            // 1: plain list, 4: multi select, 3: single select
            if (listType == 1) {
                holder.listItemImageView.setVisibility(View.GONE);
            } else {
                if (listType == 4) {
                    holder.listItemImageView.setVisibility(View.VISIBLE);
                    // A position counts as checked only when the set exists and contains it; for
                    // example, after addSelectIndex(2), only row 2 gets the blue box.
                    if (selectedSet == null || !selectedSet.contains(position)) {
                        holder.listItemImageView.setImageResource(R.drawable.checkbox_default);
                    } else {
                        holder.listItemImageView.setImageResource(R.drawable.checkbox_blue);
                    }
                } else if (listType == 3) {
                    // Any listType other than 1, 3 or 4 leaves the indicator view unchanged.
                    holder.listItemImageView.setVisibility(View.VISIBLE);
                    if (position == selectedPosition) {
                        holder.listItemImageView.setImageResource(R.drawable.set_alerttone_check_select);
                    } else {
                        holder.listItemImageView.setImageResource(R.drawable.set_alerttone_check_nomal);
                    }
                }
            }
        }
        convertView.setTag(holder);
        return convertView;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public String[] getDataArray() {
        return titleArray;
    }

    public void setDataArray(String[] dataArray) {
        this.titleArray = dataArray;
    }

    public void setImgArray(int[] imgArray) {
        this.imageArray = imgArray;
    }

    class Holder {
        ImageView listIconIv;
        TextView listItemTextView;
        ImageView listItemImageView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public Set<Integer> getSelectedSet() {
        return selectedSet;
    }

    /**
     * Creates the set on first use. Repeated indexes collapse, so adding 2 twice still leaves {2}.
     */
    public void addSelectIndex(int index) {
        if (selectedSet == null) {
            selectedSet = new HashSet<Integer>();
        }
        selectedSet.add(index);
    }

    /**
     * Stores the caller's set itself, so later changes the caller makes to it appear on the next
     * bind.
     */
    public void setSelectedSet(Set<Integer> selectedSet) {
        this.selectedSet = selectedSet;
    }
}
