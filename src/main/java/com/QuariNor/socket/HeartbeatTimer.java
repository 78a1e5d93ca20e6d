/*
 * Repeats a listener callback on a java.util.Timer thread: startTimer schedules a fixed-delay task
 * that calls onSchedule, and exit cancels both timer and task. A cancelled Timer rejects new
 * schedules, so a new instance is needed after exit.
 */
package com.QuariNor.socket;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class HeartbeatTimer {

	private Timer timer = new Timer();
	private TimerTask task;
	
	private OnScheduleListener mListener;
	
	public HeartbeatTimer()
	{
	}
	
	public void startTimer(long delay, long period)
	{
		task = new TimerTask() {
			
			@Override
			public void run() {
				if(mListener != null)
				{
					try {
						mListener.onSchedule();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		timer.schedule(task, delay, period);
	}
	
	public void exit()
	{
		if(timer != null)
			timer.cancel();
		
		if(task != null)
			task.cancel();
	}
	
	public void setOnScheduleListener(OnScheduleListener listener)
	{
		mListener = listener;
	}
	
	/*
	 *定时器:线程的定时调用
	 */
	public interface OnScheduleListener
	{
		void onSchedule() throws JSONException;
	}
}
