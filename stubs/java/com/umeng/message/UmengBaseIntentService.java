// Stand-in for the umeng push SDK's UmengBaseIntentService (no registry serves it): an IntentService that hands each
// intent it is started with to onMessage. A push arrives by starting the app's subclass with an intent whose "body"
// extra holds the message JSON (see UMessage).
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
