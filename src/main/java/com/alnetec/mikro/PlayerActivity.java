/*
 * Plays the raw instruction video on a SurfaceView. onCreate creates the MediaPlayer from the
 * resource, but the player is attached to the surface only on the first play press. The pausing
 * flag records the pause button's toggle state, and play resets it. onDestroy releases the player;
 * the surface callbacks do nothing.
 */
package com.alnetec.mikro;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

public class PlayerActivity extends Activity implements SurfaceHolder.Callback {

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	boolean pausing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerlayout);
		Button play = (Button) findViewById(R.id.playvideoplayer);
		Button pause = (Button) findViewById(R.id.pausevideoplayer);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();

		surfaceHolder.addCallback(this);
		// Sets the surface buffer to 176 by 144 pixels, whatever size the view has on screen.
		surfaceHolder.setFixedSize(176, 144);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mediaPlayer = MediaPlayer.create(this, R.raw.anleitung);

		play.setOnClickListener(new PlayButtonListener());

		pause.setOnClickListener(new PauseButtonListener());

	}

	class PlayButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			pausing = false;
			// Pressing play while the video runs starts it again from the beginning.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(0);
				return;
			}

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The display is bound here rather than in surfaceCreated, so video appears only after
			// play is pressed.
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.start();

		}

	}

	class PauseButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			// The flag, not the player's state, decides the direction: a second press resumes from
			// the paused position.
			if (pausing){
				pausing = false;
				mediaPlayer.start();
			}
			else
			{
				pausing = true;
				mediaPlayer.pause();
			}
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}


}
