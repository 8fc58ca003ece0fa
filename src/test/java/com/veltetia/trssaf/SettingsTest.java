/*
 * Checks the service, layer and settings screens opened from the main activity. Toggles changed
 * and confirmed with a done button are kept, while toggles changed and then left with a back
 * button are dropped. Service switches are read from LBS_TraSafActivity.serviceShref under keys
 * starting with service_. The layer switch shows in the graphic count of main.allgl after a fix,
 * and the auto-open switch in which activity is in front after a fix.
 */
package com.veltetia.trssaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Clicks the button on the front activity and returns whatever is in front afterwards.
	 */
	private static Activity open(AppRunner app, int button) {
		app.front().findViewById(button).performClick();
		return app.front();
	}

	private static ToggleButton toggle(Activity a, int id) {
		return (ToggleButton) a.findViewById(id);
	}

	@Test
	public void serviceSwitchesAreSavedOnDoneAndDroppedOnBack() {
		AppRunner app = AppRunner.launch();
		Activity s = open(app, R.id.service);
		assertTrue(s instanceof service);
		// Opening the service screen shows a toast.
		assertEquals("服务", ShadowToast.getTextOfLatestToast());
		assertFalse(toggle(s, R.id.toggleButton1).isChecked());
		toggle(s, R.id.toggleButton1).performClick();
		toggle(s, R.id.toggleButton6).performClick();
		s.findViewById(R.id.service_done).performClick();
		assertTrue(app.front() instanceof LBS_TraSafActivity);
		// Only toggleButton1 and toggleButton6 were turned on, so only service_accident and
		// service_driving read true. Each key is used as its assertion's message.
		String[] keys = { "accident", "construction", "illegal", "traffic", "vehicle", "driving" };
		for (String key : keys) {
			assertEquals(key, key.equals("accident") || key.equals("driving"),
					LBS_TraSafActivity.serviceShref.read("service_" + key, false));
		}

		s = open(app, R.id.service);
		assertTrue(toggle(s, R.id.toggleButton1).isChecked());
		assertFalse(toggle(s, R.id.toggleButton2).isChecked());
		toggle(s, R.id.toggleButton1).performClick();
		toggle(s, R.id.toggleButton2).performClick();
		// Back leaves the saved values, so on reopening toggle 1 is still on, toggle 2 is off, and
		// toggle 6 is still on from the first done.
		s.findViewById(R.id.service_back).performClick();
		s = open(app, R.id.service);
		assertTrue(toggle(s, R.id.toggleButton1).isChecked());
		assertFalse(toggle(s, R.id.toggleButton2).isChecked());
		assertTrue(toggle(s, R.id.toggleButton6).isChecked());
	}

	@Test
	public void layerSwitchedOnDrawsThatTypesMarkersAfterAFix() {
		AppRunner app = AppRunner.launch();
		Activity t = open(app, R.id.tucen);
		assertTrue(t instanceof tuceng);
		assertFalse(toggle(t, R.id.toggleButton3).isChecked());
		toggle(t, R.id.toggleButton3).performClick();
		t.findViewById(R.id.tuceng_done).performClick();
		LBS_TraSafActivity main = (LBS_TraSafActivity) app.front();
		AppRunner.fix(121.562, 31.234);
		// With toggleButton3 on, the fix leaves two graphics in main.allgl.
		assertEquals(2, main.allgl.getNumberOfGraphics());

		t = open(app, R.id.tucen);
		assertTrue(toggle(t, R.id.toggleButton3).isChecked());
		toggle(t, R.id.toggleButton2).performClick();
		// The change to toggleButton2 made before back is not applied.
		t.findViewById(R.id.tuceng_back).performClick();
		assertEquals(main, app.front());
		AppRunner.fix(121.561, 31.235);
		// The mLocation check shows this fix was taken, so the count staying at two means the
		// dropped toggle had no effect.
		assertEquals(121.561, LBS_TraSafActivity.mLocation.getX(), 0);
		assertEquals(2, main.allgl.getNumberOfGraphics());
	}

	@Test
	public void autoOpenSwitchedOffKeepsTheBigMapClosed() {
		AppRunner app = AppRunner.launch();
		Activity s = open(app, R.id.setting);
		// Auto-open starts checked. After it is switched off with done, a fix leaves the main
		// activity in front.
		assertTrue(toggle(s, R.id.setting_toggleButton1).isChecked());
		toggle(s, R.id.setting_toggleButton1).performClick();
		s.findViewById(R.id.setting_done).performClick();
		AppRunner.fix(121.548, 31.231);
		assertTrue(app.front() instanceof LBS_TraSafActivity);

		s = open(app, R.id.setting);
		assertFalse(toggle(s, R.id.setting_toggleButton1).isChecked());
		toggle(s, R.id.setting_toggleButton1).performClick();
		// Switching it back on and leaving with back drops the change, so after the next fix, seen
		// in mLocation, the main activity stays in front.
		s.findViewById(R.id.setting_back).performClick();
		AppRunner.fix(121.549, 31.232);
		assertEquals(121.549, LBS_TraSafActivity.mLocation.getX(), 0);
		assertTrue(app.front() instanceof LBS_TraSafActivity);
	}
}
