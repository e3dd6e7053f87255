/*
 * Wraps a list of ConstantSyncModel entries behind a getter and setter; the list stays null until
 * it is set.
 */
package com.ixbenia.miguring.model;

import java.util.List;

public class SyncContactModel {

	private List<ConstantSyncModel> syncContactList;

	public List<ConstantSyncModel> getSyncContactList() {
		return syncContactList;
	}

	public void setSyncContactList(List<ConstantSyncModel> syncContactList) {
		this.syncContactList = syncContactList;
	}

}
