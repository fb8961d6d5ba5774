package com.torterio.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store and web pages in the apps that handle them.
 */
public class NavigationUtils {

    /**
     * Store page of this app.
     */
    public static void navigateToMarket(Context context) {
        navigateToMarket(context, context.getPackageName());
    }

    /**
     * Store page of the package; without a store app, its web page.
     */
    public static void navigateToMarket(Context context, String packageName) {
        // startActivity throws ActivityNotFoundException when no app takes market: links. Any
        // exception falls back to the web page.
        try {
            navigateToUrl(context, "market://details?id=" + packageName);
        } catch (Exception e) {
            // If nothing opens https links either, this call's exception reaches the caller.
            navigateToUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void navigateToUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
