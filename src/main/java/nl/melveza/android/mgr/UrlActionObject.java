/*
 * Turns an app action link into an action that can be run. First, targetFromUri sorts a URI into a
 * web target or an app target. Then the constructor reads a tvguidevu target's host and path
 * segments and picks an ActionType, plus the data and detail type that action needs. executeAction
 * later switches on that type and hands off to the UI, profile, content, trigger or help managers.
 * executeSteps joins the two halves for a step's action links: it builds one object per link,
 * sorts them by the number attached to their type, and runs them in that order.
 */
package nl.melveza.android.mgr;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.boarding.ActionLinksResult;
import app.config.AppConfig;
import app.log.TreeLogger;
import app.step.StepSetting;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.ellano.VideoPlayActivity;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;
import nl.melveza.android.ellano.vertigo.search.SearchDetailFragment;

/**
 * Instances are ordered by the number attached to their ActionType, so sorting puts UNKNOWN and
 * OPERATION before PANEL, DETAIL, GLANCE and the rest.
 */
public class UrlActionObject implements Comparable<UrlActionObject>
{
    private final static boolean    DEBUG = AppConfig.IS_BETA;

    /**
     * Set once by the constructor. It is EXTERNAL unless the scheme is tvguidevu with a host, and
     * UNKNOWN for any tvguidevu host that no branch claims.
     */
    public ActionType   type;
    /**
     * Starts as the target's URI, but http-style hosts and store links rewrite it, so it can
     * differ from target.uri.
     */
    public Uri          uri;
    public List<String> pathSegments;
    public String       host;
    /**
     * Payload whose class depends on type and host: a String code, a ContentManager.RefreshState,
     * a VMMediaElement, or null.
     */
    public Object       data;
    /**
     * Only DETAIL branches set this. It stays null when no branch picks a value, e.g. an unmatched
     * boarding level.
     */
    public ChangeEventsManager.DetailType       detailType;
    /**
     * Kept for its external flag, which decides how EXTERNAL and INTERNAL actions are opened.
     */
    private final ActionTarget target;

