/*
 * Backs an ExpandableListView with two fixed groups. Group 0 holds the ids in usedList and group 1
 * those in unusedList, each resolved to a ColorRingModel through dataMap. getChildView binds a
 * recycled UserCrbtToneItemHolder, sets its buttons by tone type and group, and marks one child as
 * opened according to positions set by the caller. The header option button opens a popup whose
 * items route back to the same click listener: two play-order items check the user's loop type
 * before calling the activity, and a third shows a help dialog.
 */
package com.ixbenia.miguring.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.layoutholder.GroupListItemOperateClickListener;
import com.ixbenia.miguring.layoutholder.UserCrbtToneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SetAlertTonePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 这个Adapter是为ExpandableListView生成Adapater,以用 来显示已设彩铃和可选的彩铃列表
 * 
 */
public class ColorRingExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Handed only to holders created in getChildView, so it must be set before the list first
	 * builds its rows.
	 */
	private GroupListItemOperateClickListener operateClickListener;

	private Context context;
	/**
	 * Looked up by the id strings held in usedList and unusedList.
	 */
	HashMap<String, ColorRingModel> dataMap;
	ArrayList<String> usedList;
	ArrayList<String> unusedList;

	/**
	 * Both default to 0, so until they are set, child 0 of group 0 is drawn as opened.
	 */
	private int openedGroupPosition;
	private int openedChildPosition;

	/**
	 * Created on the first header-button tap and reused after that.
	 */
	private SetAlertTonePopupWindow setAlertTonePopupWindow;
	
	public ColorRingExpandAdapter(HashMap<String, ColorRingModel> dataMap,
			ArrayList<String> usedList, ArrayList<String> unusedList,
			Context context) {
		this.dataMap = dataMap;
		this.usedList = usedList;
		this.unusedList = unusedList;
		this.context = context;
	}

	/**
	 * Replaces references only; the caller must notify the list to redraw.
	 */
	public void setData(HashMap<String, ColorRingModel> dataMap,
			ArrayList<String> usedList, ArrayList<String> unusedList) {
		this.dataMap = dataMap;
		this.usedList = usedList;
		this.unusedList = unusedList;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupIndex) {
		// Any group index other than 0 or 1 gives no children.
		return groupIndex == 0 ? usedList.size() : (groupIndex == 1 ? unusedList
				.size() : 0);
	}

	@Override
	public Object getGroup(int groupIndex) {
		// There is no group object; getGroupView builds each header from its position alone.
		return null;
	}

	@Override
	public Object getChild(int groupIndex, int childIndex) {

		// An out-of-range child index, or an id missing from dataMap, yields null, and
		// getChildView then skips all data binding for that row.
		ColorRingModel data = null;
		if (groupIndex == 0) {
			String usedItemId = usedList.size() > childIndex ? usedList
					.get(childIndex) : null;
			data = usedItemId == null ? null : dataMap.get(usedItemId);
		} else if (groupIndex == 1) {
			String unusedItemId = unusedList.size() > childIndex ? unusedList
					.get(childIndex) : null;
			data = unusedItemId == null ? null : dataMap.get(unusedItemId);
		}

		return data;
	}

	@Override
	public long getGroupId(int groupIndex) {
		return groupIndex;
	}

	@Override
	public long getChildId(int groupIndex, int childIndex) {

		return childIndex;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change whenever the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.group_item_layout, null);
		}

		ImageView ivGroupLogo = (ImageView) convertView
				.findViewById(R.id.ivGroupLogo);
		TextView tv = (TextView) convertView
				.findViewById(R.id.lineTitleTextView);
		Button btnActivityTitleOption =(Button) convertView
				.findViewById(R.id.btnActivityTitleOption);
		// The header button shares clickListener, which also handles the popup's items.
		btnActivityTitleOption.setOnClickListener(clickListener);

		View lineView = convertView.findViewById(R.id.group_item_lineView);

		if (groupPosition == 0) {
			ivGroupLogo.setImageResource(R.drawable.icon_my_current_crbt);
			tv.setText(R.string.group_title_current_tone);
			btnActivityTitleOption.setVisibility(View.VISIBLE);
		} else if (groupPosition == 1) {
			ivGroupLogo.setImageResource(R.drawable.icon_my_crbt_lib);
			tv.setText(R.string.group_title_tone_library);
			// Hidden explicitly because a recycled header view may still show the button from
			// group 0.
			btnActivityTitleOption.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

		UserCrbtToneItemHolder holder;
		if (convertView == null) {
			// Only new holders get the listener; recycled ones keep the one attached when they
			// were created.
			holder = new UserCrbtToneItemHolder(context);

			holder.setOperateClickListener(operateClickListener);

			convertView = holder.getContentView();
			convertView.setTag(holder);
		} else {
			holder = (UserCrbtToneItemHolder) convertView.getTag();
		}

		// Stored in the holder so its operation callbacks can report which group and child they
		// belong to.
		holder.setGroupPositionAndChildPosition(groupPosition, childPosition);

		ColorRingModel data = (ColorRingModel) getChild(groupPosition,childPosition);
		if (data != null) {
			// A null or empty name sets blank text so a recycled row does not keep an old title.
			if (data.getToneName() != null && !data.getToneName().equals("")) {
				holder.getTvTitle().setText(data.getToneName());
			} else {
				holder.getTvTitle().setText("");
			}

			String desc = data.getSingerName();
			if (MiguRingUtils.isEmpty(desc)) {
				holder.getTvDesc().setText("");
				holder.getTvDesc().setVisibility(View.GONE);
			} else {
				holder.getTvDesc().setText(desc);
				holder.getTvDesc().setVisibility(View.VISIBLE);
			}

			// Ring-box rows show a non-clickable box icon, reset both progress bars to 0, hide
			// validity and give, and show info instead.
			if ("RINGBOX".equals(data.getToneType())) {

				holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_music_box);
				holder.getIvPlayToneIcon().setClickable(false);

				holder.getBtnShare().setVisibility(View.VISIBLE);
				holder.getBtnGive().setVisibility(View.GONE);
				holder.getBtnInfo().setVisibility(View.VISIBLE);

				holder.getRingProgressBar().setProgress(0);
				holder.getUserCrbtSmallBar().setProgress(0);

				holder.getTvValid().setVisibility(View.GONE);
			} else {
				// DIY tones cannot be given, so only they hide the give button among the playable
				// types.
				if ("DIY".equals(data.getToneType())) {
					holder.getBtnGive().setVisibility(View.GONE);
				} else {
					holder.getBtnGive().setVisibility(View.VISIBLE);
				}

				holder.getBtnInfo().setVisibility(View.GONE);
				holder.getBtnShare().setVisibility(View.VISIBLE);

				holder.getIvPlayToneIcon().setClickable(true);

				String listenPath = data.getListenUrl();
				// Group 0 passes false and group 1 passes true as the last argument of
				// handleListenForUserCrbt.
				if (groupPosition == 0) {
					MiguRingUtils.handleListenForUserCrbt(holder, listenPath,false);
				} else {
					MiguRingUtils.handleListenForUserCrbt(holder, listenPath,true);
				}

				// The text is the crbt_validity_no_colon prefix followed by the valid day with
				// every "-" replaced by "/", for example "a-b-c" becomes "a/b/c".
				if (!MiguRingUtils.isEmpty(data.getValidDay())) {
					holder.getTvValid().setText(new StringBuilder()
							.append(context.getResources().getString(R.string.crbt_validity_no_colon))
							.append(data.getValidDay().replace("-", "/"))
							.toString());
					holder.getTvValid().setVisibility(View.VISIBLE);
				} else {
					holder.getTvValid().setText("");
					holder.getTvValid().setVisibility(View.GONE);
				}
			}

			// Current tones offer the deactivate action and library tones offer activate, each
			// with a matching top drawable.
			if (groupPosition == 0) {
				holder.getBtnChangeStatus().setText(R.string.item_operate_inactive);
				holder.getBtnChangeStatus().setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.list_icon_unactivated_selector) , null, null);

			} else {
				holder.getBtnChangeStatus().setText(R.string.item_operate_active);
				holder.getBtnChangeStatus().setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.list_icon_crbt_selector) , null, null);
			}
		}

		holder.getBtnDelete();

		// 1: opened item, 2: closed item
		if (groupPosition == openedGroupPosition&& childPosition == openedChildPosition) {
			// Both states show the small bar; only the state passed to setItemState differs,
			// always with false as the second argument.
			holder.getUserCrbtSmallBar().setVisibility(View.VISIBLE);
			holder.setItemState(1, false);
		} else {
			holder.getUserCrbtSmallBar().setVisibility(View.VISIBLE);
			holder.setItemState(2, false);
		}

		convertView.setTag(holder);

		return convertView;
	}

	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()== R.id.ivArrow) {

				int groupPosition = (Integer)v.getTag(R.string.close);
				int childPosition = (Integer)v.getTag(R.string.delete);
				
				boolean isMyRingActivity = false;
				if(context instanceof MyRingMainActivity) {
					isMyRingActivity = true;
				}
			}else if (v.getId() == R.id.btnActivityTitleOption) {
				if(setAlertTonePopupWindow == null ){
					// The popup gets this same listener, so its item clicks come back into this
					// method.
					setAlertTonePopupWindow = new SetAlertTonePopupWindow((Activity)context, clickListener);
				}
				setAlertTonePopupWindow.showAsDropDown(v);
			}else if(v.getId() == R.id.search_ll) {
				if(context instanceof MyRingMainActivity) {
					// With no current tones, a toast is shown instead of changing the play order.
					if (usedList == null || usedList.isEmpty()) {
						Toast.makeText(context, R.string.current_crbtorder_empty, Toast.LENGTH_SHORT).show();
					}else {
						// 正序
						if (UserProfile.getInstance().getUserModel().getLoopType() == 0) {
							// Loop type 0 is already in order, so only a toast is shown; otherwise
							// the activity handles the change.
							Toast.makeText(context, R.string.set_ringplayorder_order, Toast.LENGTH_SHORT).show();
						} else {
							((MyRingMainActivity) context).onSetCrbtTimeClick();
						}
					}
				}
				if(setAlertTonePopupWindow.isShowing()) {
					setAlertTonePopupWindow.dismiss();
				}
			}else if(v.getId() == R.id.scan_ll) {
				// 乱序
				if(context instanceof MyRingMainActivity) {
					if (usedList == null || usedList.isEmpty()) {
						Toast.makeText(context, R.string.current_crbtorder_empty, Toast.LENGTH_SHORT).show();
					}else {
						// Loop type 1 is already random, so only a toast is shown; otherwise the
						// activity handles the change.
						if (UserProfile.getInstance().getUserModel().getLoopType() == 1) {
							Toast.makeText(context, R.string.set_ringplayorder_random, Toast.LENGTH_SHORT).show();
						} else {
							((MyRingMainActivity) context).onSetCrbtTimeClick();
						}
					}
				}
				if(setAlertTonePopupWindow.isShowing()) {
					setAlertTonePopupWindow.dismiss();
				}
			}else if(v.getId() ==R.id.delete_ll) {
				//关于：常见问题
				if(setAlertTonePopupWindow.isShowing()) {
					setAlertTonePopupWindow.dismiss();
				}
				// Builds a one-button HTML help dialog from the question_content string.
				MiguDialog questionDialog =  new MiguDialog(context, 2);
				questionDialog.setTitle("常见问题");
				questionDialog.setNeedHtml(true);
				questionDialog.setTextContent(R.string.question_content);
				questionDialog.setButtonTextArray(new String[] { "确定" });
				questionDialog.setButtonOnClickListener(new MiguDialog.ButtonOnClickListener() {

					@Override
					public void onButtonClick(MiguDialog miguDialog, View clickView, int buttonPosition) {
						// Index 0 is the only button, so it always dismisses.
						if (buttonPosition == 0) {
							miguDialog.dismissDialog();
						}
					}
				});
				questionDialog.showDialog();
			}
		}
	};

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, which lets child clicks reach the list's listener.
		return true;
	}

	public void setOperateClickListener(
			GroupListItemOperateClickListener operateClickListener) {
		this.operateClickListener = operateClickListener;
	}

	/**
	 * Set together with setOpenedChildPosition, followed by a redraw, to move the opened row.
	 */
	public void setOpenedGroupPosition(int groupPosition) {
		this.openedGroupPosition = groupPosition;
	}

	public void setOpenedChildPosition(int childPosition) {
		this.openedChildPosition = childPosition;
	}
}
