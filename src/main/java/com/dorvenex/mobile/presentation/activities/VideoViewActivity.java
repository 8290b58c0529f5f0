/*
 * Plays a video bundled as a raw resource of the app, with standard playback controls, starting as
 * soon as the activity is created.
 */
package com.dorvenex.mobile.presentation.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorvenex.mobile.R;

public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_videoview);

        VideoView vv = (VideoView) this.findViewById(R.id.videoview);
        // The android.resource URI combines this package name with the raw resource id so
        // VideoView can read the bundled file.
        vv.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.afq_film_institutionnel));
        vv.setMediaController(new MediaController(this));
        vv.start();
	}
}