    public UrlActionObject(final ActionTarget target)
    {
        this.target = target;

        type = ActionType.EXTERNAL;

        uri = target.uri;
        // Segments and host come from the target URI before any rewrite, so doOperations and
        // executeLog work on the original segments.
        pathSegments = uri.getPathSegments();
        host = uri.getHost();
        String path = uri.getPath();
        // Lowercased so that every host comparison below ignores case.
        if (host != null)
            host = host.toLowerCase();
        String scheme = uri.getScheme();
        if(scheme != null && scheme.equals("tvguidevu") && host != null)
        {
            // Any tvguidevu host that no branch below claims keeps UNKNOWN, and executeAction
            // ignores that type.
            type = ActionType.UNKNOWN;
            if (Hosts.log.equals(host))
            {
                type = ActionType.LOG;
            }
            else if (host.startsWith(Hosts.http))
            {
                type = ActionType.INTERNAL;
                uri = Uri.parse(host  + ":/" + path);
            }
            else if(host.equals(Hosts.appstore))
            {
                // With fewer than two segments the type stays UNKNOWN. The second segment selects
                // the store page; the first decides between INTERNAL and EXTERNAL opening.
                if (pathSegments.size() >= 2)
                {
                    String part = pathSegments.get(1);
                    if (part.equals(Hosts.tvguide))
                    {
                        // Only a second segment of "tvguide" turns the URI into a store details
                        // link; otherwise the original tvguidevu URI is kept.
                        uri = Uri.parse("market://details?id=" + "nl.mirofen.ellano");
                    }

                    type = ActionType.EXTERNAL;
                    part = pathSegments.get(0);
                    if (part.equals(Hosts.internal))
                    {
                        type = ActionType.INTERNAL;
                    }
                }
            }
            else if(host.equals(Hosts.help))
            {
                //tvguidevu://help/search
                if (pathSegments.size() > 0)
                {
                    data = pathSegments.get(0);
                    type = ActionType.HELP;
                }
            }
            else if(host.equals(Hosts.triggerStep))
            {
                //tvguidevu://triggerstep/triggername
                if (pathSegments.size() > 0)
                {
                    // The trigger name, later passed as context data to notifyContextChanged.
                    // Without a segment the action stays UNKNOWN.
                    data = pathSegments.get(0);
                    type = ActionType.GLANCE;
                }
            }
            else if(host.equals(Hosts.panel))
                type = ActionType.PANEL;
            else if(host.equals("channels"))
            {
                // doOperations handles this by passing the host and segments to ProfileManager.
                type = ActionType.OPERATION;
                data = null;
            }
            else if(host.equals(Hosts.channel))
            {
                //tvguidevu://channel/channelcode
                type = ActionType.DETAIL;
                detailType = ChangeEventsManager.DetailType.CHANNEL;
                if (pathSegments.size() > 0)
                    data = pathSegments.get(0);
            }
            else if(host.equals(Hosts.collectable))
            {
                //tvguidevu://collectable/channelcode/elementcode
                //tvguidevu://collectable/channelcode
                type = ActionType.DETAIL;
                // One segment opens a collectable by channel code. A second segment switches to a
                // broadcast detail whose data is the element code, and the channel code is
                // dropped. With no segments, type is DETAIL while data and detailType stay null.
                if (pathSegments.size() > 0)
                {
                    data = pathSegments.get(0);
                    detailType = ChangeEventsManager.DetailType.COLLECTABLE;
                    if (pathSegments.size() > 1)
                    {
                        data = pathSegments.get(1);
                        detailType = ChangeEventsManager.DetailType.BROADCAST;
                    }
                }
            }
            else if(host.equals(Hosts.gallery))
            {
                //tvguidevu://gallery/collectable/elementcode
                type = ActionType.DETAIL;
                detailType = ChangeEventsManager.DetailType.COLLECTABLE;
                if (pathSegments.size() > 0)
                {
                    String part = pathSegments.get(0);
                    if (part != null && part.equals(Hosts.collectable) && pathSegments.size() > 1)
                    {
                        part = pathSegments.get(1);
                        if (part != null)
                        {
                            // Wrapped in a RefreshState with flagB set and the element code as
                            // label. Without the "collectable/<code>" form, data stays null.
                            ContentManager.RefreshState state = new ContentManager.RefreshState();
                            state.flagB = true;
                            state.label = part;
                            data = state;
                        }
                    }
                }
            }
            else if(host.equals(Hosts.video))
            {
                //tvguidevu://video/collectable/elementcode
                //tvguidevu://video/channelcode/videoid
                if (pathSegments.size() > 0)
                {
                    String part = pathSegments.get(0);
                    if (part != null && part.equals(Hosts.collectable))
                    {
                        type = ActionType.DETAIL;
                        detailType = ChangeEventsManager.DetailType.COLLECTABLE;
                        if (pathSegments.size() > 1)
                        {
                            part = pathSegments.get(1);
                            // Same wrapper as the gallery form, but with flagA set instead of
                            // flagB.
                            ContentManager.RefreshState state = new ContentManager.RefreshState();
                            state.flagA = true;
                            state.label = part;
                            data = state;
                        }
                    }
                    else
                    {
                        // Any first segment other than "collectable" is taken as a channel code.
                        // With a second segment, data becomes VMMediaElement(channelCode, videoId,
                        // 0); otherwise data stays null.
                        type = ActionType.VIDEO;
                        if (pathSegments.size() > 1)
                        {
                            String code = part;
                            String docId = pathSegments.get(1);
                            data = new VMMediaElement(code, docId, 0);
                        }
                    }
                }
            }
            else if(host.equals(Hosts.registration))
            {
                //tvguidevu://registration/boarding/level
                //tvguidevu://registration/login
                //tvguidevu://registration/signup
                type = ActionType.DETAIL;
                data = null;
                if (pathSegments.size() > 0)
                {
                    String part = pathSegments.get(0);
                    if (part != null && part.equals(Hosts.boarding))
                    {
                        if (pathSegments.size() > 1)
                        {
                            part = pathSegments.get(1);
                            if (part.equals("profile"))
                                part = ProfileManager.getInstance().getUser().accessLevel.code;
                            switch(part)
                            {
                                case "profile":
                                    break;
                                case "registered":
                                    detailType = ChangeEventsManager.DetailType.SHOW_LOGIN_REQUIRED;
                                    break;
                                case "trial":
                                case "premium":
                                    detailType = ChangeEventsManager.DetailType.SHOW_PREMIUM_REQUIRED;
                                    break;
                                case "free":
                                    detailType = ChangeEventsManager.DetailType.SHOW_FIRST_USE;
                                    break;
                            }
                        }
                    }
                    else if (part != null && part.equals("login"))
                    {
                        detailType = ChangeEventsManager.DetailType.LOGIN;
                    }
                    else if (part != null && part.equals("signup"))
                    {
                        detailType = ChangeEventsManager.DetailType.REGISTER;
                    }
                }
            }
            //tvguidevu://email-signup?...
            else if(host.equals("email-signup"))
            {
                // Only the detail type is set here; nothing after the host is read.
                type = ActionType.DETAIL;
                data = null;
                detailType = ChangeEventsManager.DetailType.REGISTER_WITH_EMAIL;
            }
            //tvguidevu://email-confirmation?...
            else if(host.equals("email-confirmation"))
            {
                type = ActionType.DETAIL;
                data = null;
                detailType = ChangeEventsManager.DetailType.REGISTER_COMPLETE;
            }
            //tvguidevu://facebook-confirmation?...
            else if(host.equals("facebook-confirmation"))
            {
                type = ActionType.DETAIL;
                data = null;
                detailType = ChangeEventsManager.DetailType.REGISTER_COMPLETE_SOCIAL;
            }
            else if(host.equals("open"))
            {
                type = ActionType.OPERATION;
            }
            else if(host.equals(Hosts.restart) || ( host.equals("accesslevel") && AppConfig.IS_BETA) || host.equals("email"))
            {
                //tvguidevu://restart/splash
                type = ActionType.OPERATION;
                // "accesslevel" counts as an operation only in beta builds. In other builds it
                // matches no branch and stays UNKNOWN.
                data = null;
            }
            else if(host.equals("adsite") || host.equals("environment") || host.equals("clear") || host.equals("user") || host.equals(VMTriggerManager.TriggerActions.ACTION_TRIGGER))
            {
                // doOperations later sends each of these hosts to its own manager.
                type = ActionType.OPERATION;
                data = null;
            }
            else if (AppConfig.IS_BETA)
                    Util.showToastWithDuration(EllaNoApp.getInstance(), String.format("Action %s is not supported!", host), Toast.LENGTH_LONG);
        }
        // In beta builds only, logs every link still marked EXTERNAL, including links whose scheme
        // is not tvguidevu.
        if(type == ActionType.EXTERNAL && DEBUG)
        {
            String str = uri.toString();
            TreeLogger.logDebug("External action: " + str);
        }
    }

