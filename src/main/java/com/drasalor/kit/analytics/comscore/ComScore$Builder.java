package com.drasalor.kit.analytics.comscore;

import android.content.Context;

import app.util.DeviceAppInfo;

public class ComScore$Builder {
    private boolean debugEnabled;
    private boolean foregroundEnabled;
    private boolean keepAlive;
    private boolean logEnabled;
    private boolean offlineEnabled;

    private int apiPort;
    private int batchLimit;
    private int cacheSizeLimit;

    private int eventLimit;
    private int flushIntervalSeconds;
    private int primaryPort;

    private int retryLimit;
    private int sampleLimit;
    private int secondaryPort;

    private int timeoutLimit;
    private String appName;
    private String appId;
    private String publisherName;
    private String appSecret;
    private Context context;


    /**
     * Defaults for every option. Only the context is required, and the limits start at -1 until a
     * caller sets them.
     */
    public ComScore$Builder(Context context) {
        logEnabled = false;
        debugEnabled = false;
        foregroundEnabled = true;
        offlineEnabled = true;
        primaryPort = 20001;
        secondaryPort = 20101;
        keepAlive = true;
        cacheSizeLimit = -1;
        eventLimit = -1;
        batchLimit = -1;
        retryLimit = -1;
        timeoutLimit = -1;
        sampleLimit = -1;
        apiPort = 20500;
        flushIntervalSeconds = 60;
        appName = "";
        publisherName = "";
        this.context = context;
        // Both values are read from the given context in the constructor, so the context must
        // already be usable here.
        appId = DeviceAppInfo.getApplicationName(context);
        appSecret = DeviceAppInfo.getApplicationVersion(context);
    }

}
