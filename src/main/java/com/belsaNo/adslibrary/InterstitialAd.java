/*
 * Shows one ad row taken from the interstitial response that Ads_init holds. onCreate parses that
 * response and hands the row's image address to ImageAsyncTask, which downloads it off the main
 * thread and passes the bitmap back to the shared image field. The row's package name is kept in
 * package_name, which the image's click listener reads later.
 */
package com.belsaNo.adslibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen ad for one of the maker's other apps: the first row of the stored interstitial
 * response. With no row it closes at once.
 */
public class InterstitialAd extends Activity {
    ImageView image;
    String package_name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        image = (ImageView) findViewById(R.id.image);
        String response = Ads_init.getInterstitial_response();
        JSONObject row = null;
        try {
            if (response != null) {
                // optJSONObject(0) gives null for an empty "data" array, so an empty list reaches
                // the same finish path as a null response; a missing "data" key throws
                // JSONException, which also leaves row null.
                row = new JSONObject(response).getJSONArray("data").optJSONObject(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The return is needed because finish only schedules the close; without it the rest of
        // onCreate would read fields of a null row.
        if (row == null) {
            finish();
            return;
        }
        package_name = row.optString("Package_Name");
        new ImageAsyncTask().execute(row.optString("Image"));

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Starting the store view can throw when no app handles the intent; the trace
                    // is printed and the ad stays open.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class ImageAsyncTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Runs on a background thread; any IOException, including a refused connection,
                // ends in the null return below, and onPostExecute then sets a null bitmap,
                // leaving the image empty.
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream also returns null when the downloaded bytes are not an image.
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, which is why the view can be touched here and
            // not in doInBackground.
            image.setImageBitmap(bitmap);
        }
    }
}
