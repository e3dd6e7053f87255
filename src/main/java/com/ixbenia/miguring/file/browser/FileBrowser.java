/*
 * ListView over the external storage tree that starts at the storage root, shows the sorted
 * entries of one directory at a time, moves down when a folder is tapped, and moves up on the null
 * row or through navigateUp. The file list, checkbox flag and icon fields are package-visible so
 * that FileListAdapter in the same package can draw rows from them. After a listener is set, it
 * hears every directory change and every file tap.
 */
package com.ixbenia.miguring.file.browser;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件浏览列表:从SD卡根目录起列出文件夹和文件,点文件夹进入,点文件回调onFileSelected;
 * 不在根目录时第一行(null)为返回上级。
 */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener {
   /**
    * Rows in display order; index 0 is null whenever the current folder is not the root, and that
    * null row stands for going up.
    */
   final List<File> fileList = new ArrayList<File>();
   final List<String> selectedFiles = new ArrayList<String>();
   final Map<String, Integer> fileTypeIcons = new HashMap<String, Integer>();
   boolean showCheckbox;
   int folderIconId;
   int fileIconId;
   private File rootDir;
   private File currentDir;
   private FileBrowserListener listener;
   private FileListAdapter adapter;

   public FileBrowser(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The root is fixed here, and navigateUp never climbs above it.
      rootDir = Environment.getExternalStorageDirectory();
      adapter = new FileListAdapter(this, context);
      setAdapter(adapter);
      setOnItemClickListener(this);
      // Runs before any listener can be set, so the first listing is not reported.
      showDir(rootDir);
   }

   public final String getCurrentPath() {
      return currentDir.getAbsolutePath();
   }

   public final void setShowCheckbox(boolean show) {
      showCheckbox = show;
      // Only redraws the rows; the list itself is unchanged.
      adapter.notifyDataSetChanged();
   }

   public final void setFileBrowserListener(FileBrowserListener listener) {
      this.listener = listener;
   }

   /** 文件扩展名(小写),无扩展名时为空串 */
   final String getFileType(String name) {
      int dot = name.lastIndexOf('.');
      // Takes the text after the last dot and lowercases it: "Song.MP3" gives "mp3", "a.tar.gz"
      // gives "gz", and "README" gives "".
      return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
   }

   /** 返回上级目录;已在根目录时返回false */
   public final boolean navigateUp() {
      // Also stops when the directory has no parent.
      if (currentDir.equals(rootDir) || currentDir.getParentFile() == null) {
         return false;
      }
      showDir(currentDir.getParentFile());
      return true;
   }

   private void showDir(File dir) {
      currentDir = dir;
      fileList.clear();
      if (!dir.equals(rootDir)) {
         fileList.add(null);
      }
      // listFiles gives null for a folder it cannot read; the list then holds only the up row, if
      // there is one.
      File[] files = dir.listFiles();
      if (files != null) {
         // Sorted by File's natural path order, with folders and files mixed together.
         Arrays.sort(files);
         fileList.addAll(Arrays.asList(files));
      }
      adapter.notifyDataSetChanged();
      if (listener != null) {
         listener.onDirectoryChanged(dir.getAbsolutePath());
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The null up row, a folder and a file each take a different branch; a file tap with no
      // listener set does nothing.
      File file = fileList.get(position);
      if (file == null) {
         navigateUp();
      } else if (file.isDirectory()) {
         showDir(file);
      } else if (listener != null) {
         listener.onFileSelected(file.getAbsolutePath());
      }
   }
}
