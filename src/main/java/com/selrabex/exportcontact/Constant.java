package com.selrabex.exportcontact;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values shared by the screens: the screen size, the ad ids of the app config and the helpers that
 * keep and use them. An ad id of "NA" turns that network off.
 */
public class Constant {
    /**
     * Where SplashActivity posts the config form.
     */
    public static String configUrl = "https://api.example/android/api/getTikoID";

    public static int screenWidth;
    public static int screenHeight;

    public static String AMBanner = "NA";
    public static String AMInterstitial = "NA";
    public static String FBInterstitial = "NA";
    public static String ANInterstitial = "NA";

    private static final String PREFERENCES = "config";
    private static final String RESPONSE = "response";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Keeps the config response so that getData can load it, now and on later starts.
     */
    public static void saveData(Context context, String response) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(RESPONSE, response).apply();
    }

    /**
     * Loads the ad ids from the kept config response. An id that is missing, or nothing kept,
     * gives "NA".
     */
    public static void getData(Context context) {
        JSONObject config;
        try {
            config = new JSONObject(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(RESPONSE, "{}"));
        } catch (JSONException e) {
            config = new JSONObject();
        }
        AMBanner = config.optString("AMBanner", "NA");
        AMInterstitial = config.optString("AMInterstitial", "NA");
        FBInterstitial = config.optString("FBInterstitial", "NA");
        ANInterstitial = config.optString("ANInterstitial", "NA");
    }

    public static void showAMBanner(Activity activity, LinearLayout adContainer) {
        if (AMBanner.equals("NA")) return;
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AMBanner);
        adContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
