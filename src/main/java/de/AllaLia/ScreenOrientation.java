/*
 * Maps the default display's current rotation and shape to an ActivityInfo screen-orientation
 * constant, counting a display at least as wide as it is tall as landscape.
 */
package de.AllaLia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenOrientation {
	@TargetApi(8)
	public static int getOrientation() {
		// Reads the application context, so GlobalApp.appContext must be set before this is
		// called.
		WindowManager windowManager = (WindowManager) GlobalApp.appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		int rotation = display.getRotation();

		// landscape if the display is at least as wide as it is tall
		boolean landscape = width >= height;

		// A rotation outside the four cases below returns -1.
		switch (rotation) {
		// Example: rotated 90° at 800×480 gives LANDSCAPE; the same rotation at 480×800 gives
		// REVERSE_PORTRAIT.
		case Surface.ROTATION_90:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case Surface.ROTATION_180:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		// At 270° a wide display is REVERSE_LANDSCAPE and a tall one is PORTRAIT.
		case Surface.ROTATION_270:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case Surface.ROTATION_0:
			if (landscape)
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return -1;
	}

}