    private boolean executeLog()
    {
        boolean result = false;
        String function;
        String target;

        // Without the application instance nothing can be logged, so the method returns false
        // early.
        EllaNoApp app = EllaNoApp.getInstance();
        if(app == null)
        {
            TreeLogger.logError("UrlActionObject", "[executeAction] No application context!");
            return false;
        }

        // A log link with no segments yields a null function and returns false without logging.
        function = (pathSegments.size() > 0 ? pathSegments.get(0) : null);
        if(function == null)
            return false;

        if(AppConfig.DEBUG_MODE)
        {
            TreeLogger.logDebug("[doLog] " + function);
        }

        target = (pathSegments.size() > 1 ? pathSegments.get(1) : null);
        if(function.equals("trigger"))
        {
            if(target == null || target.length() == 0)
                VMTriggerManager.getInstance().logTriggersAll(app, "Trigger settings");
            else
                VMTriggerManager.getInstance().logTrigger(app, "Trigger settings", target);
            result = true;
        }
        else if(function.equals("triggerstep"))
        {
            if(target == null || target.length() == 0)
                VMTriggerManager.getInstance().logTriggerStepsAll(app, "Trigger settings");
            else
            {
                if (target.equals("hierarchies"))
                    VMTriggerManager.getInstance().logTriggerHierarchies(app, "Trigger settings");
                else
                    VMTriggerManager.getInstance().logTriggerStep(app, "Trigger settings", target);
            }
            result = true;
        }
        else
        {
            TreeLogger.logDebug("[doLog] " + function + " not recognised!");
        }

        return result;
    }

