/*
 * Shows the home screen with start, share, rate and privacy buttons and a bottom banner, and
 * requests contacts and storage permissions when any of them is missing. Start and privacy run
 * through an AdMob, then Facebook, then Appnext interstitial chain before opening MainActivity or
 * PrivacyPolicyActivity with request code 100, and this activity stays on the back stack. Each
 * chain step shows a blocking progress dialog held in the shared progressDialog field. That dialog
 * is dismissed when an ad shows, when the step fails, or in intentAfterInterstitial.
 * canLoadInterstitial is raised in onResume and dropped on pause, stop and destroy; it decides
 * whether a loaded ad is shown, and those lifecycle methods also dismiss the dialog.
 */
package com.selrabex.exportcontact.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.R;
import com.selrabex.exportcontact.bounceview.BounceView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class StartUpActivity extends AppCompatActivity {

    /**
     * Checked by hasPermissions and requested together under request code 1 in onCreate.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * True for 2000 ms after the first Back press; a second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private Dialog progressDialog;
    /**
     * Set in onResume, cleared in onPause, onStop and onDestroy. A loaded interstitial is shown
     * only while it is true; otherwise the flow navigates directly.
     */
    private boolean canLoadInterstitial = true;

    /**
     * Returns false at the first permission not granted. Below Android M, or with a null context
     * or array, the loop is skipped and the result is true, since before M permissions are granted
     * at install.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start_up);

        LinearLayout adView = findViewById(R.id.adView);
        // Minimum banner height is the screen height over 11 in integer division; for example,
        // 2200 px gives 200 px, with the banner pinned to the bottom centre.
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        Constant.showAMBanner(this, adView);

        // The request is asynchronous, so initData runs straight away whether or not the user
        // later grants the permissions.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        initData();
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set hands Back to the framework, which closes
        // this activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms; presses at 0 ms and 1500 ms exit, while presses at 0 ms
        // and 2500 ms show the toast twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Adds BounceView's animation to all four buttons; only start and privacy go through
     * showInterstitial, while share and rate open their targets directly.
     */
    private void initData() {
        ImageView ivStart = findViewById(R.id.ivStart);
        BounceView.addAnimTo(ivStart);
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartUpActivity.this, MainActivity.class);
                showInterstitial(intent);
            }
        });
        ImageView ivShare = findViewById(R.id.ivShare);
        BounceView.addAnimTo(ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The store link is built from the running package name, so it follows whatever id
                // the app is installed under.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this amazing app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        ImageView ivRate = findViewById(R.id.ivRate);
        BounceView.addAnimTo(ivRate);
        ivRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can open the link, ActivityNotFoundException is swallowed and the
                    // tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (ActivityNotFoundException ignored) {}
            }
        });
        ImageView ivPrivacy = findViewById(R.id.ivPrivacy);
        BounceView.addAnimTo(ivPrivacy);
        ivPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartUpActivity.this, PrivacyPolicyActivity.class);
                showInterstitial(intent);
            }
        });
    }

    /**
     * Step one of the chain. A new non-cancelable dialog replaces progressDialog and blocks taps
     * while the ad loads; a setup exception still navigates.
     */
    private void showInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(StartUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAd interstitial = new InterstitialAd(this);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                        // The dialog is dismissed only after show() has been called, so the loader
                        // stays until the ad covers the screen.
                        progressDialog.dismiss();
                    } else intentAfterInterstitial(intent);
                }

                @Override
                public void onAdClosed() {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Dismissed before the next step because showFacebookInterstitial assigns a
                    // new dialog to the same field, which would leave this one on screen with no
                    // reference to close it.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    showFacebookInterstitial(intent);
                }

                @Override
                public void onAdOpened() {
                }
            });
            interstitial.setAdUnitId(Constant.AMInterstitial);
            // An id of "NA" means AdMob is off; navigation follows at once, and
            // intentAfterInterstitial closes the dialog.
            if (!interstitial.getAdUnitId().equals("NA"))
                interstitial.loadAd(adRequest);
            else intentAfterInterstitial(intent);
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Step two, with the same pattern for a Facebook placement; onError dismisses this step's
     * dialog before Appnext replaces it.
     */
    private void showFacebookInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(StartUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, Constant.FBInterstitial);
            interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    showAppNextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.show();
                        progressDialog.dismiss();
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

            // A placement of "NA" skips Facebook entirely and navigates rather than moving on to
            // Appnext.
            if (!interstitialAd.getPlacementId().equals("NA")) {
                interstitialAd.loadAd();
            } else intentAfterInterstitial(intent);
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Step three, the last: an Appnext error dismisses the dialog and navigates, since no other
     * network follows.
     */
    private void showAppNextInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(StartUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            final Interstitial interstitialAd = new Interstitial(this, Constant.ANInterstitial);

            if (!interstitialAd.getPlacementID().equals("NA")) {
                interstitialAd.loadAd();
            } else intentAfterInterstitial(intent);


            interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String s) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.showAd();
                        progressDialog.dismiss();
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
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    intentAfterInterstitial(intent);
                }
            });
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Closes any visible progress dialog, then starts the target with request code 100 without
     * finishing, so Back from the target returns to this screen.
     */
    private void intentAfterInterstitial(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        canLoadInterstitial = false;
        // Dismissing here, in onPause and in onStop keeps the non-cancelable dialog from staying
        // attached once the activity leaves the foreground.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raised on every resume, so a chain started after the user returns can show its ad again.
        canLoadInterstitial = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
