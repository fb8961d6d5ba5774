/*
 * Creates one notification channel on first request and returns its id. init must run before the
 * first getChannelId call, since that call registers the channel through sNotificationManager.
 */
package com.torterio.recorder.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.torterio.core.GlobalApplication;

public class NotificationHelper {

    private static String CHANNEL = "Recorder_Channel_1";
    private static final String CHANNEL_NAME = "Notification";
    private static NotificationChannel channel;
    private static NotificationManager sNotificationManager;

    public static void init() {
        sNotificationManager = (NotificationManager) GlobalApplication.get().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static String getChannelId() {
        // Create and register the channel on first use
        if (channel == null) {
            // The channel is cached in a static field, so registration runs once per process and
            // later calls return the same id.
            channel = new NotificationChannel(CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            sNotificationManager.createNotificationChannel(channel);
        }
        return channel.getId();
    }
}
