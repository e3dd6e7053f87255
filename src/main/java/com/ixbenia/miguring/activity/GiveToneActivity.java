/*
 * Screen with two modes: it sends a ringback tone as a gift to friends, or it sends friend
 * invitations, picked by an int extra that defaults to the gift mode. Recipients come from two
 * sources: 11-digit numbers typed into the contact field, which onTextChanged parses into a list,
 * and contacts chosen in the picker screen, which come back through onActivityResult. Both lists
 * are shown merged by updateFriendNameText, counted by the button handlers, and turned into
 * receiver lists when the user confirms the MiguDialog. The async tasks post their outcome to
 * handleMessage, which shows the result and clears the recipients.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.GiveToneAsyncTask;
import com.ixbenia.miguring.asyncTask.InviteActivityAsyncTask;
import com.ixbenia.miguring.exception.KeyGenerateException;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.GiveToneModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.DES;
import com.ixbenia.miguring.util.KeyGeneratorUtils;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 赠送彩铃界面
 */
public class GiveToneActivity extends BasicActivity implements
		TextWatcher, MiguDialog.ButtonOnClickListener {

	public static final String ALERT_TONE_IS_CHECKED = "ALERT_TONE_IS_CHECKED";
	public static final String CRBT_IS_CHECKED = "CRBT_IS_CHECKED";

	private String crbtId;
	/**
	 * Price in yuan: the bundle holds cents, so 300 becomes 3.0, and VIP users get the VIP price
	 * unless it is -1.
	 */
	private float crbtPrice;// 彩铃的价格
	private String mAlertId;
	private String mCopyrightId;
	private String toneName;
	private TextView mTvToneInfo;
	private TextView mTvSinger;
	private TextView tvContactNames;
	private TextView tvTip;
	private Button btnGive;
	private Button btnPreview;
	private Button btnContact;
	private CheckBox cbCrbt;
	private CheckBox cbAlert;
	private EditText etContact;
	private EditText etMyName;
	private EditText etMessage;
	private MiguDialog tipDialog;
	private MiguDialog giveConfirmDialog;
	/**
	 * Contacts returned by the picker; the same list is passed back to the picker so earlier
	 * choices stay selected.
	 */
	private List<ContactModel> mContactList;
	private InviteActivityAsyncTask inviteActivityAsyncTask;
	public static HashMap<String, String> contactList = new HashMap<String, String>();
	private String mConNameStr;
	private String mNumberStr;
	/**
	 * Compiled from regEx the first time a typed segment needs its non-digits stripped, then
	 * reused.
	 */
	private Pattern p = null;
	private String regEx = "[^0-9]";// 只允许数字
	/**
	 * Rebuilt from scratch on every text change, so it always matches what the contact field now
	 * holds, with duplicates dropped.
	 */
	private List<String> mInputNumberList;
	/**
	 * Selects which layout was built and which branch each handler takes; several views are only
	 * looked up by the gift layout.
	 */
	private int activityType;
	public static final int ACTIVITY_TYPE_GIVE_TONE = 1;
	public static final int ACTIVITY_TYPE_INVITE_FRIEND = 2;
	public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	private MiguDialog confirmDialog;
	private MiguDialog viewResultDialog;
	/**
	 * Set by handleMessage when an invite finishes and used when the user asks for details in the
	 * result dialog.
	 */
	private String resultUrl;
	/**
	 * 从图铃页面进入的邀请功能却表示
	 */
	public static final String INVITE_FROM_PICWALL = "Invite_from_picwall";
	/**
	 * Chooses the result-dialog buttons and the statistics string, and gates opening the result
	 * page from that dialog.
	 */
	private boolean inviteFromPicwall;

	public static final String SEPARATOR = ",";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_away_song);
		setActivityTitleType(2);
		setShowBackButton(true);
		// The gift mode is the default both without extras and when the extra is missing; the gift
		// layout is built only when a bundle exists, while the invite layout does not need one.
		activityType = ACTIVITY_TYPE_GIVE_TONE;
		Bundle mBundle = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			mBundle = getIntent().getExtras();
			activityType = mBundle.getInt(ACTIVITY_TYPE, ACTIVITY_TYPE_GIVE_TONE);
			firstMenuName = mBundle.getString("firstMenuName");// 获取一级菜单的点击项
		}
		if (mBundle != null && activityType == ACTIVITY_TYPE_GIVE_TONE) {
			initGiveLayout(mBundle);
			secondMenuName = getString(R.string.give_away_song_to);
		} else if (activityType == ACTIVITY_TYPE_INVITE_FRIEND) {
			// 初始化邀请功能界面
			initInviteFriendLayout();
			secondMenuName = getString(R.string.invite_i_want_invite);
		}
	}

	private void initGiveLayout(Bundle mBundle) {
		setTitleName(R.string.give_away_song);
		getBtnTitleOptionMenu().setVisibility(View.GONE);
		// The price extra is in cents; for example 250 gives 2.5.
		crbtPrice = mBundle.getInt("crbtPrice") / 100.0F;
		if ("VIP".equals(UserProfile.getInstance().getUserModel()
				.getMusicVipType())) {
			int vipCrbtPrice = mBundle.getInt("crbtVipPrice");
			// A VIP price of -1 keeps the normal price.
			if (vipCrbtPrice != -1) {
				crbtPrice = vipCrbtPrice / 100.0F;
			}
		}
		crbtId = mBundle.getString("crbtId");
		mAlertId = mBundle.getString("alertToneId");
		mCopyrightId = mBundle.getString("alertToneCopyrightId");

		mTvToneInfo = (TextView) findViewById(R.id.song_info);
		mTvSinger = (TextView) findViewById(R.id.tvSingerName);
		tvContactNames = (TextView) findViewById(R.id.give_away_to);
		btnGive = (Button) findViewById(R.id.give_to_friend);
		btnPreview = (Button) findViewById(R.id.preview);
		btnContact = (Button) findViewById(R.id.contact_btn);
		cbCrbt = (CheckBox) findViewById(R.id.give_away_song_cl);
		cbAlert = (CheckBox) findViewById(R.id.give_away_song_ldls);
		tvTip = (TextView) findViewById(R.id.tvTip);
		etContact = (EditText) findViewById(R.id.contact_et);
		etMyName = (EditText) findViewById(R.id.name_et);
		etMessage = (EditText) findViewById(R.id.content_et);

		toneName = mBundle.getString("toneName");
		String singerName = mBundle.getString("singerName");

		mTvToneInfo.setText(toneName);
		if (MiguRingUtils.isEmpty(singerName)) {
			mTvSinger.setVisibility(View.GONE);
		} else {
			mTvSinger.setVisibility(View.VISIBLE);
			mTvSinger.setText(singerName);
		}

		btnGive.setText(R.string.give_to_friend);
		btnGive.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		btnContact.setOnClickListener(this);

		tvTip.setVisibility(View.VISIBLE);
		tvTip.setText(R.string.give_away_song_tip);
		// 会员用户也显示彩铃的赠送模块
		if (("VIP".equals(UserProfile.getInstance().getUserModel()
				.getMusicVipType()) || UserProfile.getInstance().getUserModel()
				.isOpenCrbt())
				&& !MiguRingUtils.isEmpty(crbtId)) {
			// The tone checkbox is shown to VIP users or users with the ringback service, and only
			// when there is a tone id; otherwise it is hidden, and the hidden state makes
			// isChecked and the send code ignore it.
			cbCrbt.setChecked(mBundle.getBoolean(CRBT_IS_CHECKED));
			// The float price is rounded to two places for display, so 3.0 shows as "3.00".
			BigDecimal zlBd = new BigDecimal(crbtPrice);
			cbCrbt.setText(Html.fromHtml(String.format(
					getString(R.string.give_away_song_cl),
					zlBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString())));
		} else {
			cbCrbt.setVisibility(View.GONE);
		}

		// The alert-tone box is always hidden here, so a gift can only carry the ringback tone.
		cbAlert.setVisibility(View.GONE);

		etMessage.setText(R.string.default_give_content);
		// Typing in the contact field drives onTextChanged, which keeps mInputNumberList in step
		// with the text.
		etContact.addTextChangedListener(this);

		((TextView) (findViewById(R.id.lineTitleTextView)))
				.setText(R.string.give_away_song_to);

		// Shows contacts that arrived before the field had text; passing false rebuilds the
		// contact-name part.
		updateFriendNameText(false);

		// 统计好友赠送

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("crbtId", crbtId);
		map.put("alertToneId", mAlertId);
		map.put("toneName", toneName);
		map.put("singerName", singerName);
		map.put("firstMenuName", firstMenuName);
		map.put("secondMenuName", secondMenuName);

		// Records the gift-screen visit together with the tone and the menu path that led here.
		Track.onKVEvent(this, Constants.MGR_GIVE, "give", map, "", "", "", "",
				"", "");
	}

	private void initInviteFriendLayout() {
		setTitleName(R.string.invite_friend);
		// In invite mode the title's option button opens the invite record page through
		// titleOptionMenuBtnOnClick.
		getBtnTitleOptionMenu().setVisibility(View.VISIBLE);
		getBtnTitleOptionMenu().setBackgroundResource(
				R.drawable.icon_invite_history_selector);

		inviteFromPicwall = getIntent().getBooleanExtra(INVITE_FROM_PICWALL,
				false);
		// Invite mode has no tone block and never looks up the checkboxes.
		findViewById(R.id.layoutToneInfo).setVisibility(View.GONE);
		tvTip = (TextView) findViewById(R.id.tvTip);
		tvContactNames = (TextView) findViewById(R.id.give_away_to);
		btnGive = (Button) findViewById(R.id.give_to_friend);
		btnPreview = (Button) findViewById(R.id.preview);
		btnContact = (Button) findViewById(R.id.contact_btn);
		etContact = (EditText) findViewById(R.id.contact_et);
		etMyName = (EditText) findViewById(R.id.name_et);
		etMessage = (EditText) findViewById(R.id.content_et);

		tvTip.setVisibility(View.VISIBLE);
		tvTip.setText(R.string.invite_friend_cmcc_tip);

		btnGive.setText(R.string.invite_btn_send_invite);
		btnGive.setOnClickListener(this);
		btnPreview.setOnClickListener(this);

		btnContact.setOnClickListener(this);
		etContact.addTextChangedListener(this);

		etMessage.setText(R.string.default_invite_content);

		((TextView) (findViewById(R.id.lineTitleTextView)))
				.setText(R.string.invite_i_want_invite);

		updateFriendNameText(false);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.preview:
			// 预览（邀请界面没有彩铃/铃声选项，无需检查）
			if (activityType == ACTIVITY_TYPE_INVITE_FRIEND || isChecked()) {
				String previewContent = getPreviewMessage();
				if (!MiguRingUtils.isEmpty(previewContent)) {
					createTipDialog();
					tipDialog.setTitle(R.string.dialog_give_preview_message_title);
					tipDialog.setTextContent(previewContent);
					tipDialog.showDialog();
					// 统计预览
					MiguRingUtils.writeActionLog(this, R.string.give_away_preview, R.string.invite_friend);
				}

			}
			break;
		case R.id.give_to_friend:
			// 赠送
			doGiveButtonClick();
			break;
		case R.id.contact_btn:
			// 通讯录
			Bundle mBundle = new Bundle();
			// The picker receives the current choices and reports back with request code 3, which
			// onActivityResult matches.
			mBundle.putBoolean("needCheckBox", true);
			mBundle.putParcelableArrayList("choosedContactList",
					(ArrayList<? extends Parcelable>) mContactList);
			ActivityManager.gotoActivity(this,
					30, mBundle, 3, null);
			// 统计通讯录
			MiguRingUtils.writeActionLog(this, R.string.give_away_contact, R.string.invite_friend);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击赠送按钮的功能处理逻辑
	 */
	private void doGiveButtonClick() {
		// The recipient count adds typed numbers and picked contacts; a number in both lists
		// counts twice here but is sent once.
		int num = (mInputNumberList == null ? 0 : mInputNumberList.size())
				+ (mContactList == null ? 0 : mContactList.size());
		if (activityType == ACTIVITY_TYPE_INVITE_FRIEND) {
			// 邀请页面逻辑
			if (num == 0) {
				// With no recipients, an empty field means nothing was entered, while a non-empty
				// field means the text held no valid 11-digit number.
				if (MiguRingUtils.isEmpty(etContact.getEditableText()
						.toString())) {
					Toast.makeText(this, R.string.tip_empty_friends_invite,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,
							R.string.tip_write_wrong_phonenumber_invite,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				showInviteDialog();
				// 统计邀请
				MiguRingUtils.writeActionLog(this, R.string.invite_friend, R.string.invite_friend);
			}
		} else if (activityType == ACTIVITY_TYPE_GIVE_TONE) {
			// 赠送页面
			if (num == 0) {

				if (MiguRingUtils.isEmpty(etContact.getEditableText()
						.toString())) {
					Toast.makeText(this, R.string.tip_empty_friends,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.tip_write_wrong_phonenumber,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// isChecked shows its own toast when no gift item is ticked, so nothing more is
				// needed on false.
				if (isChecked()) {
					showGiveDialog();
					// 统计赠送
					MiguRingUtils.writeActionLog(this, R.string.mobstat_give_tone, R.string.invite_friend);
				}
			}
		}
	}

	/**
	 * 判断有些项被选中，如果全部未选中提示用户选中某项
	 * 
	 * @return
	 */
	private boolean isChecked() {
		// Only visible boxes count, so a hidden box that is still checked cannot make the gift
		// valid.
		boolean hasCrbt = cbCrbt.getVisibility() == View.VISIBLE;
		boolean hasAlert = cbAlert.getVisibility() == View.VISIBLE;
		if ((hasCrbt && cbCrbt.isChecked())
				|| (hasAlert && cbAlert.isChecked())) {
			return true;
		}
		// When neither box is visible, the toast gets an empty string.
		String content = "";
		if (hasCrbt && !hasAlert) {
			content = getString(R.string.tip_give_select_crbt);
		} else if (hasCrbt && !hasAlert) {
			content = getString(R.string.tip_give_select_alert);
		} else if (hasCrbt && hasAlert) {
			content = getString(R.string.tip_give_select_crbt_or_alert);
		}
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		// Only a logged-in user opens the invite record, using the record URL from the user
		// profile.
		if (UserProfile.getInstance().isLogin()) {
			String viewOrderUrl = UserProfile.getInstance().getUserModel()
					.getInviteRecordUrl();
			gotoResult(viewOrderUrl);
			MiguRingUtils.writeActionLog(this, R.string.invite_record, R.string.invite_friend);
		}
	}

	private void createTipDialog() {
		if (tipDialog == null) {
			// Created once and reused; onButtonClick tells the dialogs apart by comparing
			// references.
			tipDialog = new MiguDialog(this, 2);
			tipDialog.setTitle(R.string.tip_title);
			tipDialog.setButtonOnClickListener(this);
			tipDialog.setButtonTextArray(new String[] { getString(R.string.confirm) });
		}
	}

	/**
	 * 赠送确认对话框
	 */
	private void showGiveDialog() {
		if (giveConfirmDialog == null) {
			giveConfirmDialog = new MiguDialog(this, 2);
			giveConfirmDialog.setTitle(getString(R.string.tip_present_title));
			giveConfirmDialog.setButtonTextArray(new String[] {
					getString(R.string.btn_continue),
					getString(R.string.cancel) });
			giveConfirmDialog.setButtonOnClickListener(this);
			giveConfirmDialog.setCanceledOnTouchOutside(false);
			// The confirmation text is rendered as HTML.
			giveConfirmDialog.setNeedHtml(true);// 支持Html
		}

		String content;
		int num = 0;

		// The count is taken again at show time, so the text matches the current recipients; for
		// example two contacts and one typed number give 3.
		num = (mInputNumberList == null ? 0 : mInputNumberList.size())
				+ (mContactList == null ? 0 : mContactList.size());
		content = getString(R.string.tip_dialog_give_friend_confirm, toneName,
				num).toString();
		giveConfirmDialog.setTextContent(content);
		giveConfirmDialog.showDialog();
	}

	/**
	 * 邀请发送时弹出的提示框
	 */
	private void showInviteDialog() {
		if (confirmDialog == null) {
			confirmDialog = new MiguDialog(this, 2);
			confirmDialog.setTitle(R.string.tip_title);
			confirmDialog.setButtonOnClickListener(this);
			confirmDialog.setButtonTextArray(getResources().getStringArray(
					R.array.invite_confirm_array));
		}
		// The text is set on every show, even though the dialog itself is created once.
		confirmDialog.setTextContent(getString(R.string.invite_send_tip));
		confirmDialog.showDialog();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Result of the gift task: an empty result list shows the server desc as a toast,
		// otherwise the result screen opens.
		if (msg.what == 49) {
			// 赠送请求完成
			dismissProgressDialog();

			Bundle mBundle = msg.getData();
			String desc = mBundle.getString("desc");
			ArrayList<GiveToneModel> giveModelList = mBundle
					.getParcelableArrayList("resultList");
			if (giveModelList == null || giveModelList.isEmpty()) {
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			} else {
				showGiveResultInfo(giveModelList);
			}
			// Picked contacts are cleared after a gift, but typed numbers and the field text stay.
			if (mContactList != null) {
				mContactList.clear();
				tvContactNames.setText("");
				tvContactNames.setVisibility(View.GONE);
			}
		} else if (msg.what == 53) {
			// 邀请请求完成
			dismissProgressDialog();
			Bundle bundle = msg.getData();
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			resultUrl = bundle.getString("resultUrl");
			// Only this status opens the result dialog and resets all recipients; any other status
			// shows desc or a fixed failure text.
			if ("4000009".equals(status)) {
				if (viewResultDialog == null) {
					viewResultDialog = new MiguDialog(this, 2);
					viewResultDialog.setTitle(R.string.tip_title);
					viewResultDialog.setButtonOnClickListener(this);
					// The button set is fixed when the dialog is first built, since
					// inviteFromPicwall does not change afterwards.
					viewResultDialog
							.setButtonTextArray(getResources()
									.getStringArray(
											inviteFromPicwall ? R.array.invite_result_dialog
													: R.array.invite_result_dialog_more));
				}
				viewResultDialog
						.setTextContent(MiguRingUtils.isEmpty(desc) ? getString(R.string.invite_result_tip)
								: desc);
				viewResultDialog.showDialog();
				if (mContactList != null) {
					mContactList.clear();
					tvContactNames.setText("");
					tvContactNames.setVisibility(View.GONE);
				}
				// Clearing the field text re-runs onTextChanged, which empties the typed list
				// again and refreshes the names view.
				if (mInputNumberList != null) {
					mInputNumberList.clear();
					etContact.setText("");
				}
				tvContactNames.setText("");
				tvContactNames.setVisibility(View.GONE);
				// Resetting the cached strings keeps updateFriendNameText from showing the old
				// recipients later.
				mConNameStr = null;
				mNumberStr = null;
			} else {
				Toast.makeText(this, MiguRingUtils.isEmpty(desc) ? "失败" : desc,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 展示赠送结果信息
	 * 
	 * @param giveModelList
	 */
	private void showGiveResultInfo(ArrayList<GiveToneModel> giveModelList) {
		Bundle mBundle = new Bundle();
		// A hidden box is reported as unchecked, whatever its checked state.
		mBundle.putBoolean("crbtChecked", cbCrbt.getVisibility() == View.GONE ? false
				: cbCrbt.isChecked());
		mBundle.putBoolean("alertToneChecked", cbAlert.getVisibility() == View.GONE ? false
				: cbAlert.isChecked());
		mBundle.putParcelableArrayList("giveResultList", giveModelList);
		// Typed numbers become ContactModels whose display name is the number, so the result
		// screen can list them beside picked contacts.
		ArrayList<ContactModel> gcList = new ArrayList<ContactModel>();
		if (mContactList != null) {
			gcList.addAll(mContactList);
		}
		if (mInputNumberList != null) {
			Iterator<String> iter = mInputNumberList.iterator();
			while (iter.hasNext()) {
				ContactModel model = new ContactModel();
				String key = iter.next();
				model.setPhoneNumber(key);
				model.setDisplayName(key);
				gcList.add(model);
			}
		}
		boolean ischeck = mBundle.getBoolean("alertToneChecked", false);
		MiguRingUtils.print("GIVE_TONE_ACTIVITY : " + ischeck);
		mBundle.putParcelableArrayList("giveContactList", gcList);
		ActivityManager.gotoActivity(this,
				50, mBundle,
				0, null);
	}

	@Override
	protected void doExceptionIO(int asyncTaskKey) {
		super.doExceptionIO(asyncTaskKey);
		// Both failure hooks close the progress dialog opened before the task started, so the
		// screen does not stay blocked.
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_io_exception,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void doExceptionNet(int asyncTaskKey) {
		super.doExceptionNet(asyncTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_out_of_time,
				Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 3 with RESULT_OK and data counts; a cancelled picker leaves the earlier
		// choices as they were.
		if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
			// The returned list replaces the old choices rather than adding to them.
			mContactList = data.getParcelableArrayListExtra("resultChooseList");
			updateFriendNameText(false);
		}
	}

	/**
	 * 更新好友名字显示框
	 * 
	 * @param userInput
	 *            集合显示还是用户输入的
	 */
	private void updateFriendNameText(boolean userInput) {
		// Each call rebuilds only the string for its own source, named by userInput, and reuses
		// the cached string of the other source. For example, after picking A and B and typing one
		// number, the view reads "A,B,<number>(3人)".
		StringBuffer sbResult = new StringBuffer();
		// 显示好友名字
		if (userInput) {
			if (mInputNumberList != null && !mInputNumberList.isEmpty()) {
				mNumberStr = "";
				int size = mInputNumberList.size();
				for (int i = 0; i < size; i++) {
					mNumberStr += mInputNumberList.get(i);
					if (i < size - 1) {
						mNumberStr += SEPARATOR;
					}
				}
			} else {
				mNumberStr = null;
			}
		} else {
			if (mContactList != null && !mContactList.isEmpty()) {
				mConNameStr = "";
				int size = mContactList.size();
				for (int i = 0; i < size; i++) {
					ContactModel contact = mContactList.get(i);
					mConNameStr += contact.getDisplayName();
					if (i < size - 1) {
						mConNameStr += SEPARATOR;
					}
				}
			} else {
				mConNameStr = null;
			}
		}
		if (mConNameStr != null) {
			sbResult.append(mConNameStr);
			if (mNumberStr != null) {
				sbResult.append(SEPARATOR);
				sbResult.append(mNumberStr);
			}
		} else if (mNumberStr != null) {
			sbResult.append(mNumberStr);
		}

		int num = 0;
		num = (mInputNumberList == null ? 0 : mInputNumberList.size())
				+ (mContactList == null ? 0 : mContactList.size());

		// The count suffix is added only when at least one recipient exists, so an empty result
		// hides the view.
		if (num > 0) {
			sbResult.append("(").append(num).append("人)");
		}

		String result = sbResult.toString();
		if (MiguRingUtils.isEmpty(result)) {
			tvContactNames.setVisibility(View.GONE);
		} else {
			tvContactNames.setVisibility(View.VISIBLE);
			tvContactNames.setText(sbResult.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// The other-carrier prefix set is filled from the two resource arrays only when it is null
		// or empty, then kept in Constants for later calls.
		if (Constants.unCmccPhoneSet == null || Constants.unCmccPhoneSet.isEmpty()) {
			Constants.unCmccPhoneSet = new HashSet<String>();
			String[] unicomNumber = getResources().getStringArray(
					R.array.china_unicom_phone);
			for (String str : unicomNumber) {
				Constants.unCmccPhoneSet.add(str);
			}
			String[] telecomNumber = getResources().getStringArray(
					R.array.china_telecom_phone);
			for (String str : telecomNumber) {
				Constants.unCmccPhoneSet.add(str);
			}

		}

		// The typed list is rebuilt from the whole text on each change, not updated by difference.
		if (mInputNumberList != null) {
			mInputNumberList.clear();
		} else {
			mInputNumberList = new ArrayList<String>();
		}
		if (null != s) {
			// All whitespace is removed and full-width commas become ASCII commas before the
			// split, so "123 4567 8901，..." yields a clean segment "12345678901".
			String strString = s.toString().replaceAll("\\s*", "")
					.replaceAll("，", ",");// 将文字空格去掉，中文逗号换成英文逗号
			String[] strArray = strString.split(",");

			if (strArray != null && strArray.length > 0) {
				for (String string : strArray) {

					// Only segments that are 11 characters long go on; after the non-digits are
					// stripped, the segment must still be 11 digits, so "1234567890a" is dropped.
					if (string.trim().length() == 11) {

						if (null != string) {
							if (p == null) {
								p = Pattern.compile(regEx);
							}
							Matcher m = p.matcher(string);
							string = m.replaceAll("").trim();
						}
						if (string.length() == 11) {
							// A number that isn't CMCC, or that is the user's own number, is
							// removed from the text and written back. That setText calls
							// onTextChanged again, which parses the cleaned text, so the current
							// pass returns at once.
							if (!MiguRingUtils.isCMCCPhoneNumber(this, string
									.trim())) {
								String unaccept = string.trim();
								if (activityType == ACTIVITY_TYPE_GIVE_TONE) {
									Toast.makeText(this,
											R.string.tip_give_only_cmcc_account,
											Toast.LENGTH_LONG).show();
								} else if (activityType == ACTIVITY_TYPE_INVITE_FRIEND) {
									Toast.makeText(this,
											R.string.tip_invite_only_cmcc_account,
											Toast.LENGTH_LONG).show();
								}

								// The write-back uses the whitespace-stripped text, so the user's
								// spaces are lost.
								s = strString.replace(unaccept, "");
								etContact.setText(s);
								return;
							}
							String noNum = string.trim();
							if (noNum.equals(UserProfile.getInstance()
									.getUserModel().getPhoneNumber())) {

								if (activityType == ACTIVITY_TYPE_GIVE_TONE) {
									Toast.makeText(this,
											R.string.tip_give_other_account,
											Toast.LENGTH_LONG).show();
								} else if (activityType == ACTIVITY_TYPE_INVITE_FRIEND) {
									Toast.makeText(this,
											R.string.tip_invite_other_account,
											Toast.LENGTH_LONG).show();
								}
								s = strString.replace(noNum, "");
								etContact.setText(s);
								return;
							}

							// Duplicate typed numbers are kept once.
							if (mInputNumberList.indexOf(noNum) == -1) {
								mInputNumberList.add(noNum);
							}
						}
					}
				}

			}
		}

		// Runs with true, so the typed-number part of the names view is refreshed and the
		// picked-contact part is reused.
		updateFriendNameText(true);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onButtonClick(MiguDialog dialog, View btnView, int index) {
		if (dialog == tipDialog) {
			tipDialog.dismissDialog();

		} else if (giveConfirmDialog == dialog) {
			dialog.dismissDialog();
			// Button 0 is "continue"; any other index only closes the dialog.
			if (index != 0) {
				return;
			}
			// A set merges the two sources, so a number that is both picked and typed is sent
			// once; the HashSet order is not the order of input.
			Set<String> allSet = new HashSet<String>();
			if (mContactList != null && !mContactList.isEmpty()) {
				for (ContactModel contake : mContactList) {
					allSet.add(contake.getPhoneNumber());
				}
			}
			if (mInputNumberList != null && !mInputNumberList.isEmpty()) {
				for (String input : mInputNumberList) {
					allSet.add(input);
				}
			}

			if (allSet.isEmpty()) {
				return;
			}

			StringBuffer sb = new StringBuffer();
			Iterator<String> iter = allSet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// Each number is followed by a comma, so the list ends with a trailing comma, e.g.
				// "a,b,".
				sb.append(key).append(",");
			}

			String alertTonePrice = 0 + "";

			String previewContent = getPreviewMessage();// 赠送彩铃的彩铃内容

			// getPreviewMessage does not return null in the gift mode; the guard still makes the
			// parameter non-null.
			previewContent = previewContent == null ? "" : previewContent;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("crbtId", crbtId);
			params.put("alertToneId", mAlertId);
			params.put("alertToneCopyrightId", mCopyrightId);
			params.put("senderName", etMyName.getText().toString().trim());
			params.put("sendMessage", previewContent);
			params.put("toneName", toneName);
			params.put("alertTonePrice", alertTonePrice);
			params.put("isCmwap",
					MiguRingUtils.isConnectCmwap(this) + ""); // 存储当前网络是wap还是wifi,是wap时为true
			// The receiver list is filled only for a visible, checked box; an empty string means
			// nothing is sent for that item.
			if (cbCrbt.getVisibility() == View.VISIBLE && cbCrbt.isChecked()) {
				// 赠送彩铃
				params.put("crbtReceiverPhones", sb.toString());
			} else {
				params.put("crbtReceiverPhones", "");
			}
			if (cbAlert.getVisibility() == View.VISIBLE && cbAlert.isChecked()) {
				// 赠送铃声
				params.put("alertToneReceiverPhones", sb.toString());
			} else {
				params.put("alertToneReceiverPhones", "");
			}

			// The progress dialog cannot be cancelled; doExceptionIO, doExceptionNet or the result
			// message in handleMessage closes it.
			showProgressDialog(this, null,
					getString(R.string.tip_send_give_info), false);
			GiveToneAsyncTask giveToneTask = new GiveToneAsyncTask(this,
					mHandler);
			giveToneTask.execute(params);
		} else if (dialog == confirmDialog) {
			// 确认发送
			if (index == 0) {
				showProgressDialog(this, getString(R.string.tip_title),
						getString(R.string.tip_send_give_info), true);
				// A running invite task is cancelled before a new one starts, so only one result
				// comes back to handleMessage.
				if (inviteActivityAsyncTask != null) {
					inviteActivityAsyncTask.cancel(true);
					inviteActivityAsyncTask = null;
				}
				inviteActivityAsyncTask = new InviteActivityAsyncTask(this,
						mHandler);
				// Typed numbers come first, followed by picked contacts; without typed numbers the
				// contact list itself is passed, which may be null.
				List<ContactModel> otherList = null;
				if (mInputNumberList != null && !mInputNumberList.isEmpty()) {
					otherList = new ArrayList<ContactModel>();

					Iterator<String> iter = mInputNumberList.iterator();
					while (iter.hasNext()) {
						ContactModel model = new ContactModel();
						String key = iter.next();
						model.setPhoneNumber(key);
						model.setDisplayName(key);
						otherList.add(model);
					}
				}
				if (otherList != null) {
					if (mContactList != null) {
						otherList.addAll(mContactList);
					}
					inviteActivityAsyncTask.setDataList(otherList);
				} else {
					inviteActivityAsyncTask.setDataList(mContactList);
				}
				String name = etMyName.getText().toString().trim();
				String message = etMessage.getText().toString().trim();
				// trim never returns null, so the null checks change nothing; the task gets the
				// sender name first and the message second.
				inviteActivityAsyncTask
						.execute(new String[] { name == null ? "" : name,
								message == null ? "" : message });
				//全网邀请版本统计
				MiguRingUtils.writeActionLog(this, inviteFromPicwall?R.string.mobstat_invite_picwall:R.string.mobstat_invite_more, R.string.invite_friend);
			}

			dialog.dismissDialog();
		} else if (dialog == viewResultDialog) {
			// Button 1 opens the result page only for invites started from the picture wall;
			// button 0 reopens the contact picker by calling onClick with the contact button.
			if (index == 1) {
				// 查看详情
				if (inviteFromPicwall) {
					gotoResult(resultUrl);
				}
			} else if (index == 0) {
				onClick(btnContact);
			}
			dialog.dismissDialog();
		}
	}

	/**
	 * Builds a signed result URL: a random UUID seed and a fixed initial key give a DES key, which
	 * encrypts the user's validId; the seed and the ciphertext are URL-encoded and appended as
	 * query parameters. The URL is expected to contain a query string already, since "&" is
	 * appended. Failures are only printed, so nothing opens.
	 */
	private void gotoResult(String resultUrl) {
		try {
			String randomSeed = UUID.randomUUID().toString();
			String desKey = KeyGeneratorUtils.generateKeyByInitKeyAndSeed(
					"DES_INIT_KEY", randomSeed);
			String encryptSign = DES.encryptDES(UserProfile.getInstance()
					.getUserModel().getValidId(), desKey, "utf-8");
			// An empty URL leaves the screen as it is, although the key is already made.
			if (!MiguRingUtils.isEmpty(resultUrl)) {
				String url = resultUrl + "&seed=" + URLEncoder.encode(randomSeed) + "&validId="
						+ URLEncoder.encode(encryptSign);
				Bundle dataBundle = new Bundle();
				dataBundle.putString("activityUrl", url);
				dataBundle.putBoolean("isSeeResult", true);
				ActivityManager.gotoActivity(this,
						52, dataBundle, 0, null);
			}

		} catch (KeyGenerateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when no visible item is checked, which makes the preview click do nothing. In
	 * gift mode the item word is "彩铃", "铃声" or "彩铃/铃声" for both; an empty sender name falls back
	 * to the user's phone number; the resource template takes name, items, tone name and message
	 * in that order.
	 */
	private String getPreviewMessage() {
		String result = "";
		if (activityType == ACTIVITY_TYPE_GIVE_TONE) {
			// 赠送彩铃
			boolean crbtChecked = cbCrbt.getVisibility() != View.GONE
					&& cbCrbt.isChecked();
			boolean alertChecked = cbAlert.getVisibility() != View.GONE
					&& cbAlert.isChecked();
			if (!(crbtChecked || alertChecked)) {

				return result;
			}

			String zlContent = "";
			if (crbtChecked) {
				zlContent += "彩铃";
			}
			if (alertChecked) {
				if (crbtChecked) {
					zlContent += "/铃声";
				} else {
					zlContent += "铃声";
				}

			}
			String name = "";
			if (etMyName.getText().toString().trim().equals("")) {
				name = UserProfile.getInstance().getUserModel().getPhoneNumber();
			} else {
				name = etMyName.getText().toString().trim();
			}

			String msg = etMessage.getText().toString().trim();
			result = String.format(getString(R.string.give_preview_content),
					name, zlContent, toneName, msg);
		} else if (activityType == ACTIVITY_TYPE_INVITE_FRIEND) {
			// Invites use the same name fallback with a two-argument template of name and message.
			String name = etMyName.getText().toString().trim().equals("") ? UserProfile
					.getInstance().getUserModel().getPhoneNumber()
					: etMyName.getText().toString().trim();
			String msg = etMessage.getText().toString().trim();
			result = String.format(getString(R.string.invite_preview_content),
					name, msg);
		}

		return result;
	}


}
