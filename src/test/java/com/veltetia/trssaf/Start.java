package com.veltetia.trssaf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: opens LBS_TraSafActivity as Android would, delivers the GPS fixes given as
 * -Dfix=lon,lat;lon,lat... one at a time and prints what the screen shows after each.
 * Run with: mvn -q test -Dtest=Start -Dfix=121.548,31.231
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		AppRunner app = AppRunner.launch();
		print("start", app.front());
		// Each fix is one lon,lat pair and pairs are separated by ";"; blank pairs, as from an
		// unset property, are skipped.
		for (String fix : System.getProperty("fix", "").split(";")) {
			if (fix.trim().isEmpty()) {
				continue;
			}
			String[] lonLat = fix.split(",");
			AppRunner.fix(Double.parseDouble(lonLat[0].trim()), Double.parseDouble(lonLat[1].trim()));
			print("fix " + fix.trim(), app.front());
		}
	}

	private static void print(String step, Activity front) {
		System.out.println("== " + step + ": " + front.getClass().getSimpleName());
		System.out.print(AppRunner.texts(front));
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Reset so the next step prints only a toast shown after it.
			ShadowToast.reset();
		}
	}
}
