/*
 * Collects the app's analytics calls into one shared object. It sends Google Analytics screen
 * views, events and timing hits with user dimensions attached, and Firebase "screen_info" events
 * with page attributes. initTrackers lazily creates the Google Analytics tracker, the
 * FirebaseAnalytics instance and the SnowplowTracker, CxenseTransmitter and ComscoreTracker
 * objects; until it has run, Google Analytics hits and page info are dropped. The public track
 * methods build a screen path or event fields and route them through trackScreenView or
 * trackScreenEvent to sendScreenView, through trackPath to sendPageInfo, and to sendEventHit. The
 * currentScreen field keeps a repeated screen from being sent twice, and labels and path parts
 * pass through sanitizeKey.
 */
package nl.melveza.android.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import analytics.cxense.CxenseTransmitter;
import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import app.step.StepSetting;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMFlexibleEditorialElement;
import nl.mirofen.android.lib.models.glances.VMGlanceType;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.analytics.ComscoreTracker;
import nl.melveza.android.analytics.SnowplowTracker;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.VertigoUI;

/**
 * Analytics facade around Google Analytics, Firebase Analytics and the other trackers.
 */
public class VMAnalytics {
    /**
     * Created eagerly when the class loads, and the constructor is private, so this is the only
     * instance; currentScreen and the trackers are shared by every caller.
     */
    private static final VMAnalytics instance = new VMAnalytics();

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", AppConfig.LOCALE_US);
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", AppConfig.LOCALE_US);

    /**
     * Takes Object so one helper serves the timing, event and screen view builders; any other
     * builder type is ignored without error, so a new hit type needs its own branch here.
     */
    private void setHitDimension(@NonNull final Object builder, final int dimension, @NonNull final String value) {
        if (builder instanceof HitBuilders.TimingBuilder) {
            ((HitBuilders.TimingBuilder) builder).setCustomDimension(dimension, value);
        } else if (builder instanceof  HitBuilders.EventBuilder) {
            ((HitBuilders.EventBuilder) builder).setCustomDimension(dimension, value);
        } else if (builder instanceof HitBuilders.ScreenViewBuilder) {
            ((HitBuilders.ScreenViewBuilder) builder).setCustomDimension(dimension, value);
        }
    }

    /**
     * Adds up to three custom dimensions: user name on index 3, account id on 4 and orientation on
     * 1. With no user the name is sent as "?" and the account is left out; a user whose name or
     * account id is null just skips that dimension.
     */
    private void addUserDimensions(@NonNull final Object builder) {
        final ProfileManager profileManager = ProfileManager.getInstance();
        final VMUser user = profileManager == null ? null : profileManager.getUser();
        final String username = user == null ? "?" : user.getUserName();
        final String accountId = user == null ? null : user.getAccountId();
        String orientation = null;

        // With no configuration no orientation dimension is set at all; an orientation that is
        // neither landscape nor portrait is reported as "undefined".
        Configuration config = EllaNoApp.getInstance().getConfiguration2();
        if (config != null) {
            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE :
                    orientation = "landscape";
                    break;
                case Configuration.ORIENTATION_PORTRAIT  :
                    orientation = "portrait";
                    break;
                default :
                    orientation = "undefined";
            }
        }

        if (username != null) {
            setHitDimension(builder, userNameDimension, username);
        }
        if (accountId != null) {
            setHitDimension(builder, accountDimension, accountId);
        }

