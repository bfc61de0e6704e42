/*
 * Persists a Twitter object's access and secret tokens in the private "twitter-session"
 * preferences so a login outlasts the process. save writes both tokens, restore loads them into
 * the object and its consumer, and clear empties the file.
 */
package com.obsalio.mobile.twitter;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterSession {

    private static final String KEY = "twitter-session";

    private static final String ACCESS_TOKEN = "access_token";

    private static final String SECRET_TOKEN = "secret_token";

    /**
     * commit writes synchronously and reports whether the write succeeded. MODE_PRIVATE keeps the
     * file private to the app.
     */
    public static boolean save(Twitter twitter, Context activity){
        SharedPreferences.Editor editor = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(ACCESS_TOKEN, twitter.getAccessToken());
        editor.putString(SECRET_TOKEN, twitter.getSecretToken());
        return editor.commit();
    }

    /**
     * Before any save, or after clear, both tokens come back null and are still passed on; the
     * result is whatever twitter.isSessionValid reports for them.
     */
    public static boolean restore(Twitter twitter, Context activity){
        SharedPreferences settings = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        String accessToken = settings.getString(ACCESS_TOKEN, null);
        String secretToken = settings.getString(SECRET_TOKEN, null);
        twitter.setAccessToken(accessToken);
        twitter.setSecretToken(secretToken);
        twitter.getConsumer().setTokenWithSecret(accessToken, secretToken);
        return twitter.isSessionValid();

    }

    public static void clear(Context activity){
        SharedPreferences.Editor editor = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.clear();
        // The commit result is ignored here, unlike in save.
        editor.commit();
    }

}
