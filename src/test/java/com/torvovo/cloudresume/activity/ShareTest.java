/*
 * Checks that tapping the share button starts a chooser whose wrapped send intent carries the
 * app's share text, by reading the next activity the share screen started.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class ShareTest extends AppTest {

	@Test
	public void shareHandsTheAppToTheShareSheet() {
		ShareActivity share = open(ShareActivity.class, new Intent());
		click(share, R.id.btn_share);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser only wraps the real send intent, so the text is read from the inner intent
		// held under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getString(R.string.share_text)));
	}
}
