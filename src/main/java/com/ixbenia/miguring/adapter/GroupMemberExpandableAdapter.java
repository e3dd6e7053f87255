/*
 * Backs an expandable list where each GroupModel is a group row and each GroupMemberModel in its
 * member list is a child row. Group rows show the group's name, its member count, the expanded
 * state, and a loading state for the selected group. Child rows show the member's name and phone
 * with a fixed avatar and a style value by position. The buttons on both kinds of row share one
 * outside click listener, which tells them apart by string tags that carry the positions.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.ExpandableGroupHolder;
import com.ixbenia.miguring.holder.FriendContactHolder;
import com.ixbenia.miguring.model.GroupMemberModel;
import com.ixbenia.miguring.model.GroupModel;

import java.util.List;

/**
 * 描述：分组成员可展开列表适配器
 */
public final class GroupMemberExpandableAdapter extends BaseExpandableListAdapter {

  /** 上下文环境 **/
  private Context context;

  /** 指定自定分组 **/
  private int selectedGroup;

  /** 分组列表数据集合 **/
  private List groups;

  /** 按钮点击事件 **/
  private android.view.View.OnClickListener clickListener;

  /**
   * @param ctx
   *            上下文
   */
  public GroupMemberExpandableAdapter(Context ctx) {
    super();
    this.context = ctx;
  }

  @Override
  public GroupMemberModel getChild(int groupPosition, int childPosition) {
    // Null if the group index is past the group list or the child index is past that group's
    // member list.
    GroupModel group = groupPosition < getGroupCount() ? (GroupModel) groups.get(groupPosition)
        : null;
    GroupMemberModel member = group != null && childPosition < group.getMembers().size() ? (GroupMemberModel) group
        .getMembers().get(childPosition)
        : null;
    return member;
  }

  public GroupModel getGroupModel(int position) {
    return position < getGroupCount() ? (GroupModel) this.groups.get(position) : null;
  }

  public void setClickListener(android.view.View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setGroups(List groups) {
    this.groups = groups;
  }

  public void setSelectedGroup(int selectedGroup) {
    // Only the group at this index shows its loading state after the next redraw; the int field
    // starts at 0, so group 0 is the one marked until another index is set.
    this.selectedGroup = selectedGroup;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Child IDs repeat across groups, and hasStableIds returns false, so the list does not rely on
    // them.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    FriendContactHolder viewHolder;

    if (convertView == null) {
      viewHolder = new FriendContactHolder(this.context);
      convertView = viewHolder.getContactView();
    } else {
      viewHolder = (FriendContactHolder) convertView.getTag();
    }

    GroupMemberModel member = getChild(groupPosition, childPosition);

    if (member != null) {

      // 字母项隐藏
      viewHolder.getCatalogText().setVisibility(View.GONE);
      viewHolder.getCatalogDivider().setVisibility(View.GONE);
      viewHolder.getContactAvatar().setImageResource(R.drawable.cm_contact);
      viewHolder.getContactName().setText(member.getName());
      viewHolder.getContactPhone().setText(member.getPhone());

      // 隐藏选择框
      viewHolder.getCheckBox().setVisibility(View.GONE);

      // 操作菜单
      viewHolder.getMenuButton().setTag("CHILDREN_" + groupPosition + "," + childPosition);
      // The tag "CHILDREN_g,c" lets the shared listener tell a member button from a group button
      // and recover both indexes; the first member of the third group gives "CHILDREN_2,0".
      viewHolder.getMenuButton().setOnClickListener(this.clickListener);

      // 设置Item样式
      int len = getChildrenCount(groupPosition);
      // Style values: an only child gets 19, the first of several 16, the last 18 and all others
      // 17.
      if (childPosition == 0) {
        if (len > 1) {
          viewHolder.setItemPosition(16);
        } else {
          viewHolder.setItemPosition(19);
        }
      } else if (childPosition == len - 1) {
        viewHolder.setItemPosition(18);
      } else {
        viewHolder.setItemPosition(17);
      }

    }

    // Setting the tag here also tags newly built rows, so they can be reused on a later call.
    convertView.setTag(viewHolder);

    return convertView;

  }

  @Override
  public int getChildrenCount(int groupPosition) {
    GroupModel group = groupPosition < getGroupCount() ? (GroupModel) groups.get(groupPosition)
        : null;
    // Groups past the end of the list count as having no children.
    return group != null ? group.getMembers().size() : 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groupPosition < getGroupCount() ? (GroupModel) groups.get(groupPosition) : null;
  }

  @Override
  public int getGroupCount() {
    return this.groups != null ? this.groups.size() : 0;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    ExpandableGroupHolder groupHolder;
    if (convertView == null) {
      groupHolder = new ExpandableGroupHolder(this.context);
      convertView = groupHolder.getRootView();
    } else {
      groupHolder = (ExpandableGroupHolder) convertView.getTag();
    }

    GroupModel group = groupPosition < getGroupCount() ? (GroupModel) groups.get(groupPosition)
        : null;

    if (group != null) {
      // Both branches set the state, so a recycled group row never keeps the loading state of the
      // group it showed before.
      if (groupPosition == selectedGroup) {
        groupHolder.setLoading(true);
      } else {
        groupHolder.setLoading(false);
      }

      groupHolder.setExpanded(isExpanded);
      groupHolder.getTitleView().setText(group.getName());
      // The count shown comes from getMemberCount, not from the member list size used for the
      // child rows.
      groupHolder.getDescView().setText("(" + group.getMemberCount() + ")");

      // 操作按钮
      groupHolder.getOperateButton().setTag("GROUP_" + groupPosition);
      // The tag "GROUP_g" marks a group button for the shared listener, for example "GROUP_1" for
      // the second group.
      groupHolder.getOperateButton().setOnClickListener(this.clickListener);

    }

    convertView.setTag(groupHolder);

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Member rows cannot be selected, so any action on them goes through their menu buttons.
    return false;
  }

}
