package de.AllaLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Asks the user to rate the app. Every call is counted in the default preferences; the dialog is
 * due on the third call only, so it is shown once.
 */
public class AppRater {
	static final int DUE_COUNT = 3;

	public static void showRateDialogIfDue(final Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int count = prefs.getInt("RateCount", 0) + 1;
		prefs.edit().putInt("RateCount", count).commit();
		if (count != DUE_COUNT) return;
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setMessage(R.string.Bewerten);
		adb.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ja opens the app's store page.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		});
		adb.setNegativeButton(R.string.Nein, null);
		adb.show();
	}
}
