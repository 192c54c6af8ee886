/*
 * Shows a title-less explanation screen. Its button opens the system's draw-over-other-apps
 * settings for this package and closes the screen.
 */
package jp.gartenia.android.applockpro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

/**
 * Explains why the lock needs to draw over other apps and opens the system's overlay-permission
 * screen for this package.
 */
public class OverlayPermission extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.overlay_permission);
		findViewById(R.id.overlay_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivity(intent);
				// Because this screen finishes here, Back from the settings screen does not return
				// to it.
				finish();
			}
		});
	}
}
