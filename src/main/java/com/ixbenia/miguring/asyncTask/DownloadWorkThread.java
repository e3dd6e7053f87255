/*
 * Downloads the bytes of a URL from startPos up to endPos into a local file on its own thread. The
 * constructor makes sure the listen directory exists, sizes the file to endPos and seeks to
 * startPos, so the file is ready before start(). run() streams 1 KB chunks, advancing startPos and
 * downloadSize as it writes. It also publishes the running total in Constants.lastBufferLength.
 * Other threads poll the flags and positions through the getters and end the download through
 * stopWorkThread().
 */
package com.ixbenia.miguring.asyncTask;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorkThread extends Thread{

	/**本线程负责下载的文件块的起始位置**/
	private long startPos;
	/**本线程负责下载的文件块的结束位置**/
	private long endPos;
	/**当前的文件下载的大小**/
	private int downloadSize;
	/**下载地址**/
	private String downloadUrl;
	/**停止下载线程标志**/
	private boolean stop = false;
	/**下载是否有异常**/
	private boolean hasException = false;
	/**文件下载完成标志**/
	private boolean downOver = false;
	/**保存当前下载的文件**/
	private RandomAccessFile savedFile; 
	
	/**
	 * download thread init
     * @param downPath
     * @param url
     * @param startPos
     * @param endPos
     * @throws IOException
     */
	public DownloadWorkThread(String downPath,String url,long startPos, long endPos)
			throws IOException {
		this.downloadUrl = url;
		this.startPos = startPos;
		this.endPos = endPos;
		File f = new File(MiguRingUtils.getListenPath());
		if(!f.exists()){
			f.mkdirs();
		}
		savedFile = new RandomAccessFile(downPath, "rw");
		if(endPos < 0) {
			endPos = 0;
		}
		// The file is pre-sized to endPos bytes; for example, startPos 4096 and endPos 8192 give
		// an 8192-byte file written from offset 4096.
		savedFile.setLength(endPos);
		savedFile.seek(startPos);
	}
	
	public void run(){
		// The outer loop reconnects while the range is unfinished and no stop was requested, and
		// each pass resumes at the current startPos.
		while(startPos < endPos && !stop){
			HttpURLConnection http = null;
			InputStream in = null;
			try {
				URL url = new URL(downloadUrl);
				http = (HttpURLConnection) url.openConnection();
				// A start of zero requests the whole resource; otherwise the range header asks the
				// server to begin at the byte already reached.
				if( startPos != 0)
					http.setRequestProperty("RANGE", "bytes="+startPos+"-");
				in= http.getInputStream();
				byte[] buffer = new byte[1024];
				int offset = 0;
				// Reading ends at end of stream, once startPos reaches endPos, or when stop is
				// set.
				while((offset = in.read(buffer, 0, 1024)) > 0
						&& startPos < endPos
						&& !stop){
					// write returns the byte count, so startPos moves past exactly what was
					// written to the file.
					startPos +=write(buffer,0,offset);
					downloadSize += offset;
					Constants.lastBufferLength = downloadSize;
				}
				// Set after a normal end of stream; if startPos is still below endPos, the outer
				// loop opens another connection.
				downOver = true;
			} catch (IOException e) {
				// Any failure ends the thread: stop and downOver are set so pollers see it as
				// finished, and hasException lets them tell failure from success.
				hasException = true;
				stop = true;
				downOver = true;
				break;
			}catch(Exception e){
					hasException = true;
					stop = true;
					downOver = true;
					break;
			}finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if(http != null){
					http.disconnect();
				}
			}
		}
		// The file is closed once the loop ends, whether the download completed, was stopped or
		// failed.
		try {
			savedFile.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * function: stop download thread
	 */
	public void stopWorkThread(){
		stop = true;
	}
	
    public  synchronized int write(byte[] bt,int start,int len) throws IOException{
		this.savedFile.write(bt, start, len);
		return len;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isHasException() {
		return hasException;
	}

	public boolean isDownOver() {
		return downOver;
	}

	public void setDownOver(boolean downOver) {
		this.downOver = downOver;
	}
	
}