        if (orientation != null) {
            setHitDimension(builder, orientationDimension, orientation);
        }
    }

    /**
     * Inserts exactly one slash and trims nothing, so joinPath("/instellingen", "zenderlijst")
     * gives "/instellingen/zenderlijst", while a start ending in a slash would give a double
     * slash.
     */
    @NonNull
	static public String joinPath(@NonNull final String start, @NonNull final String end) {
		StringBuilder sb = new StringBuilder(start);
		sb.append('/');
		sb.append(end);
		return sb.toString();
	}

    public void trackAppStart(@NonNull final Context context) {
    }

    /**
     * The comparison uses screenName as given, not lowercased. If no earlier call has initialized
     * the trackers, the screen view and page info are dropped and only currentScreen changes;
     * sendTimingHit then initializes the trackers before sending its timing.
     */
    public void trackSplashFinished(@NonNull final Context context, @Nullable final String screenName, final long timeMs) {
        if (screenName != null) {
            final String previous = this.currentScreen;
            if (previous == null || !previous.equals(screenName)) {
                this.sendScreenView(screenName);
                this.trackPath(screenName, null, null, null);
            }
        }
        this.sendTimingHit(context, "applicatie", timeMs, "splash", "finished");
    }

    /**
     * Lowercases with a fixed US locale, so one screen is deduplicated against currentScreen
     * regardless of case or device language; callers that also call trackPath pass it the path
     * before lowercasing.
     */
    public void trackScreenView(@NonNull final Context context, @NonNull final String screenName) {
        this.initTrackers(context);
        this.sendScreenView(screenName.toLowerCase(AppConfig.LOCALE_US));
    }

    /**
     * Delegates with a null path, so the screen path starts at "/detail" and page info is sent;
     * category, subCategory and item become subSection, activityName and focus.
     */
    public void trackDetail(final Context context, final VMCollectableDetail collectableDetail, final String category, final String subCategory, final String item) {
        trackArticleDetail(context, null, collectableDetail, category, subCategory, item);
    }

    public void trackGlance(final Context context, final String glanceType, final String glanceId) {
        if (glanceId != null && glanceType != null) {
            // Example: type "Weather" and id "A1" give "/glance/Weather/A1"; the screen view is
            // sent as "/glance/weather/a1", while trackPath reports screen "A1", category
            // "Weather" and category path ["glance"].
            final String glancePath = joinPath("/glance", glanceType + "/" + glanceId);
            this.trackScreenView(context, glancePath);
            this.trackPath(glancePath, null, null, null);
        }
    }

    public interface ScreenViewPathProvider {
	    @NonNull
	    String getAnalyticsScreenViewPath();
    }

    public void trackArticleDetail(@Nullable final Context context, @Nullable final String path, @Nullable final VMCollectableDetail collectableDetail, @Nullable final String subSection, @Nullable final String activityName, @Nullable final String focus) {
        // Returns without sending anything when either the context or the detail is missing.
        if (context == null || collectableDetail == null) {
            return;
        }

        HashMap<String, String> attributes = null;

        // Worked example: with a null path, detail type "news", collectable type "article",
        // series "tv" and id 123, the screen path is "/detail/news/article/tv-123". The series
        // part passes through sanitizeValue, but activityName and focus are appended as given.
        final StringBuilder pathSpec = new StringBuilder(path == null ? "/detail" : path);
        pathSpec.append('/');

        String section = detailTypeOf(collectableDetail);
        String entity = collectableTypeOf(collectableDetail);
        // This list grows alongside pathSpec: "detail", section, entity, series and parent titles,
        // then the source; its last element later becomes the page category.
        List<String> trackingCategoryPath = new ArrayList<>(Collections.singletonList("detail"));
        // Missing type parts fall back to placeholder words, so the path always gets both
        // segments.
        if (section == null) {
            section = "detail-type";
        }
        if (entity == null) {
            entity = "collectable-type";
        }
        trackingCategoryPath.add(section);

        pathSpec.append(section);
        pathSpec.append('/');
        trackingCategoryPath.add(entity);
        pathSpec.append(entity);
        pathSpec.append('/');

        String seriesId = "";
        // content_id and content_type are set only when the detail has a key, while content_access
        // is always the fixed value "free".
        attributes = new HashMap<>();
        if (collectableDetail.key != null) {
            attributes.put("content_id", collectableDetail.key.identifier);
            // A qualified id that contains "video" anywhere marks a video article; every other
            // keyed detail counts as a regular article.
            if (collectableDetail.key.qualifiedId.contains("video")) {
                attributes.put("content_type", "video article");
            } else {
                attributes.put("content_type", "regular article");
            }
        }
        attributes.put("content_access", "free");

        // Ids and names are joined with commas in the same order, so the n-th id matches the n-th
        // name; names pass through sanitizeValue, ids are sent raw.
        final List<VMTagItem> tagItems = collectTagItems(collectableDetail);
        if (!tagItems.isEmpty()) {
            attributes.put("content_tagsid", TextUtils.join(",", collectTagIds(tagItems)));
            attributes.put("content_tags", TextUtils.join(",", collectTagNames(tagItems)));
        }
        final VMFlexibleEditorialElement[] flexibleElements = collectableDetail.flexibleElements;
        if (flexibleElements != null && flexibleElements.length != 0) {
            // Each element with a non-empty author overwrites the previous value, so the author of
            // the last such element is the one reported.
            for (VMFlexibleEditorialElement element : flexibleElements) {
                if (element.copyright != null && !TextUtils.isEmpty(element.copyright.author)) {
                    attributes.put("content_author", element.copyright.author);
                }
            }
        }
        // The raw timestamp is sent as decimal text; zero is treated as having no publication
        // date.
        long pDate = collectableDetail.timestamp;
        if (pDate != 0) {
            attributes.put("content_pubdate", String.valueOf(pDate));
        }

        // Series parent title, series title, then each parent detail title from nearest to
        // farthest, go both into seriesId, each followed by "-", and into the category list.
        if (collectableDetail.series != null) {
            if (collectableDetail.series.parentDetail != null) {
                seriesId += collectableDetail.series.parentDetail.title + "-";
                trackingCategoryPath.add(collectableDetail.series.parentDetail.title);
            }
            seriesId += collectableDetail.series.title + "-";
            trackingCategoryPath.add(collectableDetail.series.title);
        }
        if (collectableDetail.parentDetail != null) {
            final VMCollectableDetail next = collectableDetail.parentDetail;
            VMCollectableDetail current = next;

            String subId;
            subId = current.title;
            seriesId += subId + "-";
            trackingCategoryPath.add(subId);

            // Walks up the chain until a detail has no parent, so every ancestor title is
            // included.
            while ((current = current.parentDetail) != null) {
                subId = current.title;
                seriesId += subId + "-";
                trackingCategoryPath.add(subId);
            }
        }

        // When present the source is added last, so it becomes the page category below; otherwise
        // the last title, or the entity, does.
        if (!TextUtils.isEmpty(collectableDetail.source)) {
            trackingCategoryPath.add(collectableDetail.source);
        }

        // Append ID to create unique identifier.
        seriesId += (collectableDetail.key == null ? null : collectableDetail.key.identifier);
        pathSpec.append(sanitizeValue(seriesId));

        if (subSection != null) {
            pathSpec.append('/');
            pathSpec.append(sanitizeValue(subSection));
            if (activityName != null) {
                pathSpec.append('/');
                pathSpec.append(activityName);
                if (focus != null) {
                    pathSpec.append('/');
                    pathSpec.append(focus);
                }
            }
        }
        // getInstance returns this same object; trackScreenView lowercases the whole path,
        // including the unsanitized activityName and focus.
        getInstance().trackScreenView(context, pathSpec.toString());
        // Page info is sent only when no path prefix was passed in.
        if (TextUtils.isEmpty(path)) {
            // The last element of the category path is sent as the page category.
            final String pageTitle = trackingCategoryPath.remove(trackingCategoryPath.size() - 1);
            // Example: with no series, parents or source the list is [detail, news, article], so
            // the category is "article", the category path is "detail | news" and the content id
            // is the screen name.
            sendPageInfo(collectableDetail.key == null ? null : collectableDetail.key.identifier, PageType.ARTICLE, pageTitle, trackingCategoryPath, attributes);
        }
    }

    public void trackPlayLive(String channelId) {
        sendSimpleEvent("content", "play_live", channelId);
    }

    public void trackTrigger(String triggerId) {
        sendSimpleEvent("trigger", triggerId, null);
    }

    public void trackPlayVideoDefault() {
        trackPlayVideo(null);
    }

    public void trackPlayVideo(String videoId) {
        sendSimpleEvent("content", "play_video", videoId);
    }

    public void trackPerson(String person) {
        sendSimpleEvent("content", "person", person);
    }

    public void trackTag(String tag) {
        sendSimpleEvent("content", "tag", tag);
    }

    public void trackWatchlist(final Context context, final String collectableId, final boolean tagAdded) {
        // The collectable id is used as the screen name, so a new id also triggers a screen view;
        // the label is "toegevoegd" when added and "verwijderd" when removed.
        this.trackEvent(context, collectableId, "content", "watchlist", addedOrRemoved(tagAdded));
    }

    public void trackAlert(Context context, String screenName, int alertId) {
        // The alert id becomes the numeric event value, and screenName goes through the
        // screen-change check in trackScreenEvent.
        this.trackScreenEvent(context, screenName, "instellingen", "alert", null,  (long) alertId, false);
    }

    public void trackAlertToggle(Context context, final boolean alerted) {
        sendSimpleEvent("content", "alert", addedOrRemoved(alerted));
    }

    public void trackAlertSwitch(boolean on, int broadcastId) {
        // The label is "aan" for on and "uit" for off, and the broadcast id is sent as the event
        // value.
        sendEventHit("content", "alert", on ? "aan" : "uit", (long) broadcastId, false);
    }

    public void trackBroadcastExpansion(int broadcastId) {
        sendEventHit("content", "expand_broadcasts", null, (long) broadcastId, false);
    }

    public void trackSubscriptionLinked(final Context context) {
        this.trackEvent(context, null, "aanmelden", "abonnement_gekoppeld", null);
    }

    public void trackSubscriptionSignup(final Context context) {
        // Sends the screen "/aanmelden/abonnement_registratie" and, separately, page info with
        // screen name "abonnement_registratie" and category "aanmelden".
        this.trackScreenView(context, joinPath("/aanmelden", "abonnement_registratie"));
        this.sendPageInfo("abonnement_registratie", PageType.OTHER, "aanmelden", null, null);
    }

    public void trackSearchQuery(final String query, final String scope) {
        // Example: query "TV Gids" with scope "all" gives "TV Gids/all", which the label
        // sanitizing turns into "tv_gids_all" since spaces and slashes become underscores.
        this.sendSimpleEvent("zoeken", "search", query + "/" +scope);
    }

    public void trackSearchScreen(final Context context) {
        // Calling initTrackers here as well as in trackScreenView is harmless because it only
        // creates what is still null.
        this.initTrackers(context);
        this.trackScreenView(context, "/detail/zoeken");
        // "zoeken" has no slash, so trackPath reports screen "zoeken" as a section page with
        // category "detail".
        trackPath("zoeken", "detail", null, null);
        VertigoUI.getInstance().setSelectedTag("/context/zoeken");
    }

    public void trackNotificationScreen(Context context, final String type) {
        // A null type becomes "**NULL**" and "Breaking News" becomes "breaking_news"; the cleaned
        // value is used in both the screen path and the page info.
        final String cleanType = sanitizeValue(type);

        this.trackScreenView(context, joinPath("/notificatiescherm", cleanType));
        sendPageInfo(cleanType, PageType.OTHER, "notificatiescherm", null, null);
    }

    public void trackNotificationOpen(Context context, final String type) {
        this.trackEvent(context, null, "notification", "open", type);
    }

    public void trackPersonSocial(Context context, final String screenName, final String network) {
        // A null network is sent as "n/a", which the label sanitizing turns into "n_a".
        this.trackEvent(context, screenName, "person", "open_social", network == null ? "n/a" : network);
    }

    public void trackSharedVia(Context context, final String screenName, final String tool) {
        this.trackEvent(context, screenName, "content", "gedeeld_via", tool == null ? "n/a" : tool);
    }

    public void trackPackagesChanged(Context context, final String selected, final long selectCount) {
        // The selection is the label and the count the event value, under the screen
        // "/instellingen".
        this.trackScreenEvent(context, "/instellingen", "instellingen", "pakketten_gewijzigd", selected, selectCount, false);
    }

    public void trackPlatformsChanged(Context context, final String selected) {
        // Nothing at all is sent for a null or empty selection.
        if (selected != null && selected.length() > 0) {
            this.trackEvent(context, "/instellingen", "instellingen", "platformen_gewijzigd", selected);
        }
    }

    public void trackOnlineFilms(Context context) {
        this.trackScreenView(context, "/films_online");
        trackPath("/films_online", null, null, null);
    }

    public void trackLinearFilms(Context context) {
        this.trackScreenView(context, "/films_linear");
        trackPath("/films_linear", null, null, null);
    }

	public void trackProgramOverview(Context context, String programOverviewId) {
        // The id is appended unsanitized; trackPath then reports screen "<id>", category
        // "zenderoverzicht" and category path ["detail"].
        StringBuilder sb = new StringBuilder("/detail/zenderoverzicht/");
        sb.append(programOverviewId);
		this.trackScreenView(context, sb.toString());
		trackPath(sb.toString(), null, null, null);
	}

	public void trackPrimetimeDay(Context context, int dayNr) {
		final StringBuilder sb = new StringBuilder("/detail/primetime/");
        // Only offsets -2 to 2 get a word. Any other value leaves "/detail/primetime/", and
        // because split drops the empty last part, trackPath reports screen "primetime" with
        // category "detail".
        switch (dayNr) {
        case -2 :
            sb.append("eergisteren");
            break;
        case -1 :
            sb.append("gisteren");
            break;
        case 0 :
            sb.append("vandaag");
            break;
        case 1 :
            sb.append("morgen");
            break;
        case 2 :
            sb.append("overmorgen");
            break;
        }
		this.trackScreenView(context, sb.toString());
        trackPath(sb.toString(), null, null, null);
	}

	public void trackChannelListView(Context context) {
		this.trackOpenSettingsScreen(context, "zenderlijst");
	}

	public void trackPrimetimeStart(Context context, String day, long count) {
		// The day string is used as the screen name, so a new day also sends a screen view and
		// page info before the event.
		this.trackScreenEvent(context, day, "instellingen", "primetime", "begintijd", count, false);
	}

	public void trackPrimetimeEnd(Context context, String day, long count) {
		this.trackScreenEvent(context, day, "instellingen", "primetime", "eindtijd", count, false);
	}

	public void trackChannelListChanged(Context context, long total) {
		this.trackScreenEvent(context, "/instellingen", "instellingen", "zenderlijst_gewijzigd", null, total, false);
	}

	public void trackProvidersView(Context context) {
		this.trackOpenSettingsScreen(context, "providers");
	}

	public void trackPlatformsView(Context context) {
		this.trackOpenSettingsScreen(context, "platforms");
	}

	/**
	 * Shared by the channel list, providers and platforms views: the screen is
	 * "/instellingen/<name>" and the page info uses category "instellingen".
	 */
	public void trackOpenSettingsScreen(Context context, String settingsName) {
		this.trackScreenView(context, joinPath("/instellingen", settingsName));
		sendPageInfo(settingsName, PageType.OTHER, "instellingen", null, null);
	}

	public void trackTabBarChanged(Context context, String tabBarName) {
		// Passing true keeps commas in the sanitized tab bar label, so a comma-separated value
		// keeps its separators.
		this.trackEventFlagged(context, "/instellingen", "tabbar", "tabbar_gewijzigd", tabBarName, true);
	}

	public void trackLayoutChanged(Context context, String pathSpec, final String layout) {
		this.trackEvent(context, pathSpec, "instellingen", "layout", layout);
	}

	public void trackGlanceType(final Context context, final StepSetting step) {
		// Without a step, both glance id and type fall back to "NO_CODE".
		String glanceId = "NO_CODE";
		String glanceType = "NO_CODE";
		if (step != null) {
			glanceId = step.getStepCode();
			glanceType = VMGlanceType.getKeyFor(step.getGlanceType());
		}
        trackGlance(context, glanceType, glanceId);
	}

	public void trackGlanceAction(final String action) {
		this.sendSimpleEvent("glance", action, null);
	}

	public void trackSearch(final Context context, String query) {
		// The query becomes the unsanitized action, with event value 0 and no screen check.
		this.trackEventWithValue("zoeken", query, null, 0L);
	}

	public void trackBannerTap(final Context context, final String bannerId, final String context2) {
		// joinPath makes the action "banner-tap_/" followed by the id; actions are sent as given,
		// while context2, as the label, is sanitized.
		this.trackEvent(context, null, "banner", joinPath("banner-tap_", bannerId), context2);
	}

	public void trackBannerImpression(final Context context, final String context2, final String bannerId) {
		this.trackEvent(context, null, "banner", "banner-impression_" + context2, bannerId);
	}

	/**
	 * The group of the detail's type, as in "nl.v-m.<group>.<kind>" ("editorial", "sdb", "epg");
	 * null without a typed key.
	 */
	private static String detailTypeOf(VMCollectableDetail collectableDetail) {
		// The type id is split on dots and the third part returned; a type id with fewer than
		// three parts gives null. Example: "x.y.epg.program" gives "epg".
		if (collectableDetail.key == null || collectableDetail.key.type == null || collectableDetail.key.type.typeId == null) {
			return null;
		}
		String[] parts = collectableDetail.key.type.typeId.split("\\.");
		return parts.length > 2 ? parts[2] : null;
	}

	/** The kind of collectable, its type's name ("article", "episode", "movie"). */
	private static String collectableTypeOf(VMCollectableDetail collectableDetail) {
		return (collectableDetail.key == null || collectableDetail.key.type == null) ? null : collectableDetail.key.type.typeName;
	}

	public void trackMediaGallery(Context context, VMCollectableDetail collectableDetail) {
        if (collectableDetail == null) {
            return;
        }
        // Null type parts or title appear as the text "null" in the path, since plain string
        // concatenation is used.
        this.trackScreenView(context, "/mediagallery/" + detailTypeOf(collectableDetail) + "/" + collectableTypeOf(collectableDetail) + "/" + collectableDetail.title);
        // Arrays.asList gives a fixed-size list, which is fine because sendPageInfo only joins it.
        List<String> trackingCategoryPath = Arrays.asList("mediagallery", detailTypeOf(collectableDetail));
        this.sendPageInfo(collectableDetail.title, PageType.OTHER, collectableTypeOf(collectableDetail), trackingCategoryPath, null);
	}

	public void trackTvGuideView(final Context context, final String pathSpec, final String context2) {
		this.trackEvent(context, pathSpec, "tv-gids", context2, null);
	}

	public void trackNowView(final Context context, final String screenName) {
		this.trackEvent(context, screenName, "tv-gids", "nu", null);
	}

	public void trackPreviousDay(Context context) {
		this.trackEventWithValue("tv-gids", "vorige_dag", null, 0L);
	}

	public void trackNextDay(Context context) {
		this.trackEventWithValue("tv-gids", "volgende_dag", null, 0L);
	}

	public void trackOpenVod(final String posterUrl) {
		this.sendSimpleEvent("content", "open_vod", posterUrl);
	}

	public void trackTagsDetail(Context context) {
		String value = "/detail/tags";
		this.trackScreenView(context, value);
		trackPath(value, null, null, null);
	}

	public void trackFavoriteList(Context context, String mediaName) {
		// mediaName is appended with no separator, so "films" gives "/detail/favoritelistfilms".
		StringBuilder buf = new StringBuilder("/detail/favoritelist");
		if (mediaName != null) {
			buf.append(mediaName);
		}
		String value = buf.toString();
		this.trackScreenView(context, value);
		trackPath(value, null, null, null);
	}

	public void trackPasswordReset(Context context) {
        trackEvent(context, "/aanmelden/inlog", "aanmelden", "wachtwoord_vergeten", null);
    }

	public void trackRegistration(Context context) {
		this.trackScreenView(context, joinPath("/aanmelden", "registratie/aanmelden"));
        List<String> trackingCategoryPath = Collections.singletonList("aanmelden");
        // Page info uses screen "aanmelden", category "registratie" and category path
        // ["aanmelden"].
        this.sendPageInfo("aanmelden", PageType.OTHER, "registratie", trackingCategoryPath, null);
    }

	public void trackPlatformEvent(Context context, String platformName) {
		// The platform name becomes the event category, and the shared defaultPlatform becomes the
		// action.
		this.sendEventHit(platformName, defaultPlatform, null, 0L, false);
	}

	public void trackLogin(Context context) {
        this.trackSignIn(context, "inlog");
	}

    public void trackSignIn(Context context, String screenName) {
        this.trackScreenView(context, joinPath("/aanmelden", screenName));
        sendPageInfo(screenName, PageType.OTHER, "aanmelden", null, null);
    }

    public void trackCancelSignup(Context context, String screenName) {
        this.trackEvent(context, null, "aanmelden", "annuleren", screenName);
    }

    public void trackPromotionVideo() {
        this.sendSimpleEvent("instellingen", "promotie_video", null);
    }

    public void trackEmailSignup(Context context) {
        this.trackScreenView(context, joinPath("/aanmelden", "registratie/aanmelden/email"));
        List<String> trackingCategoryPath = Arrays.asList("aanmelden", "registratie");
        sendPageInfo("email", PageType.OTHER, "aanmelden", trackingCategoryPath, null);
    }

    public void trackEmailConfirmation(Context context) {
        this.trackScreenView(context, joinPath("/aanmelden", "registratie/confirmatie/email"));
        List<String> trackingCategoryPath = Arrays.asList("aanmelden", "registratie");
        sendPageInfo("email", PageType.OTHER, "confirmatie", trackingCategoryPath, null);
    }

    public void trackContestEntry() {
        sendSimpleEvent("editorial", "deelname_win_actie", null);
    }

    public void trackContentOpen() {
        sendSimpleEvent("content", "open", null);
    }

    public void trackPromotionSignup(final Context context, final String campaign) {
        // Nesting joinPath gives "/aanmelden/promotie/<campaign>", while page info reports only
        // "promotie".
        this.trackScreenView(context, joinPath(joinPath("/aanmelden", "promotie"), campaign));
        sendPageInfo("promotie", PageType.OTHER, "aanmelden", null, null);
    }

	public void trackPollParticipation(String pollId) {
        sendSimpleEvent("editorial", "deelname_poll", pollId);
	}

	public void trackHelp(Context context, String screenName, String helpId) {
		// Both parts are optional: "/help", "/help/<screen>", "/help/<id>" or
		// "/help/<screen>/<id>".
		StringBuilder sb = new StringBuilder("/help");
		if (screenName != null) {
			sb.append('/');
			sb.append(screenName);
		}
		if (helpId != null) {
			sb.append('/');
			sb.append(helpId);
		}
		String value = sb.toString();
		this.trackScreenView(context, value);
		trackPath(value, null, null, null);
	}

	private static final String addedOrRemoved(boolean added) {
		return added ? "toegevoegd" : "verwijderd";
	}

	private List<String> collectTagIds(@NonNull final List<VMTagItem> tagItems) {
        final List<String> tagIds = new ArrayList<>();
        for (final VMTagItem item : tagItems) {
            tagIds.add(item.code);
        }
        return tagIds;
    }

	private List<String> collectTagNames(@NonNull final List<VMTagItem> tagItems) {
        final List<String> tagNames = new ArrayList<>();
        for (final VMTagItem item : tagItems) {
            tagNames.add(sanitizeValue(item.title));
        }
        return tagNames;
    }

	/**
	 * Returns an empty list when the detail has no tags or the filtered collection is empty.
	 * Otherwise it returns the non-null items of the collection that filterTags builds from
	 * ContentManager's tag collection.
	 */
	private List<VMTagItem> collectTagItems(@NonNull final VMCollectableDetail collectableDetail) {
        final List<VMTagItem> tagItems = new ArrayList<>();
        if (collectableDetail.tags != null) {
            final VMTagCollection tagCollection = collectableDetail.filterTags(ContentManager.getInstance().getTagCollection());
            if (tagCollection != null && !tagCollection.tags.isEmpty()) {
                for (Map.Entry<String, VMTagItem> entry : tagCollection.tags.entrySet()) {
                    VMTagItem item = entry.getValue();
                    if (item != null) {
                        tagItems.add(item);
                    }
                }
            }
        }
        return tagItems;
	}

	/**
	 * Lower-cases the input, replaces whitespace and slashes by underscores and drops all other disallowed characters.
	 */
	static public String sanitizeValue(String input) {
		// Never keeps commas; use sanitizeKey with true for comma-separated values.
		return sanitizeKey(input, false);
	}

	/**
	 * Lower-cases the input, replaces whitespace and slashes by underscores and drops all other disallowed
	 * characters; commas are kept when allowComma is set.
	 */
	static public String sanitizeKey(String input, boolean allowComma) {
        String result;
        StringBuilder buf = new StringBuilder();
        // A null input yields the marker "**NULL**", so callers always get text back.
        if (input == null) {
            buf.append("**NULL**");
        } else {
            // Whitespace and slashes are replaced first, then lowercasing with a fixed US locale
            // keeps results independent of device language. Example: "Café Noir/2" becomes
            // "café_noir_2", and the loop drops "é", giving "caf_noir_2".
            String lowLetters = input.replaceAll("[\\s/]", "_").toLowerCase(AppConfig.LOCALE_US);
            int size = lowLetters.length();
            for (int ii = 0; ii < size; ii++) {
                char c = lowLetters.charAt(ii);
                // Commas are tested before the allowed set because the set does not contain them.
                if (allowComma && c == ',') {
                    buf.append(c);
                } else if (SANITIZE_KEY_ALLOWED_CHARACTERS.indexOf((int) c) >= 0) {
                    buf.append(c);
                }
            }
        }
        result = buf.toString();
        return result;
	}

    public void sendTimingHit(@Nullable final Context context, @Nullable final String category, final long timeMs, @Nullable final String name, @Nullable final String tag) {
        // A null context is logged and the hit skipped instead of failing.
        if (context == null) {
            CrashlyticsLogger.logInfo("VMAnalytics", "trackTime() called with null context!");
            return;
        }

        final VMUser user = ProfileManager.getInstance().getUser();
        final String id = user == null ? null : user.getUserName();

        // Initializes the trackers first, so this method works as the first analytics call.
        this.initTrackers(context);

        if (this.tracker != null) {
            final HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
            this.addUserDimensions(builder);

            if (category != null) {
                builder.setCategory(category);
            }
            if (tag != null) {
                builder.setLabel(tag);
            }
            if (name != null) {
                builder.setVariable(name);
            }
            // A zero or negative time sends the timing without a value.
            if (timeMs > 0L) {
                builder.setValue(timeMs);
            }

            this.tracker.send(builder.build());
        }
    }

	/**
	 * Sent to Firebase as the lowercased name, so ARTICLE becomes "article".
	 */
	public static enum PageType {
        HOME,
        SECTION,
        ARTICLE,
        OTHER;
    }

	/**
	 * Only lowercase ASCII letters, digits and "_", ":", "+" and "-" survive sanitizing, which is
	 * why input is lowercased first.
	 */
	static private final String SANITIZE_KEY_ALLOWED_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789_:+-";

	private final boolean enabled = false;
	private final String logTag = "VMAnalytics";
	/**
	 * Custom dimension indexes used by addUserDimensions: 1 for orientation, 3 for user name and 4
	 * for account id.
	 */
	protected final int orientationDimension = 1;
    protected final int dimensionTwo = 2;
	protected final int userNameDimension = 3;
    protected final int accountDimension = 4;
    protected final int dimensionFive = 5;
	/**
	 * These are created lazily by initTrackers and stay null until then; the hit methods check
	 * tracker and firebaseAnalytics and drop hits while they are null.
	 */
	private GoogleAnalytics googleAnalytics = null;
    private FirebaseAnalytics firebaseAnalytics = null;
	private Tracker tracker = null;
    private SnowplowTracker snowplowTracker;
    private CxenseTransmitter hitSender;
	/**
	 * Last screen name handled by sendScreenView; sendScreenView, trackScreenEvent and
	 * trackSplashFinished compare against it so a repeated screen is not sent again.
	 */
	private String currentScreen = null;
    private ComscoreTracker comscoreTracker;

	/**
	 * Public and mutable, and read on each trackPlatformEvent call as the event action.
	 */
	public static String defaultPlatform = "media_platformen";

	private VMAnalytics() {
	}
	
	public static VMAnalytics getInstance() {
		return instance;
	}

    /**
     * The three getters return null until initTrackers has run once.
     */
    public ComscoreTracker getComscoreTracker() {
        return this.comscoreTracker;
    }

    public SnowplowTracker getSnowplowTracker() {
        return this.snowplowTracker;
    }

    public CxenseTransmitter getHitSender() {
        return this.hitSender;
    }

    /**
     * Each tracker is created only on a call that finds it null, so any track method may call this
     * repeatedly. The Google Analytics tracker is created only on the call that first obtains the
     * GoogleAnalytics instance.
     */
    public void initTrackers(final Context context) {
	    CrashlyticsLogger.logError("VMAnalytics", "GoogleAnalytics");

        if (this.googleAnalytics == null) {
            this.googleAnalytics = GoogleAnalytics.getInstance(context);
            if (this.googleAnalytics != null) {
                // verbose logging for beta builds
                if (AppConfig.IS_BETA) {
                    this.googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
                }

                // The tracking id is built from AppConfig's key bytes with the platform default
                // charset, and the tracker labels hits with the name-only app version.
                this.tracker = this.googleAnalytics.newTracker(new String(AppConfig.KEY_BYTES_D));
                this.tracker.setAppVersion(Util.getVersionString(context, Util.VersionStringConfig.NAME_ONLY));
            }
        }

        if (this.firebaseAnalytics == null) {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        if (this.snowplowTracker == null) {
            this.snowplowTracker = new SnowplowTracker(context);
        }

        if (this.hitSender == null) {
            this.hitSender = new CxenseTransmitter();
        }

        if (this.comscoreTracker == null) {
            this.comscoreTracker = new ComscoreTracker(context);
        }
    }

	public void sendScreenView(@Nullable final String screenName) {
        if (screenName == null) {
            return;
        }
        final HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        addUserDimensions(builder);

        // The builder is filled even when the screen repeats, but only a new name is sent.
        // currentScreen is updated even without a tracker, so a later identical screen is then
        // skipped.
        if (!screenName.equals(this.currentScreen)) {
            if (this.tracker != null) {
                this.tracker.setScreenName(screenName);
                this.tracker.send(builder.build());
            }
            this.currentScreen = screenName;
        }
	}

	/**
	 * Sends page info derived from the given path. The last path element becomes the screen name and the element
	 * before it the page category; remaining elements are appended to the category path.
	 *
	 * @param path         content path
	 * @param mainCategory category used when the path does not provide one
	 * @param categories   leading elements of the category path
	 * @param attributes   extra page attributes; when present the page is reported as an article
	 */
	public void trackPath(@Nullable final String path, final String mainCategory, final List<String> categories, @Nullable final Map<String, String> attributes) {
        // A null or empty path sends nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Removes the first slash wherever it is; for the usual paths this is the leading one.
        final String pathWithoutLeadingSlash = path.replaceFirst("/", "");
        // A path without another slash yields no elements and is handled below as a single screen
        // name.
        final String [] tagList = pathWithoutLeadingSlash.contains("/") ? pathWithoutLeadingSlash.split("/") : new String [] {};

        final List<String> pathElements = new ArrayList<>(Arrays.asList(tagList));

        if (pathElements.isEmpty()) {
            // Example: "/home" sends screen "home" as a HOME page; "zoeken" with mainCategory
            // "detail" sends screen "zoeken" as a SECTION page with category "detail". Any
            // attributes make it an ARTICLE page.
            this.sendPageInfo(pathWithoutLeadingSlash, attributes != null ? PageType.ARTICLE : "home".equals(pathWithoutLeadingSlash) ? PageType.HOME : PageType.SECTION, mainCategory, categories, attributes);
        } else {
            // Example: "/detail/zenderoverzicht/42" gives screen "42", category "zenderoverzicht"
            // and category path ["detail"]. A given mainCategory that differs from the derived one
            // is appended to the categories before the leftover path elements.
            String screenName = pathElements.remove(pathElements.size() - 1);
            String mainCategoryNew = pathElements.isEmpty() ? mainCategory : pathElements.remove(pathElements.size() - 1);
            // Copied into a new list so the caller's categories are never modified.
            final List<String> mutableCategories = new ArrayList<>(categories == null || categories.isEmpty() ? Collections.<String>emptyList() : categories);
            if (!TextUtils.isEmpty(mainCategory) && !mainCategory.equals(mainCategoryNew)) {
                mutableCategories.add(mainCategory);
            }
            if (!pathElements.isEmpty()) {
                mutableCategories.addAll(pathElements);
            }
            this.sendPageInfo(screenName, attributes != null ? PageType.ARTICLE : "home".equals(screenName) ? PageType.HOME : PageType.SECTION, mainCategoryNew, mutableCategories, attributes);
        }
	}

    public void sendEventHit(@Nullable final String category, @Nullable final String action, @Nullable final String value, final @Nullable Long schemeCode, final boolean sanitize) {
        // The sanitize flag is passed as allowComma: a label is always sanitized, and true only
        // keeps its commas. A null value sends no label.
        final String label = value == null ? null : sanitizeKey(value, sanitize);

        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        // Dimensions are added before the tracker check; without a tracker the event is dropped.
        this.addUserDimensions(builder);

        if (this.tracker != null) {
            if (category != null) {
                builder.setCategory(category);
            }
            if (action != null) {
                builder.setAction(action);
            }
            if (label != null) {
                builder.setLabel(label);
            }
            // A null code sends no value, while 0L sends an explicit zero.
            if (schemeCode != null) {
                builder.setValue(schemeCode);
            }
            this.tracker.send(builder.build());
        }
    }

    public void sendPageInfo(@Nullable final String screenName, @NonNull PageType pageType, final String category, List<String> categoryTags, Map<String, String> attributes) {
        // Page info is sent only when Firebase is initialized and the screen name is non-empty.
        if (this.firebaseAnalytics != null && !TextUtils.isEmpty(screenName)) {
            final Bundle bundle = new Bundle();
            bundle.putString("page_screen_name", screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            // Locale.ROOT keeps the page type text independent of device language.
            bundle.putString("page_type", pageType.name().toLowerCase(Locale.ROOT));
            if (!TextUtils.isEmpty(category)) {
                bundle.putString("page_category", category);
            }
            // ["detail", "news"] becomes "detail | news"; a null or empty list adds no category
            // path.
            final String path = categoryTags == null || categoryTags.isEmpty() ? null : TextUtils.join(" | ", categoryTags);
            if (!TextUtils.isEmpty(path)) {
                bundle.putString("page_categorypath", path);
            }
            if (attributes != null && !attributes.isEmpty()) {
                // Attributes are written after the fixed keys, so one with the same key replaces
                // that value; the login parameters added next replace any attribute with their
                // keys.
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            addLoginParams(bundle);
            this.firebaseAnalytics.logEvent("screen_info", bundle);
        }
    }

    private void addLoginParams(@NonNull final Bundle bundle) {
        final ProfileManager profileManager = ProfileManager.getInstance();
        VMUser user = profileManager == null ? null : profileManager.getUser();
        // account_id is sent only for a logged-in user and comes from the id field, while the
        // Analytics dimension uses getAccountId.
        boolean isLoggedIn = user != null && user.isLoggedIn();
        bundle.putString("loggedin", isLoggedIn ? "yes" : "no");
        if (isLoggedIn) {
            bundle.putString("account_id", user.id);
        }
        // The environment is always reported as "prod".
        bundle.putString("app_environment", "prod");
        // Tablets are told apart from phones only by SessionManager.isXLarge.
        bundle.putString("app_device", SessionManager.getInstance().isXLarge() ? "tablet" : "mobile");

    }

    public void trackScreenEvent(final Context context, final String screenName, final String category, final String action, final String label, final Long eventValue, final boolean sanitized) {
        // The trackers are initialized first so the screen view, page info and event can all be
        // sent.
        this.initTrackers(context);

        // Track new screen name only it differs from last one.
        if (screenName != null) {
            if (this.currentScreen == null || !this.currentScreen.equals(screenName)) {
                this.sendScreenView(screenName);
                this.trackPath(screenName, null, null, null);
            }
        }

        // The event is sent whether or not the screen changed.
        this.sendEventHit(category, action, label, eventValue ,sanitized);
    }

    public void trackEventFlagged(final Context context, final String urlString, final String category, final String action, final String label, boolean sanitized) {
        this.trackScreenEvent(context, urlString, category, action, label, null, sanitized);
	}

	/**
	 * Skips the screen check and tracker initialization; the label is sanitized without keeping
	 * commas.
	 */
	public void trackEventWithValue(final String category, final String action, final String label, final Long schemeCode) {
        sendEventHit(category, action, label, schemeCode, false);
	}

	public void trackEvent(final Context context, final String screenName, final String category, final String action, final String label) {
        this.trackScreenEvent(context, screenName, category, action, label,null, false);
	}

	/**
	 * Sends the event with no numeric value and drops commas from the label.
	 */
	public void sendSimpleEvent(final String category, final String action, final String label) {
        this.sendEventHit(category, action, label, null, false);
	}
	
}
