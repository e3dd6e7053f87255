/*
 * Shows a reusable price dialog for ordering one ring tone from a list, and reports the user's
 * choice to a ListViewDialogOnClickListener. The caller sets the DIY flag with setDiy, then calls
 * showDialog with a model and a download URL. showDialog logs the view, fills in the title,
 * validity and price, and then runs the two monthly-plan updaters, which may overwrite the price
 * text and mPrice. onClick reads the same user profile and DIY flag to decide which path applies:
 * phone binding, opening the base service, the DIY flow, or an order carrying mPrice. The helper
 * dialogs (phone binding, VIP prompt, no-ring notice) are built lazily and then reused.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ModelUtils;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Acts as its own click, cancel and helper-dialog button listener, so every callback sees the same
 * fields: mCrbtModel, mPrice and isDiy.
 */
public class ListViewCrbtDialog implements View.OnClickListener, DialogInterface.OnCancelListener,
		MiguDialog.ButtonOnClickListener {

	private Dialog mDialog;
	private TextView tvTitle;
	private TextView tvCrbtValidDay;// 彩铃的有效期
	private TextView tvCRBTMonthly;
	private CheckBox cbAutoDownload;// 是否自动下载铃音
	private Context mContext;
	private Button btnOrderCrbt;// 开通彩铃
	/**
	 * Holds the button's label from the layout, so showDialog can restore it after
	 * updateCrbtDIYMonthly has replaced it for a user who cannot order.
	 */
	private CharSequence mOrderCrbtText;
	private Button btnCancelOrderCrbt;// 取消
	private TextView tvUserPrice;// 单品价格
	private TextView tvMiguVip;// 咪咕VIP
	private TextView tvMiguVipPrice;// VIP价格
	private TextView tvKnowMiguVip;// 了解咪咕VIP
	private ColorRingModel mCrbtModel;

	private MiguDialog mDialogVipTip; // 用户未开通彩铃，提示用户去开通

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private String mChartContentType;

	/**
	 * Preference key for the auto-download choice, shared by showDialog and the order path of
	 * onClick.
	 */
	private static final String KEY_AUTO_DOWNLOAD_ALERT_TONE = "key_auto_download_alerttone";

	/**
	 * Has to be set before showDialog, because displayVipPrice, both monthly updaters and onClick
	 * all branch on it.
	 */
	private boolean isDiy = false;
	private String mDownloadUrl;
	private MiguDialog mBindDialog = null;// 绑定手机号对话框

	/**
	 * Price in fen, as an integer string, that is sent with orderCrbtClick. The last writer wins:
	 * showDialog writes it first, then displayVipPrice, then the monthly updaters may set it to
	 * "0".
	 */
	private String mPrice = "0"; // 用于记录价格，以分为单位,此处为整数
	/**
	 * Format string for the standard price line, loaded once in initDialogWidgets.
	 */
	private String mPriceFormat;

	/**
	 * Builds every view at construction, so showDialog can be called straight away and as many
	 * times as needed.
	 */
	public ListViewCrbtDialog(Context context) {
		this.mContext = context;
		initDialogWidgets();
	}
	
	/**
	 * The null check on mDialog keeps the views from being inflated more than once, so a single
	 * view tree is reused on every show.
	 */
	private void initDialogWidgets() {
		if (mDialog == null) {
			mPriceFormat = mContext.getString(R.string.detail_other_price);
			View view = LayoutInflater.from(mContext).inflate(R.layout.listview_crbt_dialog, null);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvCrbtValidDay = (TextView) view.findViewById(R.id.tvCrbtValidityDay);
			tvUserPrice = (TextView) view.findViewById(R.id.tvUserPrice);
			tvMiguVip = (TextView) view.findViewById(R.id.tvMiguVip);
			// The VIP label and price start hidden and only appear when a VIP or monthly price
			// applies. showDialog hides them again on every call.
			tvMiguVip.setVisibility(View.INVISIBLE);
			tvMiguVipPrice = (TextView) view.findViewById(R.id.tvMiguVipPrice);
			tvMiguVipPrice.setVisibility(View.INVISIBLE);
			tvKnowMiguVip = (TextView) view.findViewById(R.id.tvKnowMiguVip);
			tvKnowMiguVip.setVisibility(View.GONE);
			tvCRBTMonthly = (TextView) view.findViewById(R.id.tvCRBTMonthly);
			cbAutoDownload = (CheckBox) view.findViewById(R.id.cbAutoDownloadAlertTone);
			btnOrderCrbt = (Button) view.findViewById(R.id.btnOrderCrbt);
			// Saved before any text changes, so this is the layout's own label.
			mOrderCrbtText = btnOrderCrbt.getText();
			btnCancelOrderCrbt = (Button) view.findViewById(R.id.btnCancelOrderCrbt);
			tvMiguVip.getPaint().setFakeBoldText(true);
			tvMiguVipPrice.getPaint().setFakeBoldText(true);
			// Starts checked. When a download URL is given, showDialog replaces this with the
			// saved preference.
			cbAutoDownload.setChecked(true);

			tvCRBTMonthly.setOnClickListener(this);
			btnOrderCrbt.setOnClickListener(this);
			btnCancelOrderCrbt.setOnClickListener(this);
			tvKnowMiguVip.setOnClickListener(this);

			mDialog = new Dialog(mContext, R.style.dialogNoBackgroundTheme);
			// Cancelling by back or an outside touch goes to onCancel, which drops the current
			// model.
			mDialog.setOnCancelListener(this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(view);
		}
	}

	/**
	 * Because the dialog is reused, the first steps undo what the previous show may have changed.
	 * After that the prices are worked out in order, and each later step may override the earlier
	 * ones.
	 */
	public void showDialog(ColorRingModel colorRingModel, String downloadUrl) {
		this.mCrbtModel = colorRingModel;
		this.mDownloadUrl = downloadUrl;
		btnOrderCrbt.setText(mOrderCrbtText);
		tvMiguVip.setVisibility(View.INVISIBLE);
		tvMiguVipPrice.setVisibility(View.INVISIBLE);
		// 上报点播
		HashMap<String, String> infos = new HashMap<String, String>();
		// Tracking payload. The model fields are added only when a model is present, but the event
		// is sent either way.
		infos.put("ringModelFrom", "ColorRingModel");
		infos.put("context", mContext.getClass().getSimpleName());
		if (mCrbtModel != null) {
			infos.put("crbtId", mCrbtModel.getCrbtId());
			infos.put("alertToneId", mCrbtModel.getAlertToneId());
			infos.put("toneName", mCrbtModel.getToneName());
			infos.put("singerName", mCrbtModel.getSingerName());
			infos.put("toneType", mCrbtModel.getToneType());
			infos.put("listenNum", mCrbtModel.getListenNum());
			infos.put("validDay", mCrbtModel.getValidDay());
			infos.put("tongVotes", mCrbtModel.getTongVotes());
		}
		Track.onKVEvent(mContext, Constants.MGR_CRBT, "crbt", infos, "", "", "", "", "", "");
		if (colorRingModel != null) {
			// The title is the tone name, followed by "/" and the singer when a singer is set.
			StringBuffer title = new StringBuffer(colorRingModel.getToneName());
			if (!MiguRingUtils.isEmpty(colorRingModel.getSingerName())) {
				title.append("/").append(colorRingModel.getSingerName());
			}
			tvTitle.setText(title);

			// An empty validDay leaves the text from the previous show in place.
			if (!MiguRingUtils.isEmpty(colorRingModel.getValidDay())) {
				String validity = mContext.getString(R.string.detail_other_validity);
				tvCrbtValidDay.setText(String.format(validity, colorRingModel.getValidDay()));
			}

			// getCrbtPrice is in fen. For example, 250 gives 2.5 here, shown as "2.50", while the
			// times-100 value gives mPrice "250".
			BigDecimal standardCrbtBd = new BigDecimal(colorRingModel.getCrbtPrice() / 100f);
			BigDecimal standardCrbtBd1 = new BigDecimal((colorRingModel.getCrbtPrice() / 100f) * 100);
			mPrice = standardCrbtBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "";

			String strStandardPrice = String.format(mPriceFormat, standardCrbtBd.setScale(2, BigDecimal.ROUND_HALF_DOWN)
					.toString());
			// A logged-in user with a valid id who is not NONMEMBER gets a struck-through standard
			// price and a discounted VIP price. Everyone else sees only the plain standard price.
			UserModel userModel = UserProfile.getInstance().getUserModel();
			if (null != userModel && !MiguRingUtils.isEmpty(userModel.getValidId())) {
				if (userModel.getMusicVipType() != null && "NONMEMBER".equals(userModel.getMusicVipType())) {
					displayUserPrice(strStandardPrice, false);
					displayVipPrice(0, false, null);
				} else {
					displayUserPrice(strStandardPrice, true);
					displayVipPrice(colorRingModel.getCrbtPrice(), true, userModel);
				}
			} else {
				displayUserPrice(strStandardPrice, false);
				displayVipPrice(0, false, null);
			}
		}

		// The checkbox is only shown when there is a download URL, and it loads the saved choice,
		// which defaults to true.
		if (!MiguRingUtils.isEmpty(downloadUrl)) {
			LMSharedPreferences sharedPreference = new LMSharedPreferences(mContext);
			boolean isAutoDownload = sharedPreference.getBooleanSettings(KEY_AUTO_DOWNLOAD_ALERT_TONE, true);
			cbAutoDownload.setVisibility(View.VISIBLE);
			cbAutoDownload.setChecked(isAutoDownload);
		}

		// These run after the VIP price so that any monthly plan can override the label, the price
		// and mPrice.
		updateCrbtMonthly();
		updateCrbtDIYMonthly();

		mDialog.show();
	}

	/**
	 * 显示普通用户价格部分
	 * 
	 * @param strPrice
	 * @param hasStrike
	 */
	private void displayUserPrice(String strPrice, boolean hasStrike) {
		// Builds the standard price text, with an optional strike that marks it as superseded.
		SpannableString ss = new SpannableString(strPrice);
		if (hasStrike) {
			// The strike covers the characters from index 5 up to the first "/". If there is no
			// "/" after index 5, no span is added.
			int start = 5;
			int end = strPrice.indexOf("/");
			if (end > start) {
				ss.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tvUserPrice.setText(ss);
	}

	/**
	 * 显示VIP价格
	 * 
	 * @param price
	 * @param flag
	 *            如果为true,在 ListViewCrbtDialog类中调用 顺便将mPrice赋值为需要发送的价格（注意单位为分）
	 * @param userModel
	 */

	private void displayVipPrice(int price, boolean flag, UserModel userModel) {
		// Does nothing when flag is false. When true, the discount is a percentage chosen by
		// member type, and monthly plans override it.
		if (flag) {
			tvMiguVip.setVisibility(View.VISIBLE);
			tvMiguVipPrice.setVisibility(View.VISIBLE);
			// The discounts are a ";"-separated list indexed as VIP at 0, SUPERMEMBER at 1 and
			// MEMBER at 2. Any other type keeps discount 100, which is full price.
			String[] disCountsArray = userModel.getCRBTMonthlyLevelDiscounts().split(";");
			int discount = 100;
			if (userModel.getMusicVipType() != null) {
				if ("MEMBER".equals(userModel.getMusicVipType())) {

					tvMiguVip.setText(mContext.getString(R.string.detail_vip_common));
					discount = Integer.parseInt(disCountsArray[2]);

				} else if ("SUPERMEMBER".equals(userModel.getMusicVipType())) {

					tvMiguVip.setText(mContext.getString(R.string.detail_vip_senior));
					discount = Integer.parseInt(disCountsArray[1]);

				} else if ("VIP".equals(userModel.getMusicVipType())) {

					tvMiguVip.setText(mContext.getString(R.string.detail_vip));
					discount = Integer.parseInt(disCountsArray[0]);

				}
			}

			// Outside DIY, an open plan makes the tone free. If both plans are open, the DIY
			// monthly label wins because it is set last.
			if (!isDiy) {
				if (userModel.isOpenCRBTMonthly()) {
					tvMiguVip.setText(mContext.getString(R.string.tone_ring_vip));
					discount = 0;
				}

				if (userModel.isOpenDIYMonthly()) {
					tvMiguVip.setText(mContext.getString(R.string.diytone_ring_vip));
					discount = 0;
				}
			}

			// 获取VIP最新价格 原价为整数，此处为百分比
			BigDecimal crbtVipBd = new BigDecimal(price * discount / 100f / 100f);
			// Example: a price of 250 with discount 80 gives 20000/100/100 = 2.0, shown as "2.00".
			// The times-100 value is 200, so mPrice becomes "200".
			BigDecimal crbtVipBd1 = new BigDecimal(price * discount / 100f / 100f * 100);
			AspLog.d("price", "price is =" + crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN));
			mPrice = crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "";
			tvMiguVipPrice.setText(mContext.getString(R.string.detail_other_price_vip,
					crbtVipBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()));
		}

	}

	/**
	 * The model is only cleared when the dialog was actually showing.
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mCrbtModel = null;
		}
	}

	private ListViewDialogOnClickListener mListener;

	public ListViewDialogOnClickListener getListViewDialogOnClickListener() {
		return mListener;
	}

	public void setListViewDialogOnClickListener(ListViewDialogOnClickListener listViewDialogOnClickListener) {
		this.mListener = listViewDialogOnClickListener;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored entirely while no listener is set.
		if (mListener != null) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			switch (v.getId()) {
			// For a VIP user in DIY whose tone is marked free, this opens the notice URL as an
			// activity model. For a non-VIP user outside DIY without the monthly plan, it asks the
			// listener to show VIP info.
			case R.id.tvKnowMiguVip:
				// 特级会员 跳连接
				if (userModel.getMusicVipType() != null && "VIP".equals(userModel.getMusicVipType()) && isDiy && mCrbtModel.getIsVipFreeForDiy() != null
						&& mCrbtModel.getIsVipFreeForDiy().equals("true")) {
					String url = userModel.getVipFreeForDiyDeadlineNoticeUrl();
					ADModel model = new ADModel();
					model.setActivityUrl(url);
					model.setType("activity");
					ModelUtils.Click(model, "", mContext);
				}

				if (!isDiy && userModel.getMusicVipType() != null && !"VIP".equals(userModel.getMusicVipType()) && !userModel.isOpenCRBTMonthly()) {
					mListener.vipOnClick();
				}
				break;

			case R.id.tvCRBTMonthly:
				mListener.crbtMonthlyOnClick();

				break;
			case R.id.btnOrderCrbt:
				// A logged-in user who still needs a bound phone gets the bind dialog instead of
				// ordering, and the listener is told the order was cancelled.
				if (UserProfile.getInstance().isLogin() && UserProfile.getInstance().isNeedBindPhone()) {
					CreateBindDialog();
					mListener.cancelOrderCrbtClick();
					break;
				}
				// A user with a valid id who has not opened the base service is stopped here. A
				// VIP gets the notice dialog, DIY goes to diyOnClick, and everyone else gets the
				// VIP prompt. Each of these then reports cancel.
				if (null != userModel && !MiguRingUtils.isEmpty(userModel.getValidId())) {
					String musicVipType = userModel.getMusicVipType();
					if (!userModel.isOpenCrbt()) {
						if (musicVipType != null && "VIP".equals(musicVipType)) {
							String nameConfirm = mContext.getString(R.string.confirm);
							createnoRingDialog(R.string.sub_diy_dialog_putong, new String[] { nameConfirm });
						} else if (isDiy) {
							mListener.diyOnClick();
						} else {
							showConfirmOpenVipDialog(isDiy);
						}
						mListener.cancelOrderCrbtClick();
						break;
					}
				}

				// The preference is written only when the checkbox differs from the saved value.
				// The order itself always uses the checkbox state.
				LMSharedPreferences sharedPreference = new LMSharedPreferences(mContext);
				boolean isAutoDownload = sharedPreference.getBooleanSettings(KEY_AUTO_DOWNLOAD_ALERT_TONE, false);
				if (isAutoDownload != cbAutoDownload.isChecked()) {
					sharedPreference.saveBooleanSettings(KEY_AUTO_DOWNLOAD_ALERT_TONE, cbAutoDownload.isChecked());
				}
				isAutoDownload = cbAutoDownload.isChecked();
				// The URL given to showDialog travels to the listener on the model.
				mCrbtModel.setAlertToneDownloadUrl(mDownloadUrl);

				// A DIY order goes through only with either monthly plan, or as a VIP with the
				// tone marked free. Every other DIY case goes to diyOnClick instead.
				if (isDiy) {
					if (userModel.isOpenCRBTMonthly()) {
						mListener.orderCrbtClick(mCrbtModel, true, isAutoDownload, mPrice);
					} else if (userModel.isOpenDIYMonthly()) {
						mListener.orderCrbtClick(mCrbtModel, true, isAutoDownload, mPrice);
					} else if (userModel.getMusicVipType() != null && "VIP".equals(userModel.getMusicVipType())) {

						if (mCrbtModel.getIsVipFreeForDiy() != null && mCrbtModel.getIsVipFreeForDiy().equals("true")) {
							mListener.orderCrbtClick(mCrbtModel, true, isAutoDownload, mPrice);

						} else {
							mListener.diyOnClick();
						}
					} else {
						mListener.diyOnClick();
					}

				} else {
					// A non-DIY order always passes the last computed mPrice.
					mListener.orderCrbtClick(mCrbtModel, true, isAutoDownload, mPrice);
				}
				break;
			case R.id.btnCancelOrderCrbt:
				mListener.cancelOrderCrbtClick();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dropping the model on cancel means a later click cannot act on a tone that is no longer
		// shown.
		mCrbtModel = null;
	}

	/**
	 * 确定开通咪咕VIP
	 * 
	 * @param orderDiy
	 */
	private void showConfirmOpenVipDialog(boolean orderDiy) {
		// Built once, with "open" at position 0 and "cancel" at position 1. onButtonClick depends
		// on that order.
		if (mDialogVipTip == null) {
			mDialogVipTip = new MiguDialog(mContext, 2);
			mDialogVipTip.setTitle(R.string.tip_title);
			mDialogVipTip.setButtonTextArray(new String[] { mContext.getString(R.string.btn_open), mContext.getString(R.string.cancel) });
			mDialogVipTip.setButtonOnClickListener(this);
		}
		// Only the body text changes per call, depending on which flow asked for the prompt.
		if (orderDiy) { // 提示DIY
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_vip);
		} else { // 提示彩铃
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
		}
		mDialogVipTip.showDialog();
	}

	private MiguDialog noRingDialog;

	private void createnoRingDialog(int contentResId, String[] btns) {

		if (noRingDialog == null) {
			noRingDialog = new MiguDialog(mContext, 2);
			noRingDialog.setTitle(R.string.tip_title);
		}
		noRingDialog.setTextContent("该业务需要以彩铃功能为基础。系统检测到您未开通彩铃功能。请先拨打10086开通彩铃功能后再订购，特别说明：您是咪咕特级会员享有0元订购彩铃功能的特权！");
		noRingDialog.setButtonTextArray(btns);
		noRingDialog.showDialog();
		// The listener is set on every call, after showing. It routes to onButtonClick, which just
		// dismisses this dialog.
		noRingDialog.setButtonOnClickListener(this);
	}

	// 月彩铃
	public void updateCrbtMonthly() {
		// Used outside DIY only. It shows the monthly-plan link when the base service is open, or
		// for a MEMBER who can use the monthly plan.
		UserModel userModel = UserProfile.getInstance().getUserModel();

		if (!isDiy) {
			if ((userModel != null && userModel.isOpenCrbt())
					|| (userModel.getMusicVipType() != null && "MEMBER".equals(userModel.getMusicVipType()) && userModel.isCanUseCRBTMonthly())) {
				tvCRBTMonthly.setVisibility(View.VISIBLE);
				tvCRBTMonthly.getPaint().setFakeBoldText(true);
				// With the monthly plan already open, the tone is free. 0 / 100 / 100 gives "0.00"
				// on screen and mPrice "0", and the standard price is struck through.
				if (userModel.isOpenCRBTMonthly()) {
					tvCRBTMonthly.setText(Html.fromHtml("<u>" + mContext.getString(R.string.dialog_unopen_diycrbt_monthly) + "</u>"));
					tvMiguVip.setText(mContext.getString(R.string.tone_ring_vip));
					BigDecimal crbtVipBd = new BigDecimal(0f / 100f / 100f);
					BigDecimal crbtVipBd1 = new BigDecimal(0f / 100f / 100f * 100);
					AspLog.d("price", "price is =" + crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN));
					mPrice = crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "";
					tvMiguVipPrice.setText(mContext.getString(R.string.detail_other_price_vip, crbtVipBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()));
					BigDecimal standardCrbtBd = new BigDecimal(mCrbtModel.getCrbtPrice() / 100f);
					String strStandardPrice = String.format(mPriceFormat, standardCrbtBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
					displayUserPrice(strStandardPrice, true);
					tvMiguVip.setVisibility(View.VISIBLE);
					tvMiguVipPrice.setVisibility(View.VISIBLE);
				} else {
					tvCRBTMonthly.setText(Html.fromHtml("<u>" + mContext.getString(R.string.dialog_unopen_crbt_monthly) + "</u>"));
					tvMiguVip.setVisibility(View.VISIBLE);
					tvMiguVipPrice.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// DIY月彩铃
	public void updateCrbtDIYMonthly() {
		// Applies to DIY first, then runs two checks that do not depend on the mode.
		UserModel userModel = UserProfile.getInstance().getUserModel();
		if (isDiy) {

			// DIY starts at price 0 ("0.00", mPrice "0"). The branches below only change the
			// labels, or hide the price when the user cannot order.
			BigDecimal crbtVipBd = new BigDecimal(0f / 100f / 100f);
			BigDecimal crbtVipBd1 = new BigDecimal(0f / 100f / 100f * 100);
			AspLog.d("price", "price is =" + crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN));
			mPrice = crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "";

			tvMiguVipPrice.setText(mContext.getString(R.string.detail_other_price_vip, crbtVipBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()));
			tvMiguVip.setVisibility(View.VISIBLE);
			tvMiguVipPrice.setVisibility(View.VISIBLE);

			// The order is: monthly plan, then DIY monthly, then VIP with a free tone, then
			// everyone else. It matches the DIY branches in onClick, so the free label appears
			// exactly when ordering sends mPrice "0".
			if (userModel.isOpenCRBTMonthly()) {
				BigDecimal standardCrbtBd = new BigDecimal(mCrbtModel.getCrbtPrice() / 100f);
				String strStandardPrice = String.format(mPriceFormat, standardCrbtBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
				displayUserPrice(strStandardPrice, true);
				tvMiguVip.setText("彩铃包月：");
			} else if (userModel.isOpenDIYMonthly()) {
				tvMiguVip.setText("DIY包月：");
			} else if (userModel.getMusicVipType() != null && "VIP".equals(userModel.getMusicVipType())) {

				if (mCrbtModel.getIsVipFreeForDiy() != null && mCrbtModel.getIsVipFreeForDiy().equals("true")) {
					tvMiguVip.setText("特级会员：");
					tvKnowMiguVip.setVisibility(View.VISIBLE);
					tvKnowMiguVip.setText(mContext.getString(R.string.diytone_ring_vip_for_diy));
				} else {
					// Neither plan is open and the tone is not VIP-free, so the button is
					// relabelled, and onClick sends this case to diyOnClick.
					btnOrderCrbt.setText("彩铃包月");
					tvMiguVip.setText("您未开通彩铃包月无法订购");
					tvMiguVipPrice.setVisibility(View.GONE);
				}
			} else {
				btnOrderCrbt.setText("彩铃包月");
				tvMiguVip.setText("您未开通彩铃包月无法订购");
				tvMiguVipPrice.setVisibility(View.GONE);
			}
		}

		// Any non-VIP type without the monthly plan sees the monthly link. Outside DIY it also
		// sees the know-VIP link, which onClick turns into vipOnClick.
		if (userModel.getMusicVipType() != null && !"VIP".equals(userModel.getMusicVipType()) && !userModel.isOpenCRBTMonthly()) {
			if (!isDiy) {
				tvKnowMiguVip.setVisibility(View.VISIBLE);
				tvKnowMiguVip.setText(mContext.getString(R.string.detail_Know_vip));
			}

			tvCRBTMonthly.setVisibility(View.VISIBLE);
			tvCRBTMonthly.setText(Html.fromHtml("<u>" + mContext.getString(R.string.dialog_unopen_diycrbt_monthly) + "</u>"));
		}

		// In DIY, a user with the base service or a MEMBER sees the monthly link. With DIY monthly
		// open, the price is reset to free and the standard price is struck through.
		if (isDiy && ((userModel != null && userModel.isOpenCrbt())
				|| (userModel.getMusicVipType() != null && "MEMBER".equals(userModel.getMusicVipType())))) {

			tvCRBTMonthly.setVisibility(View.VISIBLE);
			tvCRBTMonthly.getPaint().setFakeBoldText(true);
			if (userModel.isOpenDIYMonthly()) {
				tvCRBTMonthly.setText(Html.fromHtml("<u>" + mContext.getString(R.string.dialog_unopen_diycrbt_monthly) + "</u>"));

				BigDecimal crbtVipBd = new BigDecimal(0f / 100f / 100f);

				// 获取VIP最新价格 原价为整数，此处为百分比
				BigDecimal crbtVipBd1 = new BigDecimal(0f / 100f / 100f * 100);
				AspLog.d("price", "price is =" + crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN));
				mPrice = crbtVipBd1.setScale(0, BigDecimal.ROUND_HALF_DOWN) + "";

				tvMiguVipPrice.setText(mContext.getString(R.string.detail_other_price_vip, crbtVipBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString()));

				BigDecimal standardCrbtBd = new BigDecimal(mCrbtModel.getCrbtPrice() / 100f);
				String strStandardPrice = String.format(mPriceFormat, standardCrbtBd.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
				displayUserPrice(strStandardPrice, true);
				tvMiguVip.setVisibility(View.VISIBLE);
				tvMiguVipPrice.setVisibility(View.VISIBLE);

			} else {
				tvCRBTMonthly.setVisibility(View.VISIBLE);
				tvCRBTMonthly.setText(Html.fromHtml("<u>" + mContext.getString(R.string.dialog_unopen_diycrbt_monthly) + "</u>"));
			}
		}
	}

	public boolean isShow() {
		// Reports false before the dialog exists, although the constructor always creates it.
		return mDialog != null ? mDialog.isShowing() : false;
	}

	public String getChartContentType() {
		return mChartContentType;
	}

	public void setChartContentType(String chartContentType) {
		this.mChartContentType = chartContentType;
	}

	public boolean isDiy() {
		return isDiy;
	}

	/**
	 * Should be called before showDialog, since the DIY flag decides the prices, the labels and
	 * the order path.
	 */
	public void setDiy(boolean isDiy) {
		this.isDiy = isDiy;
	}

	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {

		// Tells the two reused helper dialogs apart by identity.
		if (noRingDialog != null && miguDialog == noRingDialog) {
			noRingDialog.dismissDialog();
		} else if (mDialogVipTip != null && miguDialog == mDialogVipTip) {
			// 开通咪咕VIP
			if (position == 0) {
				// Position 0 is the "open" button set up in showConfirmOpenVipDialog.
				ActivityManager.gotoActivity(mContext, 53, null, 12, null);
			}
			mDialogVipTip.dismissDialog();
		}
	}

	/**
	 * 创建bindingPhoneNumberDialog dialog 对话框，圆角框上方窗口
	 * */
	private void CreateBindDialog() {

		// The dialog is built on first use and shown on every call.
		if (mBindDialog == null) {
			mBindDialog = new MiguDialog(mContext, 2);
			mBindDialog.setTitle(R.string.phonebind_dialog_title);
			mBindDialog.setTextContent(R.string.phonebind_dialog_click_text);
			mBindDialog.setButtonTextArray(new String[] { "绑定手机号" });
			mBindDialog.setButtonOnClickListener(new MiguDialog.ButtonOnClickListener() {

				@Override
				public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
					mBindDialog.dismissDialog();
					// Cleared after use, so the next call builds a fresh bind dialog.
					mBindDialog = null;
					ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_PHONE_BIND, null, 0, null);
				}
			});

		}

		mBindDialog.showDialog();
	}

}
