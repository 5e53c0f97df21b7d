/*
 * Runs the app's trigger engine: it holds trigger conditions and steps from TriggerStepLoader plus
 * a per-trigger TriggerStats list that is restored from and written to SharedPreferences. On each
 * coarse tick from ChangeEventsManager, a runnable posted to the main thread calls
 * notifyTriggeredAction, which picks the first active, ready and not yet fired trigger, delays its
 * competitors, marks it, records it with VMAnalytics and hands its action link to VertigoUI. User
 * taps go through checkUserTap and findUserTapTrigger, and app urls can activate or deactivate a
 * trigger by code. A debugging section dumps triggers, steps or step hierarchies into TriggerLog
 * and exports that log.
 */
package nl.melveza.android.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import conditions.TriggerCondition;
import conditions.TriggerStats;
import app.config.AppConfig;
import app.ads.DebugFlags;
import app.support.PrefsHelper;
import app.support.TriggerStepLoader;
import logging.TriggerLog;
import app.step.StepSetting;
import nl.mirofen.android.lib.util.VMStringArrayList;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import app.boarding.ActionLinksResult;

public class VMTriggerManager extends TriggerStepLoader implements ChangeEventsManager.TickListener
{
	/**
	 * Each debug-only message in this class is built only when this flag is set.
	 */
	protected static final boolean DEBUG = AppConfig.DEBUG_MODE;

	/**
	 * String values compared against the action and command of an app url in processAppUrl.
	 */
	public static final class TriggerActions
	{
		public static String ACTION_TRIGGER = "trigger";
		public static String ACTION_ACTIVATE = "activate";
		public static String ACTION_DEACTIVATE = "deactivate";
	}

	/**
	 * Created lazily by getInstance, which holds the class lock while it checks and assigns this
	 * field.
	 */
	private static VMTriggerManager instance = null;

	private final boolean enabledFlag = false;
	private final boolean testFlag = false;


	/**
	 * Returns true when a tap trigger matched and its action link was passed to VertigoUI. Unlike
	 * the tick path, this neither marks the trigger as fired nor tracks it in analytics.
	 */
	public boolean checkUserTap(String url)
	{
		if (DEBUG)	new StringBuilder("[checkForTriggerUserTap(").append(url).append(")]");


		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EllaNoApp.getInstance());

