/*
 * Base class for background work run by JobManager: start queues the job, subclasses override run,
 * getMaxTime and onTimeOut, and a cancel made through cancelJob or a dialog makes JobManager skip
 * run.
 */
package com.ixderex.mp3.android.onlinedata;

import android.content.DialogInterface;

public abstract class Job implements DialogInterface.OnCancelListener{
	private boolean canceled;

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		cancelJob();		
	}

	public void cancelJob() {
		canceled = true;	
	}

	public void pauseJob(){		
	}

	public boolean continueJob() {		
		return false;
	}

	public boolean canPause(){
		return false;
	}

	public boolean canCancel(){
		return true;
	}

	public void run() {
		if(canceled)
			return;	
	}	
	
	public boolean isCanceled() {
		return canceled;
	}

	public void start(){
		JobManager.getInstance().addJob(this);
	}
	
	/**
	 * JobManager waits this many milliseconds (10 s here) before timing the job out.
	 */
	public int getMaxTime(){
		return 1000 * 10;
	}
	
	public void onTimeOut() {
	
	}
	
	
}
