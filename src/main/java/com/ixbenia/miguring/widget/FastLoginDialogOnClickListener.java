package com.ixbenia.miguring.widget;

/**
 * 快速登录对话框事件侦听器
 */
public interface FastLoginDialogOnClickListener {

	/** 切换到账号密码登录 */
	public void switchFastLogin();

	/** 点击获取验证码 */
	public void clickReceiveVerificationCode(String phone);

	/** 点击登录 */
	public void fastLogin(String phone, String verycode);
}
