/*
 * Runs Job objects on a thread pool, with every step scheduled through one Handler. addJob posts
 * the job; the handler wraps it in a JobTask, posts a delayed timeout message for it, records it
 * in runningTasks and hands it to the executor. A task that finishes removes its timeout message,
 * while a timeout removes the task from the queue and calls the job's onTimeOut. stop posts a
 * shutdown that times out every tracked task and shuts the executor down.
 */
package com.ixderex.mp3.android.onlinedata;

import android.os.Handler;
import android.os.Message;

import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobManager {
	/**
	 * Two core threads grow to eight, and at most three tasks wait in the queue. Beyond that a
	 * task runs on a thread of its own.
	 */
	private final int maxThreads = 8;
	/**
	 * Tracked by hashCode; entries leave when a task is finalized or at shutdown.
	 */
	WeakHashMap<Integer,JobTask> runningTasks = new WeakHashMap<Integer,JobTask>();
	private static JobManager instance;
	
	ThreadPoolExecutor executor = new ThreadPoolExecutor(2, maxThreads, 3, TimeUnit.SECONDS, new ArrayBlockingQueue(3),
			new RejectedExecutionHandler() {

				@Override
				public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
					new Thread(r).start();
				}
			});
	
	private final int MSG_RUN_JOB = 0x01;	
    private final int MSG_SHUTDOWN=0x02;
    public final int MSG_CONNECTION_TIMEOUT =0x03;
	/**
	 * Bound to the Looper of the thread that first calls getInstance, so job setup and timeouts
	 * run there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {						
			switch (msg.what) {
			case MSG_SHUTDOWN:
				// Queued tasks that were cancelled are dropped first, then each tracked task is
				// timed out and taken out of the queue before the executor is shut down.
				executor.purge();
				if (!runningTasks.isEmpty()){					
					for (Integer key : runningTasks.keySet()){
						JobTask task = runningTasks.get(key);
						if (task!=null){
							task.timeOut();
						}						
						executor.remove(task);																			
					}
					runningTasks.clear();				
				}
				executor.shutdownNow();
				break;
			case MSG_CONNECTION_TIMEOUT:
				JobTask task = (JobTask)msg.obj;		
				if (task!=null)
				task.timeOut();
				break;
			case MSG_RUN_JOB:
				final Job job = (Job) msg.obj;
				if (job == null)
					return;
				JobTask task2 = new JobTask(){
					public void run() {
						// A cancelled job is skipped, but its pending timeout message is still
						// removed below.
						if (!job.isCanceled()){
							job.run();	
						}
						// Only the timeout message whose object is this task is removed, so other
						// tasks' timeouts stay scheduled.
						handler.removeMessages(MSG_CONNECTION_TIMEOUT, this);
					};	
					
					public void timeOut() {
						Thread.currentThread().interrupt();
						if(!Thread.currentThread().isInterrupted()){
							Message msg = handler.obtainMessage(MSG_CONNECTION_TIMEOUT,this);
							handler.sendMessageDelayed(msg, 500);
						}																			
						// A task still waiting in the queue is dropped before the job is told it
						// timed out.
						executor.remove(this);
						job.onTimeOut();										
					};					
					
					protected void finalize() throws Throwable {						
						// Removes this task's entry when the task object is collected.
						runningTasks.remove(this.hashCode());
						super.finalize();
					}
					
				};
				// The timeout is posted before execution and is removed when the job ends.
				Message msg1 = handler.obtainMessage(MSG_CONNECTION_TIMEOUT,task2);
				handler.sendMessageDelayed(msg1, job.getMaxTime());										
				// The task is recorded before execute, so a shutdown finds it even if it has not
				// started.
				runningTasks.put(task2.hashCode(),task2);				
				executor.execute(task2);
				break;
			}
		}
	};
	
	abstract class JobTask implements Runnable{
		public abstract void timeOut();
	}
	
	private JobManager(){
		
	}
	
	/**
	 * Created on first use; stop resets this so that a later call builds a new manager with a
	 * fresh executor.
	 */
	public static JobManager getInstance() {
		if(instance == null) {
			synchronized(JobManager.class) {
				instance = new JobManager();
			}
		}
		return instance;
	}
	
	/**
	 * Returns true for any non-null job; the job actually starts later, when the handler processes
	 * MSG_RUN_JOB.
	 */
	public boolean addJob(Job job) {		
		if(job == null)
			return false;			
		Message msg = handler.obtainMessage(MSG_RUN_JOB,job);
		handler.sendMessage(msg);
		
		return true;
	}
	
	public static void stop(){
		JobManager manager = getInstance();
		manager.handler.sendEmptyMessage(manager.MSG_SHUTDOWN);
		instance = null;
	}
}
