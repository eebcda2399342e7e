/*
 * Downloads url into filePath over HTTP, writing each chunk at the running byte offset and
 * reporting start, progress, completion and failure to a TaskListener. run() starts a transfer and
 * resume() continues it, each through call() inherited from Task. After a partial transfer, get()
 * asks the server for the rest with a Range header beginning at downloadedBytes. The downloading
 * flag makes get() return at once while a transfer is running. m_isCanceled from Task stops the
 * read loop. close() shuts the HTTP connection manager after every attempt.
 */
package com.ixderex.mp3.android.player;

import android.content.Context;

import com.ixderex.mp3.android.utils.MyLogger;
import com.ixderex.mp3.android.utils.Task;
import com.ixderex.mp3.android.utils.TaskListener;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 音乐下载Task
 * 
 */
public class MusicDownloadTask extends Task<Object> implements Runnable {
	public final static String TAG_RANGE = "RANGE";
	public final static String TAG_SUFFIX = ".part";
	private final static MyLogger logger = MyLogger.getLogger("MusicDownloadTask");
	private Context context;
	private String url;
	private String filePath;
	/**
	 * Bytes in this response alone; for a range reply that is only the remainder.
	 */
	private long contentLength;
	/**
	 * Full file size, downloadedBytes at request time plus contentLength: resuming at 300000 with
	 * a 700000-byte reply gives 1000000.
	 */
	private long totalSize;
	/**
	 * Offset of the next write and start of the Range header; it survives between run and resume.
	 */
	private long downloadedBytes;
	private boolean resuming = false;
	private boolean downloading = false;
	private DefaultHttpClient httpClient;

	/**
	 * 构造函数
	 */
	public MusicDownloadTask(Context ctx, String URL, String path, TaskListener listener) {
		super(listener);
		context = ctx;
		url = URL;
		this.listener = listener;
		this.filePath = path;
	}

	public void release() {
		context = null;
	}

	public void startTask() {
		// Only clears the cancel flag; the transfer itself begins in run().
		m_isCanceled = false;
	}

	@Override
	public void run() {
		if (url == null || url.length() == 0) {
			if (listener != null && !m_isCanceled) {
				listener.taskFailed(this, new Exception(" url is null "));
			}
			return;
		}
		try {
			call();
		} catch (Exception ex) {
			if (listener != null && !m_isCanceled) {
				listener.taskFailed(this, ex);
			}
		} finally {
			// In finally, so the connection manager is shut on success and on failure alike.
			close();
		}
	}
	
	/**
	 * 断点续传
	 */
	public void resume(){
		logger.e("+++Download task Resume");
		// Makes get() send a Range header, skip taskStarted and keep the existing file. Clearing
		// downloading lets the guard in get() pass.
		resuming = true;
		downloading = false;
		m_isCanceled = false;
		try {
			call();
		} catch (Exception ex) {
			if (listener != null && !m_isCanceled) {
				listener.taskFailed(this, ex);
			}
		} finally{
			close();
		}
	}

	public void close() {
		if(httpClient != null && httpClient.getConnectionManager() != null){
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	@Override
	public Object get() throws Exception {
		logger.v("+++get() ---> Enter");
		if(downloading){
			return null;
		}else{
			downloading = true;
		}
		if(url == null || url.equals("")){
			listener.taskFailed(this, new Throwable("url is null!!"));
			return null;
		}
		HttpGet get = new HttpGet(url);
		if(resuming){
			// With 300000 bytes already written this sends "bytes=300000-".
			get.setHeader(TAG_RANGE, "bytes="+downloadedBytes+"-");
		}else{
			listener.taskStarted(this);
		}
		InputStream content = null;
		RandomAccessFile file = null;
		try {
			httpClient = AbstractHttpApi.createHttpClientSimple(context);
			HttpResponse resp = httpClient.execute(get);
			HttpEntity entity = resp.getEntity();
			int statusCode = resp.getStatusLine().getStatusCode();
			contentLength = entity.getContentLength();
			// An empty or unknown length (-1) ends the call with no listener notice; the finally
			// block still clears downloading.
			if (contentLength <= 0) {
				return null;
			}
			if (resuming && statusCode == HttpStatus.SC_OK) {
				// The server sent the whole file instead of the requested range, so the file is
				// written again from the start.
				downloadedBytes = 0;
			}
			totalSize = downloadedBytes+contentLength;
			// A 403, a 405 or any status other than 200 or 206 aborts the request, reports failure
			// and marks the task cancelled.
			if (statusCode == HttpStatus.SC_FORBIDDEN) {
				get.abort();
		    	listener.taskFailed(this, new Throwable("get forbidden url,can't get content!!"));
		    	m_isCanceled = true;
				return null;
		    }else if(statusCode == HttpStatus.SC_METHOD_NOT_ALLOWED){
		    	get.abort();
		    	listener.taskFailed(this, new Throwable("get unvailable url,can't get content!!"));
		    	m_isCanceled = true;
		    	return null;
			}else if(statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT){
				get.abort();
				listener.taskFailed(this, new Throwable("unexpected status " + statusCode + ",can't get content!!"));
				m_isCanceled = true;
				return null;
			}
			content = resp.getEntity().getContent();
	        File f = new File(this.filePath);
	        // A fresh download deletes the old file; a resume keeps the bytes already written.
	        if(f.exists() && !resuming){
	        	f.delete();
	        }
	        
			file = new RandomAccessFile(this.filePath, "rw");
			if(!resuming){
				// A fresh file is presized to contentLength; resumed writes land through the seek
				// below.
				file.setLength(contentLength);
			}
	        
			int BUFF_LEN = 1024 * 10;
	        byte[] buff = new byte[BUFF_LEN];
	        int readLen = 0;
	        while (true){
	            if (m_isCanceled) {
	            	break;
	            }
	            // Stops if more bytes were written than the expected total.
	            if (totalSize < downloadedBytes) {
			    	  break;
				} 
				readLen = content.read(buff);
				// End of stream is the only place taskCompleted is called.
				if (readLen < 0){ 
	            	listener.taskCompleted(MusicDownloadTask.this, null);
	            	break;
	            }
	            // Seeking each time places bytes at downloadedBytes, which is 0 again when a range
	            // request got a full 200 reply.
	            file.seek(downloadedBytes);
				file.write(buff, 0, readLen);
				downloadedBytes += readLen;
	            listener.taskProgress(MusicDownloadTask.this, downloadedBytes, totalSize);
	        }
		} catch (IllegalArgumentException ex) {
			// In each catch branch the request is aborted and failure is reported here, so nothing
			// reaches run()'s catch.
			ex.printStackTrace();
			get.abort();
			reportFailure(ex);
		} catch (IOException ex) {
			ex.printStackTrace();
			get.abort();
			reportFailure(ex);
		} catch (Exception ex) {
			ex.printStackTrace();
			get.abort();
			reportFailure(ex);
		} finally {
			if(file != null){
				file.close();
			}
			if (content != null) {
				try { 
					content.close(); 
				} catch (IOException ex) { 
				}
			}
			// Reached on every exit after the guard, so a later call can start again.
			downloading = false;
		}
		return null;
	}
	
	private void reportFailure(Throwable throwable) {
		if (listener != null) {
			listener.taskFailed(MusicDownloadTask.this, throwable);
		}
	}
}
