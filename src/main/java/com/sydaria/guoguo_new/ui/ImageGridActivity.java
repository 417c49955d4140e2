/*
 * Portrait-only host that puts a single ImageGridFragment into the window content under a fixed
 * tag and hands activity results to the superclass.
 */
package com.sydaria.guoguo_new.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.sydaria.guoguo_new.fragment.ImageGridFragment;

public class ImageGridActivity extends FragmentActivity {
	private static final String TAG = "ImageGridActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// After a configuration change the fragment manager restores the tagged fragment, so this
		// lookup keeps a second copy from being added on top of it.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(android.R.id.content, new ImageGridFragment(), TAG);
			fragmentTransaction.commit();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}
}
