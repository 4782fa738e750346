/*
 * Fetches ad data from a REST data service on background threads and keeps the raw JSON text in
 * two static fields shared by the whole process. loadInterstitialAds and loadMoreAppsAds each
 * start an AsyncTask. Its doInBackground does the HTTP GET, and its onPostExecute stores the body
 * on the main thread. isLoaded and isMoreAppsLoaded then report whether a body is held, so callers
 * must wait for that store, because the load methods return at once. showInterstitialAd opens the
 * InterstitialAd activity.
 */
package com.belsaNo.adslibrary;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Ads_init {
    /**
     * Raw JSON bodies of the last finished requests. Each is null before any request finishes or
     * after one fails, and each is written only from onPostExecute, so only on the main thread.
     */
    static String interstitial_response = null;
    static String moreapps_response = null;

    public Ads_init()
    {

    }
    /**
     * Returns before the request runs; isLoaded stays false until the task's onPostExecute has
     * stored a body.
     */
    public void loadInterstitialAds(String packagename)
    {
        new InterstitialAsyncTask().execute(packagename);
    }

    public static boolean isLoaded()
    {
        // True only once a fetch has ended with status 200. A later failed reload stores null and
        // makes this false again.
        if(interstitial_response!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void showInterstitialAd(Context context)    {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // the application context.
        context.startActivity(new Intent(context, InterstitialAd.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getInterstitial_response() {
        return interstitial_response;
    }

    public void setInterstitial_response(String interstitial_response) {
        Ads_init.interstitial_response = interstitial_response;
    }

    class InterstitialAsyncTask extends AsyncTask<String, String, Void> {
        String response = null;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String package_name = params[0];
                HttpClient httpclient = new DefaultHttpClient();
                // The server base can be replaced through the ads.server system property. The
                // encoded where clause reads Package_Name!='<package>', so for "com.a.b" the
                // calling app's own record is left out of the results.
                HttpGet httpget = new HttpGet(System.getProperty("ads.server", "https://api.backendless.com") + "/v1/data/Interstitial?where=Package_Name!%3D%27" + package_name + "%27");
                httpget.addHeader("application-id", "YOUR_APPLICATION_ID");
                httpget.addHeader("secret-key", "YOUR_SECRET_KEY");
                httpget.addHeader("application-type", "REST");
                HttpResponse httpResponse = httpclient.execute(httpget);
                // Any status other than 200, and any exception, leaves response null, and
                // onPostExecute then stores that null.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(httpResponse.getEntity());
                    Log.i("Interstitial response", response);
                } else {
                    Log.i("Interstitial response", "Failed to get Interstitial response");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, so the static field is never written
            // from the worker thread.
            setInterstitial_response(response);
        }
    }





    public void loadMoreAppsAds(String packagename)
    {
        new MoreAppsAsyncTask().execute(packagename);
    }


    public static boolean isMoreAppsLoaded()
    {
        if(moreapps_response!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }




    class MoreAppsAsyncTask extends AsyncTask<String,String,Void>
    {
        String response=null;
        @Override
        protected Void doInBackground(String... params) {
            try {
                String package_name = params[0];
                HttpClient httpclient = new DefaultHttpClient();
                // Same query shape as the interstitial one but against the MoreApps table, with
                // sortBy=Order asc so records come back in ascending Order.
                HttpGet httpget = new HttpGet(System.getProperty("ads.server", "https://api.backendless.com") + "/v1/data/MoreApps?sortBy=Order%20asc&where=Package_Name!%3D%27" + package_name + "%27");
                httpget.addHeader("application-id", "YOUR_APPLICATION_ID");
                httpget.addHeader("secret-key", "YOUR_SECRET_KEY");
                httpget.addHeader("application-type", "REST");
                HttpResponse httpResponse = httpclient.execute(httpget);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(httpResponse.getEntity());
                    Log.i("Interstitial response", response);
                } else {
                    Log.i("Interstitial response", "Failed to get Interstitial response");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setMoreapps_response(response);
        }
    }

    public static String getMoreapps_response() {
        return moreapps_response;
    }

    public static void setMoreapps_response(String moreapps_response) {
        Ads_init.moreapps_response = moreapps_response;
    }
}
