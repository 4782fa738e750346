/*
 * Robolectric test that MainActivity's pick button asks for an image with GET_CONTENT. A cancelled
 * result starts nothing, and an OK result opens EraserActivity with the chosen photo's URI.
 */
package com.syrobex.Designs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void pickedPhotoOpensTheEditor() {
		// Ad data requests go to local port 1 instead of the StartApp server.
		System.setProperty("ads.server", "http://127.0.0.1:1");
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		Button pick = a.findViewById(R.id.btn_pick);
		assertTrue(pick.isShown());
		assertEquals("Pick a photo", pick.getText().toString());

		pick.performClick();
		ShadowActivity s = shadowOf(a);
		Intent get = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());

		s.receiveResult(get, Activity.RESULT_CANCELED, null);
		// A cancelled pick must start no activity.
		assertNull(s.getNextStartedActivity());
		Uri photo = Steps.photo(8, 6);
		// An OK result carries the photo as the intent's data, which the editor intent must
		// forward.
		s.receiveResult(get, Activity.RESULT_OK, new Intent(null, photo));
		Intent edit = s.getNextStartedActivity();
		assertEquals(EraserActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(photo, edit.getData());
	}
}
