package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.R;

/** What the company side's tests share: a logged-in company, opening, typing, clicking, the app's toast. */
abstract class CompanyTest extends AppTest {

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in as the stand-in's company (comType 0) or HR agency (1) with this id, as CompanyLoginActivity does. */
	protected static void loginAs(int comId, int comType) {
		app().setComId(comId);
		app().setComType(comType);
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
		settle();
		return activity;
	}

	/** An entity of the app made from a stand-in row, as the app's JSON parsing would. */
	protected static <T> T entity(Object row, Class<T> type) {
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(row), type);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the last MyToast shown. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
	}
}
