/*
 * Shows the launch screen, stores the display size in Constant, asks for storage and contacts
 * permissions, and then, after a 500 ms delay, either posts to Constant.configUrl or, with no
 * network, calls continueWithSavedConfig. The server's status decides the next step: on success
 * the response is saved and StartUpActivity opens; on update a dialog is shown; any other status
 * or failure goes to continueWithSavedConfig, which also opens StartUpActivity with isStart set
 * and finishes this screen. A separate set of methods chains AdMob, Facebook and Appnext
 * interstitials, each handing on when the previous one fails and navigating to a given intent when
 * an ad closes or cannot show. The canLoadInterstitial flag is set in onStart and cleared on
 * pause, stop and destroy, and it decides whether a late-loading ad is shown or skipped.
 */
package com.selrabex.exportcontact.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.R;
import com.selrabex.exportcontact.permissionhelper.ActivityManagePermission;
import com.selrabex.exportcontact.permissionhelper.PermissionResult;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ActivityManagePermission {
    /**
     * True only from onStart until the next onPause, onStop or onDestroy; every ad-loaded callback
     * below checks it and navigates instead of showing the ad when it is false.
     */
    private boolean canLoadInterstitial = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView adds content, because Android
        // rejects window features requested afterwards; FLAG_FULLSCREEN hides the status bar on
        // the splash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // Reads the default display's size in pixels, for example 1080 by 2340, into the static
        // Constant.screenWidth and screenHeight fields, where the values outlive this activity.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;

        //-------- ask for storage and contacts permissions, then fetch the app config ---------//
        askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS}, new PermissionResult() {
            // Granted and denied take the same path, so the config fetch does not depend on the
            // outcome, only on network availability checked once the 500 ms delay ends.
            @Override
            public void permissionGranted() {

                new Handler().postDelayed(() -> {
                    // Network availability is tested when the delayed task runs, not when the
                    // permission result arrives.
                    if (Constant.isNetworkAvailable(SplashActivity.this)) {
                        getID();
                    } else continueWithSavedConfig();

                }, 500);

            }

            @Override
            public void permissionDenied() {
                new Handler().postDelayed(() -> {
                    if (Constant.isNetworkAvailable(SplashActivity.this)) {
                        getID();
                    } else continueWithSavedConfig();
                }, 500);
            }

            // Only a permanent refusal stops the flow: the activity finishes, and then
            // openSettingsApp is called with this activity as its context.
            @Override
            public void permissionForeverDenied() {
                Toast.makeText(SplashActivity.this, "We can not work without internet!", Toast.LENGTH_SHORT).show();
                finish();
                openSettingsApp(SplashActivity.this);
            }
        });
    }

    /**
     * Posts a form with the app name, package name and version, and reads "status"
     * case-insensitively, so "Success" and "SUCCESS" both count. Any other status, a missing field
     * or a network error ends in continueWithSavedConfig.
     */
    final void getID() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.configUrl,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "status" is absent. The catch below
                        // turns that into continueWithSavedConfig.
                        if ("success".equals(jsonObject.getString("status").toLowerCase())) {
                            // saveData receives the raw response text before getData is called;
                            // continueWithSavedConfig calls getData without saving, so only this
                            // branch passes a fresh response in.
                            Constant.saveData(SplashActivity.this, response);
                            Constant.getData(SplashActivity.this);
                            Intent intent = new Intent();
                            intent.setClass(SplashActivity.this, StartUpActivity.class);
                            // isStart true is the same extra that continueWithSavedConfig sets, so
                            // StartUpActivity is opened the same way on both paths; finish keeps
                            // the splash out of the back stack.
                            intent.putExtra("isStart", true);
                            startActivity(intent);
                            finish();
                        } else if ("update".equals(jsonObject.getString("status").toLowerCase())) {
                            // On "update" the activity stays open behind the dialog and does not
                            // navigate; the server's package_name value is passed on and later
                            // parsed as a URI.
                            showDialog(SplashActivity.this, jsonObject.getString("package_name"));
                        } else continueWithSavedConfig();
                    } catch (JSONException e) {
                        continueWithSavedConfig();
                    }
                }, error -> continueWithSavedConfig()) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields to match getBodyContentType; version_code is the fixed
                // string "1" whatever version is installed.
                Map<String, String> params = new HashMap<>();
                params.put("app_name", getString(R.string.app_name));
                params.put("package_name", getPackageName());
                params.put("version_code", "1");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // The request times out after 2.5 s and is retried once, with 5 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created for each call.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Shared fallback for no network, a request error, a JSON failure or an unrecognised status:
     * getData runs without saving a new response, then StartUpActivity opens with isStart true and
     * the splash finishes.
     */
    final void continueWithSavedConfig() {
        Constant.getData(this);
        Intent intent = new Intent();
        intent.setClass(this, StartUpActivity.class);
        intent.putExtra("isStart", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        // Re-enables showing an ad each time the activity returns to the foreground.
        canLoadInterstitial = true;
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        canLoadInterstitial = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        canLoadInterstitial = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        canLoadInterstitial = false;
    }

    //------------ interstitial fallback chain: Admob -> Fb -> Appnext ---------//
    private void showInterstitial(final Intent intent) {

        // First step of the chain. On load it shows the AdMob ad if the screen is still active,
        // otherwise it navigates; on close it navigates; on load failure it passes to
        // showFacebookInterstitial. Any exception during setup skips the ads and navigates.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAd interstitial = new InterstitialAd(SplashActivity.this);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                    } else intentAfterInterstitial(intent);
                }

                @Override
                public void onAdClosed() {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    showFacebookInterstitial(intent);
                }

                @Override
                public void onAdOpened() {
                }
            });
            interstitial.setAdUnitId(Constant.AMInterstitial);
            // An ad unit id of "NA" marks AdMob as switched off, so no request is made and the
            // intent starts at once.
            if (!interstitial.getAdUnitId().equals("NA"))
                interstitial.loadAd(adRequest);
            else intentAfterInterstitial(intent);
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Second step, with the same show-or-navigate rule; onError passes to showAppNextInterstitial,
     * and a placement id of "NA" navigates without loading.
     */
    private void showFacebookInterstitial(final Intent intent) {
        try {
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, Constant.FBInterstitial);
            interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showAppNextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.show();
                    } else intentAfterInterstitial(intent);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            if (!interstitialAd.getPlacementId().equals("NA")) {
                interstitialAd.loadAd();
            } else intentAfterInterstitial(intent);
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Last step: an Appnext error navigates directly, because there is no further network to try.
     */
    private void showAppNextInterstitial(final Intent intent) {
        try {
            final Interstitial interstitialAd = new Interstitial(this, Constant.ANInterstitial);

            // A placement id of "NA" navigates at once instead of loading.
            if (!interstitialAd.getPlacementID().equals("NA")) {
                interstitialAd.loadAd();
            } else intentAfterInterstitial(intent);


            interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String s) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.showAd();
                    } else intentAfterInterstitial(intent);
                }
            });

            interstitialAd.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                }
            });

            interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                }
            });

            interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    intentAfterInterstitial(intent);
                }
            });

            interstitialAd.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String s) {
                    intentAfterInterstitial(intent);
                }
            });
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Starts the target and finishes the splash, so Back from the target does not return to this
     * screen.
     */
    private void intentAfterInterstitial(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Builds the update prompt from R.layout.dialog_ with a transparent window background, so only
     * the layout's own drawing shows.
     */
    private void showDialog(Context context, String package_name) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so Back closes the prompt; the splash then stays on screen without
        // navigating.
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Please update the app");

        AppCompatButton btnExit = dialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then opens package_name as an ACTION_VIEW URI; if no activity
                // can handle it, the exception is printed and the splash remains.
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(package_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }
}
