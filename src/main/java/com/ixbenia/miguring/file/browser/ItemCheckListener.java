/*
 * Keeps the browser's selectedFiles in step with the row checkboxes: the position tag set by
 * FileListAdapter picks the entry, whose absolute path is added when checked and removed when
 * unchecked.
 */
package com.ixbenia.miguring.file.browser;

import android.widget.CompoundButton;

import java.io.File;

final class ItemCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
        String file = null;
        int position = ((Integer)compoundbutton.getTag()).intValue();
        // A tag past the end of fileList leaves file null, so the change is ignored.
        if (adapter.browser.fileList.size() > position) 
        file = adapter.browser.fileList.get(position).getAbsolutePath();
        if (checked) {
            if (file != null) 
            {
              adapter.browser.selectedFiles.add(file);
            }
        } else 
        if (file != null && adapter.browser.selectedFiles.contains(file)) 
        {
            adapter.browser.selectedFiles.remove(file);
        }
        
    }

    private FileListAdapter adapter;

    ItemCheckListener(FileListAdapter filelistadapter) {
        super();
        adapter = filelistadapter;
    }
}
