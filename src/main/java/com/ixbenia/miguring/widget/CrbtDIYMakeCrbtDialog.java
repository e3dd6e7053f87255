/*
 * Offers four ways to make a tone and reports the choice as a type code from 1 to 4. Each option's
 * click maps its view id to a TYPE_MAKE_CRBT_ constant, passes it to the listener, then dismisses.
 * dismissDialog discards the Dialog after a visible dismissal, so the next showDialog inflates a
 * fresh view.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 选择制作彩铃方式的dialog
 * 
 */
public class CrbtDIYMakeCrbtDialog implements View.OnClickListener{

	/**
	 * 录制铃声
	 */
	private TextView tvRecord;
	/**
	 * 剪辑铃声
	 */
	private TextView tvEdit;
	/**
	 * 智能铃声 - 普通
	 */
	private TextView tvManufactureTone;
	/**
	 * 智能铃声 - 高级
	 */
	private TextView tvManufactureProTone;

	private Context mContext;
	private Dialog dialog;
	
	/**
	 * While this is null, option taps do nothing and the dialog stays open.
	 */
	private CrbtDiyMakeCrbtClickListener crbtDiyMakeCrbtClickListener;
	
	public interface CrbtDiyMakeCrbtClickListener {
		/**
		 * @param type
		 * 	1: 录制铃声
		 * 	2：剪辑铃声
		 * 	3：智能铃声
		 * 	4：智能铃声 - 高级
		 */
		public void onMakeCrbtItemClick(int type);
	}
	
	/**
	 * These values match the type codes documented on onMakeCrbtItemClick.
	 */
	public static final int TYPE_MAKE_CRBT_RECORD = 1;
	public static final int TYPE_MAKE_CRBT_EDIT = 2;
	public static final int TYPE_MAKE_CRBT_MANUFACTURE = 3;
	public static final int TYPE_MAKE_CRBT_MANUFACTURE_PRO = 4;
	
	public CrbtDIYMakeCrbtDialog(Context mContext) {
		super();
		this.mContext = mContext;
		initDialogWidgets();
	}
	
	private void initDialogWidgets(){
		if (dialog == null) {
			final LayoutInflater inflater = LayoutInflater.from(mContext);
	        final View view = inflater.inflate(R.layout.crbt_diy_make_crbt_dialog, null);
			tvRecord              = (TextView) view.findViewById(R.id.tvRecordTone);
			tvEdit               = (TextView) view.findViewById(R.id.tvEditTone);
			tvManufactureTone               = (TextView) view.findViewById(R.id.tvManufactureTone);
			tvManufactureProTone               = (TextView) view.findViewById(R.id.tvManufactureProTone);
			
			tvRecord.setOnClickListener(this);
			tvEdit.setOnClickListener(this);
			tvManufactureTone.setOnClickListener(this);
			tvManufactureProTone.setOnClickListener(this);
			dialog = new Dialog(mContext, R.style.dialogNoBackgroundTheme);
			dialog.setCanceledOnTouchOutside(true);
	        dialog.setContentView(view);
		}
	}

	public void showDialog(){
		// Rebuilds the dialog after dismissDialog has cleared it.
		if (dialog == null) {
			initDialogWidgets();
		}
		dialog.show();
	}
	
	public void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			// Dropping the reference forces a new view on the next showDialog. Closing through
			// onClick or an outside touch keeps the old one.
			dialog = null;
		}
	}
	
	public void setCrbtDiyMakeCrbtClickListener(CrbtDiyMakeCrbtClickListener crbtDiyMakeCrbtClickListener){
		this.crbtDiyMakeCrbtClickListener = crbtDiyMakeCrbtClickListener;
	}
	
	@Override
	public void onClick(View view) {
		if(crbtDiyMakeCrbtClickListener != null){
			// 0 marks an unknown view. It skips the callback, but the dialog is still dismissed
			// below.
			int type = 0;
			switch (view.getId()) {
			case R.id.tvRecordTone:
				type = TYPE_MAKE_CRBT_RECORD;
				break;
			case R.id.tvEditTone:
				type = TYPE_MAKE_CRBT_EDIT;
				break;
			case R.id.tvManufactureTone:
				type = TYPE_MAKE_CRBT_MANUFACTURE;
				break;
			case R.id.tvManufactureProTone:
				type = TYPE_MAKE_CRBT_MANUFACTURE_PRO;
				break;
			default:
				break;
			}
			if(type > 0){
				crbtDiyMakeCrbtClickListener.onMakeCrbtItemClick(type);
			}
			// Closes after any tap while a listener is set. It uses the Dialog directly, so the
			// instance is kept for reuse.
			dialog.dismiss();
		}
	}
}
