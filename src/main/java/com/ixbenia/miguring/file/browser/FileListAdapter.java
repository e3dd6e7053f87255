/*
 * Adapter that renders the browser's fileList as rows and reads the browser's fields directly on
 * each call, so it reflects the browser's current list, selection and icons. A null entry becomes
 * a parent-directory row, directories get the folder icon, and files get an icon chosen by type.
 * When checkboxes are shown, each one carries its position as a tag for ItemCheckListener.
 */
package com.ixbenia.miguring.file.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;

import java.io.File;

public final class FileListAdapter extends BaseAdapter {
  private Context context;
  final FileBrowser browser;

  public FileListAdapter(FileBrowser fileBrowser, Context context) {
    super();
    browser = fileBrowser;
    this.context = context;
  }

  public int getCount() {
    return this.browser.fileList.size();
  }

  public Object getItem(int position) {
    return this.browser.fileList.get(position);
  }

  public long getItemId(int position) {
    return (long)position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout layout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.file_list_item, (ViewGroup)null);
    ImageView iconView = (ImageView)layout.findViewById(R.id.file_img);
    TextView nameView = (TextView)layout.findViewById(R.id.file_name);
    CheckBox checkBox = (CheckBox)layout.findViewById(R.id.file_checkbox);
    if(browser.showCheckbox) {
      checkBox.setVisibility(0);
      checkBox.setTag(Integer.valueOf(position));
      // The box starts checked only when the entry is non-null and its absolute path is already in
      // selectedFiles, so a redrawn row shows the stored selection.
      checkBox.setChecked(browser.fileList.get(position) != null && browser.selectedFiles.contains(browser.fileList.get(position).getAbsolutePath()));
      // The listener is attached after setChecked, so restoring the stored state does not trigger
      // it.
      checkBox.setOnCheckedChangeListener(new ItemCheckListener(this));
    }

    // A null entry stands for the "go to parent" item.
    if(browser.fileList.get(position) == null) {
      // When folderIconId is 0 or below, the layout's default image is left in place.
      if(browser.folderIconId > 0) {
        iconView.setImageResource(browser.folderIconId);
      }

      nameView.setText("返回上级...");
      if(browser.showCheckbox) {
        // The parent row cannot be selected, so its checkbox is set to GONE.
        checkBox.setVisibility(8);
      }
    } else if(browser.fileList.get(position).isDirectory()) {
      if(browser.folderIconId > 0) {
        iconView.setImageResource(browser.folderIconId);
      }

      nameView.setText(browser.fileList.get(position).getName());
    } else {
      nameView.setText(browser.fileList.get(position).getName());
      // A missing or non-positive fileTypeIcons entry gives 0, which falls back to fileIconId
      // below; if that is not positive either, the layout's default image stays.
      Integer typeIcon = browser.fileTypeIcons.get(browser.getFileType(browser.fileList.get(position).getName()));
      int iconId;
      if(typeIcon != null && typeIcon.intValue() > 0) {
        iconId = typeIcon;
      } else {
        iconId = 0;
      }

      if(iconId > 0) {
        iconView.setImageResource(iconId);
      } else if(browser.fileIconId > 0) {
        iconView.setImageResource(browser.fileIconId);
      }
    }

    return layout;
  }

}
