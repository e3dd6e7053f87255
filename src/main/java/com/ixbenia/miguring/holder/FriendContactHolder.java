/*
 * Holds the views of one contact row: avatar, name, phone number, a catalog header with its
 * divider, a checkbox and a menu button. Nothing is inflated up front; the first accessor to run
 * inflates the contact layout into contactView, and every accessor afterwards finds its child in
 * that same view and caches it. setItemPosition applies the row's place in its group, using codes
 * 16 to 19 for top, middle, bottom and single, by toggling two spacer lines and choosing a
 * selector background. Unlike the other list holders here, the position is applied directly and
 * not stored.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 好友联系人ViewHolder
 * @ClassName FriendContactHolder
 */
public final class FriendContactHolder {

    /**
     * Row background whose drawable setItemPosition replaces; found lazily on the first position
     * change.
     */
    private View bgView;
    /**
     * Spacer lines above and below the row; setItemPosition shows the top one for codes 16 and 19
     * and the bottom one for codes 18 and 19.
     */
    private View topDivider;
    private View bottomDivider;
    /**
     * Root of the inflated row; every other view field here is a child of it, so it is created
     * before any child lookup.
     */
    private View contactView;
    private TextView catalogText;// 分类文本
    private View catalogDivider;
    private ImageView contactAvatar;
    private TextView contactName;
    private TextView contactPhone;
    /**
     * This class never changes the checkbox state; it only finds and returns the view.
     */
    private CheckBox checkBox;
    private Button menuButton;// 好友项的按钮对象
    /**
     * Used only to obtain the LayoutInflater; the view tree is built from it on first use.
     */
    private Context context;

    public FriendContactHolder(Context context) {
        this.context = context;
    }

    /**
     * 获取好友item根布局
     */
    public final View getContactView() {
        // Inflates only the root; child fields stay null until their own accessors or
        // setItemPosition look them up.
        if (contactView == null) {
            contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
        }
        return contactView;
    }

    /**
     * 设置当前位置（16：顶部 17：中间 18：底部 19：单独）
     */
    public final void setItemPosition(int itemPosition) {
        // Each case repeats the same three lazy lookups because any case may be the first call on
        // a fresh holder, and then it also inflates contactView.
        switch (itemPosition) {
            case 16:
                if (topDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    topDivider = contactView.findViewById(R.id.viewLinePaddingTop);
                }
                // Top row of a group: only the upper spacer shows.
                topDivider.setVisibility(View.VISIBLE);
                if (bottomDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bottomDivider = contactView.findViewById(R.id.viewLinePaddingBottom);
                }
                bottomDivider.setVisibility(View.GONE);
                if (bgView == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bgView = contactView.findViewById(R.id.bgView);
                }
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_top);
                break;
            case 17:
                if (topDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    topDivider = contactView.findViewById(R.id.viewLinePaddingTop);
                }
                // Middle row: both spacers are hidden and the middle selector is used.
                topDivider.setVisibility(View.GONE);
                if (bottomDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bottomDivider = contactView.findViewById(R.id.viewLinePaddingBottom);
                }
                bottomDivider.setVisibility(View.GONE);
                if (bgView == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bgView = contactView.findViewById(R.id.bgView);
                }
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_middle);
                break;
            case 18:
                if (topDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    topDivider = contactView.findViewById(R.id.viewLinePaddingTop);
                }
                // Bottom row: the mirror of code 16, with only the lower spacer shown.
                topDivider.setVisibility(View.GONE);
                if (bottomDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bottomDivider = contactView.findViewById(R.id.viewLinePaddingBottom);
                }
                bottomDivider.setVisibility(View.VISIBLE);
                if (bgView == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bgView = contactView.findViewById(R.id.bgView);
                }
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
                break;
            case 19:
                if (topDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    topDivider = contactView.findViewById(R.id.viewLinePaddingTop);
                }
                // Single row: both spacers show, as the row is both first and last of its group.
                topDivider.setVisibility(View.VISIBLE);
                if (bottomDivider == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bottomDivider = contactView.findViewById(R.id.viewLinePaddingBottom);
                }
                bottomDivider.setVisibility(View.VISIBLE);
                if (bgView == null) {
                    if (contactView == null) {
                        contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
                    }
                    bgView = contactView.findViewById(R.id.bgView);
                }
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_single);
               break;
            // Codes outside 16 to 19 do nothing, not even inflate the row, and any earlier look
            // stays as it was.
            default:
                break;
        }
    }

    /**
     * 获取联系人头像
     */
    public final ImageView getContactAvatar() {
        // Same lazy pattern as every accessor below: inflate contactView if needed, look up the
        // child once, then return the cached view.
        if (contactAvatar == null) {
            if (contactView == null) {
                contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
            }
            contactAvatar = (ImageView) contactView.findViewById(R.id.contact);
        }
        return contactAvatar;
    }

    /**
     * 获取联系人名称
     */
    public final TextView getContactName() {
        if (contactName == null) {
            if (contactView == null) {
                contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
            }
            // Cached after the first lookup, so an adapter calling this on every bind pays for
            // findViewById once per holder.
            contactName = (TextView) contactView.findViewById(R.id.contactName);
        }
        return contactName;
    }

    /**
     * 获取联系人电话
     */
    public final TextView getContactPhone() {
        // Resolves within the same contactView as getContactName, so both belong to the same row.
        if (contactPhone == null) {
            if (contactView == null) {
                contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
            }
            contactPhone = (TextView) contactView.findViewById(R.id.contactPhoneNum);
        }
        return contactPhone;
    }

    /**
     * 获取分类
     */
    public final TextView getCatalogText() {
        // The header text and the divider returned by getCatalogDivider are separate views; this
        // class changes the visibility of neither.
        if (catalogText == null) {
            if (contactView == null) {
                contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
            }
            catalogText = (TextView) contactView.findViewById(R.id.catalog);
        }
        return catalogText;
    }

    /**
     * 获取分割线
     */
    public final View getCatalogDivider() {
        if (catalogDivider == null) {
            if (contactView == null) {
                contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
            }
            catalogDivider = contactView.findViewById(R.id.catalog_divider);
        }
        return catalogDivider;
    }

    /**
     * 获取好友项的按钮对象
     */
    public final Button getMenuButton() {
        // Returned as a Button; this class sets no listener, so any click handling is attached by
        // the caller.
        if (menuButton == null) {
            if (contactView == null) {
                contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
            }
            menuButton = (Button) contactView.findViewById(R.id.btnOpenMenu);
        }
        return menuButton;
    }

    /**
     * 获得CheckBox对象
     */
    public final CheckBox getCheckBox() {
        // Cast to CheckBox, so the layout must declare cbChoice as a CheckBox or a subclass;
        // otherwise the first call throws ClassCastException.
        if (checkBox == null) {
            if (contactView == null) {
                contactView = LayoutInflater.from(this.context).inflate(R.layout.friend_contact_item, null);
            }
            checkBox = (CheckBox) contactView.findViewById(R.id.cbChoice);
        }
        return checkBox;
    }

}
