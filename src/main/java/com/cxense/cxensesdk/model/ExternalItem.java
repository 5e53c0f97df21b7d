package com.cxense.cxensesdk.model;

/**
 * One external profile item: a group name and the item's value.
 */
public class ExternalItem {
    public final String group;
    public final String item;

    public ExternalItem(String group, String item) {
        this.group = group;
        this.item = item;
    }
}
