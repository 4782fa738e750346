package com.syrobex.Designs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdDataServer;

/**
 * The start: the ad data stand-in, then MainActivity under Robolectric; the start screen is saved
 * to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws IOException {
		HttpServer server = serve();
		View root = launch().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop(0);
	}

	/** Starts the stand-in on a free port and points ads.server at it. */
	public static HttpServer serve() throws IOException {
		HttpServer server = AdDataServer.start(0);
		System.setProperty("ads.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** Opens MainActivity and waits until its grid of other apps shows. */
	public static MainActivity launch() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Steps.until(() -> main.findViewById(com.belsaNo.adslibrary.R.id.ll).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}
}
