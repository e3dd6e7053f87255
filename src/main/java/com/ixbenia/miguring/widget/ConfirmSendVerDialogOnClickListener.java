/*
 * Callbacks for the confirm and cancel buttons of ConfirmSendVerDialog.
 */
package com.ixbenia.miguring.widget;

/**
 * 确认发送验证码对话框事件侦听器
 * 
 */
public interface ConfirmSendVerDialogOnClickListener {

	public void buttonConfirmSendVerClick();
	public void buttonCancelSendVerClick();
}
