/*
 * Activity that lets the user pick a music file from a FileBrowser view and hands its path back to
 * the caller. onCreate wires up the browser, a title label and two buttons, then registers itself
 * as the browser's listener, so directory changes update both the window title and the label. A
 * picked music file ends the activity with RESULT_OK and the path in the "FILE_FATH" extra.
 * Cancel, or back once navigateUp fails, ends it with RESULT_CANCELED.
 */
package com.ixbenia.miguring.file.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.FileUtils;

public class BrowseFileActivity extends Activity implements View.OnClickListener, FileBrowserListener {
   private FileBrowser fileBrowser;
   private Button cancelButton;
   private Button saveButton;
   private boolean showCheckbox;
   private TextView titleView;

   public BrowseFileActivity() {
      super();
      this.showCheckbox = false;
   }

   @Override
   public final void onFileSelected(String filePath) {
      this.setTitle(filePath);
      // A null path or a non-music file keeps the activity open with a short toast, so the user
      // can pick again.
      if(filePath != null && FileUtils.isMusicFile(filePath)) {
         Intent intent = new Intent();
         intent.putExtra("FILE_FATH", filePath);
         this.setResult(-1, intent);
         this.finish();
      } else {
         Toast.makeText(this, R.string.tip_select_file_not_music_file, 0).show();
      }

   }

   @Override
   public final void onDirectoryChanged(String path) {
      this.setTitle(path);
      this.titleView.setText(path);
   }

   @Override
   public void onBackPressed() {
      // Back climbs one directory first; the activity finishes as cancelled only when navigateUp
      // returns false.
      if(!fileBrowser.navigateUp()) {
         setResult(0, null);
         finish();
      }
   }

   @Override
   public void onClick(View view) {
      if(view == saveButton) {
         fileBrowser.navigateUp();
      } else if(view == cancelButton) {
         setResult(0, null);
         finish();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.file_brower);
      // The flag defaults to false when the extra is absent, and it is passed to the browser near
      // the end of onCreate.
      this.showCheckbox = this.getIntent().getBooleanExtra("NEED_CHECKBOX", false);
      this.fileBrowser = (FileBrowser)this.findViewById(R.id.filebrowser);
      this.titleView = (TextView)this.findViewById(R.id.first_title);
      this.titleView.setText(this.fileBrowser.getCurrentPath());
      View layout = this.findViewById(R.id.layoutFile);
      this.cancelButton = (Button)layout.findViewById(R.id.btnFloatOperateCancel);
      this.saveButton = (Button)layout.findViewById(R.id.btnFloatOperateSave);
      this.saveButton.setText(R.string.back_up);
      this.saveButton.setOnClickListener(this);
      this.cancelButton.setText(R.string.cancel);
      this.cancelButton.setOnClickListener(this);
      this.fileBrowser.setShowCheckbox(this.showCheckbox);
      // The listener is registered last, so titleView is already assigned when a callback arrives.
      this.fileBrowser.setFileBrowserListener(this);
   }
}
