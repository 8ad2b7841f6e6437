package com.dordetro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordetro.volley.VolleyController;

import org.json.JSONArray;

import java.io.File;

final class AdUtils {

    private static String appIdentifier;

    private AdUtils() {
    }

    static void init(Context context) {
        appIdentifier = context.getPackageName();
    }

    static String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    static File getResourceDirectory(Context context) {
        return context.getDir("magnet", Context.MODE_PRIVATE);
    }

    static File getLogDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * An activity started from outside an activity needs a task of its own.
     */
    static void prepareIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    private static SharedPreferences embeddedScript(Context context) {
        return context.getSharedPreferences("EMBEDDED_SCRIPT", Context.MODE_PRIVATE);
    }

    /**
     * The file name of the cached embedded script. Before one is cached it is a line break, which
     * no url ends with.
     */
    static String getEmbeddedScriptName(Context context) {
        return embeddedScript(context).getString("EMBEDDED_SCRIPT_NAME", "\n");
    }

    /**
     * Fetches an embedded script that is not cached yet and keeps it, with its file name, for the
     * pages that name it later.
     */
    static void cacheEmbeddedScript(final Context context, final String url) {
        if (url == null || url.endsWith(getEmbeddedScriptName(context))) {
            return;
        }
        VolleyController.INSTANCE.addToRequestQueue(context, new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String script) {
                        embeddedScript(context).edit()
                                .putString("EMBEDDED_SCRIPT", script)
                                .putString("EMBEDDED_SCRIPT_NAME", url.substring(url.lastIndexOf('/') + 1))
                                .apply();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logException(error);
                    }
                }));
    }

    static JSONArray toJsonArray(DisplayMethod[] displayMethods) {
        JSONArray array = new JSONArray();
        if (displayMethods != null) {
            for (DisplayMethod displayMethod : displayMethods) {
                array.put(displayMethod.name());
            }
        }
        return array;
    }
}
