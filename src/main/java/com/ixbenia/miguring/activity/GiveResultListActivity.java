/*
 * Shows the outcome of giving tones to a list of contacts. onCreate reads two option flags, the
 * contact list and the per-number result list from the intent extras. It indexes the results by
 * phone number and hands contacts, index and flags to a GiveResultListAdapter bound to the list
 * view.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.GiveResultListAdapter;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.GiveToneModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiveResultListActivity extends BasicActivity {
	
	public static final String INTENT_KEY_GIVE_RESULT_LIST = "giveResultList";
	public static final String INTENT_KEY_GIVE_CONTACT_LIST = "giveContactList";
	
	public static final String INTENT_KEY_CRBT_CHECKED = "crbtChecked";	
	public static final String INTENT_KEY_ALERT_TONE_CHECKED = "alertToneChecked";
	
	private List<ContactModel> contactList;
	private List<GiveToneModel> dataList;
	private Map<String, GiveToneModel> resultMap;
	private ListView listView;
	
	private GiveResultListAdapter adapter;
	
	private boolean crbtChecked;
	private boolean alertToneChecked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras both flags stay false and both lists stay null, and the adapter is still
		// built with those values.
		if(bundle != null) {
			crbtChecked = bundle.getBoolean(INTENT_KEY_CRBT_CHECKED, false);
			alertToneChecked = bundle.getBoolean(INTENT_KEY_ALERT_TONE_CHECKED, false);
			contactList = bundle.getParcelableArrayList(INTENT_KEY_GIVE_CONTACT_LIST);
			dataList = bundle.getParcelableArrayList(INTENT_KEY_GIVE_RESULT_LIST);
		}
		
		setContentView(R.layout.give_result_list_activiy);
		setActivityTitleType(1);
		setTitleName(R.string.activity_title_give_result);
		setShowBackButton(true);

		initView();
		
		// Keyed by phone number so the adapter can find each contact's result. A later item with
		// the same number replaces an earlier one, and a null dataList leaves the map empty.
		resultMap = new HashMap<String, GiveToneModel>();
		if(dataList != null) {
			for(GiveToneModel item : dataList) {
				resultMap.put(item.getPhoneNumber(), item);
			}
		}
		
		adapter = new GiveResultListAdapter(this, contactList, resultMap, crbtChecked, alertToneChecked);
		listView.setAdapter(adapter);
		// firstMenuName is inherited from BasicActivity; here it takes the top-list tab title.
		firstMenuName = getString(R.string.tab_name_top_list);
	}
	
	private void initView() {
		listView = (ListView)findViewById(R.id.lvResult);
	}

}
