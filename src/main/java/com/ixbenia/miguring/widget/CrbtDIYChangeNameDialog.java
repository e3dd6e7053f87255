/*
 * Shows a dialog for editing a tone's name, prefilled from an AlertToneModel with its name, file
 * name and a readable size. showDialog stores the model, refreshes the fields, then shows the
 * dialog that the constructor built. Confirm reports which 0 to the
 * MiguDialog.ButtonOnClickListener only when the trimmed name is non-empty, and leaves the dialog
 * open. The caller then reads getSongName and getToneModel and closes the dialog. Cancel reports
 * which 1 and dismisses.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.math.BigDecimal;

/**
 * crbt文件修改名称的dialog
 * 
 */
public class CrbtDIYChangeNameDialog implements View.OnClickListener{

	// 确定、取消按钮
	private Button btnConfirm;
	private Button btnCancel;
	
	private EditText editTextName;
	private TextView tvFileName,tvFileSize;

	private Context mContext;
	private Dialog dialog;

	private MiguDialog.ButtonOnClickListener buttonOnClickListener;
	
	private AlertToneModel toneModel ;
	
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
	
	public CrbtDIYChangeNameDialog(Context mContext) {
		super();
		this.mContext = mContext;
		initDialogWidgets();
	}
	
	private void initDialogWidgets(){
		if (dialog == null) {
			final LayoutInflater inflater = LayoutInflater.from(mContext);
	        final View view = inflater.inflate(R.layout.crbt_diy_change_name_dialog, null);
			editTextName		  = (EditText)view.findViewById(R.id.editTextUploadCrbtName);
			tvFileName			  = (TextView)view.findViewById(R.id.textViewFileName);
			tvFileSize			  = (TextView)view.findViewById(R.id.textViewFileSize);
			btnConfirm              = (Button) view.findViewById(R.id.btnConfirm);
			btnCancel               = (Button) view.findViewById(R.id.btnCancel);
			
			btnConfirm.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			dialog = new Dialog(mContext, R.style.dialogNoBackgroundTheme);
			// Outside touches do not close it, so it ends through the buttons or a cancel such as
			// the back key.
			dialog.setCanceledOnTouchOutside(false);
	        dialog.setContentView(view);
	        
		}
	}

	public void showDialog(AlertToneModel toneModel){
		if (dialog == null) {
			initDialogWidgets();
		}
		// The model must be stored before updateFileInfo runs, which reads it and assumes it is
		// non-null.
		this.toneModel = toneModel;
		updateFileInfo();
		dialog.show();
	}
	
	private void updateFileInfo(){
		
		String musicName = toneModel.getMusicName();	
		if(!MiguRingUtils.isEmpty(musicName)){
			editTextName.setText(musicName);
		}else{
			// Clears text left over from an earlier model, since the view is reused.
			editTextName.setText("");
		}
		
		String fileName = toneModel.getFileName();
		if(!MiguRingUtils.isEmpty(fileName)){
			tvFileName.setText(fileName);
		}else{
			tvFileName.setText("");
		}
		
		// Sizes above 1024 KB show in MB, rounded to two places: 2,621,440 bytes gives 2560 KB,
		// which shows as "2.5M". Smaller sizes show as whole KB, truncated: 512,000 bytes shows as
		// "500Kb". Exactly 1024 KB shows as "1024Kb".
		long fileSize = toneModel.getFileLength();
		float kbSize = fileSize/1024.0f;
		if(kbSize>1024){
			float size = kbSize/1024.0f;
			BigDecimal fileLength = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP);
			// floatValue drops trailing zeros, so 2.50 prints as 2.5.
			tvFileSize.setText(fileLength.floatValue()+"M");
		}else{
			int dwKbSize = (int) kbSize;
			tvFileSize.setText(String.valueOf(dwKbSize)+"Kb");

		}
	}
	
	public void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public void setButtonOnClickListener(MiguDialog.ButtonOnClickListener buttonOnClickListener){
		this.buttonOnClickListener = buttonOnClickListener;
	}
	
	@Override
	public void onClick(View view) {
		if(buttonOnClickListener != null){
			switch (view.getId()) {
			case R.id.btnConfirm:
				// A blank name is ignored without a callback, and the dialog stays open.
				String name = editTextName.getEditableText().toString().trim();
				if (!MiguRingUtils.isEmpty(name)) {
					buttonOnClickListener.onButtonClick(null, view, 0);
				}
				break;
			case R.id.btnCancel:
				buttonOnClickListener.onButtonClick(null, view, 1);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	public AlertToneModel getToneModel() {
		return toneModel;
	}
	
	/**
	 * Reads the current text trimmed, the same way the confirm check does.
	 */
	public String getSongName(){
		return editTextName.getText().toString().trim();
	}

	
}
