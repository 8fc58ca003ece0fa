/*
 * Edits six on/off settings held in the ShrefUtil shared through LBS_TraSafActivity.serviceShref.
 * service_init loads each flag under its "service_" key with false as default, sets the matching
 * toggle, and lets each toggle update only its field. Pressing Done writes all six flags back and
 * stores the same ShrefUtil on LBS_TraSafActivity before closing. The back image closes without
 * writing, so toggle changes made here are dropped.
 */
package com.veltetia.trssaf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class service extends Activity {
	private ShrefUtil sf;
	/**
	 * Working copies of the stored flags; the toggles change them and only Done writes them.
	 */
	private boolean accidentOn, illegalOn, trafficOn, constructionOn,
			vehicleOn, drivingOn;
	private TextView tv_done, tv_theme, tv_accident, tv_construction,
			tv_illegal, tv_traffic, tv_vehicle, tv_driving;
	private ToggleButton accidentToggle, illegalToggle, trafficToggle,
			constructionToggle, vehicleToggle, drivingToggle;
	ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.service);

		service_init();
	}

	// 初始化函数
	private void service_init() {
		// LBS_TraSafActivity.serviceShref must be set before this screen opens, or the reads below
		// fail on a null reference.
		sf = LBS_TraSafActivity.serviceShref;
		accidentOn = sf.read("service_accident", false);
		constructionOn = sf.read("service_construction", false);
		illegalOn = sf.read("service_illegal", false);
		trafficOn = sf.read("service_traffic", false);
		vehicleOn = sf.read("service_vehicle", false);
		drivingOn = sf.read("service_driving", false);

		img_back = (ImageView) findViewById(R.id.service_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes without calling write, so changes made with the toggles are not saved.
				finish();
			}
		});

		tv_done = (TextView) findViewById(R.id.service_done);
		tv_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the same keys as the reads in service_init, so the next visit shows these
				// values.
				sf.write("service_accident", accidentOn);
				sf.write("service_construction", constructionOn);
				sf.write("service_illegal", illegalOn);
				sf.write("service_traffic", trafficOn);
				sf.write("service_vehicle", vehicleOn);
				sf.write("service_driving", drivingOn);
				// Stores the same object back on the static field, which keeps pointing at the
				// updated settings.
				LBS_TraSafActivity.serviceShref = sf;
				finish();
			}
		});

		tv_theme = (TextView) findViewById(R.id.service_theme);
		tv_accident = (TextView) findViewById(R.id.service_accident);
		tv_construction = (TextView) findViewById(R.id.service_construction);
		tv_illegal = (TextView) findViewById(R.id.service_illegal);
		tv_traffic = (TextView) findViewById(R.id.service_traffic);
		tv_vehicle = (TextView) findViewById(R.id.service_vehicle);
		tv_driving = (TextView) findViewById(R.id.service_driving);

		// toggleButton1 to toggleButton6 map to accident, construction, illegal, traffic, vehicle
		// and driving in that order; a layout change must keep this mapping.
		accidentToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		// setChecked runs before the listener is attached, so restoring the saved state does not
		// trigger the listener.
		accidentToggle.setChecked(accidentOn);
		accidentToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the field changes here; nothing is saved until Done.
						accidentOn = isChecked;
					}
				});

		constructionToggle = (ToggleButton) findViewById(R.id.toggleButton2);
		constructionToggle.setChecked(constructionOn);
		constructionToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						constructionOn = isChecked;
					}
				});

		illegalToggle = (ToggleButton) findViewById(R.id.toggleButton3);
		illegalToggle.setChecked(illegalOn);
		illegalToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						illegalOn = isChecked;
					}
				});

		trafficToggle = (ToggleButton) findViewById(R.id.toggleButton4);
		trafficToggle.setChecked(trafficOn);
		trafficToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						trafficOn = isChecked;
					}
				});

		vehicleToggle = (ToggleButton) findViewById(R.id.toggleButton5);
		vehicleToggle.setChecked(vehicleOn);
		vehicleToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						vehicleOn = isChecked;
					}
				});

		drivingToggle = (ToggleButton) findViewById(R.id.toggleButton6);
		drivingToggle.setChecked(drivingOn);
		drivingToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						drivingOn = isChecked;
					}
				});
	}

}
