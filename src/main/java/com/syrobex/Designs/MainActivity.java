/*
 * Starts the system image picker when the pick button is pressed and passes the chosen content uri
 * to EraserActivity as the intent's data. MoreAppAd is asked to request and load its list with
 * this app's package name.
 */
package com.syrobex.Designs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belsaNo.adslibrary.MoreAppAd;

/**
 * The start screen: a photo picked here opens in EraserActivity, and the maker's other apps show
 * below.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.btn_pick).setOnClickListener(this);
		MoreAppAd moreAppAd = (MoreAppAd) findViewById(R.id.moreAppAd);
		moreAppAd.requestandload(getPackageName());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any other request, leaves the start screen as it is.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, EraserActivity.class);
			intent.setData(data.getData());
			startActivity(intent);
		}
	}
}
