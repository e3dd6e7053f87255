/*
 * Shows and edits the logged-in user's account page: the avatar, masked phone number and province,
 * nickname, password, upgrade and phone-binding rows, three subscription rows with prices, and a
 * logout button. onCreate binds the views, sizes them through Theme, wires clicks and fills them
 * from the UserProfile singleton's UserModel, and setData runs again on resume, after a refresh
 * and when child screens return. Background tasks report to mHandler, which calls handleMessage: a
 * refresh query copies fresh status into the shared UserModel, and an avatar change runs pick or
 * capture, then crop, save to the disk cache, and upload. Avatars are looked up in the "img" disk
 * cache under the MD5 of their URL, and the ImageView's tag holds the URL already shown so the
 * same image is not loaded twice.
 */
package com.ixbenia.miguring.activity.myring;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.ui.MiguUI;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.asyncTask.DeleteFileRunnable;
import com.ixbenia.miguring.asyncTask.LoadDrawableAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryUserInfoAsyncTask;
import com.ixbenia.miguring.asyncTask.UploadPictureAsyncTask;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.bitmap.util.ImageTool;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.UploadManagerService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.UploadPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements MiguDialog.ButtonOnClickListener so the logout dialog's buttons call back into
 * onButtonClick.
 */
public class UserAccountInfoActivity extends BasicActivity implements MiguDialog.ButtonOnClickListener
{
	private String TAG = "UserAccountInfoActivity";
	public static final int MEMBERLEVER_VIP = 3;
	public static final int MEMBERLEVER_SUPERMEMBER = 2;
	public static final int MEMBERLEVER_MEMBER = 1;
	public static final int MEMBERLEVER_NOMEMBER = 0;

	public static final int OPRTYPE_REGIST = 11;
	public static final int OPRTYPE_LOGOUT = 12;
	public static final int OPRTYPE_CHANGE = 13;

	/**
	 * Request code for the first step of choosing a head image: both the camera and the gallery
	 * return under it, and onActivityResult tells them apart by whether the result carries a data
	 * Uri.
	 */
	public static final int REQUEST_CODE_CROP = 6;
	/**
	 * Request code for the crop step; its result is decoded, saved and uploaded.
	 */
	public static final int REQUEST_CODE_CROP_PICTURE = 7;

	/**
	 * Used for the nickname screen; its OK result falls to the last branch of onActivityResult,
	 * which redraws the page.
	 */
	public static final int REQUEST_CODE_RESET_NICKNAME = 5;

	private View mainlayout = null;

	private View useraccount_scrollview = null;

	private View scrollviewfirstlayout = null;

	// 标题栏布局
	private View layoutActivityTitle = null;

	private ImageView btnActivityTitleBack = null;

	private View titleviewlayout = null;

	private TextView tvActivityTitleName = null;

	private View useraccountheadlayout = null;

	private ImageView useraccountheadimg = null;

	private View useraccountphonelayout = null;

	private TextView useraccountphone = null;

	private TextView useraccountaddress = null;

	private View useraccountnamelayout = null;

	private TextView useraccountname = null;

	private ImageView useraccountnamearrow = null;

	private TextView useraccountmodifyname = null;

	private View userlinex1 = null;

	private View useraccountpwdlayout = null;

	private TextView useraccountpwd = null;

	private View useraccountpwdarrow = null;

	private TextView useraccountmodifypwd = null;

	private View userlinex2 = null;

	private View useraccountupgradelayout = null;

	private TextView useraccountupgrade = null;

	private View useraccountupgradearrow = null;

	private View userlinex3 = null;

	private View userbindlayout = null;

	private TextView userbind = null;

	private View userbindarrow = null;

	private View userlinex4 = null;

	private TextView userbindmodify = null;

	private View useraccountbusinessoutlayout = null;

	private View useraccountbusinesslayout = null;

	private TextView useraccountbusinesstitle = null;

	// 乐VIP
	private View useraccountviplayout = null;

	private ImageView useraccountvipimg = null;

	private TextView useraccountviptext = null;

	private ImageView useraccountvipopen = null;

	private TextView useraccountvipprice = null;

	// diy彩铃
	private View useraccountdiylayout = null;

	private ImageView useraccountdiyimg = null;

	private TextView useraccountdiytext = null;

	private ImageView useraccountdiyopen = null;

	private TextView useraccountdiyprice = null;

	// 彩云彩铃
	private View useraccountcrbtlayout = null;

	private ImageView useraccountcrbtimg = null;

	private TextView useraccountcrbttext = null;

	private ImageView useraccountcrbtopen = null;

	private TextView useraccountcrbtprice = null;

	private View useraccountquitlayout = null;

	private TextView useraccountquit = null;

	/**
	 * Prices are held in hundredths of the displayed unit; setData and getZkPrice divide by 100,
	 * so 600 shows as "6元/月".
	 */
	private int vipprice = 600;

	private int diymonthprice = 300;

	/**
	 * setData overwrites this with UserModel.getCRBTMonthlyFee() whenever the user is logged in;
	 * the other two prices keep these defaults.
	 */
	private int crbtmonthprice = 400;

	/**
	 * Avatar download started by startThreadToDownloadImg; onDestroy cancels it.
	 */
	private LoadDrawableAsyncTask asyncTask = null;

	/**
	 * Path of the last cropped avatar saved for upload; cancelUpload deletes this file, and a
	 * finished upload sets it back to null.
	 */
	private String headIconPath = null;

	private UploadPicPopupWindow menuWindow;

	private UploadPictureAsyncTask uploadPictureAsyncTask;

	/**
	 * Start time of the current upload, passed to UploadPictureAsyncTask; reset to 0 when the
	 * upload result is handled.
	 */
	private long uploadTime = 0;

	/**
	 * Download started by updateUserHeadLogo, kept apart from asyncTask and cancelled before it is
	 * replaced.
	 */
	private LoadDrawableAsyncTask downloadImgTask;

	private QueryUserInfoAsyncTask queryUserInfoAsyncTask;

	private MiguDialog logoutDialog;

	/**
	 * True while a refresh query runs; titleOptionMenuBtnOnClick ignores taps while it is set.
	 */
	private boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The defaults are restored on every create, before setData may replace the monthly fee.
		vipprice = 600;
		diymonthprice = 300;
		crbtmonthprice = 400;
		mainlayout = this.getLayoutInflater().inflate(R.layout.activity_new_user_account_info, null);
		setContentView(mainlayout);
		mainlayout.setBackgroundColor(Theme.colorWhite);

		// 设置类型
		setActivityTitleType(2);
		// This refresh background is replaced later in onCreate, when initViewLayout sets the
		// title button again.
		getBtnTitleOptionMenu().setBackgroundResource(R.drawable.top_refresh_button_selector);
		// 设置我的账户标题
		setTitleName(R.string.myAccount);
		findViewById(R.id.title_diverline).setVisibility(View.GONE);
		// 显示返回菜单
		setShowBackButton(true);
		// 点击返回默认是finish
		setAutoFinish(true);

