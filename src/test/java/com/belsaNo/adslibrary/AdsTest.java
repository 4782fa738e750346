/*
 * Robolectric tests of the ad screens against a local HTTP server that StartApp.serve starts
 * before each test and that is stopped after it. They cover the interstitial shown on the second
 * save from FeatherActivity, the more-apps grid on the start screen and in a bare MoreAppAd, and
 * what a failed request leaves. The loads finish in the background, so every check on them waits
 * through Steps.until.
 */
package com.belsaNo.adslibrary;

import static com.syrobex.Designs.R.id.btn_save_jpg;
import static com.syrobex.Designs.R.id.btn_save_png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.Designs.FeatherActivity;
import com.syrobex.Designs.MainActivity;
import com.syrobex.Designs.ShareActivity;
import com.syrobex.Designs.StartApp;
import com.syrobex.Designs.Steps;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static final String PACKAGE = "com.syrobex.Designs";
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    HttpServer server;

    @Before
    public void serve() throws IOException {
        // Each test gets its own server, so the stop in the failure test does not reach the
        // others.
        server = StartApp.serve();
    }

    @After
    public void reset() {
        server.stop(0);
        // The stored responses are static fields, and without this reset one test's loaded ads
        // would carry into the next.
        Ads_init.interstitial_response = null;
        Ads_init.moreapps_response = null;
    }

    @Test
    public void firstSaveLoadsTheInterstitialAndTheNextShowsAnotherApps() {
        FeatherActivity feather = Steps.feather(Steps.photo(200, 150));
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        Steps.save(feather, btn_save_png, btn_save_jpg);
        // The first save goes only to ShareActivity; the ad is expected only after isLoaded turns
        // true.
        assertEquals(ShareActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
        Steps.until(Ads_init::isLoaded);
        Steps.save(feather, btn_save_png, btn_save_jpg);
        Intent ad = started.getNextStartedActivity();
        assertEquals(InterstitialAd.class.getName(), ad.getComponent().getClassName());
        InterstitialAd screen = Robolectric.buildActivity(InterstitialAd.class, ad).setup().get();
        ImageView image = (ImageView) screen.findViewById(R.id.image);
        Steps.until(() -> image.getDrawable() != null);
        // The pixel at (120, 180) of the downloaded ad image is expected in the third app's
        // yellow, the same app whose store id is checked next.
        assertEquals(0xFFFDD835, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(120, 180));
        image.performClick();
        assertEquals(STORE + "com.example.puzzle", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startScreenShowsOtherAppsInOrderAndOpensTheirStorePage() {
        MainActivity main = StartApp.launch();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        assertApps(grid);
        // Position 1 is the second app in order, Notes.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(STORE + "com.example.notes", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadShowsStoredAppsAndStaysHiddenWithNoneStored() {
        MoreAppAd none = new MoreAppAd(RuntimeEnvironment.getApplication());
        MoreAppAd stored = new MoreAppAd(RuntimeEnvironment.getApplication());
        // none loads before any response is stored, so it is expected to stay INVISIBLE.
        none.load();
        new Ads_init().loadMoreAppsAds(PACKAGE);
        Steps.until(Ads_init::isMoreAppsLoaded);
        stored.load();
        Steps.until(() -> stored.ll.getVisibility() == View.VISIBLE);
        assertApps(stored.gridView);
        assertEquals(View.INVISIBLE, none.ll.getVisibility());
        // Loading again replaces the apps; a missing icon ends the list before its app.
        for (int count : new int[] {3, 1}) {
            Adapter shown = stored.gridView.getAdapter();
            stored.load();
            // Waiting for a new adapter instance confirms the reload has finished before the count
            // is read.
            Steps.until(() -> stored.gridView.getAdapter() != shown);
            assertEquals(count, stored.gridView.getCount());
            Ads_init.moreapps_response = Ads_init.moreapps_response.replace("notes.png", "none.png");
        }
    }

    @Test
    public void failedRequestClearsWhatWasLoadedAndShowsNothing() {
        Ads_init ads = new Ads_init();
        ads.loadInterstitialAds(PACKAGE);
        ads.loadMoreAppsAds(PACKAGE);
        Steps.until(() -> Ads_init.isLoaded() && Ads_init.isMoreAppsLoaded());
        // With the server stopped, the next request fails.
        server.stop(0);
        ads.loadInterstitialAds(PACKAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Both flags are expected to turn false although only the interstitial is requested again,
        // because the new MainActivity's MoreAppAd also sends a request with requestandload, and
        // that fails too.
        Steps.until(() -> !Ads_init.isLoaded() && !Ads_init.isMoreAppsLoaded());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll).getVisibility());
        // With no stored response, InterstitialAd finishes inside onCreate.
        assertTrue(Robolectric.setupActivity(InterstitialAd.class).isFinishing());
    }

    /**
     * Checks that the grid holds exactly the three apps, in order, with each name and the colour
     * at the centre of each icon.
     */
    static void assertApps(GridView grid) {
        String[] names = {"Camera", "Notes", "Puzzle"};
        int[] colors = {0xFFE53935, 0xFF43A047, 0xFFFDD835};
        assertEquals(names.length, grid.getCount());
        for (int i = 0; i < names.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
            ImageView icon = (ImageView) cell.findViewById(R.id.app_icon);
            assertEquals(colors[i], ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));
        }
    }
}
