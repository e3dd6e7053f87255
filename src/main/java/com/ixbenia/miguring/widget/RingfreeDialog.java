/*
 * Wraps a non-cancelable Dialog that is inflated and sized on the first show and reused
 * afterwards. Each show resets the checkbox to checked and the confirm text. Clicks go to a
 * caller-supplied MiguDialog.ButtonOnClickListener: confirm notifies it and closes the dialog, and
 * the detail button opens a page through ModelUtils.Click.
 */
package com.ixbenia.miguring.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.ModelUtils;

public class RingfreeDialog implements View.OnClickListener{
    private MiguDialog.ButtonOnClickListener buttonOnClickListener;
    private Dialog dialog;
    private Button tvFree,btnConfirm;
    private CheckBox cbShare;
    private Activity context;
    private View content;
    private float scale;

    public RingfreeDialog(Activity context){
        this.context = context;
    }

    /**
     * Building waits for the first call, so cbShare and btnConfirm stay null until then.
     */
    public void showDialog(){
        if (dialog==null){
            initDialog();
        }
        // Reset on every show, so a choice from an earlier showing does not carry over.
        cbShare.setChecked(true);
        btnConfirm.setText(R.string.enter);
        dialog.show();
    }

    public void dismissDialog(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    private void initDialog(){
        WindowManager wm=context.getWindowManager();
        wm.getDefaultDisplay();

        View v=View.inflate(context,R.layout.ringfree_dialog,null);

        tvFree = (Button) v.findViewById(R.id.see_free_detail);
        tvFree.setText(R.string.ringfree_click_detail);
        tvFree.setTextColor(Color.parseColor("#F6549F"));
        btnConfirm = (Button) v.findViewById(R.id.dialogButton);

        Theme.setViewSize(btnConfirm,	Theme.pix(320),	Theme.pix(80));
        Theme.setViewBottomMargin(btnConfirm, Theme.pix(46));

        cbShare = (CheckBox) v.findViewById(R.id.dialogCheckBox);

        //content
        content= v.findViewById(R.id.contentringfree);
        Theme.setViewBottomMargin(content, Theme.pix(88));


        tvFree.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        content.setOnClickListener(this);

        dialog=new Dialog(context, R.style.ringfree_dialog_translucent);
        // With both turned off, neither the back key nor an outside tap closes it; only confirm or
        // dismissDialog does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(v);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window size is set explicitly through Theme.pix rather than taken from the layout.
        lp.width = Theme.pix(613);
        lp.height = Theme.pix(850);
        dialogWindow.setAttributes(lp);

    }

    public MiguDialog.ButtonOnClickListener getButtonOnClickListener(){
        return buttonOnClickListener;
    }

    public void setButtonOnClickListener(MiguDialog.ButtonOnClickListener buttonOnClickListener){
        this.buttonOnClickListener=buttonOnClickListener;
    }

    public boolean needShare(){
        // Returns false until showDialog has built the dialog.
        return cbShare!=null?cbShare.isChecked():false;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is ignored, including confirm, so the dialog's own
        // buttons cannot close it.
        if (buttonOnClickListener!=null){
            if (v.equals(btnConfirm)){
                // The listener gets a null dialog argument and position 0.
                buttonOnClickListener.onButtonClick(null,v,0);
                dismissDialog();
            }
            if (v.equals(tvFree)){
                // Builds a one-off ad model of type activity that points at the notice page and
                // hands it to ModelUtils.Click with the activity as context.
                ADModel adModel=new ADModel();
                adModel.setType("activity");
                adModel.setActivityUrl("http://ringtone-server.example/server_test_demo/freeflownotice.html");
                ModelUtils.Click(adModel,null,context);

            }
        }
    }


}