		// 设置一级和二级页面名称
		firstMenuName = this.getString(R.string.tab_name_user_tone);
		// Both names are sent with each avatar upload, and secondMenuName is passed as
		// "firstMenuName" when the DIY screen opens.
		secondMenuName = this.getString(R.string.myAccount);

		// Order matters: views must be bound before initViewLayout styles them, and
		// setOnClickListener and setData use the same fields.
		viewBindById(mainlayout);
		initViewLayout();
		setOnClickListener();
		setData();
		// Passing true lets a cache miss start a download of the avatar.
		updateUserHeadByUrl(true);
		Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO, "", "", "", "", "", "", "");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The logged-out state is drawn once in onCreate; on resume only a logged-in user's data
		// is redrawn, which picks up changes made on other screens.
		if (UserProfile.getInstance().isLogin())
		{
			setData();
		}
	}

	/**
	 * Looks up each view by id inside the inflated layout; every later method relies on these
	 * fields being set.
	 */
	private void viewBindById(View v)
	{
		useraccount_scrollview = v.findViewById(R.id.useraccount_scrollview);

		scrollviewfirstlayout = v.findViewById(R.id.scrollviewfirstlayout);

		// 标题栏布局
		layoutActivityTitle = v.findViewById(R.id.layoutActivityTitle);
		btnActivityTitleBack = (ImageView) v.findViewById(R.id.btnActivityTitleBack);
		tvActivityTitleName = (TextView) v.findViewById(R.id.tvActivityTitleName);
		titleviewlayout = v.findViewById(R.id.titleviewlayout);

		useraccountheadlayout = v.findViewById(R.id.useraccountheadlayout);
		useraccountheadimg = (ImageView) v.findViewById(R.id.useraccountheadimg);
		useraccountphonelayout = v.findViewById(R.id.useraccountphonelayout);
		useraccountphone = (TextView) v.findViewById(R.id.useraccountphone);
		useraccountaddress = (TextView) v.findViewById(R.id.useraccountaddress);

		useraccountnamelayout = v.findViewById(R.id.useraccountnamelayout);
		useraccountname = (TextView) v.findViewById(R.id.useraccountname);
		useraccountnamearrow = (ImageView) v.findViewById(R.id.useraccountnamearrow);
		useraccountmodifyname = (TextView) v.findViewById(R.id.useraccountmodifyname);

		userlinex1 = v.findViewById(R.id.userlinex1);

		useraccountpwdlayout = v.findViewById(R.id.useraccountpwdlayout);
		useraccountpwd = (TextView) v.findViewById(R.id.useraccountpwd);
		useraccountpwdarrow = v.findViewById(R.id.useraccountpwdarrow);
		useraccountmodifypwd = (TextView) v.findViewById(R.id.useraccountmodifypwd);

		userlinex2 = v.findViewById(R.id.userlinex2);

		useraccountupgradelayout = v.findViewById(R.id.useraccountupgradelayout);
		useraccountupgrade = (TextView) v.findViewById(R.id.useraccountupgrade);
		useraccountupgradearrow = v.findViewById(R.id.useraccountupgradearrow);

		userlinex3 = v.findViewById(R.id.userlinex3);

		userbindlayout = v.findViewById(R.id.userbindlayout);
		userbind = (TextView) v.findViewById(R.id.userbind);
		userbindarrow = v.findViewById(R.id.userbindarrow);

		userlinex4 = v.findViewById(R.id.userlinex4);

		userbindmodify = (TextView) v.findViewById(R.id.userbindmodify);

		useraccountbusinessoutlayout = v.findViewById(R.id.useraccountbusinessoutlayout);
		useraccountbusinesslayout = v.findViewById(R.id.useraccountbusinesslayout);
		useraccountbusinesstitle = (TextView) v.findViewById(R.id.useraccountbusinesstitle);
		useraccountvipimg = (ImageView) v.findViewById(R.id.useraccountvipimg);
		useraccountviptext = (TextView) v.findViewById(R.id.useraccountviptext);
		useraccountvipopen = (ImageView) v.findViewById(R.id.useraccountvipopen);
		useraccountvipprice = (TextView) v.findViewById(R.id.useraccountvipprice);
		useraccountviplayout = v.findViewById(R.id.useraccountviplayout);

		useraccountdiyimg = (ImageView) v.findViewById(R.id.useraccountdiyimg);
		useraccountdiytext = (TextView) v.findViewById(R.id.useraccountdiytext);
		useraccountdiyopen = (ImageView) v.findViewById(R.id.useraccountdiyopen);
		useraccountdiyprice = (TextView) v.findViewById(R.id.useraccountdiyprice);
		useraccountdiylayout = v.findViewById(R.id.useraccountdiylayout);

		useraccountcrbtimg = (ImageView) v.findViewById(R.id.useraccountcrbtimg);
		useraccountcrbttext = (TextView) v.findViewById(R.id.useraccountcrbttext);
		useraccountcrbtopen = (ImageView) v.findViewById(R.id.useraccountcrbtopen);
		useraccountcrbtprice = (TextView) v.findViewById(R.id.useraccountcrbtprice);
		useraccountcrbtlayout = v.findViewById(R.id.useraccountcrbtlayout);

		useraccountquitlayout = v.findViewById(R.id.useraccountquitlayout);
		useraccountquit = (TextView) v.findViewById(R.id.useraccountquit);
	}

	/**
	 * Applies colours, sizes, margins and text sizes through Theme helpers, with every dimension
	 * converted by Theme.pix rather than used as raw pixels.
	 */
	private void initViewLayout()
	{
		// 标题栏
		layoutActivityTitle.setBackgroundColor(Theme.colorRed);
		btnActivityTitleBack.setImageResource(R.drawable.leftwhite);
		tvActivityTitleName.setTextColor(Theme.colorWhite);
		titleviewlayout.setBackgroundColor(Theme.colorRed);
		getBtnTitleOptionMenu().setBackgroundResource(R.drawable.titlerefreshbutton);

		// 整个
		useraccount_scrollview.setBackgroundColor(Theme.colorWhite);
		scrollviewfirstlayout.setBackgroundColor(Theme.colorWhite);
		scrollviewfirstlayout.setPadding(0, 0, 0, Theme.pix(60));

		Theme.setViewSize(useraccountheadlayout, LayoutParams.MATCH_PARENT, Theme.pix(280));
		Theme.setViewSize(useraccountheadimg, Theme.pix(126), Theme.pix(126));

		Theme.setViewTopMargin(useraccountheadimg, Theme.pix(30));

		Theme.setTextSize(useraccountphone, Theme.size28);
		Theme.setTextSize(useraccountaddress, Theme.size28);
		useraccountphone.setTextColor(Theme.colorWhite);
		useraccountaddress.setTextColor(Theme.colorWhite);

		Theme.setViewTopMargin(useraccountphonelayout, Theme.pix(25));

		useraccountheadlayout.setBackgroundColor(Theme.colorRed);
		useraccountphonelayout.setBackgroundColor(Theme.colorRed);

		Theme.setViewLeftMargin(useraccountaddress, Theme.pix(10));

		// 昵称
		Theme.setViewSize(useraccountnamelayout, LayoutParams.MATCH_PARENT, Theme.pix(110));
		useraccountnamelayout.setBackgroundColor(Theme.colorWhite);
		Theme.setTextSize(useraccountname, Theme.size32);
		useraccountname.setTextColor(Theme.colorMainText);
		Theme.setViewLeftMargin(useraccountname, Theme.pix(55));

		Theme.setViewSize(useraccountnamearrow, Theme.pix(22), Theme.pix(22));
		Theme.setViewRightMargin(useraccountnamearrow, Theme.pix(23));
		Theme.setTextSize(useraccountmodifyname, Theme.size32);
		useraccountmodifyname.setTextColor(Theme.colorContentText);
		Theme.setViewRightMargin(useraccountmodifyname, Theme.pix(30));

		// 分割线1
		Theme.setViewSize(userlinex1, LayoutParams.MATCH_PARENT, Theme.pix(1));
		Theme.setViewMargin(userlinex1, Theme.pix(20), 0, 0, 0);

		// 修改密码
		Theme.setViewSize(useraccountpwdlayout, LayoutParams.MATCH_PARENT, Theme.pix(110));
		useraccountpwdlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setTextSize(useraccountpwd, Theme.size32);
		useraccountpwd.setTextColor(Theme.colorMainText);
		Theme.setViewLeftMargin(useraccountpwd, Theme.pix(55));
		Theme.setViewSize(useraccountpwdarrow, Theme.pix(22), Theme.pix(22));
		Theme.setViewRightMargin(useraccountpwdarrow, Theme.pix(23));
		Theme.setTextSize(useraccountmodifypwd, Theme.size32);
		useraccountmodifypwd.setTextColor(Theme.colorContentText);
		Theme.setViewRightMargin(useraccountmodifypwd, Theme.pix(30));

		// 分割线2
		Theme.setViewSize(userlinex2, LayoutParams.MATCH_PARENT, Theme.pix(1));
		Theme.setViewMargin(userlinex2, Theme.pix(20), 0, 0, 0);

		// 三 升级为咪咕用户
		Theme.setViewSize(useraccountupgradelayout, LayoutParams.MATCH_PARENT, Theme.pix(110));
		useraccountupgradelayout.setBackgroundColor(Theme.colorWhite);
		Theme.setTextSize(useraccountupgrade, Theme.size32);
		useraccountupgrade.setTextColor(Theme.colorMainText);
		Theme.setViewLeftMargin(useraccountupgrade, Theme.pix(55));
		Theme.setViewSize(useraccountupgradearrow, Theme.pix(22), Theme.pix(22));
		Theme.setViewRightMargin(useraccountupgradearrow, Theme.pix(23));

		// 分割线3
		Theme.setViewSize(userlinex3, LayoutParams.MATCH_PARENT, Theme.pix(1));
		// Dividers 3 and 4 start with no indent; setData later sets the left margins of the
		// dividers once it knows which rows are visible.
		Theme.setViewMargin(userlinex3, 0, 0, 0, 0);

		// 四 绑定账号
		Theme.setViewSize(userbindlayout, LayoutParams.MATCH_PARENT, Theme.pix(110));
		userbindlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setTextSize(userbind, Theme.size32);
		userbind.setTextColor(Theme.colorMainText);
		Theme.setViewRightMargin(userbindmodify, Theme.pix(30));
		userbindmodify.setTextColor(Theme.colorContentText);
		Theme.setTextSize(userbindmodify, Theme.size32);
		Theme.setViewLeftMargin(userbind, Theme.pix(55));
		Theme.setViewSize(userbindarrow, Theme.pix(22), Theme.pix(22));
		Theme.setViewRightMargin(userbindarrow, Theme.pix(23));

		// 分割线4
		Theme.setViewSize(userlinex4, LayoutParams.MATCH_PARENT, Theme.pix(1));
		Theme.setViewMargin(userlinex4, 0, 0, 0, 0);

		// 我的业务
		Theme.setViewSize(useraccountbusinessoutlayout, LayoutParams.MATCH_PARENT, Theme.pix(356));
		Theme.setViewMargin(useraccountbusinessoutlayout, 0, Theme.pix(60), 0, 0);
		useraccountbusinessoutlayout.setBackgroundColor(Theme.colorWhite);

		Theme.setViewSize(useraccountbusinesslayout, LayoutParams.MATCH_PARENT, Theme.pix(340));
		Theme.setViewMargin(useraccountbusinesslayout, Theme.pix(15), Theme.pix(18), Theme.pix(15), 2);
		Theme.drawBgMain(useraccountbusinesslayout, Theme.colorWhite, Theme.pix(2), Theme.pix(2), Theme.pix(2), Theme.pix(2), Theme.colorContentText, Theme.pix(1));

		useraccountbusinesstitle.setTextColor(Theme.colorMainText);
		// -2 equals LayoutParams.WRAP_CONTENT, so the title keeps a fixed width and wraps its
		// height.
		Theme.setViewSize(useraccountbusinesstitle, Theme.pix(160), -2);
		useraccountbusinesstitle.setBackgroundColor(Theme.colorWhite);
		Theme.setTextSize(useraccountbusinesstitle, Theme.size32);
		Theme.setViewMargin(useraccountbusinesstitle, Theme.pix(60), Theme.pix(2), Theme.pix(0), 0);

		// vip音乐业务
		Theme.setViewSize(useraccountviplayout, LayoutParams.MATCH_PARENT, Theme.pix(60));
		useraccountviplayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewMargin(useraccountviplayout, Theme.pix(2), Theme.pix(60), Theme.pix(2), 0);

		Theme.setViewSize(useraccountvipimg, Theme.pix(52), Theme.pix(52));
		Theme.setViewMargin(useraccountvipimg, Theme.pix(28), 0, 0, 0);

		Theme.setTextSize(useraccountviptext, Theme.size32);
		Theme.setViewMargin(useraccountviptext, Theme.pix(28), 0, 0, 0);
		useraccountviptext.setTextColor(Theme.colorMainText);

		Theme.setViewSize(useraccountvipopen, Theme.pix(83), Theme.pix(32));
		useraccountvipopen.setImageResource(R.drawable.myuser_myopen);
		Theme.setViewMargin(useraccountvipopen, Theme.pix(250), 0, 0, 0);

		useraccountvipprice.setTextColor(Theme.colorContentText);
		Theme.setTextSize(useraccountvipprice, Theme.size32);
		Theme.setViewMargin(useraccountvipprice, 0, 0, Theme.pix(40), 0);

		// diy彩铃
		Theme.setViewSize(useraccountdiylayout, LayoutParams.MATCH_PARENT, Theme.pix(60));
		useraccountdiylayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewMargin(useraccountdiylayout, Theme.pix(2), Theme.pix(30), Theme.pix(2), 0);

		Theme.setViewSize(useraccountdiyimg, Theme.pix(52), Theme.pix(52));
		Theme.setViewMargin(useraccountdiyimg, Theme.pix(28), 0, 0, 0);

		Theme.setTextSize(useraccountdiytext, Theme.size32);
		Theme.setViewMargin(useraccountdiytext, Theme.pix(28), 0, 0, 0);
		useraccountdiytext.setTextColor(Theme.colorMainText);

		Theme.setViewSize(useraccountdiyopen, Theme.pix(83), Theme.pix(32));
		useraccountdiyopen.setImageResource(R.drawable.myuser_myopen);
		Theme.setViewMargin(useraccountdiyopen, Theme.pix(250), 0, 0, 0);

		useraccountdiyprice.setTextColor(Theme.colorContentText);
		Theme.setTextSize(useraccountdiyprice, Theme.size32);
		Theme.setViewMargin(useraccountdiyprice, 0, 0, Theme.pix(40), 0);

		// 彩云彩铃
		Theme.setViewSize(useraccountcrbtlayout, LayoutParams.MATCH_PARENT, Theme.pix(60));
		useraccountcrbtlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewMargin(useraccountcrbtlayout, Theme.pix(2), Theme.pix(30), Theme.pix(2), 0);

		Theme.setViewSize(useraccountcrbtimg, Theme.pix(52), Theme.pix(52));
		Theme.setViewMargin(useraccountcrbtimg, Theme.pix(28), 0, 0, 0);

		Theme.setTextSize(useraccountcrbttext, Theme.size32);
		Theme.setViewMargin(useraccountcrbttext, Theme.pix(28), 0, 0, 0);
		useraccountcrbttext.setTextColor(Theme.colorMainText);

		Theme.setViewSize(useraccountcrbtopen, Theme.pix(83), Theme.pix(32));
		useraccountcrbtopen.setImageResource(R.drawable.myuser_myopen);
		Theme.setViewMargin(useraccountcrbtopen, Theme.pix(250), 0, 0, 0);

		useraccountcrbtprice.setTextColor(Theme.colorContentText);
		Theme.setTextSize(useraccountcrbtprice, Theme.size32);
		Theme.setViewMargin(useraccountcrbtprice, 0, 0, Theme.pix(40), 0);

		// 退出登录
		Theme.setViewMargin(useraccountquitlayout, 0, Theme.pix(70), 0, 0);
		useraccountquitlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewSize(useraccountquit, Theme.pix(600), Theme.pix(80));
		Theme.drawBgMain(useraccountquit, Theme.colorWhite, Theme.pix(2), Theme.pix(2), Theme.pix(2), Theme.pix(2), Theme.colorRed, Theme.pix(2));
		useraccountquit.setTextColor(Theme.colorRed);
		Theme.setTextSize(useraccountquit, Theme.size36);
	}

	/**
	 * The clickable rows, the avatar and the logout button all report to this activity's onClick,
	 * which switches on the view id.
	 */
	private void setOnClickListener()
	{
		useraccountnamelayout.setOnClickListener(this);
		useraccountpwdlayout.setOnClickListener(this);
		useraccountheadimg.setOnClickListener(this);
		useraccountquit.setOnClickListener(this);
		useraccountupgradelayout.setOnClickListener(this);

		useraccountviplayout.setOnClickListener(this);
		useraccountdiylayout.setOnClickListener(this);
		useraccountcrbtlayout.setOnClickListener(this);

		userbindlayout.setOnClickListener(this);
	}

	/**
	 * Redraws every data-driven view from the shared UserModel. Each visibility is set in both
	 * branches, so the method can run repeatedly as the model changes.
	 */
	private void setData()
	{
		UserModel userModel = UserProfile.getInstance().getUserModel();
		// Only a logged-in user's fee replaces the field; when logged out it keeps whatever value
		// it last held.
		if (UserProfile.getInstance().isLogin())
			crbtmonthprice = userModel.getCRBTMonthlyFee();

		// The DIY row is shown only when the model says that monthly service is open, whether or
		// not the user is logged in.
		if (userModel.isOpenDIYMonthly())
			useraccountdiylayout.setVisibility(View.VISIBLE);
		else
			useraccountdiylayout.setVisibility(View.GONE);

		String nickname = userModel.getNickName();
		if (MiguRingUtils.isEmpty(nickname))
			useraccountname.setText(R.string.click_set_nickname);
		else
			useraccountname.setText(nickname);

		useraccountphone.setText(MiguRingUtils.getStarPhoneNum(userModel.getPhoneNumber()));

		String city = userModel.getProvince();
		useraccountaddress.setText(city == null ? "" : city);

		if (UserProfile.getInstance().isLogin())
		{
			// Icons and prices of the subscription rows are refreshed only for users passing one
			// of these checks; other logged-in users keep whatever those views last showed.
			if (UserProfile.getInstance().isCMCC() || UserProfile.getInstance().isNeedBindPhone())
			{
				String musicVipType = userModel.getMusicVipType();
				// Only an exact match on "VIP" lights the icon and hides the open button; any
				// other value, including null, shows the grey icon and the button.
				if ("VIP".equals(musicVipType))
				{
					useraccountvipimg.setImageResource(R.drawable.vipmid);
					useraccountvipopen.setVisibility(View.INVISIBLE);
				}
				else
				{
					useraccountvipimg.setImageResource(R.drawable.vipmid_gray);
					useraccountvipopen.setVisibility(View.VISIBLE);
				}

				if (userModel.isOpenDIYMonthly())
				{
					useraccountdiyimg.setImageResource(R.drawable.diymonthmid);
					useraccountdiyopen.setVisibility(View.INVISIBLE);
				}
				else
				{
					useraccountdiyimg.setImageResource(R.drawable.diymonthmid_gray);
					useraccountdiyopen.setVisibility(View.VISIBLE);
				}

				if (userModel.isOpenCRBTMonthly())
				{
					useraccountcrbtimg.setImageResource(R.drawable.crbtmonthmid);
					useraccountcrbtopen.setVisibility(View.INVISIBLE);
				}
				else
				{
					useraccountcrbtimg.setImageResource(R.drawable.crbtmonthmid_gray);
					useraccountcrbtopen.setVisibility(View.VISIBLE);
				}
				// Integer division drops any fraction: 600 gives "6元/月", and 650 would also give
				// "6元/月".
				useraccountvipprice.setText(vipprice / 100 + "元/月");

				// The DIY and CRBT prices go through getZkPrice, which applies the level discount
				// list held in the model.
				useraccountdiyprice.setText(getZkPrice(diymonthprice));

				useraccountcrbtprice.setText(getZkPrice(crbtmonthprice));
			}

			// 已是咪咕用户时不显示升级入口
			if (UserProfile.getInstance().getUserModel().isMiguPassport())
			{
				// Accounts whose passport flag is set never see the upgrade row.
				useraccountupgradelayout.setVisibility(View.GONE);
			}
			else
			{
				useraccountupgradelayout.setVisibility(View.VISIBLE);
			}

			boolean bIsNeedBind = UserProfile.getInstance().isNeedBindPhone();
			if (!bIsNeedBind)
			{
				userbindlayout.setVisibility(View.GONE);
			}
			else
			{
				userbindlayout.setVisibility(View.VISIBLE);
			}
			boolean bIsMigu = UserProfile.getInstance().getUserModel().isMiguPassport();
			// The four cases cover every combination of the two flags. The divider under the last
			// visible row gets no left indent so it spans the full width, and the dividers above
			// it are indented by 20. Example: passport set and no binding needed hides the upgrade
			// and bind rows, so divider 2 under the password row is the last one and gets 0.
			if (bIsMigu && !bIsNeedBind)
			{
				Theme.setViewLeftMargin(userlinex1, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex2, 0);
			}
			else if (bIsMigu && bIsNeedBind)
			{
				Theme.setViewLeftMargin(userlinex1, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex2, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex4, 0);
			}
			else if (!bIsMigu && !bIsNeedBind)
			{
				Theme.setViewLeftMargin(userlinex1, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex2, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex3, 0);
			}
			else if (!bIsMigu && bIsNeedBind)
			{
				Theme.setViewLeftMargin(userlinex1, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex2, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex3, Theme.pix(20));
				Theme.setViewLeftMargin(userlinex4, 0);
			}
		}
		else
		{
			// 未登录
			useraccountvipimg.setImageResource(R.drawable.vipmid_gray);
			useraccountvipopen.setVisibility(View.VISIBLE);
			useraccountdiyimg.setImageResource(R.drawable.diymonthmid_gray);
			useraccountdiyopen.setVisibility(View.VISIBLE);
			useraccountcrbtimg.setImageResource(R.drawable.crbtmonthmid_gray);
			useraccountcrbtopen.setVisibility(View.VISIBLE);

			// Logged out: all three services show grey with their open buttons, and prices are
			// plain whole-unit divisions with no discount applied.
			useraccountvipprice.setText(vipprice / 100 + "元/月");
			useraccountdiyprice.setText(diymonthprice / 100 + "元/月");
			useraccountcrbtprice.setText(crbtmonthprice / 100 + "元/月");

		}
	}

	/**
	 * Formats a monthly price. When the model's semicolon-separated discount list has exactly four
	 * entries and the chosen entry lies in 1..100, the price is scaled by that percentage.
	 * Otherwise, including an empty list or a count other than four, it returns the undiscounted
	 * nValue / 100 text.
	 */
	private String getZkPrice(int nValue)
	{
		String sPrice = nValue / 100 + "元/月";
		// 等级 显示彩云打折费用，多个打折，；连接
		int nLevel = 0;
		UserModel userModell = UserProfile.getInstance().getUserModel();
		String sZk = userModell.getCRBTMonthlyLevelDiscounts();
		if (!MiguRingUtils.isEmpty(sZk))
		{
			String[] zkArray = sZk.split(";");
			// Index 0..3 follows VIP, SUPERMEMBER, MEMBER and NONMEMBER; any other type, including
			// null, leaves the index at 0.
			if (zkArray.length == 4)// 目前有四种打折
			{
				String musicVipType = userModell.getMusicVipType();
				if ("VIP".equals(musicVipType))
					nLevel = 0;
				else if ("SUPERMEMBER".equals(musicVipType))
					nLevel = 1;
				else if ("MEMBER".equals(musicVipType))
					nLevel = 2;
				else if ("NONMEMBER".equals(musicVipType))
					nLevel = 3;
				// Entries are percentages of the full price; an entry that is not an integer makes
				// Integer.parseInt throw NumberFormatException, which this method does not catch.
				if (Integer.parseInt(zkArray[nLevel]) > 0 && Integer.parseInt(zkArray[nLevel]) <= 100)// 0-100
				{
					// Example: nValue 400 with entry 60 gives 60 / 100 * 400 = 240, then / 100 =
					// 2.4, formatted "2.4元/月". Entry 75 gives 3.0, and the ".0" is stripped to
					// make "3元/月".
					float fprice = ((float) (1.0 * (float) Integer.parseInt(zkArray[nLevel]) / 100 * nValue)) / 100;
					DecimalFormat df0 = new DecimalFormat("0.0");
					sPrice = df0.format(fprice);
					if (sPrice.endsWith(".0"))
					{
						sPrice = sPrice.substring(0, sPrice.length() - 2);
					}
					sPrice = sPrice + "元/月";
				}
			}
		}
		return sPrice;
	}

	/**
	 * Shows the cached avatar when its URL differs from the one in the ImageView tag; on a cache
	 * miss it downloads only if needDownload is true. The tag is set only after a successful
	 * decode, so a failed load is tried again on the next call.
	 */
	private void updateUserHeadByUrl(boolean needDownload)
	{
		// 获取用户头像
		String url = UserProfile.getInstance().getUserModel().getAvatarImgUrl();
		if (!MiguRingUtils.isEmpty(url))
		{
			// 缓存文件名为url的md5
			if (!url.equals(useraccountheadimg.getTag()))
			{
				String newName = Utils.md5(url.getBytes());
				// The cache path is the "img" disk cache directory plus the MD5 of the URL bytes,
				// the same scheme updateUserHeadLogo uses.
				String path = ImageCache.getDiskCacheDir(UserAccountInfoActivity.this, "img").getAbsolutePath() + File.separator + newName;
				boolean succ = updateUserHead(path);
				if (!succ && needDownload)
					startThreadToDownloadImg(url, newName);
				else if (succ)
				{
					useraccountheadimg.setTag(url);
				}
			}
		}
	}

	/**
	 * Downloads the URL with LoadDrawableAsyncTask, which reports to mHandler; the task is kept in
	 * asyncTask so onDestroy can cancel it.
	 */
	private void startThreadToDownloadImg(String url, String fileName)
	{
		ArrayList<String> list = new ArrayList<String>();
		list.add(url);
		asyncTask = new LoadDrawableAsyncTask(this, mHandler);
		asyncTask.execute(list);
	}

	/**
	 * Decodes the file and shows a rounded copy. It returns false for an empty path or when
	 * BitmapFactory yields null, for example when the file does not exist, and leaves the current
	 * image in place.
	 */
	private boolean updateUserHead(String filePath)
	{
		boolean succ = false;
		if (!MiguRingUtils.isEmpty(filePath))
		{
			Bitmap srcbitmap = BitmapFactory.decodeFile(filePath);
			if (srcbitmap != null)
			{
				useraccountheadimg.setImageBitmap(ImageTool.getRoundImage(srcbitmap));
				succ = true;
			}
		}
		return succ;
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v)
	{
		super.titleOptionMenuBtnOnClick(v);
		// Taps during a refresh are ignored until closeRefreshAnimation clears the flag, either
		// from handleMessage or from one of the exception handlers.
		if (!isRefreshing)
		{
			MiguRingUtils.writeActionLog(this, R.string.mobstat_refresh, R.string.myAccount);
			showRefreshAnimation();
			Toast.makeText(UserAccountInfoActivity.this, R.string.tip_loading_data, Toast.LENGTH_SHORT).show();
			// An earlier query is cancelled first, so the field only ever tracks one query task.
			if (this.queryUserInfoAsyncTask != null)
			{
				this.queryUserInfoAsyncTask.cancel(true);
				this.queryUserInfoAsyncTask = null;
			}

			this.queryUserInfoAsyncTask = new QueryUserInfoAsyncTask(UserAccountInfoActivity.this, mHandler, true);
			String phoneNumber = UserProfile.getInstance().getUserModel().getPhoneNumber();
			// A null phone number is sent as an empty string.
			queryUserInfoAsyncTask.execute(new String[] { phoneNumber == null ? "" : phoneNumber });
			Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_REFRESH, "", "", "", "", "", "", "");
		}
	}

	/**
	 * Pairs the title progress indicator with the isRefreshing flag; closeRefreshAnimation
	 * reverses both.
	 */
	public void showRefreshAnimation()
	{
		setShowProgressing(true);
		isRefreshing = true;
	}

	public void closeRefreshAnimation()
	{
		setShowProgressing(false);
		isRefreshing = false;
	}

	@Override
	protected void doExceptionIO(int asyTaskKey)
	{
		super.doExceptionIO(asyTaskKey);
		dismissProgressDialog();

		// Key 32 is handled as the avatar upload, which is cancelled and its file deleted; any
		// other key is taken as the refresh and only stops its indicator. The net handler below
		// uses the same split.
		if (32 == asyTaskKey)
			cancelUpload();
		else
			closeRefreshAnimation();
		Toast.makeText(UserAccountInfoActivity.this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void doExceptionNet(int asyTaskKey)
	{
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		if (32 == asyTaskKey)
			cancelUpload();
		else
			closeRefreshAnimation();
		Toast.makeText(UserAccountInfoActivity.this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancels the running upload and deletes the file at headIconPath; run() is called directly,
	 * so the delete happens on the calling thread.
	 */
	private void cancelUpload()
	{
		if (uploadPictureAsyncTask != null)
		{
			uploadPictureAsyncTask.cancel(true);
			uploadPictureAsyncTask = null;
		}
		DeleteFileRunnable runnable = new DeleteFileRunnable(headIconPath);
		runnable.run();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.useraccountheadimg:
				// The popup is created once and reused on later taps.
				if (menuWindow == null)
					menuWindow = new UploadPicPopupWindow(UserAccountInfoActivity.this, UserAccountInfoActivity.this);
				menuWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_change_head_picture, R.string.mobstat_user_account_info);
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_HEADPICTURE, "", "", "", "", "", "", "");
				break;
			case R.id.useraccountnamelayout:
				// Started for result with REQUEST_CODE_RESET_NICKNAME, so returning with OK makes
				// onActivityResult call setData.
				ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_RESET_NICKNAME, null, REQUEST_CODE_RESET_NICKNAME, null);
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_MODIFY_NICKNAME, "", "", "", "", "", "", "");
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_reset_nickname, R.string.mobstat_user_account_info);
				break;
			case R.id.useraccountpwdlayout:// 修改密码
				MiguRingUtils.updatePassword();
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_resetpass, R.string.mobstat_user_account_info);
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_MODIFY_PASSWORD, "", "", "", "", "", "", "");
				break;
			case R.id.useraccountupgradelayout:// 升级成咪咕用户
				// The activity finishes right after the upgrade dialog is requested.
				MiguUI.getInstance().getAuthnHelper().showUpgradeDialog(UserProfile.getInstance().getUserModel().getPhoneNumber());
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_user_upgrade, R.string.mobstat_user_account_info);
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_UPGRADE_MIGUUSER, "", "", "", "", "", "", "");
				UserAccountInfoActivity.this.finish();
				break;
			case R.id.userbindlayout:// 绑定账号
				ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_PHONE_BIND, null, 0, null);
				break;
			case R.id.useraccountviplayout:
				ActivityManager.gotoActivity(this, 53, null, 0, null);
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_viewVip, R.string.tab_name_more_info);
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_CLUBUSER, "", "", "", "", "", "", "");
				break;
			case R.id.useraccountdiylayout:
				Bundle diybundle = new Bundle();
				diybundle.putString("firstMenuName", secondMenuName);
				ActivityManager.gotoActivity(this, 87, diybundle, 0, null);
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_diyMonth, R.string.tab_name_more_info);
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_DIYMONTH, "", "", "", "", "", "", "");
				break;
			case R.id.useraccountcrbtlayout:
				Bundle bundle = new Bundle();
				bundle.putInt("BUNDLE_KEY_introduce_type", 3);
				bundle.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
				ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, bundle, 0, null);
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_crbtMonth, R.string.tab_name_more_info);
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_CRBTMONTH, "", "", "", "", "", "", "");
				break;
			case R.id.useraccountquit:// 退出登录
			{
				// The dialog is built once and reused; its first button is confirm, which reaches
				// onButtonClick as position 0.
				if (logoutDialog == null)
				{
					logoutDialog = new MiguDialog(UserAccountInfoActivity.this, 2);
					logoutDialog.setTitle(R.string.tip_title);
					logoutDialog.setTextContent(R.string.tip_islogout);
					logoutDialog.setButtonTextArray(new String[] { getString(R.string.confirm), getString(R.string.cancel) });
					logoutDialog.setButtonOnClickListener(this);
				}
				logoutDialog.showDialog();
				break;
			}
			// Both photo sources launch an activity whose result returns under REQUEST_CODE_CROP.
			case R.id.btn_take_photo:
				takePhoto();
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_HEADPIC_TAKEPHOTO, "", "", "", "", "", "", "");
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_take_photo, R.string.mobstat_user_account_info);
				break;
			case R.id.btn_pick_photo:
				choosePicture();
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_HEADPIC_FROMPICLIB, "", "", "", "", "", "", "");
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_picture_db, R.string.mobstat_user_account_info);
				break;
		}
	}

	/**
	 * Position 0 is the first button, confirm. A confirm from any dialog other than logoutDialog
	 * does nothing, and any other position only dismisses the dialog.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position)
	{
		if (position == 0)
		{
			if (miguDialog == logoutDialog)
			{
				// Stops the upload service through its static instance and clears that instance
				// before logging out.
				if (UploadManagerService.uploadManagerService != null)
				{
					UploadManagerService.uploadManagerService.stopSelf();
					UploadManagerService.uploadManagerService = null;
				}
				UserProfile.getInstance().logOut();
				Constants.showUploadRedPoint = false;
				Constants.showUserCbtRedPoint = false;
				// Logout saves the user model with an empty string, while the refresh and upload
				// paths save it with null.
				MiguRingUtils.saveUserModel(UserAccountInfoActivity.this, "");
				Toast.makeText(UserAccountInfoActivity.this, R.string.logout_success, Toast.LENGTH_SHORT).show();
				MiguRingUtils.writeActionLog(UserAccountInfoActivity.this, R.string.mobstat_logout, R.string.mobstat_user_account_info);
				miguDialog.dismissDialog();
				Track.clearUserAttr();
				Track.onEvent(this, com.ixbenia.miguring.Constants.MGR_MYUSER_INFO_LOGOUT, "", "", "", "", "", "", "");
				finish();
			}
		}
		else
		{
			miguDialog.dismissDialog();
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto()
	{
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SharedPreferences sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
		// Deletes the previous capture named in the "temp" preferences before a new timestamped
		// name is chosen.
		ImageTool.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), sharedPreferences.getString("tempName", ""));
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("tempName", fileName);
		// commit writes synchronously, so the name is stored before the camera starts;
		// onActivityResult reads it back to find the photo.
		editor.commit();
		// onActivityResult rebuilds this same path when the result carries no data Uri.
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM", fileName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_CROP);
		menuWindow.dismiss();
	}

	/**
	 * 从相册获得图片
	 */
	private void choosePicture()
	{
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Uses the same request code as the camera; the gallery result is told apart by its data
		// Uri.
		startActivityForResult(openAlbumIntent, REQUEST_CODE_CROP);
		menuWindow.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK)
		{
			if (REQUEST_CODE_CROP == requestCode)
			{
				// A data Uri means the gallery was used; without one, the stored temp name points
				// to the camera file in DCIM.
				Uri uri = null;
				// 从图库中获得照片
				if (data != null && data.getData() != null)
					uri = data.getData();
				else
				{
					// 加载拍的照片
					SharedPreferences sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
					String fileName = sharedPreferences.getString("tempName", "");
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM", fileName));
				}
				if (uri != null)
				{
					// The crop size comes from an integer resource and is used for both width and
					// height, matching the 1:1 aspect the crop asks for.
					int size = getResources().getInteger(R.integer.user_crop_picture_size);
					cropImage(uri, size, size, REQUEST_CODE_CROP_PICTURE);
				}
			}
			else if (REQUEST_CODE_CROP_PICTURE == requestCode)
			{
				if (data != null)
				{
					Bitmap photo = null;
					Uri uri = data.getData();
					if (uri != null)
					{
						uri.getPath();
						// First tries the file at the returned Uri's path; if that yields nothing,
						// it falls back to the bitmap in the "data" extra that return-data asks
						// the crop activity to include.
						photo = BitmapFactory.decodeFile(uri.getPath());
					}
					if (photo == null)
					{
						Bundle extra = data.getExtras();
						if (extra != null)
							photo = (Bitmap) extra.get("data");
					}

					if (photo != null)
					{
						saveBitmapToLocal(photo);
					}
				}
			}
			else
			{
				// Any other OK result, such as from the nickname screen, redraws the page.
				setData();
			}
		}
	}

	/**
	 * 
	 * 裁剪图片的方法
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode)
	{
		// Sends the crop action as an implicit Intent; the extras ask for a square crop scaled to
		// outputX by outputY and returned as a bitmap in the result's extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows a progress dialog, cancels any upload still running and starts a new one with the file
	 * path and both menu names. The handleMessage branch for 32 and the exception handlers treat
	 * key 32 as this upload.
	 */
	private void startThreadToUpload(String filePath)
	{
		showProgressDialog(UserAccountInfoActivity.this, null, getString(R.string.upload_picture_ongoing), true);
		if (uploadPictureAsyncTask != null)
		{
			uploadPictureAsyncTask.cancel(true);
			uploadPictureAsyncTask = null;
		}
		uploadTime = System.currentTimeMillis();
		uploadPictureAsyncTask = new UploadPictureAsyncTask(UserAccountInfoActivity.this, mHandler, 1, uploadTime);
		uploadPictureAsyncTask.execute(new String[] { filePath, firstMenuName, secondMenuName });
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to a new timestamped file in the "img" cache and
	 * uploads it only if the write succeeded; any exception is swallowed and the upload skipped.
	 */
	private void saveBitmapToLocal(Bitmap bitmap)
	{
		String cacheFilePath = ImageCache.getDiskCacheDir(UserAccountInfoActivity.this, "img").getAbsolutePath();
		String fileName = "head" + System.currentTimeMillis();
		// headIconPath is recorded before writing so cancelUpload can delete this file if the
		// upload later fails.
		headIconPath = cacheFilePath + File.separator + fileName;
		File file = new File(headIconPath);
		if (file != null && file.exists())
			file.delete();

		boolean saveSucc = false;
		try
		{
			FileOutputStream outStreamz = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStreamz);
			outStreamz.close();
			saveSucc = true;
		}
		catch (Exception e)
		{
		}
		if (saveSucc)
			startThreadToUpload(headIconPath);
	}

	@Override
	protected void handleMessage(Message msg)
	{
		// what 50 is read as the user info query result, 32 as the upload result, and 10001
		// reloads the avatar from the cache without starting another download.
		super.handleMessage(msg);
		if (msg.what == 50)
		{
			Bundle bundle = msg.getData();
			closeRefreshAnimation();
			if (bundle != null)
			{
				String status = bundle.getString("status");
				// Only this status value changes the model; with any other the page keeps its
				// current data, although the refresh indicator has already stopped.
				if ("1200000".equals(status))
				{
					ArrayList<ContactStatuModel> dataList = bundle.getParcelableArrayList("resultList");
					if (dataList != null && !dataList.isEmpty())
					{
						ContactStatuModel statuModel = dataList.get(0);
						String statusPhoneNumber = statuModel.getPhoneNumber();
						UserModel currentUserModel = UserProfile.getInstance().getUserModel();
						// Level and CRBT flag are copied only when the first entry's phone number
						// matches the logged-in user's, so a result for another number leaves this
						// account unchanged.
						if (!MiguRingUtils.isEmpty(statusPhoneNumber) && statusPhoneNumber.equals(currentUserModel.getPhoneNumber()))
						{
							currentUserModel.setMusicVipType(statuModel.getLevel());
							currentUserModel.setOpenCrbt(statuModel.isOpenCRBT());
						}
						// Redraws once with the level just copied; the second setData below
						// redraws again after the fields that apply only to the user are copied.
						setData();

						boolean isQueryUserSelf = bundle.getBoolean("isUserSelf", false);
						// These fields are copied only when the bundle flags the query as being
						// about the user; missing booleans default to false and the fee to 0.
						if (isQueryUserSelf)
						{
							boolean canUserCRBTMonthly = bundle.getBoolean("canUseCRBTMonthly", false);
							boolean openCRBTMonthly = bundle.getBoolean("openCRBTMonthly", false);
							int CRBTMonthlyFee = bundle.getInt("crbtMonthlyFee", 0);
							String CRBTMonthlyLevelDiscounts = bundle.getString("crbtMonthlyLevelDiscounts");
							String nickname = bundle.getString("nickName");
							String imgUrl = bundle.getString("imgUrl");
							int countOfUpload = bundle.getInt("countOfUpload");
							int crbtNumber = bundle.getInt("crbtNumber");
							boolean openDIYMonthly = bundle.getBoolean("openDIYMonthly", false);
							boolean centerCrbtGateway = bundle.getBoolean("centerCrbtGateway", false);
							boolean isMiguPassport = bundle.getBoolean("isMiguPassport", false);
							String passId = bundle.getString("passId");
							String identityId = bundle.getString("identityID");
							String loginidtype = bundle.getString("loginType");
							String bindPhoneNumber = bundle.getString("bindingPhoneNumber");

							currentUserModel.setCanUseCRBTMonthly(canUserCRBTMonthly);
							currentUserModel.setOpenCRBTMonthly(openCRBTMonthly);
							currentUserModel.setCRBTMonthlyFee(CRBTMonthlyFee);
							currentUserModel.setCRBTMonthlyLevelDiscounts(CRBTMonthlyLevelDiscounts);
							currentUserModel.setNickName(nickname);
							currentUserModel.setAvatarImgUrl(imgUrl);
							currentUserModel.setCountOfUpload(countOfUpload);
							currentUserModel.setCountOfCrbt(crbtNumber);
							currentUserModel.setOpenDIYMonthly(openDIYMonthly);
							currentUserModel.setCenterCrbtGateway(centerCrbtGateway);
							currentUserModel.setMiguPassport(isMiguPassport);
							currentUserModel.setPassId(passId);
							currentUserModel.setIdentityId(identityId);
							currentUserModel.setLoginType(loginidtype);
							currentUserModel.setBindingPhoneNumber(bindPhoneNumber);
						}
						// With the model updated, the page is redrawn, the avatar is reloaded by
						// URL with downloading allowed, and the model is saved.
						setData();
						updateUserHeadByUrl(true);
						MiguRingUtils.saveUserModel(UserAccountInfoActivity.this, null);
					}
				}
			}
		}
		else if (32 == msg.what)
		{
			Bundle bundle = msg.getData();
			if (bundle != null)
			{
				String status = bundle.getString("status");
				String desc = bundle.getString("desc");

				// Only this status counts as a completed upload; any other shows the failure
				// toast.
				if ("9110112".equals(status))
				{
					String pictureUrl = bundle.getString("pictureUrl");
					String filePath = bundle.getString("filePath");
					// Shows the uploaded image straight from the local file path given in the
					// bundle, before the URL is stored.
					updateUserHead(filePath);
					if (!MiguRingUtils.isEmpty(pictureUrl))
					{
						UserProfile.getInstance().getUserModel().setAvatarImgUrl(pictureUrl);
						MiguRingUtils.saveUserModel(UserAccountInfoActivity.this, null);
					}
					headIconPath = null;
					uploadTime = 0;
					// With needDownload false, updateUserHeadLogo stores the new URL and tags the
					// view without downloading, since the local file is already shown.
					updateUserHeadLogo(false);
					Toast.makeText(UserAccountInfoActivity.this, desc, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(UserAccountInfoActivity.this, R.string.upload_picture_failure, Toast.LENGTH_SHORT).show();
			}
			// The progress dialog closes for either outcome, and also when the bundle is null.
			dismissProgressDialog();
		}
		else if (10001 == msg.what)
			updateUserHeadByUrl(false);
	}

	/**
	 * Like updateUserHeadByUrl, but it also records the avatar URL in LMSharedPreferences and
	 * cancels its own earlier download before starting a new one.
	 */
	private void updateUserHeadLogo(boolean needDownload)
	{
		// 获取用户头像
		String url = UserProfile.getInstance().getUserModel().getAvatarImgUrl();
		LMSharedPreferences sp = new LMSharedPreferences(this);
		if (!MiguRingUtils.isEmpty(url))
		{
			// The URL is stored under "userProfilePictureUrl" whenever it is non-empty, even if
			// the image is already shown.
			sp.putString("userProfilePictureUrl", url);
			Object tag = useraccountheadimg.getTag();
			if (!url.equals(tag))
			{
				// 缓存文件名为url的md5
				String newName = Utils.md5(url.getBytes());
				String path = ImageCache.getDiskCacheDir(UserAccountInfoActivity.this, "img").getAbsolutePath() + File.separator + newName;
				boolean succ = updateUserHead(path);
				// The else branch runs both when the file loaded and when no download is wanted,
				// so the tag is set to the URL in either case. Only when a download is wanted does
				// an earlier one get cancelled and a new one start.
				if (!succ && needDownload)
				{
					if (downloadImgTask != null)
					{
						downloadImgTask.cancel(true);
						downloadImgTask = null;
					}
					ArrayList<String> list = new ArrayList<String>();
					list.add(url);
					downloadImgTask = new LoadDrawableAsyncTask(this, mHandler);
					downloadImgTask.execute(list);
				}
				else
				{
					useraccountheadimg.setTag(url);
				}
			}
		}
		else
		{
			// For an empty URL, the stored URL is cleared only for a logged-in user not flagged by
			// isUserFailure, and the tag is reset to "" so any later non-empty URL counts as new.
			if (UserProfile.getInstance().isLogin() && !UserProfile.getInstance().isUserFailure())
				sp.putString("userProfilePictureUrl", "");
			useraccountheadimg.setTag("");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the avatar download and the refresh query held in these fields and drops the
		// references.
		if (asyncTask != null)
		{
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (queryUserInfoAsyncTask != null)
		{
			queryUserInfoAsyncTask.cancel(true);
			queryUserInfoAsyncTask = null;
		}
	}
}