    /**
     * <p>Process action as 'panel' type</p>
     *
     * @return true if the panel action was handled
     */
    private boolean doPanel2()
    {
        String     panelCode;

        if(uri != null)
        {
            if(DEBUG) TreeLogger.logDebug("[doPanel(" + uri.toString() + ")]");

            if(uri.getHost().equals("panel") && !uri.getPath().startsWith("/search"))
            {
                if(DEBUG) TreeLogger.logDebug("[doPanel] panelFromRoute( " + uri.getPath() + ")]");
                VertigoUI.getInstance().performTabUrlAction("/panel" + uri.getPath(), this);
                return true;
            }
            else if(uri.getPathSegments().size() > 0)
            {
                //
                //search panel:
                //
                panelCode = uri.getPathSegments().get(0);
                if(panelCode != null && panelCode.equals("search"))
                {
                    String searchTerm = null;
                    if(uri.getPathSegments().size() > 1)
                        searchTerm = uri.getPathSegments().get(1);
                    if(DEBUG) TreeLogger.logDebug("[doPanel] searchPanel( " + searchTerm + ")]");
                    ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, SearchDetailFragment.newInstance(searchTerm), null, null, null);
                    return true;
                }
            }
            // Any other URI is only logged and reported as unhandled.
            if(DEBUG) TreeLogger.logDebug("[doPanel] Unhandled URI: " + uri.toString());
        }
        return false;
    }

    /**
     * <p>Execute the action links of a step for a result code</p>
     *
     * @param step step holding the action links
     * @param resultCode result code whose action links are executed
     * @param code tag passed on to the executed actions
     * @return true if actions were executed and one of them was a glance action
     */
    static public boolean executeSteps(StepSetting step, String resultCode, String code)
    {
        if(DEBUG)
        {
            String stepCode = (step == null ? "**null**" : step.toString());
            TreeLogger.logDebug("[doStepAction] " + stepCode + ", resultCode=" + resultCode + ", tag=" + code);
        }

        // A null step does nothing and returns false. Generated steps run their links but are not
        // tracked in analytics.
        if(step == null)
            return false;
        if(step.isGenerated() == false)
            VMAnalytics.getInstance().trackGlanceAction(resultCode);

        ActionLinksResult[] results = step.getResults();
        if(results != null)
        {
            UrlActionObject[] actions;
            ActionTarget target;
            for(ActionLinksResult result : results)
            {
                // Only the first result with a matching code and action links runs, because the
                // method returns from inside this loop. Later matches are ignored.
                if(result == null || !result.resultCode.equals(resultCode) || result.actionLinks == null)
                    continue;
                // The array has one slot per link. Empty or unusable links leave null slots, which
                // are skipped when executing.
                actions = new UrlActionObject[result.actionLinks.length];
                String actionCode;
                for(int i = 0; i < result.actionLinks.length; i ++)
                {
                    actionCode = result.actionLinks[i];
                    if(actionCode == null || actionCode.length() <= 0)
                        continue;
                    Uri uri = Uri.parse(actionCode);
                    target = null;
                    if(uri == null || (target = targetFromUri(uri)) == null)
                    {
                        actions[i] = null;
                        continue;
                    }
                    actions[i] = new UrlActionObject(target);
                }
                // Nulls sort to the end and the rest go by type number: an OPERATION (0) runs
                // before a DETAIL (2), which runs before a GLANCE (3). UNKNOWN (-1) actions sort
                // first but do nothing when executed.
                Arrays.sort(actions, new Comparator<UrlActionObject>()
                {
                    @Override
                    public int compare(UrlActionObject lhs, UrlActionObject rhs)
                    {
                        if(lhs == null || rhs == null)
                            return (lhs == null ? 1 : 0) - (rhs == null ? 1 : 0);
                        return lhs.compareTo(rhs);
                    }
                });
                boolean isHandled = false;
                boolean isGlanceRefresh = false;
                for(UrlActionObject action : actions)
                {
                    if(action == null)
                        continue;
                    if(action.type == ActionType.GLANCE)
                        isGlanceRefresh = true;
                    action.executeAction(code);
                    // Any non-null entry sets this, UNKNOWN actions included, even though they
                    // perform nothing.
                    isHandled = true;
                }
                // True only when at least one action ran and at least one of them was a GLANCE.
                return (isHandled && isGlanceRefresh);
            }
        }
        return false;
    }

    /**
     * Returns null for a null URI, or when no target could be derived from it.
     */
    static public UrlActionObject actionFromUri(Uri uri)
    {
        UrlActionObject action = null;
        ActionTarget target = null;
        if(uri != null && (target = targetFromUri(uri)) != null)
            action = new UrlActionObject(target);
        return action;
    }
    /**
     * Sorts a URI into a web target (external), an app target (internal) or a plain external
     * target. Anything left unclassified falls back to an AppTarget of the URI itself.
     */
    static public ActionTarget targetFromUri(Uri uri)
    {
        ActionTarget target = null;
        String host = uri.getHost();
        //web link wrapped in the path => .../http/... or .../https/...
        if(host != null && host.equals("guidevu.tv"))
        {
            String path = uri.getPath();
            String scheme = "tvguidevu";
            if(path.startsWith("/https/"))
            {
                path = path.substring(6);
                scheme = "https";
            }
            else if(path.startsWith("/http/"))
            {
                path = path.substring(5);
                scheme = "http";
            }
            Uri webUri = Uri.parse(scheme + ":/" + path);
            if(webUri != null)
                target = new ActionTarget(webUri, true);
            return target;
        }
        //tvguidevu://... or http(s)://...
        else
        {
            String scheme = uri.getScheme();
            if(scheme != null)
            {
                String path = uri.getPath();
                if(path != null && path.startsWith("/http/"))
                    target = new WebTarget("http://" + path.substring(6));
                else if(path != null && path.startsWith("/https/"))
                    target = new WebTarget("https://" + path.substring(7));
                else if(scheme.equals("tvguidevu"))
                {
                    if(path != null && !(host == null))
                    {
                        boolean bHttp  = (host.equals("http"));
                        boolean bHttps = (host.equals("https"));
                        if(bHttp || bHttps)
                        {
                            Uri appUri = Uri.parse(host + ":/" + path);
                            if(appUri != null)
                                target = new AppTarget(appUri);
                            return target;
                        }
                    }
                }
                else if(scheme.equals("http") || scheme.equals("https"))
                    target = new WebTarget(uri);
            }
        }
        if(target == null)
        {
            //Default behaviour of receiver => internal
            target = new AppTarget(uri);
        }
        return target;
    }
    static public ActionTarget targetFromString(String href)
    {
        ActionTarget target = null;
        Uri uri = Uri.parse(href);
        if(uri != null)
            target = targetFromUri(uri);
        return target;
    }

    /**
     * Pairs the URI to open with the flag VertigoUI.openUrl receives, which says whether to treat
     * it as external.
     */
    public static class ActionTarget
    {
        final public Uri uri;
        final public boolean external;

        public ActionTarget(final Uri uri, final boolean external)
        {
            this.uri      = uri;
            this.external = external;
        }
    }

    /**
     * Always external.
     */
    public static class WebTarget extends ActionTarget
    {
        public WebTarget(final Uri uri)
        {
            super(uri, true);
        }

        public WebTarget(final String uri)
        {
            this(Uri.parse(uri));
        }
    }

    /**
     * Always internal: its external flag is false.
     */
    public static class AppTarget extends ActionTarget
    {
        public AppTarget(final Uri uri)
        {
            super(uri, false);
        }
    }

    /**
     * @return < 0 if this object is less than the rhs argument.
     * @return > 0 if this object is greater than the rhs argument.
     * @return 0 if they are equal.
     */
    @Override
    public int compareTo(UrlActionObject rhs)
    {
        // Ascending by type number; a null rhs compares as equal.
        if(rhs != null)
            return type.getValue() - rhs.type.getValue();
        return 0;
    }

    /**
     * Passes an OPERATION's host and original path segments to the manager that owns it.
     * "environment" and hosts not listed here do nothing.
     */
    protected void doOperations()
    {
        if(host == null)
            return;
        if(DEBUG) TreeLogger.logDebug("[doOperations] action=" + this.toString());
        if(host.equals("user"))
        {
            ProfileManager.getInstance().processAppUrl(host, pathSegments);
        }
        else if(host.equals("channels"))
        {
            ProfileManager.getInstance().processAppUrl(host, pathSegments);
        }
        else if(host.equals(VMTriggerManager.TriggerActions.ACTION_TRIGGER))
        {
            VMTriggerManager.getInstance().processAppUrl(host, pathSegments);
        }
        else if(host.equals("environment"))
        {
            //no operation yet...
        }
        else if(host.equals("restart") || host.equals("clear") || host.equals("adsite"))
        {
            ContentManager.getInstance().processActionUrl(host, pathSegments);
        }
        else if(host.equals(Hosts.help))
        {
            VMHelpActivity.startHelpFromList(EllaNoApp.getInstance().getCurrentActivity(), host, pathSegments);
        }
        else if((host.equals("accesslevel") && AppConfig.IS_BETA) || host.equals("email"))
        {
            ProfileManager.getInstance().processAppUrl(host, pathSegments);
        }
    }

    /**
     * Switches on the type the constructor fixed; a null or UNKNOWN type does nothing. Only DETAIL
     * and GLANCE actions use the code tag.
     */
    public void executeAction(final String code)
    {
        if(DEBUG)
            TreeLogger.logDebug("[executeAction] action=" + this.toString());
        if(type != null)
            switch(type)
            {
                case EXTERNAL:
                case INTERNAL:
                    // Opens this.uri, which may be the rewritten URI, with the external flag of
                    // the original target.
                    VertigoUI.getInstance().openUrl(uri, target.external);
                    break;

                case PANEL:
                    doPanel2();
                    break;

                case OPERATION:
                    doOperations();
                    break;

                case DETAIL:
                    {
                        // data and detailType come straight from the constructor and may be null.
                        ChangeEventsManager.getInstance().openDetailWithDefaults(detailType, data, code, null, null);
                    }
                    break;

                case VIDEO:
                    {
                        VertigoUI ui = VertigoUI.getInstance();
                        // The cast relies on the constructor storing a VMMediaElement for VIDEO.
                        // The intent is built from, and started on, the UI's current activity.
                        VMMediaElement data = (VMMediaElement) this.data;
                        Intent intent = VideoPlayActivity.createIntent(ui.getActivity(), data, true);
                        ui.getActivity().startActivity(intent);
                    }
                    break;

                case GLANCE:
                    ChangeEventsManager.getInstance().notifyContextChanged(this.data, code, null);
                    break;

                case HELP:
                    // data holds the help topic taken from the first path segment.
                    VMHelpActivity.startHelpPanel(EllaNoApp.getInstance().getCurrentActivity(), (String)this.data);
                    break;

                case LOG:
                    this.executeLog();
                    break;
            }
    }

    @Override
    public String toString()
    {
        // Renders host and segments, e.g. [UrlActionObject action=channel components=[abc]], with
        // **NULL** for a missing part.
        StringBuilder builder = new StringBuilder("[");
        builder.append("UrlActionObject");
        builder.append(" action=");
        if(host == null)
            builder.append("**NULL**");
        else
            builder.append(host);
        builder.append(" components=");
        if(pathSegments == null)
            builder.append("**NULL**");
        else
            builder.append(pathSegments.toString());

        builder.append("]");
        return builder.toString();
    }

    //
    // Constants
    //
    public static final class Hosts
    {
        /**
         * Matched against the lowercased host; collectable, internal, tvguide and boarding are
         * also matched against path segments.
         */
        public static String channel    = "channel";
        public static String triggerStep= "triggerstep";
        public static String panel      = "panel";
        public static String collectable= "collectable";
        public static String gallery    = "gallery";
        public static String http       = "http";
        public static String internal   = "internal";
        public static String registration= "registration";
        public static String boarding   = "boarding";
        public static String appstore   = "appstore";
        public static String tvguide    = "tvguide";
        public static String restart    = "restart";
        public static String help       = "help";
        public static String video      = "video";
        public static String log        = "log";
    }

    /**
     * Declaration order is not execution order: the number given to each constant, not its
     * ordinal, drives sorting in executeSteps.
     */
    public enum ActionType
    {
        //value orders the actions when they are sorted before execution
        PANEL(1),
        GLANCE(3),
        DETAIL(2),
        OPERATION(0),
        VIDEO(4),
        EXTERNAL(5),
        INTERNAL(6),
        HELP(7),
        LOG(8),
        UNKNOWN(-1);

        /**
         * Short label for logs: null gives "invalid action", and every type other than GLANCE,
         * EXTERNAL and INTERNAL shares "valid action".
         */
        public static String toText(final ActionType action)
        {
            if(action == null)
                return "invalid action";
            switch(action)
            {
                case GLANCE:
                    return "valid step action";
                case EXTERNAL:
                    return "external uri";
                case INTERNAL:
                    return "internal uri";
                default:
                    return "valid action";
            }
        }

        private final int value;
        ActionType(final int value)
        {
            this.value = value;
        }
        public int getValue() {return this.value;}
    }
}
