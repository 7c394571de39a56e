/*
 * Starts VPlayerActivity with a vurl extra and checks, through Robolectric's VideoView shadow,
 * that the video view was given that exact address and told to start.
 */
package cari.com.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** J17: the video of "vurl" plays. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Test
	public void videoOfTheLinkPlays() {
		VPlayerActivity player = Robolectric.buildActivity(VPlayerActivity.class,
				new Intent().putExtra("vurl", "https://img.stub.example/clip.mp4")).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.vidView);
		assertEquals("https://img.stub.example/clip.mp4", shadowOf(video).getVideoURIString());
		// START is the shadow's state once start() has been called, so playback begins without any
		// tap.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
