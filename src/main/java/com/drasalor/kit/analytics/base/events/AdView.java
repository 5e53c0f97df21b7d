package com.drasalor.kit.analytics.base.events;

import com.drasalor.kit.analytics.base.ActionRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad event. The id goes into ContentView's id field, and the navigation position is always null.
 */
public class AdView extends ContentView {

    public static final String TYPE_APPEAR = "ad_view_appear";
    public static final String TYPE_CLICK = "ad_click";
    public static final String TYPE_DISAPPEAR = "ad_view_disappear";
    private static final long serialVersionUID = 3946155230240038075L;
    private AdInfo adInfo;

    /**
     * Constructor.
     *
     * @param adInfo            Advertising information.
     * @param title             Title of the ad.
     * @param sectionHierarchy  Section hierarchy of the current section.
     * @param lastContent       Ref. to the latest content (view).
     * @param latestUserActions Ref. to the latest use action.
     */
    public AdView(AdInfo adInfo, String id, String title, ContentView lastContent, ActionRef latestUserActions,
                  String... sectionHierarchy) {
        // This form always reports an Appear event with zero visibility time.
        super(title, lastContent, latestUserActions, null, 0,
                ViewEventType.Appear, sectionHierarchy);
        this.adInfo = adInfo;
        this.id = id;
    }

    public AdView(AdInfo adInfo, String id, String title, ContentView lastContent, ActionRef latestUserActions,
                  long visibilityTime, ViewEventType eventType, String... sectionHierarchy) {
        super(title, lastContent, latestUserActions, null, visibilityTime, eventType,
                sectionHierarchy);

        this.adInfo = adInfo;
        this.id = id;
    }

    public AdInfo getAd() {
        return adInfo;
    }

    /**
     * Maps the view event type to an ad event name. Save, Fav and ScrollDepth give an empty
     * string, and a null event type throws NullPointerException at the switch.
     */
    public String getEventTypeString() {
        ViewEventType eventType = getEventType();
        switch (eventType) {
            case Appear:
                return TYPE_APPEAR;
            case Disappear:
                return TYPE_DISAPPEAR;
            case Click:
                return TYPE_CLICK;
            default:
                return "";
        }
    }

    public void setAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Helper class, which gathers ad specific information.
     */
    public static class AdInfo {
        /**
         * Counters start at zero, and extras is never null on a new instance.
         */
        public int impressions = 0;
        public int clicks = 0;
        public List<Object> extras = new ArrayList<Object>();
    }
}
