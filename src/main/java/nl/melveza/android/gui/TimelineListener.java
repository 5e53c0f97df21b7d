/*
 * Callbacks a timeline fires for animation progress, touches on the current time, reaching day
 * bounds, loading an hour and time changes.
 */
package nl.melveza.android.gui;

import java.util.Date;

/**
 * Listener for timeline events.
 */
public interface TimelineListener
{
	public void onAnimate(float value);
	
	public void onAnimationEnd();
	
	public void onNowTouched();
	
	public void onStart(Date nowDate);
	
	public void onEnd(Date nextDay);
	
	public void onLoad(int dayHour);
	
	public void onTime(Date d, float value);
}
