/*
 * Runs the home screen: an analysis that, with READ_CONTACTS granted, counts phone rows and raw
 * contacts of one account type and shows the share as a percentage, plus three buttons that open
 * other screens. AnalyzeTask's background step fills the shared fields count, WPCount and Avg,
 * which its onPostExecute then puts into the views. Each of the three navigation buttons goes
 * through showInterstitial. It tries a Google Mobile Ads interstitial, then a Facebook Audience
 * Network one if that fails, then an Appnext one, and finally starts the target screen through
 * intentAfterInterstitial. The lifecycle callbacks clear canLoadInterstitial and dismiss the
 * shared progressDialog, so an ad that loads after the user leaves is not shown.
 */
package com.selrabex.exportcontact.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.selrabex.exportcontact.Constant;
import com.selrabex.exportcontact.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Set to true by permissionOnlyContact once a runtime request has actually been sent, which
     * only happens on Android M and above.
     */
    boolean permissionRequested = false;
    TextView tvTotalExportLabel;
    TextView tvTextChangeExporting;
    public TextView mSeekArcProgress;
    public TextView txtTotalContact, txtTotalWPContact;
    ImageView ivExport, ivViewContact, ivExportFile, ivAnalyze;
    LinearLayout relativeLayoutBottom, linearLayoutBottom;
    ProgressBar progressBar;
    /**
     * Results of the last analysis. They are written on the AnalyzeTask worker thread and read in
     * onPostExecute. After doInBackground, WPCount holds the matching contact count multiplied by
     * 100, not the plain count.
     */
    int count, Avg, WPCount;
    /**
     * SpotsDialog that stays up for the whole AnalyzeTask run, from onPreExecute to onPostExecute.
     */
    AlertDialog mSpotDialog;
    /**
     * Set in onResume, cleared in onPause, onStop and onDestroy. An ad that finishes loading while
     * it is cleared is not shown; the target screen is started instead.
     */
    private boolean canLoadInterstitial = true;

    /**
     * Blocking loader shown while an ad loads. Each ad stage replaces it with a new Dialog, so the
     * lifecycle callbacks and intentAfterInterstitial only ever dismiss the latest instance.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout adContainerView = findViewById(R.id.adView);

        // Reserves one eleventh of the screen height for the banner. With integer division, a 2200
        // px tall display gives a minimum of 200 px.
        adContainerView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);

        adContainerView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        Constant.showAMBanner(this, adContainerView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar closes this screen, not just tapping the navigation
        // icon.
        toolbar.setOnClickListener(v -> {
            MainActivity.this.finish();
        });

        toolbar.setNavigationOnClickListener(v -> {
            MainActivity.this.finish();
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtTotalContact = findViewById(R.id.txtTotalContact);
        txtTotalWPContact = findViewById(R.id.txtTotalWPContact);
        mSeekArcProgress = findViewById(R.id.seekArcProgress);
        tvTextChangeExporting = findViewById(R.id.tvTextChangeExporting);
        tvTotalExportLabel = findViewById(R.id.tvTotalExportLabel);
        progressBar = findViewById(R.id.progressBar);
        ivExport = findViewById(R.id.ivExport);
        ivViewContact = findViewById(R.id.ivViewContact);
        ivExportFile = findViewById(R.id.ivExportFile);
        ivAnalyze = findViewById(R.id.ivAnalyze);

        relativeLayoutBottom = findViewById(R.id.relativeLayoutBottom);
        linearLayoutBottom = findViewById(R.id.linearLayoutBottom);

        mSpotDialog = new SpotsDialog(this);
        progressBar.setProgress(0);
        ivAnalyze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new analysis task. The spots dialog stays up until
                // onPostExecute. Without READ_CONTACTS, the tap only requests it.
                if (checkPermissionContact()) {
                    new AnalyzeTask().execute();
                    return;
                }
                // Request code 101 marks a request coming from the analyze button; 102 below marks
                // one from the view-contacts button.
                permissionOnlyContact(101);
            }
        });

        ivExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export does not check the contact permission here; the ad chain runs first and
                // then opens the export screen.
                showInterstitial(new Intent(MainActivity.this,ExportContactActivity.class));
            }
        });

        ivViewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkPermissionContact()) {
                    gotoViewContact();
                    return;
                }
                permissionOnlyContact(102);
            }
        });

        ivExportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is only built here. It is started later from intentAfterInterstitial,
                // once the ad chain reaches its end.
                showInterstitial(new Intent(getApplicationContext(), ExportedFileActivity.class));
            }
        });
    }

    /**
     * Goes through the same ad chain as the other buttons; the only caller checks READ_CONTACTS
     * before calling it.
     */
    public void gotoViewContact() {
        showInterstitial(new Intent(this, ViewContactActivity.class));
    }


    /**
     * Returns true only when READ_CONTACTS is granted at this moment; a denied permission and one
     * never asked for both give false.
     */
    public boolean checkPermissionContact() {
        int isContactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (isContactPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Below Android M, permissions are granted at install, so nothing is requested and
     * permissionRequested stays false.
     */
    public void permissionOnlyContact(int ReqCode) {
        ArrayList<String> ListPermission = new ArrayList<>();
        ListPermission.add(Manifest.permission.READ_CONTACTS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android M Or Over Permission
            // Android delivers the user's answer to onRequestPermissionsResult together with
            // ReqCode.
            requestPermissions(ListPermission.toArray(new String[ListPermission.size()]), ReqCode);
            permissionRequested = true;
        }
    }

    /**
     * Counts raw contacts whose account type matches selectionArgs. Each one that has a contact id
     * and a phone row adds one entry. Returns 0 when the query yields no cursor.
     */
    public int getWPCount() {

        Cursor phones;
        ContentResolver cr = this.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID,
        };
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?";
        String[] selectionArgs = new String[]{"com.whatsapp"};
        Cursor cur = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);
        // Numbers are only collected so they can be counted, and duplicates are kept. Two matching
        // raw contacts that share one contact id each look up that contact and each add an entry.
        ArrayList<String> numberList = new ArrayList<>();
        if (cur != null) {
            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        String contactId = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                        if (null != contactId) {
                            // One extra phone query runs per matching raw contact, so the cost
                            // grows with the number of matches. It runs on the AnalyzeTask worker
                            // thread.
                            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]
                                            {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            if (phones != null) {
                                // Only the first phone row of each contact is read, so a contact
                                // with several numbers still adds exactly one entry, and one with
                                // none adds nothing.
                                if (phones.moveToFirst()) {
                                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    numberList.add(number);
                                }
                                phones.close();
                            }
                        }
                    } while (cur.moveToNext());
                }
            }
        }
        // Closed after the loop whether or not the query returned any rows.
        if (cur != null) cur.close();
        Log.e("Main", " WhatsApp contact size :  " + numberList.size());
        return numberList.size();
    }

    /**
     * Counts contacts off the UI thread. onPreExecute and onPostExecute run on the UI thread, so
     * the dialog and the views are only touched there, while doInBackground only fills the shared
     * fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class AnalyzeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpotDialog.show();
            mSpotDialog.setMessage("Analyzing contacts ...");
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            // Counts every phone data row, not distinct contacts, so a contact with two numbers
            // counts twice here. getWPCount, by contrast, adds at most one entry per matching raw
            // contact.
            Cursor people = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            count = people.getCount();
            WPCount = getWPCount();
            // Scaled by 100 before dividing so the integer result is a whole percentage. For
            // example, 30 of 200 gives 3000 / 200 = 15, and 1 of 3 gives 100 / 3 = 33 because the
            // remainder is dropped.
            WPCount = WPCount * 100;
            // Share of WhatsApp contacts in percent; no contacts means 0 %
            Avg = count > 0 ? WPCount / count : 0;

            Log.e("MainActCount", String.valueOf(count));
            Log.e("MainActWPCount", String.valueOf(WPCount));
            Log.e("MainActAvg", String.valueOf(Avg));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            txtTotalContact.setText(String.valueOf(count));
            // Divides the scaling back out, so a stored 3000 is shown as 30.
            txtTotalWPContact.setText(String.valueOf(WPCount / 100));
            mSeekArcProgress.setText(String.valueOf(Avg) + " %");
            // The bar gets the same truncated percentage as the text next to it.
            progressBar.setProgress(Avg);
            // Hides the prompt area and shows the results area; later runs only refresh the
            // numbers inside it.
            linearLayoutBottom.setVisibility(View.GONE);
            relativeLayoutBottom.setVisibility(View.VISIBLE);
            mSpotDialog.dismiss();
        }
    }


    /**
     * First stage of the ad chain for one navigation. The intent is started through
     * intentAfterInterstitial in four cases: when the ad closes, when a loaded ad cannot be shown,
     * when the unit ID is "NA", or when setup throws.
     */
    private void showInterstitial(Intent intent) {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // The loader cannot be cancelled, so the user waits for the ad outcome. Only code
            // paths in this class dismiss it.
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The loader is dismissed only after show(), so it keeps covering the screen
                    // until the ad is up.
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                        progressDialog.dismiss();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Dismissed before moving on, because showFacebookInterstitial creates a new
                    // dialog and overwrites the field, which would leave this one unreachable.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showFacebookInterstitial(intent);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad is what moves on to the target screen.
                    intentAfterInterstitial(intent);
                }
            });

            interstitial.setAdUnitId(Constant.AMInterstitial);
            // "NA" from Constant turns this network off. The chain then goes straight to the
            // target and does not try the next network.
            if (!interstitial.getAdUnitId().equals("NA")) {
                interstitial.loadAd(adRequest);
            } else {
                intentAfterInterstitial(intent);
            }

        } catch (Exception e) {
            // Any failure during setup falls back to navigating without an ad.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    private void showFacebookInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            // Second stage, reached only through a failed load in showInterstitial. It uses the
            // placement from Constant.FBInterstitial.
            com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, Constant.FBInterstitial);
            interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On error, the same intent is handed to the third and last network.
                    showAppNextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.show();
                        progressDialog.dismiss();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

            });

            // As in the first stage, "NA" skips any remaining networks and opens the target
            // directly.
            if (!interstitialAd.getPlacementId().equals("NA")) {
                interstitialAd.loadAd();
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    private void showAppNextInterstitial(Intent intent) {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            // Third stage, reached only through an error in showFacebookInterstitial.
            Interstitial interstitialAd = new Interstitial(this, Constant.ANInterstitial);

            if (!interstitialAd.getPlacementID().equals("NA")) {
                interstitialAd.loadAd();
            } else {
                intentAfterInterstitial(intent);
            }

            interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String s) {
                    // Showing the ad depends on the same canLoadInterstitial flag, so a paused
                    // screen opens the target instead.
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.showAd();
                        progressDialog.dismiss();
                    } else {
                        intentAfterInterstitial(intent);
                    }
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
            // This is the last stage, so an error here opens the target with no ad at all.
            interstitialAd.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String s) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    intentAfterInterstitial(intent);
                }
            });
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Shared exit of every ad path. It clears the loader if it is still showing and opens the
     * target with request code 100.
     */
    private void intentAfterInterstitial(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops any ad that finishes loading after destruction from being shown.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables showing ads once the screen is in front again, including after returning from
        // a target screen.
        canLoadInterstitial = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        canLoadInterstitial = false;
        // Dismissing here keeps the non-cancelable loader from staying attached when the user
        // leaves while an ad is loading.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onPause clean-up so the flag and dialog are also reset when the screen
        // stops.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
