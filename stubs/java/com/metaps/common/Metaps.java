// Stand-in for the Metaps SDK (stubs/): logs what it is given (tag "Metaps") and sends nothing.
package com.metaps.common;

import android.app.Activity;
import android.util.Log;

public class Metaps {
	public static void initialize(Activity activity, String devKey) {
		Log.i("Metaps", "initialize " + activity.getLocalClassName() + " devKey=" + devKey);
	}
}
