/*
 * Wraps a Dialog that shows media scanning progress and then a finished state. The constructor
 * inflates the layout and builds the dialog once. showScanningDialog puts the widgets into the
 * scanning state and shows the dialog, updateComment lets the caller report progress text, and
 * scanFinish swaps the progress bar and cancel button for the finish icon and button. Button
 * clicks and dialog cancellation go to a single ScanDialogButtonCliskListener, and none of the
 * handlers dismiss the dialog, so the caller closes it with dismissDialog.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class ScanMediaDialog implements View.OnClickListener, DialogInterface.OnCancelListener
{
    /**
     * Callbacks for the two buttons; buttonCancelOnClick also fires when the dialog itself is
     * cancelled, for example by the back key.
     */
    public interface ScanDialogButtonCliskListener
    {
        public void buttonCancelOnClick();
        public void buttonFinishOnClick();   
    }
    
	private Dialog dialog=null;//加载中对话框
	private TextView tvComment = null;
	private ImageView ivScanFinish = null;
	private ProgressBar pbScanning = null;
	private Button btnCancel = null;
	private Button btnFinish = null;
	private ScanDialogButtonCliskListener listener = null;
	private Context mContext=null;

	public ScanMediaDialog(Context context)
	{
		mContext=context;
		initDialogWidgets();
	}
	
	/**
	 * The null check means the widgets and dialog are built once, and every other method relies on
	 * the fields set here.
	 */
	private void initDialogWidgets()
	{
		if(null==dialog)
		{
			View view=LayoutInflater.from(mContext).inflate(R.layout.scan_media_dialog_layout, null);
			tvComment = (TextView) view.findViewById(R.id.tvComment);
			ivScanFinish = (ImageView) view.findViewById(R.id.ivScanFinish);
			pbScanning = (ProgressBar) view.findViewById(R.id.pbScaning);
			btnCancel = (Button) view.findViewById(R.id.btnCancelScan);
			btnFinish = (Button) view.findViewById(R.id.btnScanFinish);
			btnCancel.setOnClickListener(this);
			btnFinish.setOnClickListener(this);
			
			dialog=new Dialog(mContext,R.style.dialogNoBackgroundTheme);
			dialog.setOnCancelListener(this);
			// Touching outside does not cancel, so onCancel is reached only through other cancel
			// paths such as the back key.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(view);
		}
	}
	
	public void showScanningDialog()
	{
	    // Restores the scanning state, so a dialog shown again after scanFinish starts over with
	    // the progress bar and cancel button visible.
	    ivScanFinish.setVisibility(View.GONE);
	    // Resets the progress text to a count of 0 formatted into the scan_count_comment string,
	    // with an ellipsis appended.
	    String comment = mContext.getString(R.string.scan_count_comment, 0);
	    updateComment(comment + "...");
	    btnFinish.setVisibility(View.GONE);
	    pbScanning.setVisibility(View.VISIBLE);
	    btnCancel.setVisibility(View.VISIBLE);
		dialog.show();
	}
	
	public void dismissDialog()
	{
		if(null!=dialog && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	public void setButtonClickListener(ScanDialogButtonCliskListener listener){
	    this.listener = listener;	    
	}

    @Override
    public void onClick(View v)
    {
        // With no listener set, a click does nothing and the dialog stays open.
        if(this.listener != null)
        {
            switch (v.getId())
            {
                case R.id.btnCancelScan:
                    {
                        this.listener.buttonCancelOnClick();
                        break;
                    }
                case R.id.btnScanFinish:
                    {
                        this.listener.buttonFinishOnClick();
                        break;
                    }
                default:
                    break;
            }
        }
    }
    
    /**
     * Treats a cancel of the dialog like a press of the cancel button, so the caller handles both
     * through one callback.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if(this.listener != null)
        {
            this.listener.buttonCancelOnClick();
        }       
    }
	
	public boolean isShow(){
	    return dialog!=null?dialog.isShowing():false;
	}

    /**
     * Exposes the progress bar so callers can change its progress or style directly.
     */
    public ProgressBar getPbScanning() {
        return pbScanning;
    }
    
    public void updateComment(String comment)
    {
        // Skips the update if the layout had no tvComment view.
        if(tvComment != null)
        {
            tvComment.setText(comment);        
        }   
    }
    
    /**
     * Does not dismiss; the dialog stays up until the finish listener or another caller calls
     * dismissDialog.
     */
    public void scanFinish()
    {
        ivScanFinish.setVisibility(View.VISIBLE);
        btnFinish.setVisibility(View.VISIBLE);
        pbScanning.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }
  
}
