/*
 * Lists the contacts a tone was given to, with each row's name and up to two result lines looked
 * up by phone number in resultMap. The constructor's flags pick the lines: crbtChecked shows the
 * line built from the crbt fields, alertChecked the one from the alert-tone fields. A success
 * shows the model's description, a failure formats that description into a failure string.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.GiveToneModel;

import java.util.List;
import java.util.Map;

public class GiveResultListAdapter extends BaseAdapter {
	private Context context;
	private List<ContactModel> contactList;
	private Map<String,GiveToneModel> resultMap;
	private boolean crbtChecked=false;
	private boolean alertChecked=false;
	public GiveResultListAdapter(Context context,List<ContactModel> contactList
			,Map<String,GiveToneModel> resultMap
			,boolean crbtChecked,boolean alertChecked) {
		this.context=context;
		this.contactList=contactList;
		this.resultMap=resultMap;
		this.crbtChecked=crbtChecked;
		this.alertChecked=alertChecked;
	}

	@Override
	public int getCount() {
		return contactList != null ? contactList.size() : 0;
	}

	@Override
	public ContactModel getItem(int position) {
		return position < getCount() ? contactList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.give_result_list_item_layout, null);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
			holder.itemDescCrbt = (TextView) convertView.findViewById(R.id.tvItemDescCrbt);
			holder.itemDescAlert = (TextView) convertView.findViewById(R.id.tvItemDescAlert);
			convertView.setTag(holder);
		}
		// Read back from the tag in both branches; for a fresh view it's the holder just stored.
		holder = (Holder) convertView.getTag();
		ContactModel contactModel=getItem(position);
		if(contactModel!=null){
			holder.itemTitle.setText(contactModel.getDisplayName());
			// Both result lines are hidden first so a recycled row shows none unless this contact
			// has a result and the matching flag is on.
			holder.itemDescCrbt.setVisibility(View.GONE);
			holder.itemDescAlert.setVisibility(View.GONE);
			if(resultMap!=null){
				// When resultMap is null or the number isn't a key, the row shows only the name.
				GiveToneModel giveToneModel=resultMap.get(contactModel.getPhoneNumber());
				if(giveToneModel!=null){
					String itemDesc = "";
					if(crbtChecked){
					 	if(giveToneModel.isGiveCrbtIsSucc()){
					 		itemDesc = giveToneModel.getCrbtDesc();
					 	}else{
					 		// The failure resource takes the description as its format argument.
					 		itemDesc = context.getString(R.string.givetone_crbt_failed, giveToneModel.getCrbtDesc());
					 	}
						holder.itemDescCrbt.setVisibility(View.VISIBLE);
						// Descriptions are parsed as HTML, so markup inside them renders.
						holder.itemDescCrbt.setText(Html.fromHtml(itemDesc));
				      }
					if(alertChecked){
						// Reset so the alert line never carries the crbt text.
						itemDesc="";
						if(giveToneModel.isGiveAlertToneIsSucc()){
					 		itemDesc += giveToneModel.getAlertToneDesc();
					 	}else{
					 		itemDesc = context.getString(R.string.givetone_alert_failed, giveToneModel.getAlertToneDesc());
					 	}
						holder.itemDescAlert.setVisibility(View.VISIBLE);
						holder.itemDescAlert.setText(Html.fromHtml(itemDesc));
					}
				}
			}
			
		}
		return convertView;
	}

	class Holder {
		TextView itemTitle;

		TextView itemDescCrbt;
		
		TextView itemDescAlert;
	}
}
