/*
 * Builds the view for one message-box list entry and reports taps on its controls to a listener as
 * numeric operation codes. initContentView inflates the row, keeps its top info section and bottom
 * operation section in inherited fields, and sets the play icon and item state. The order-from,
 * order-type and profile getters look only inside those two sections, so initContentView has to
 * run before any of them. onClick turns the tapped view's id into a code and passes it on with the
 * row's root view and list position.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class MessageBoxItemHolder extends RingToneItemHolder {

	private TextView tvOrderFrom;

	private TextView tvOrderType;

	private Button btnProfile;

	public MessageBoxItemHolder(Context context) {
		super(context);
	}

	@Override
	public void initContentView() {

		// Inflated with no parent, so the row's root view is built here and attached by whoever
		// displays it.
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.message_box_list_item_layout, null);

		// Both sections must be assigned before getBtnProfile and the order text getters run,
		// since those search these views directly and would throw on null.
		mLayoutToneInfo = (LinearLayout) mContentView.findViewById(R.id.layoutTopToneInfo);
		mLayoutOptions = (RelativeLayout) mContentView.findViewById(R.id.layoutBottomOperation);

		updateViewType();

		updateItemState(false);

		getBtnShare();

		getBtnProfile();
	}

	private void updateViewType() {

		getIvPlayIcon().setImageResource(R.drawable.icon_play);

	}

	public TextView getTvOrderFrom() {

		if (tvOrderFrom == null) {

			tvOrderFrom = (TextView) mLayoutToneInfo.findViewById(R.id.tv_item_msgbox_order_from);
		}

		return tvOrderFrom;
	}

	public TextView getTvOrderType() {

		if (tvOrderType == null) {

			tvOrderType = (TextView) mLayoutToneInfo.findViewById(R.id.tv_item_msgbox_order_type);
		}

		return tvOrderType;
	}

	public Button getBtnProfile() {

		if (btnProfile == null) {

			btnProfile = (Button) mLayoutOptions.findViewById(R.id.btnItemProfile);

			// Set only on the first lookup, so the listener is attached once no matter how often
			// the getter is called.
			btnProfile.setOnClickListener(this);
		}

		return btnProfile;
	}

	/**
	 * 操作监听
	 */
	@Override
	public void onClick(View view) {

		if (this.mOperateListener != null) {

			// Stays 0 when the id matches no case below, and the listener is still called with
			// that 0.
			int operateType = 0;

			switch (view.getId()) {
			case R.id.ivRingToneIcon:
				operateType = 262;
				break;
			case R.id.btnItemCrbt:
				operateType = 257;
				break;
			case R.id.btnItemShare:
				operateType = 260;
				break;
			case R.id.btnItemGive:
				operateType = 259;
				break;
			case R.id.btnItemFullSong:
				operateType = 261;
				break;
			case R.id.btnItemProfile:
				operateType = 265;
				break;
			default:
				break;

			}

			this.mOperateListener.viewOnClick(mContentView, view, this.mListPosition, operateType);
		}
	}
}
