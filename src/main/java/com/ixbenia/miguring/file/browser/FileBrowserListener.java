/*
 * Callbacks for a changed current directory and for a picked file path.
 */
package com.ixbenia.miguring.file.browser;

public interface FileBrowserListener {
    public abstract void onDirectoryChanged(String dir);
    public abstract void onFileSelected(String filePath);
}
