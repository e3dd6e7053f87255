/*
 * Keeps one process-wide UserModel behind a lazily created singleton and answers account questions
 * from it: whether the user is signed in, whether a phone must be bound, and which service they
 * use. It also edits the model's cache, keeping the id map and the used and unused lists in step,
 * and it resets the model or relaunches login. Every method except getInstance dereferences
 * userModel, which getInstance and logOut both set to a new instance.
 */
package com.ixbenia.miguring.model;

import android.app.Activity;
import android.os.Bundle;

import com.ixbenia.miguring.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;

public class UserProfile {

	private static UserProfile userPorfile;
	private UserModel userModel;

	private UserProfile() {

	}

	public static UserProfile getInstance() {
		if (userPorfile == null) {
			userPorfile = new UserProfile();
			userPorfile.userModel = new UserModel();
		}
		return userPorfile;
	}

	public boolean isLogin() {

		// getValidId never returns null, so the result depends only on the trimmed text: "  "
		// means signed out and "a1" means signed in.
		if (userModel.getValidId() != null && !userModel.getValidId().trim().equals("")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 是否需要绑定手机信息
	 * @return
	 */
	public boolean isNeedBindPhone() {
		boolean needBind = false;
		String loginType = userModel.getLoginType();
		String phoneNumber = userModel.getBindingPhoneNumber();

		if (phoneNumber != null) {
			phoneNumber = phoneNumber.trim();
		}
		if (loginType != null) {
			loginType = loginType.trim();
			// Example: loginType "2" with a binding of " " trims to empty, so binding is needed. A
			// loginType of "0", empty or null never needs it.
			if (!loginType.equals("0") && !loginType.equals("")) {
				if (phoneNumber == null || phoneNumber.equals("")) {
					needBind = true;
				}
			}
		}

		return needBind;
	}

	/**
	 * 是否是中国移动用户
	 * @return
	 */
	public boolean isCMCC() {
		boolean cmcc = false;
		
		String serviceName = userModel.getServiceName();
		// Exact match against a fixed service name; null or any other spelling gives false.
		if ("中国移动".equals(serviceName)) {
			cmcc = true;
		} else {
			cmcc = false;
		}
		
		return cmcc;
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

	public void gotoReLogin(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isReLogin", true);
		// Passes the isReLogin flag to ActivityLauncher along with fixed numeric arguments.
		ActivityLauncher.openActivity(activity, 27, bundle, 12, null);
	}

	/**
	 * 退出登录，清空用户数据
	 */
	public void logOut() {

		// Swaps in a fresh model instead of clearing fields, so references obtained earlier from
		// getUserModel keep the old data.
		userPorfile.userModel = null;
		userPorfile.userModel = new UserModel();

	}

	public boolean isUserFailure() {
		return userModel.isUserFailure();
	}

	public void setUserFailure(boolean isUserFailure) {
		userModel.setUserFailure(isUserFailure);
	}

	public boolean isCrbtEmpty() {
		return userModel.isCrbtEmpty();
	}

	public void setIsCrbrEmpty(boolean isCrbtEmpty) {
		userModel.setCrbtEmpty(isCrbtEmpty);
	}

	public HashMap<String, ColorRingModel> getCRBTDataMap() {
		return userModel.getCRBTDataMap();
	}

	public ArrayList<String> getCRBTusedList() {
		return userModel.getCRBTusedList();
	}

	public ArrayList<String> getCRBTunusedList() {
		return userModel.getCRBTunusedList();
	}
	
	public void removeCRBTbyId(String crbtId) {
		if (userModel.getCRBTDataMap().containsKey(crbtId)) {
			userModel.getCRBTDataMap().remove(crbtId);
		}
		// The id is removed from the unused list if it is there, otherwise from the used list.
		// ArrayList.remove drops only the first occurrence.
		if (userModel.getCRBTunusedList().contains(crbtId)) {
			userModel.getCRBTunusedList().remove(crbtId);
		} else if (userModel.getCRBTusedList().contains(crbtId)) {
			userModel.getCRBTusedList().remove(crbtId);
		}
	}
	
	public void addCRBTbyId(String crbtId,ColorRingModel colorRingModel, boolean isAddUsedList) {
		// put replaces any entry with the same id, but the list add does no such check, so adding
		// an id twice leaves it listed twice.
		userModel.getCRBTDataMap().put(crbtId, colorRingModel);

		if (isAddUsedList) {
			userModel.getCRBTusedList().add(crbtId);
		} else {
			userModel.getCRBTunusedList().add(crbtId);
		}
	}
}
