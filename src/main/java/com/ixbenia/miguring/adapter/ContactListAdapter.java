/*
 * Lists contacts for a friend list, binding each ContactModel into a row that is inflated from a
 * layout and cached in a ContactViewHolder. In normal mode each row shows a menu button, wired to
 * an outside listener with the row position as its tag. In choice mode a checkbox replaces the
 * button, and this adapter, as the checkbox listener, keeps the set of checked contact IDs. Row
 * backgrounds and padding lines depend on whether the row is first, middle, last or alone. For
 * section jumps it maps a character code to the first row whose sort key starts with that
 * character, building the map lazily from the list.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ContactModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录好友列表适配器
 */
public final class ContactListAdapter extends BaseAdapter implements
        View.OnClickListener, SectionIndexer {

    /** 上下文环境 */
    private Context context;

    /** 通讯录列表数据 */
    private List contacts;

    /** 选择状态 */
    private boolean choiceMode;

    /** 字母分类 */
    private HashMap sectionIndex = new HashMap();

    /** 选择号码集 */
    private Set checkedPhones;

    /** 菜单按钮添加点击事件 */
    private View.OnClickListener menuClickListener;

    /**
     * 构造方法
     * 
     * @param ctx
     *            上下文环境
     * @param list
     *            数据来源
     */
    public ContactListAdapter(Context ctx, List list) {
        super();
        this.context = ctx;
        this.contacts = list;
    }

    /**
     * 获取好友数据
     * 
     * @param position
     *            位置索引
     * @return 好友数据
     */
    public ContactModel getContact(int position) {
        // Returns null for positions at or past the list size.
        return position < contacts.size() ? (ContactModel) contacts
                .get(position) : null;
    }

    /**
     * 获取选中的电话号码
     * 
     * @return 选中的电话数据
     */
    public Set getCheckedPhones() {
        // Null until getView binds a row in choice mode; after that it holds the IDs of checked
        // contacts.
        return checkedPhones;
    }

    /**
     * 设置菜单点击事件
     * 
     * @param listener
     *            事件监听
     */
    public void setMenuClickListener(View.OnClickListener listener) {
        // The listener receives the menu button, whose tag is the row position as an Integer.
        this.menuClickListener = listener;
    }

    /**
     * 设置是否选择模式
     * 
     * @param choiceMode
     *            选择模式
     */
    public void setChoiceMode(boolean choiceMode) {
        // Rows pick up the mode on their next bind, so the list has to be redrawn after a change.
        this.choiceMode = choiceMode;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return position < contacts.size() ? (ContactModel) contacts
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // 35 即 '#'
        if (35 == section) {
            return 0;
        }

        // The index is built only while the map is empty and is reused on later calls; each key is
        // a first character's code and each value the first position with that character. For
        // example, sort keys "Anna", "Bob", "Ben" give 65→0 and 66→1, so section 66 returns 1.
        if (sectionIndex.isEmpty()) {
            for (int i = 0; i < getCount(); i++) {

                ContactModel contact = i < contacts.size() ? (ContactModel) contacts
                        .get(i) : null;

                if (contact != null) {

                    String name = contact.getSortKey();

                    if (name != null) {
                        // The earliest position wins for each character, because later rows with
                        // the same first character are skipped.
                        char c = name.charAt(0);
                        if (!sectionIndex.containsKey((int) c)) {
                            sectionIndex.put((int) c, i);
                        }
                    }
                }
            }
        }

        if (sectionIndex.containsKey(section)) {
            return (Integer) sectionIndex.get(section);
        }

        // A section with no matching row gives -1, for example 67 in the case above.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0; only getPositionForSection carries real index data.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // No section label objects are supplied.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;

        if (convertView == null) {
            holder = new ContactViewHolder();
            // Each view is looked up once per inflated row and cached in the holder, which rides
            // on the row as its tag, so recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friend_contact_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.contact);
            holder.catalogView = (TextView) convertView
                    .findViewById(R.id.catalog);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.contactName);
            holder.phoneView = (TextView) convertView
                    .findViewById(R.id.contactPhoneNum);
            holder.catalogDivider = convertView
                    .findViewById(R.id.catalog_divider);
            holder.background = convertView.findViewById(R.id.bgView);
            holder.paddingTopLine = convertView
                    .findViewById(R.id.viewLinePaddingTop);
            holder.paddingBottomLine = convertView
                    .findViewById(R.id.viewLinePaddingBottom);
            holder.menuButton = (Button) convertView
                    .findViewById(R.id.btnOpenMenu);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbChoice);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        ContactModel contact = position < contacts.size() ? (ContactModel) contacts
                .get(position) : null;

        if (contact != null) {
            holder.nameView.setText(contact.getName());
            holder.phoneView.setText(contact.getPhoneNumber());

            if (contact.isChinaMobile()) {
                holder.avatar.setImageResource(R.drawable.cm_contact);
            } else {
                holder.avatar.setImageResource(R.drawable.uncm_contact);
            }

            // 设置选择模式
            if (this.choiceMode) {
                // The position tag lets onClick find the contact behind the clicked box.
                holder.checkBox.setTag(position);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnClickListener(this);
                holder.menuButton.setVisibility(View.GONE);

                // The set is created here, before any checkbox gets this adapter as its listener;
                // onClick relies on it existing when it adds and removes IDs.
                if (checkedPhones == null) {
                    checkedPhones = new HashSet();
                }

                String address = contact.getId();

                // The check state is set on every bind, because a recycled row would otherwise
                // keep the last contact's state.
                if (checkedPhones.contains(address)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.menuButton.setTag(position);
                holder.menuButton.setOnClickListener(menuClickListener);
            }

            // A single row gets the single background with both padding lines. The first of
            // several gets the top background with the top line. A middle row gets the middle
            // background with neither line, and the last row gets the bottom background with the
            // bottom line. With 3 rows, row 2 takes the bottom style.
            if (position == 0) {
                if (getCount() == 1) {

                    holder.background
                            .setBackgroundResource(R.drawable.list_item_bg_selector_single);
                    holder.paddingTopLine.setVisibility(View.VISIBLE);
                    holder.paddingBottomLine.setVisibility(View.VISIBLE);
                } else {
                    holder.background
                            .setBackgroundResource(R.drawable.list_item_bg_selector_top);
                    holder.paddingTopLine.setVisibility(View.VISIBLE);
                    holder.paddingBottomLine.setVisibility(View.GONE);
                }
            } else {
                if (position < getCount() - 1) {
                    holder.background
                            .setBackgroundResource(R.drawable.list_item_bg_selector_middle);
                    holder.paddingTopLine.setVisibility(View.GONE);
                    holder.paddingBottomLine.setVisibility(View.GONE);
                } else {
                    if (position == getCount() - 1) {
                        holder.background
                                .setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
                        holder.paddingTopLine.setVisibility(View.GONE);
                        holder.paddingBottomLine.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CheckBox) {

            CheckBox checkbox = (CheckBox) v;

            int position = (Integer) checkbox.getTag();

            ContactModel contact = position < contacts.size() ? (ContactModel) contacts
                    .get(position) : null;

            if (contact != null) {
                // Checking adds the contact ID and unchecking removes it if it is present.
                if (checkbox.isChecked()) {
                    checkedPhones.add(contact.getId());
                } else if (checkedPhones.contains(contact.getId())) {
                    checkedPhones.remove(contact.getId());
                }
            }
        }
    }
}