		final TriggerCondition condition = findUserTapTrigger(url, sharedPrefs);
		if (condition != null)
		{
			VertigoUI vertigoUI = VertigoUI.getInstance();
			Uri uri = Uri.parse(condition.getActionLink());
			vertigoUI.handleUrl(uri);
			return true;
		}
		return false;
	}


	/**
	 * Always returns false, whatever interval is asked about.
	 */
	public boolean isTickEnabled(int tickInterval)
	{
		return false;
	}

	/**
	 * Reads the default SharedPreferences each time it runs and evaluates the triggers; it runs on
	 * the main thread because the handler is bound to the main looper.
	 */
	private Runnable tickRunnable = new Runnable()
	{
		public void run()
		{
			Context context = EllaNoApp.getInstance();
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

			notifyTriggeredAction(sharedPrefs);
		}
	};



	@Override
	public void onTickCoarse()
	{
		// Posts the check to the main thread 30 milliseconds later instead of running it inside
		// the tick callback.
		handler.postDelayed(tickRunnable, 30);
	}



	@Override
	public void onTickFine()
	{
	}



	/**
	 * Checks all triggers and returns the first active one whose conditions match. A matched trigger is marked
	 * and committed to the SharedPreferences (see markAndCommit() method).
	 *
	 * @param sharedPrefs the sharedPreferences object, used by markAndCommit() to record the action
	 * @return TriggerCondition object if found, null otherwise
	 */

	public TriggerCondition checkForTriggerConditions(SharedPreferences sharedPrefs)
	{
		// Readiness is checked in whole seconds since the epoch; the same value is used for every
		// trigger in this call.
		final long epoch = System.currentTimeMillis() / 1000L;

		// Trigger conditions flagged as test are only considered when the test-site debug flag is
		// set.
		final boolean testSite = DebugFlags.testSite;

		TriggerCondition selectedTrigger = null;

		if (triggers != null && triggers.size() > 0)
		{
			if (DEBUG)	new StringBuilder("[checkForTriggerConditions] ").append(triggers.size()).append(" triggerConditions to check...");
			// List order decides the winner: the loop stops at the first trigger that passes every
			// check. For example, with A already fired (count 1), B active, ready and matching,
			// and C also ready, B is returned and C is not examined.
			for (int i = 0, size = triggers.size(); i < size; i++)
			{
				final TriggerCondition trigger = (TriggerCondition) triggers.get(i);
				// Requesting stats with creation on means a trigger with no saved stats gets a
				// fresh entry here, which is then judged by its active flag and count.
				final TriggerStats stats = getOrCreateStats(trigger, true);
				if (trigger != null && stats != null)
				{
					if (!testSite && trigger.isTest())
					{
						if (DEBUG)	new StringBuilder("[checkForTriggerConditions] ** SKIPPING TEST TRIGGER ** ").append(trigger.toString());
						continue;
					}

					if (stats.isActive())
					{
						if (DEBUG)	new StringBuilder("[checkForTriggerConditions] ** TESTING ACTIVE TRIGGER ** ").append(trigger.toString());

						//	only consider setting as triggerCondition if it's not been triggered yet.

						if (stats.getCount() == 0)
						{
							if (stats.isReady(epoch))
							{
								// Called with null because this path has no tap code to compare
								// against.
								if (trigger.matches(null))
								{
									if (DEBUG)	new StringBuilder("[checkForTriggerConditions] matchCondition, returning ").append(trigger.toString());

									selectedTrigger = trigger;
									break;
								}
							}
							else
							{
								if (DEBUG)	new StringBuilder("[checkForTriggerConditions] Trigger \"").append(trigger.getCode()).append("\" has been deferred until later, ignore!");
								if (DEBUG)	new StringBuilder("[checkForTriggerConditions] Statistics: ").append(stats.toString());
							}
						}
						else
						{
							if (DEBUG)	new StringBuilder("[checkForTriggerConditions] Triggered before: ").append(trigger.toString());
							if (DEBUG)	new StringBuilder("[checkForTriggerConditions] Statistics: ").append(stats.toString());
						}
					}
					else if (AppConfig.DEBUG_MODE)
					{
						new StringBuilder("[checkForTriggerConditions] Trigger not ACTIVE: ").append(trigger.toString());
						new StringBuilder("[checkForTriggerConditions] Statistics: ").append(stats.toString());
					}
				}
			}
		}

		/**
		 * A trigger matched: delay the other pending triggers, then mark and commit the matched one.
		 */
		if (selectedTrigger != null)
		{
			if (sharedPrefs != null)
			{
				// The trigger shift interval, when positive, pushes back every other trigger that
				// could have fired at this same moment.
				Double delay = ContentManager.getSettings().getTriggerShiftInterval();
				boolean hasDelay = (delay != null && delay > 0.0);

				if (hasDelay)
				{
					// delay the other active triggers that are ready and have not fired yet
					for (int i = 0, size = triggers.size(); i < size; i++)
					{
						final TriggerCondition trigger = (TriggerCondition) triggers.get(i);
						final TriggerStats stats = getOrCreateStats(trigger, true);

						if (trigger != null && stats != null)
						{
							// Only triggers that are not the winner, not deferrable, active, ready
							// now and never fired get the delay. With an interval of 60.0, a ready
							// unfired trigger C gets setDelay(60.0) while the winner B is marked.
							if (!trigger.equals(selectedTrigger)
									&& !trigger.isDeferrable()
									&& stats.isActive()
									&& stats.isReady(epoch) && stats.getCount() == 0)
							{
								if (DEBUG)	new StringBuilder("[checkForTriggerConditions] Delaying \"").append(trigger.getCode()).append("\" with ").append(delay).append("s");

								stats.setDelay(delay);
							}
						}
					}
				}
				// Marking happens after the delays are set, so the commit inside markAndCommit
				// also saves the new delays when it writes.
				markAndCommit(sharedPrefs, selectedTrigger);
			}
			else
			{
				// Without preferences nothing is delayed or marked, yet the matched trigger is
				// still returned to the caller.
				TriggerLog.logError("VMTriggerManager", "[checkForTriggerConditions] sharedPreferences is null!");
			}
		}
		return selectedTrigger;
	}

	/**
	 * Checks the trigger conditions and, when a trigger matched, tracks it and opens its action link.
	 */


	public void notifyTriggeredAction(SharedPreferences sharedPrefs)
	{
		// Evaluation also marks and commits the chosen trigger, so the same trigger is not picked
		// on the next tick.
		TriggerCondition trigger = checkForTriggerConditions(sharedPrefs);

		if (trigger != null)
		{
			String actionLink = trigger.getActionLink();
			if (DEBUG)	new StringBuilder("[checkForTriggeredActionLinkToNotify] NOTIFY ").append(actionLink);

			VMAnalytics.getInstance().trackTrigger(actionLink);

			VertigoUI vertigoUI = VertigoUI.getInstance();
			Uri uri = Uri.parse(actionLink);
			vertigoUI.handleUrl(uri);
		}
	}

	/**
	 * The first call builds the manager, which registers it for ticks, and then restores its stats
	 * from PrefsHelper's preferences; later calls return the same object.
	 */
	public static synchronized VMTriggerManager getInstance()
	{
		if (instance == null)
		{
			instance = new VMTriggerManager();
			instance.loadStats(PrefsHelper.getPrefs(EllaNoApp.getInstance()));
		}
		return instance;
	}

	/**
	 * Replaces the step and trigger collections with those of the source loader; the loaded
	 * trigger statistics are left unchanged.
	 */
	public void copyFrom(TriggerStepLoader source)
	{
		this.steps = source.getSteps();
		this.triggers = source.getTriggers();
	}

	/**
	 * Unlike checkForTriggerConditions, this ignores the fire count, readiness and the test flag:
	 * the first trigger that accepts the tap code, has active stats and matches the code is
	 * returned, without any marking or commit.
	 */
	public TriggerCondition findUserTapTrigger(String code, SharedPreferences sharedPrefs)
	{
		final long epoch = System.currentTimeMillis() / 1000L;

		Double delay = ContentManager.getSettings().getTriggerShiftInterval();

		if (DEBUG)	new StringBuilder("[checkUserTapTrigger(\"").append(code).append("\")] Seeking trigger...");

		for (int i = 0, size = triggers.size(); i < size; i++)
		{
			final TriggerCondition trigger = (TriggerCondition) triggers.get(i);
			if (trigger != null && trigger.matchesUserTap(code))
			{
				// Stats are created on demand here too, so a tap trigger without saved stats is
				// judged by a new entry.
				final TriggerStats stats = getOrCreateStats(trigger, true);
				if (stats != null)
				{
					if (stats.isActive())
					{
						if (trigger.matches(code))
						{
							if (DEBUG)	new StringBuilder("[checkUserTapTrigger] Found \"").append(trigger.getCode()).append("\"");
							return trigger;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Handles a trigger app url: the first parameter is the trigger code, the second the command (activate or
	 * deactivate) and the optional third the delay in seconds.
	 *
	 * @return true if the action was handled here
	 */
	public boolean processAppUrl(String action, List<String> params)
	{
		// Expects params as trigger code, command, then an optional delay in seconds. For example,
		// action "trigger" with params welcome, activate and 30 calls activateWithDelay(30.0,
		// true) on the stats of trigger welcome.
		if (action != null && action.equals(TriggerActions.ACTION_TRIGGER) && params != null && params.size() >= 2)
		{
			String triggerCode = params.get(0);
			String command = params.get(1);
			String delayValue;
			if (params.size() > 2)
			{
				delayValue = params.get(2);
			}
			else
			{
				delayValue = null;
			}
			// A missing delay stays 0.0; a delay that does not parse as a number falls back to
			// 15.0 seconds.
			double delay = 0.0;
			if (delayValue != null)
			{
				try
				{
					delay = Double.valueOf(delayValue);
				}
				catch (NumberFormatException e)
				{
					TriggerLog.logException("VMTriggerManager", "[processAppUrl] NumberFormatException, received invalid value. Defaulting to 15s", e);
					delay = 15.0;
				}
			}
			if (triggerCode != null)
			{
				TriggerCondition trigger = getTriggerByCode(triggerCode);
				// Deactivation looks up stats without creating them, so a trigger that never had
				// stats gets no new entry and nothing changes.
				if (TextUtils.equals(command, TriggerActions.ACTION_DEACTIVATE))
				{
					if (trigger != null)
					{
						TriggerStats stats = getOrCreateStats(trigger, false);
						if (stats != null)
						{
							stats.setActive(false);
							commitToSharedPreferences(PreferenceManager.getDefaultSharedPreferences(EllaNoApp.getInstance()));
							if (DEBUG)	new StringBuilder("[processAppUrl] Entry ").append(triggerCode).append(" has been de-activated");
						}
						else if (DEBUG)
						{
							new StringBuilder("[processAppUrl] Entry ").append(triggerCode).append(" not found!");
						}
					}
					// An activate or deactivate command counts as handled even when no trigger has
					// the given code; any other command falls through and returns false.
					return true;
				}
				if (TextUtils.equals(command, TriggerActions.ACTION_ACTIVATE))
				{
					if (trigger != null)
					{
						// Activation creates stats when missing, so a trigger can be switched on
						// before it has ever been evaluated.
						TriggerStats stats = getOrCreateStats(trigger, true);
						if (stats != null)
						{
							stats.activateWithDelay(delay, true);
							commitToSharedPreferences(PreferenceManager.getDefaultSharedPreferences(EllaNoApp.getInstance()));
							if (DEBUG)	new StringBuilder("[processAppUrl] Entry ").append(triggerCode).append(" has been activated");
						}
					}
					return true;
				}
			}
		}
		if (DEBUG)	new StringBuilder("[processAppUrl] Not handled here: action=").append(action);
		return false;
	}

	/**
	 * Only the first fire of a trigger is written straight away; later fires still raise the count
	 * in memory, and that count is saved with the next commit from any path.
	 */
	public void markAndCommit(SharedPreferences sharedPrefs, TriggerCondition trigger)
	{
		if (trigger != null)
		{
			if (markTriggered(trigger))
			{
				commitToSharedPreferences(sharedPrefs);
			}
			else if (AppConfig.IS_BETA)
			{
				new StringBuilder("[setTriggerCodeHasTriggered] Trigger \"").append(trigger.getCode()).append("\" was already triggered!");
			}
		}
	}


	/**
	 * Increments the fire count of the trigger's statistics.
	 *
	 * @param trigger the trigger that has fired
	 * @return true if the trigger had not fired before
	 */

	private boolean markTriggered(TriggerCondition trigger)
	{
		// Returns whether the count was zero before this call; the count is incremented in either
		// case, so firing a trigger twice leaves it at 2 and the second call returns false.
		boolean isNewTrigger = false;
		if (trigger != null)
		{
			if (DEBUG)	new StringBuilder("[setTriggerCodeHasTriggered] triggerCode=").append(trigger.getCode());
			// Makes sure the list exists before getOrCreateStats may need to append a new entry to
			// it.
			if (this.triggerStats == null)
			{
				this.triggerStats = new ArrayList<TriggerStats>();
			}
			TriggerStats stats = getOrCreateStats(trigger, true);
			final int count = stats.getCount();
			if (count == 0)
			{
				isNewTrigger = true;
			}
			stats.setCount(count + 1);
		}
		return isNewTrigger;
	}

	/**
	 * Writes the trigger statistics so they're readily available if the app is restarted.
	 *
	 * @param sharedPrefs the SharedPreferences object we will write to
	 */

	public void commitToSharedPreferences(SharedPreferences sharedPrefs)
	{
		// Entries are joined with ',' and each entry is written with TriggerStats.toString().
		// loadStats splits on AppConfig.VALUE_SEPARATOR and reads tokens with
		// TriggerStats.parse, so all of these must stay compatible.
		int count = 0;
		// For three stats entries the written value is their three strings separated by two
		// commas; an empty or missing list writes an empty string.
		StringBuilder sb = new StringBuilder();
		if (this.triggerStats != null)
		{
			for (int i = 0, size = this.triggerStats.size(); i < size; i++)
			{
				if (count > 0)
				{
					sb.append(',');
				}
				sb.append(this.triggerStats.get(i).toString());
				count++;
			}
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("statsTriggers", sb.toString());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// callers do not wait for storage.
		editor.apply();
		if (DEBUG)	new StringBuilder("[commitToSharedPreferences] ").append(count).append(" item(s) saved");
	}

	public StepSetting getStepByCode(String stepCode)
	{
		// An empty or null code skips the lookup and is reported as unresolved, the same as a code
		// that is not found.
		StepSetting step = TextUtils.isEmpty(stepCode) ? null : this.steps.findByCode(stepCode);
		if (step == null)
		{
			TriggerLog.logError("VMTriggerManager", "[getStepByCode] The step \"" + stepCode + "\" could not be resolved!");
		}
		return step;
	}

	public TriggerCondition getTriggerByCode(String eventCode)
	{
		// Returns null when no triggers are loaded or when no trigger has this code.
		return (this.triggers != null) ? (TriggerCondition) this.triggers.findByCode(eventCode) : null;
	}

	/**
	 * Stats are matched to a trigger by code with a linear scan, so the first entry with that code
	 * wins. The trigger must not be null, since its code is read before the scan.
	 */
	public TriggerStats getOrCreateStats(TriggerCondition trigger, boolean createIfNotFound)
	{
		if (this.triggerStats != null)
		{
			String triggerCode = trigger.getCode();
			for (int i = 0, size = this.triggerStats.size(); i < size; i++)
			{
				final TriggerStats stats = this.triggerStats.get(i);
				if (stats != null && triggerCode.equals(stats.getCode()))
				{
					return stats;
				}
			}
		}

		if (createIfNotFound)
		{
			// New entries are appended to the shared list, so later lookups for the same code
			// return this object and commits include it.
			TriggerStats stats = TriggerStats.create(trigger, 0);
			this.triggerStats.add(stats);
			return stats;
		}
		return null;
	}


	/**
	 * Rebuilds the in-memory stats from the "statsTriggers" value; when the key is absent the list
	 * ends up empty, not null.
	 */
	public void loadStats(SharedPreferences sharedPrefs)
	{
		if (this.triggerStats != null)
		{
			this.triggerStats.clear();
		}
		else
		{
			this.triggerStats = new ArrayList<TriggerStats>();
		}

		String input = sharedPrefs.getString("statsTriggers", null);
		if (input != null)
		{
			String[] statTokens = input.split(AppConfig.VALUE_SEPARATOR);
			if (statTokens != null && statTokens.length > 0)
			{
				for (String statToken : statTokens)
				{
					// Tokens that TriggerStats.parse cannot turn into stats are skipped.
					final TriggerStats stats = TriggerStats.parse(statToken);

					if (stats != null)
					{
						int indexFound = -1;

						for (int i = 0, size = this.triggerStats.size(); i < size; i++)
						{
							// When a parsed entry equals one already loaded, the later token
							// replaces the earlier one in place, so a duplicate keeps the position
							// of its first occurrence but the values of its last.
							if (this.triggerStats.get(i).equals(stats))
							{
								indexFound = i;
								break;
							}
						}

						if (indexFound == -1)
						{
							this.triggerStats.add(stats);
						}
						else
						{
							this.triggerStats.set(indexFound, stats);
						}
					}
				}
			}
		}

		if (DEBUG)	new StringBuilder("[commitToSharedPreferences] ").append(this.triggerStats.size()).append(" item(s) loaded");
	}

	/**
	 * Bound to the main looper in the constructor so tick work runs on the main thread.
	 */
	private Handler handler;

	private VMTriggerManager()
	{
		handler = new Handler(Looper.getMainLooper());

		// Registration happens during construction, so ticks can reach this manager as soon as it
		// exists; getInstance loads the stats right afterwards on the same thread.
		ChangeEventsManager.getInstance()
				.addTickListener(this);
	}










	//region Debugging


	public static StepSetting findStepByUri(String uri)
	{
		StepSetting step = null;
		if (uri != null)
		{
			final ArrayList<StepSetting> list = VMTriggerManager.getInstance()
					.getSteps();
			if (list != null && list.size() > 0)
			{
				String stepCode = VMTriggerManager.extractStepCode(uri);
				if (stepCode != null)
				{
					for (int i = 0, size = list.size(); i < size; i++)
					{
						StepSetting stepSetting = list.get(i);
						if (stepSetting != null && TextUtils.equals(stepSetting.getStepCode(), stepCode))
						{
							step = stepSetting;
							break;
						}
					}
				}
			}
		}
		return step;
	}

	public static String extractStepCode(String uri)
	{
		// The prefix is 24 characters long, so for the prefix followed by intro this returns
		// intro; any other uri, or null, gives null.
		return (uri != null && uri.startsWith("tvguidevu://triggerstep/")) ? uri.substring(24) : null;
	}


	/**
	 * One stats entry per trigger code, filled by loadStats and getOrCreateStats and written out
	 * by commitToSharedPreferences.
	 */
	protected ArrayList<TriggerStats> triggerStats = null;
	/**
	 * Set only while dumpLogRequest runs and reset to null by clearLogRequest at its end.
	 */
	private LogRequest logRequest = null;
	private String logTarget = null;
	/**
	 * Chooses what a dump covers: every trigger, one trigger, every step, one step, or only the
	 * steps at the top of the step hierarchy.
	 */
	public enum LogRequest
	{
		TRIGGERS_ALL,
		TRIGGER,
		TRIGGER_STEPS_ALL,
		TRIGGER_STEP,
		TRIGGER_HIERARCHIES
	}






	/**
	 * Logs the requested triggers or steps and exports the log.
	 *
	 * @param context the App Context
	 * @param identifier passed on to the log export
	 * @param logRequest the scope of data to log, one or all general, steps or triggers
	 */

	private synchronized void dumpLog(Context context, String identifier, LogRequest logRequest)
	{
		// Whole-list requests have no target, so null is passed on.
		dumpLogRequest(context, identifier, logRequest, null);
	}

	public void logTrigger(Context context, String identifier, String triggerCode)
	{
		dumpLogRequest(context, identifier, LogRequest.TRIGGER, triggerCode);
	}

	public void logTriggerStep(Context context, String identifier, String stepCode)
	{
		dumpLogRequest(context, identifier, LogRequest.TRIGGER_STEP, stepCode);
	}

	public void logTriggersAll(Context context, String identifier)
	{
		dumpLog(context, identifier, LogRequest.TRIGGERS_ALL);
	}

	public void logTriggerStepsAll(Context context, String identifier)
	{
		dumpLog(context, identifier, LogRequest.TRIGGER_STEPS_ALL);
	}

	public void logTriggerHierarchies(Context context, String identifier)
	{
		dumpLog(context, identifier, LogRequest.TRIGGER_HIERARCHIES);
	}

	/**
	 * The same list is handed to every TriggerLog.logStep call during a dump.
	 */
	final ArrayList<StepSetting> steps2 = new ArrayList<StepSetting>();


	/**
	 * Holds the request in fields for the duration of one dump. TriggerLog is reset first and
	 * exported at the end, then the request is cleared. It is synchronized so dumps do not
	 * interleave.
	 */
	private synchronized void dumpLogRequest(Context context, String fileId, LogRequest logRequest, String queryTarget)
	{
		this.logRequest = logRequest;
		this.logTarget = queryTarget;

		TriggerLog.reset();

		// Writes a heading naming the request as the first entry of the freshly reset log.
		switch (this.logRequest)
		{
			case TRIGGERS_ALL:
				TriggerLog.logDebug("VMTriggerManager", "** DUMPING ALL TRIGGERS **");
				break;
			case TRIGGER_STEPS_ALL:
				TriggerLog.logDebug("VMTriggerManager", "** DUMPING ALL TRIGGERSTEPS **");
				break;
			case TRIGGER:
				TriggerLog.logDebug("VMTriggerManager", "** Dumping trigger \"" + this.logTarget + "\" **");
				break;
			case TRIGGER_STEP:
				TriggerLog.logDebug("VMTriggerManager", "** Dumping triggerStep \"" + this.logTarget + "\" **");
				break;
			case TRIGGER_HIERARCHIES:
				TriggerLog.logDebug("VMTriggerManager", "** Dumping triggerHierarchies  **");
				break;
		}

		long epoch = System.currentTimeMillis() / 1000L;

		final boolean testSite = DebugFlags.testSite;
		// True only for the whole-list requests; otherwise entries are filtered by logTarget.
		boolean verbiageFlag = (this.logRequest == LogRequest.TRIGGERS_ALL || this.logRequest == LogRequest.TRIGGER_STEPS_ALL);
		switch (this.logRequest)
		{
			case TRIGGERS_ALL:
			case TRIGGER:
				if (triggers != null && triggers.size() > 0)
				{
					if (DEBUG)	new StringBuilder("[logStuffToClipBoard] ").append(triggers.size()).append(" triggerConditions to check...");
					for (int i = 0, size = triggers.size(); i < size; i++)
					{
						final TriggerCondition trigger = (TriggerCondition) triggers.get(i);

						//	for a single trigger, skip all others
						if (!verbiageFlag)
						{
							switch (this.logRequest)
							{
								case TRIGGER:
									if (!TextUtils.equals(trigger.getCode(), logTarget))
									{
										continue;
									}
									break;
								case TRIGGER_STEP:
									if (!TextUtils.equals(trigger.getCode(), logTarget))
									{
										continue;
									}
									break;
							}
						}
						// Logging a trigger that has no stats yet creates an entry in memory,
						// which a later commit will also save.
						final TriggerStats stats = getOrCreateStats(trigger, true);
						if (trigger != null)
						{
							TriggerLog.logTriggerStats("VMTriggerManager", trigger, stats, 0, 0, 100);
						}
					}
				}
				else
				{
					TriggerLog.logDebug("VMTriggerManager", "The trigger list is empty, nothing to log.");
				}
				break;
			case TRIGGER_STEPS_ALL:
			case TRIGGER_STEP:

				if (steps != null && steps.size() > 0)
				{
					for (int i = 0, size = steps.size(); i < size; i++)
					{
						StepSetting step = steps.get(i);
						if (step != null)
						{
							// In single-step mode only steps whose code equals logTarget are
							// written.
							if (verbiageFlag || TextUtils.equals(this.logTarget, step.getStepCode()))
							{
								TriggerLog.logStep(new StringBuilder(), step, steps2, 0, 0, 100);
							}
						}
					}
				}
				else
				{
					TriggerLog.logDebug("VMTriggerManager", "No trigger steps loaded yet.");
				}
				break;
			// Finds the top-level steps: every step code is collected, the codes reached through
			// any step's result action links are passed to removeItems, and the codes that
			// triggers link to directly are passed to addItems. The steps logged afterwards are
			// those whose code stepsCodeList still contains.
			case TRIGGER_HIERARCHIES:

				VMStringArrayList stepsCodeList = new VMStringArrayList();
				ArrayList<String> existingLinksList = new ArrayList<String>();
				ArrayList<String> followUpLinksList = new ArrayList<String>();

				if (triggers != null && triggers.size() > 0)
				{
					for (int i = 0, size = triggers.size(); i < size; i++)
					{
						final TriggerCondition trigger = (TriggerCondition) triggers.get(i);
						if (trigger != null)
						{
							// Only action links that use the trigger step prefix count; other
							// links give null and are ignored.
							String trigStepCode = extractStepCode(trigger.getActionLink());
							if (trigStepCode != null)
							{
								existingLinksList.add(trigStepCode);
							}
						}
					}
				}
				else
				{
					TriggerLog.logDebug("VMTriggerManager", "No TRIGGERS!");
				}


				if (steps != null && steps.size() > 0)
				{
					for (int i = 0, size = steps.size(); i < size; i++)
					{
						StepSetting stepSetting = steps.get(i);
						if (stepSetting != null)
						{
							stepsCodeList.add(stepSetting.getStepCode());

							ActionLinksResult[] stepResults = stepSetting.getResults();
							if (stepResults != null)
							{
								for (int j = 0; j < stepResults.length; j++)
								{
									ActionLinksResult result = stepResults[j];
									if (result != null && result.actionLinks != null)
									{
										for (int k = 0; k < result.actionLinks.length; k++)
										{
											String actionLinkStepCode = extractStepCode(result.actionLinks[k]);
											if (actionLinkStepCode != null)
											{
												followUpLinksList.add(actionLinkStepCode);
											}
										}
									}
								}
							}
							else
							{
								TriggerLog.logDebug("VMTriggerManager", "No stepResults in step " + stepSetting.toString());
							}
						}
					}
					// Removal runs before addition, so a step reached both from another step and
					// directly from a trigger is still passed to addItems after its removal.
					stepsCodeList.removeItems(followUpLinksList);
					stepsCodeList.addItems(existingLinksList);

					for (int i = 0, size = steps.size(); i < size; i++)
					{
						StepSetting step = steps.get(i);
						if (step != null && stepsCodeList.contains(step.getStepCode()))
						{
							TriggerLog.logStep(new StringBuilder(), step, steps2, 0, 0, 100);
						}
					}
				}
				else
				{
					TriggerLog.logDebug("VMTriggerManager", "No STEPS!");
				}
				break;
		}

		// Export happens after every case, including when nothing was found, so each dump produces
		// one exported log.
		TriggerLog.exportLog(context, fileId, true);

		clearLogRequest();
	}

	/**
	 * Resets the request fields so they only hold a value while a dump is in progress.
	 */
	private synchronized void clearLogRequest()
	{
		logTarget = null;
		logRequest = null;
	}





	//endregion

}
