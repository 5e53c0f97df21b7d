/*
 * Common state for screen-view events: title, section hierarchy, id, visibility time, event type
 * and a link to the previously shown view. Each subclass constructor passes its values through
 * here. The link is kept one level deep by clearing the earlier view's own link. getGTMString
 * derives a tag-manager title from a custom title, the section hierarchy or a subclass's
 * constructTitle, with "news.example" as the fallback.
 */
package com.drasalor.kit.analytics.base.events;

import android.text.TextUtils;

import com.drasalor.kit.analytics.base.ActionRef;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Abstract class, which represents all Views (Article, Section) of the app.
 *
 */
public abstract class ContentView extends UiEvent {

    private static final long serialVersionUID = -5497786868522222219L;
    private ContentView contentRef;
    private String customTitle;
    protected String id;

    private boolean ignoreSpring;
    private ViewEventType eventType;
    /**
     * Amount of time, that this view has been visible.
     */
    private long visibilityTime;
    private String[] sectionHierarchy;
    private String title;

    public ContentView(String title, ContentView lastContent, ActionRef latestUserActions,
                       String navPos, long vTime, ViewEventType eventType,
                       String... sectionHierarchy) {
        super(latestUserActions, navPos);
        this.sectionHierarchy = sectionHierarchy;
        this.title = title;

        // Clearing the earlier view's own reference before storing it means each view points at
        // most one step back. This mutates the caller's object: after constructing B from A,
        // A.getContentRef() is null.
        if (lastContent != null) {
            // Avoid circular references
            lastContent.setContentRef(null);
        }
        this.contentRef = lastContent;
        visibilityTime = vTime;

        this.eventType = eventType;
    }

    /**
     * Joins the parts with " - " and appends this view's title. For example, {"News","Sports"}
     * with title "Match" gives "News - Sports - Match". A null or empty array returns the failover
     * unchanged and ignores the title.
     */
    private String buildTitle(String[] f, String failover) {
        String title = failover;
        if (f != null && f.length > 0) {
            title = TextUtils.join(" - ", new ArrayList(Arrays.asList(f)));
            title += " - " + this.title;
        }
        return title;
    }

    public ContentView getContentRef() {
        return this.contentRef;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public ViewEventType getEventType() {
        return eventType;
    }

    /**
     * Custom views decide their whole string. Otherwise a non-null custom title takes priority
     * over the section hierarchy as the prefix.
     */
    public String getGTMString() {
        String gtmString;

        if (this instanceof CustomContentView) {
            gtmString = ((CustomContentView) this).constructTitle("news.example");
        } else {
            String title = null;
            if (getCustomTitle() != null) {
                // A custom title "Extra" with title "T" gives "Extra - T".
                title = buildTitle(new String[]{getCustomTitle()},
                        "news.example");
            } else {
                title = buildTitle(getSectionHierarchy(),
                        "news.example");
            }

            // Articles get their title placed in front once more. Title "T" with hierarchy
            // {"News"} yields "T - News - T". Other views use the built title as is.
            gtmString = (this instanceof ArticleView) ? (getTitle() + " - " + title) : title;
        }
        return gtmString;
    }

    public String getId() {
        return id;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    public String getTitle() {
        return title;
    }

    public long getVisibilityTime() {
        return visibilityTime;
    }

    public boolean isIgnoreSpring() {
        return ignoreSpring;
    }

    public void setContentRef(ContentView last) {
        this.contentRef = last;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public void setEventType(ViewEventType eventType) {
        this.eventType = eventType;
    }

    public void setIgnoreSpring(boolean yesno) {
        this.ignoreSpring = yesno;
    }

    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }

    /**
     * Sets the amount of time, that this view has been visible
     */
    public void setVisibilityTime(long time) {
        visibilityTime = time;
    }


    /**
     * All possible connections to View (Article, Section) instances, which can
     * be used to identify interactive events linked to the Content.
     */
    public enum ViewEventType {
        Appear,
        Disappear,
        Click,
        Save,
        Fav,
        ScrollDepth
    }
}
