/*
 * Plays the chat alert sound once, unless the user turned off the "sound" flag in the Preferences
 * file.
 */
package com.torvovo.cloudresume.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.torvovo.cloudresume.activity.R;

public class ChatUtil2
{
	/**
	 * 开启声音提醒时播放提示音
	 * @param con
	 */
	public static void ChatPrompt(Activity con)
	{
		SharedPreferences sharedPreferences = con.getSharedPreferences(Constants.Preferences, Context.MODE_PRIVATE);
		// Defaults to true, so the sound plays when the flag was never saved.
		boolean isPlaySound = sharedPreferences.getBoolean("sound", true);
		if (isPlaySound)
		{
			// 开启声音
			MediaPlayer mMediaPlayer = MediaPlayer.create(con, R.raw.chat_sound);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Each call creates its own player, and it is released here once playback
					// ends.
					mp.release();
				}
			});
			mMediaPlayer.start();
		}
	}
}
