/*
 * Uploads a local picture file as a user profile picture or a tone picture, and resumes where the
 * server stopped when a hash is supplied. Without a hash the task computes the file's MD5, posts
 * it to the handler and uploads from byte 0. With a hash it first asks the server how many bytes
 * it already holds. The task passes itself as ProgressListener to the upload, and the final bundle
 * goes to the handler under the bundle's own what key.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.net.NetRequestBuilder;
import com.ixbenia.miguring.util.MD5UtilsForUserCenter;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;

import java.io.File;
import java.io.IOException;

public class UploadPictureAsyncTask extends BasicAsyncTask<String, Integer, Bundle> implements ProgressListener{
	public final static int UPLOAD_PICTURE_TYPE_USER_PROFILE = 1;
	public final static int UPLOAD_PICTURE_TYPE_TONE = 2;

	private Handler mHandler; 
	private int pictureType;
	private long uploadTime;
	
	
	public UploadPictureAsyncTask(Context context, Handler handler,
			int pictureType, long uploadTime) {
		super(context);
		mHandler = handler;
		this.pictureType = pictureType;
		this.uploadTime = uploadTime;
		if(this.pictureType ==UPLOAD_PICTURE_TYPE_USER_PROFILE){
			Track.onEvent(mContext, Constants.MGR_UPLOADPICTURE_HEADPICTURE, "", "", "", "", "", "", "");
		}
	}

	
	@Override
	protected Bundle doInBackground(String... params) {
		Bundle msgBundle = null;
		// Callers must pass at least three strings: the path and the two menu names. An optional
		// fourth string, the file hash, turns on the uploaded-size query.
		String filePath = params[0];
		String firstMenuName = params[1];
		String secondMenuName = params[2];
		String fileHash = null;
		if(params.length >= 4){
			fileHash = params[3];
		}
		
		// With an empty path or a missing file the method returns null, and onPostExecute then
		// posts nothing.
		if (!MiguRingUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				long fileSize = file.length();
				String fileType = "jpg";
				long startPosition = 0;
				try {
					// Without a hash there is nothing to query against. The MD5 is computed and
					// sent to the handler as message 83, and the upload starts at 0.
					if (fileHash == null) {
						fileHash = initFileHash(filePath);
						tellFileHash(fileHash);
					} else {
						if (mNetService == null) {
							mNetService = new LMNetworkService(mContext);
						}
						publishProgress(-1);

						Bundle queryResult = mNetService
								.queryPictureUploadedSize(mContext,
										firstMenuName, secondMenuName, fileType,
										fileHash, uploadTime, fileSize);
						// Only status 9110115 with a non-empty uploadSize moves the start
						// position. Any other answer, or a null result, keeps it at 0.
						if (queryResult != null) {
							String status = queryResult.getString("status");
							if ("9110115".equals(status)) {
								String cUploadSize = queryResult
										.getString("uploadSize");
								if (!MiguRingUtils.isEmpty(cUploadSize)) {
									startPosition = Long.parseLong(cUploadSize);
								}
							}
						}
						// -1 means the server cannot resume: rehash and upload from the start
						if (startPosition == -1)
						{
							fileHash = initFileHash(filePath);
							startPosition = 0;
						}
					}
				}  catch (Exception e) {
					// A failure while hashing or querying ends the task with doException's bundle
					// for key 33, separate from the 32 used for the upload itself.
					msgBundle = doException(e, 33);
					return msgBundle;
				}
				// Progress is a percentage of the whole file. For example, 250000 of 1000000 bytes
				// already on the server gives 100 * 250000 / 1000000 = 25.
				publishProgress((int) (100L * startPosition / fileSize));
				try {
					// The header and the byte count both cover only the remaining range, from
					// startPosition to the end of the file.
					byte[] command = NetRequestBuilder
							.buildUploadPictureHeader(mContext, firstMenuName,
									secondMenuName, fileType, fileHash,
									uploadTime, pictureType, startPosition,
									fileSize - startPosition);

					mNetService = new LMNetworkService(mContext);
					msgBundle = mNetService.uploadFile(
							1, command,
							(int) (fileSize - startPosition), filePath, this, startPosition);
					msgBundle.putInt("what", 32);
					msgBundle.putString("filePath", filePath);
					String status = msgBundle.getString("status");
					// On status 9110112 the local file is renamed, in the same directory, to the
					// MD5 of the returned pictureUrl. The bundle's filePath is then changed to
					// that new path.
					if ("9110112".equals(status)) {
						String pictureUrl = msgBundle.getString("pictureUrl");
						if (!MiguRingUtils.isEmpty(filePath)) {
							File cFile = new File(filePath);
							if (cFile != null && cFile.exists()) {
								String newName = Utils.md5(pictureUrl.getBytes());
								String absFile = cFile.getParentFile().getAbsolutePath() + File.separator + newName;
								File newFile = new File(absFile);
								cFile.renameTo(newFile);
								msgBundle.putString("filePath", absFile);
							}
						}
					}
					
				} catch (Exception e) {
					msgBundle = doException(e, 32);
				}
			}
		}
		return msgBundle;
	}

	private String initFileHash(String filePath) throws IOException {
		String fileHash = null;
		File file = new File(filePath);
		if (file != null) {
			fileHash = MD5UtilsForUserCenter.getFileMD5String(file);
		}
		return fileHash;
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if(!isCancelled() && result != null){
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			mHandler.sendMessage(msg);
			MiguRingUtils.print("Upload Picture sendMessage :" + System.currentTimeMillis());
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(!isCancelled()){

		}
	}
	
	private void tellFileHash(String fileHash) {
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = 83;
			Bundle infoBundle = new Bundle();
			infoBundle.putString("fileHash", fileHash);
			msg.setData(infoBundle);
			msg.sendToTarget();
		}
	}
	
	@Override
	public void transferred(long num, long totalSize) {
		// Converts bytes to a percentage, so 300 of 1200 gives 25. The multiplication is done in
		// long before the cast to int.
		publishProgress((int) (100L * num / totalSize));
	}
	
	@Override
	public void uploadFinish() {
		publishProgress(100);
	}

}
