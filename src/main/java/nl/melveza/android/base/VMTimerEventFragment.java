/*
 * Fragment base that gets clock ticks and time-change events from ChangeEventsManager only while
 * it is shown. onFragmentResumed registers it for both kinds of event. onFragmentPaused removes
 * both and cancels requests through RequestManager. The tick and roll-over callbacks are empty
 * here, so subclasses override them and rely on this register and unregister pairing.
 */
package nl.melveza.android.base;

import app.config.AppConfig;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.RequestManager;

public class VMTimerEventFragment  extends VMFragment
	implements ChangeEventsManager.TickListener, ChangeEventsManager.TimeChangeListener
{
	protected final static boolean DEBUG = AppConfig.IS_BETA;

	@Override
	public void onFragmentPaused()
	{
		unregisterChangeEventListeners();
        RequestManager.getInstance().cancelRequest(null);
	}

	@Override
	public void onFragmentResumed()
	{
		registerChangeEventListeners();
	}

	@Override
	public void onRollOver(String fromDateKey, String toDateKey)
	{
	}

	@Override
	public void onTickCoarse()
	{
		// STUB
	}

	@Override
	public void onTickFine()
	{
		// STUB
	}

	protected void registerChangeEventListeners()
	{
		// register some event listeners
		ChangeEventsManager.getInstance().addTickListener(this);
		ChangeEventsManager.getInstance().addTimeChangeListener(this);
	}

	protected void unregisterChangeEventListeners()
	{
		ChangeEventsManager.getInstance().removeTickListener(this);
		ChangeEventsManager.getInstance().removeTimeChangeListener(this);
	}
}
