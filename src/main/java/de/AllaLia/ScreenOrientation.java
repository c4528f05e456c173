package de.AllaLia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.WindowManager;

public class ScreenOrientation {
	@TargetApi(8)
	public static int getOrientation() {
		WindowManager windowManager = (WindowManager) GlobalApp.appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		int degrees = display.getRotation();

		// landscape if the display is at least as wide as it is tall
		boolean landscape = width >= height;

		// Rotation 0-3 are Surface.ROTATION_0 to ROTATION_270; any other value returns -1.
		switch (degrees) {
		case 1:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case 2:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case 3:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case 0:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return -1;
	}

}
