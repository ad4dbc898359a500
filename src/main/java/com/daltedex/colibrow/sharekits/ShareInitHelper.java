/*
 * Sets up the Facebook and Twitter SDKs through a lazily created singleton. Each init method takes
 * a Context and prepares one SDK: Facebook together with app event logging, and Twitter with its
 * keys from string resources and debug logging turned on.
 */
package com.daltedex.colibrow.sharekits;

import android.content.Context;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

/**
 * Help to initial dependencies.
 */

public class ShareInitHelper {

    // Holder
    private static final class Holder {
        /**
         * The holder class is loaded on the first getInstance call, so the instance is created
         * lazily and once, with the JVM's class initialization guarding concurrent callers.
         */
        private static final ShareInitHelper sInitHelper = new ShareInitHelper();
    }

    private ShareInitHelper() {
    }

    public static ShareInitHelper getInstance() {
        return Holder.sInitHelper;
    }

    /**
     * Initial facebook dependency.
     *
     * @param context
     */
    public void initialFacebookDependency(Context context) {
        // The SDK is initialized with the application context before activateApp, which receives
        // the caller's context as given.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context);
    }

    /**
     * Initial twitter dependency.
     *
     * @param context
     */
    public void initialTwitterDependency(Context context) {

        // Twitter Kit reads its key and secret from string resources.
        Twitter.initialize(new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(context.getResources().getString(R.string.share_twitter_key), context.getResources().getString(R.string.share_twitter_secret)))
                .debug(true)
                .build());
    }
}
