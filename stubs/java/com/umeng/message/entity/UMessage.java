// Stand-in for the umeng push SDK's UMessage (no registry serves it): a push message read from its JSON, in umeng's
// shape {"display_type": "custom", "body": {"custom": "..."}}.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	/** The app's own payload (for this app "id=<push id>"). */
	public String custom;

	public UMessage(JSONObject json) {
		JSONObject body = json.optJSONObject("body");
		if (body != null) {
			custom = body.optString("custom", null);
		}
	}
}
