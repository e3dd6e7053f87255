/*
 * Deletes a list of ringtone files and their database records in the background, then reports
 * success and a toast text to the handler with what 88. The operate type decides which texts
 * getToastComment picks. The deleteFile flag decides whether files, download records and
 * MediaStore rows are removed in addition to the media table row. The endFinish flag is passed
 * through unchanged in the result bundle.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.db.MediaDBAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteAllTonesAsyncTask extends BasicAsyncTask<List<String>, Integer, Bundle> {

    /**
     * Bundle keys read by the receiver of message 88.
     */
    public static final String BUNDLE_KEY_ENDFINISH = "end_finish";
    public static final String BUNDLE_KEY_OPERATE_SUCC = "operate_succ";
    public static final String BUNDLE_KEY_OPERATE_TYPE = "operate_type";
    public static final String BUNDLE_KEY_TOAST_COMMENT = "toast_comment";

    private Context mContext;
    private int mOperateType;
    private Handler mHandler;
    private boolean mDeleteFile;
    private List<String> selectList;
    private String mContactIds;
    private boolean endFinish = false;
    private boolean operateSucc = false;

    public DeleteAllTonesAsyncTask(Context context, Handler handler, int operateType, boolean deleteFile,
            String contactIds, boolean endFinish) {
        super(context);
        mContext = context;
        mOperateType = operateType;
        mHandler = handler;
        mDeleteFile = deleteFile;
        mContactIds = contactIds;
        this.endFinish = endFinish;
        selectList = new ArrayList<String>();
    }

    @Override
    protected Bundle doInBackground(List<String>... params) {
        // A null or empty list skips deletion and leaves operateSucc false, so the toast shows the
        // failure text.
        selectList = params[0];
        if (selectList != null && !selectList.isEmpty()) {
            operateSucc = doOperateDelete(selectList);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_OPERATE_SUCC, operateSucc);
        bundle.putInt(BUNDLE_KEY_OPERATE_TYPE, mOperateType);

        // getToastComment reads operateSucc, so it must run after doOperateDelete.
        bundle.putString(BUNDLE_KEY_TOAST_COMMENT, getToastComment());
        bundle.putBoolean(BUNDLE_KEY_ENDFINISH, endFinish);
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // A null result, a cancelled task or a null handler drops the result without sending
        // anything.
        if (result == null || isCancelled() || mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 88;
        msg.setData(result);
        msg.sendToTarget();
    }

    // 对个人铃音进行删除操作
    private boolean doOperateDelete(List<String> selectedList) {
        // succ ends true only when every path was processed without a throw; the boolean returned
        // by File.delete is ignored. Any Throwable turns the whole result false. For example, with
        // three paths where the second throws, the third path is never touched and false is
        // returned.
        boolean succ = false;
        try {
            for (int i = 0; i < selectedList.size(); i++) {
                File file = new File(selectedList.get(i));
                // With deleteFile false, the file and its download record stay, and only the media
                // table row below is removed.
                if (mDeleteFile && file != null && file.exists()) {
                    file.delete();

                    DownloadMainDBAdapter downloadMainDBAdapter = new DownloadMainDBAdapter(mContext);
                    downloadMainDBAdapter.open();
                    downloadMainDBAdapter.deleteDownLoadByFilePath(selectedList.get(i));
                }
                // For each path, the media table row is removed whenever a context exists.
                // MediaStore audio rows whose DATA column equals the path are removed only when
                // files are being deleted too.
                if (mContext != null) {
                    MediaDBAdapter dbAdapter = new MediaDBAdapter(mContext);
                    dbAdapter.open();
                    dbAdapter.deleteDataByFilePath(selectedList.get(i));
                    if (mDeleteFile) {
                        mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media.DATA + "=?", new String[] { selectedList.get(i) });
                    }

                }
                succ = true;
            }
        } catch (Throwable e) {
            succ = false;
        }
        return succ;
    }

    /**
     * Types 1 to 7 and 265 map to the set-tone texts, and 276 maps to the delete texts. Any other
     * type yields null, which is put into the bundle as is.
     */
    public String getToastComment() {
        String toastContent = null;
        switch (mOperateType) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 265:
            if (operateSucc) {
                toastContent = mContext.getString(R.string.tip_set_alert_tone_succ);
            } else {
                toastContent = mContext.getString(R.string.tip_setting_fail);
            }
            break;

        case 276:
            if (operateSucc) {
                toastContent = mContext.getString(R.string.tip_delete_succ);
            } else {
                toastContent = mContext.getString(R.string.tip_delete_fail);
            }
            break;
        }
        return toastContent;
    }

}
