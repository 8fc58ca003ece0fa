/*
 * Edits five on/off layer flags held in the ShrefUtil shared through
 * LBS_TraSafActivity.tucengShref, under "tuceng_" keys. tuceng_init reads each flag with false as
 * default into a field and its toggle, and the toggles change only those fields. Done writes all
 * five back and stores the ShrefUtil on LBS_TraSafActivity, while back closes without saving.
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

public class tuceng extends Activity {
	private ShrefUtil sf;
	private boolean accidentOn, illegalOn, trafficOn, constructionOn, vehicleOn;
	private TextView tv_done, tv_theme, tv_accident, tv_construction,
			tv_illegal, tv_traffic, tv_vehicle;
	private ToggleButton accidentToggle, illegalToggle, trafficToggle,
			constructionToggle, vehicleToggle;
	ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.tuceng);

		tuceng_init();
	}

	// 初始化函数
	private void tuceng_init() {
		// Requires LBS_TraSafActivity.tucengShref to be set before this screen opens, or the reads
		// below fail on a null reference.
		sf = LBS_TraSafActivity.tucengShref;
		accidentOn = sf.read("tuceng_accident", false);
		constructionOn = sf.read("tuceng_construction", false);
		illegalOn = sf.read("tuceng_illegal", false);
		trafficOn = sf.read("tuceng_traffic", false);
		vehicleOn = sf.read("tuceng_vehicle", false);

		img_back = (ImageView) findViewById(R.id.tuceng_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaves without writing, discarding any toggle changes.
				finish();
			}
		});

		tv_done = (TextView) findViewById(R.id.tuceng_done);
		tv_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Keys match the reads in tuceng_init, so the saved values come back on the next
				// visit.
				sf.write("tuceng_accident", accidentOn);
				sf.write("tuceng_construction", constructionOn);
				sf.write("tuceng_illegal", illegalOn);
				sf.write("tuceng_traffic", trafficOn);
				sf.write("tuceng_vehicle", vehicleOn);
				// Puts the same object back on the static field used by the next read.
				LBS_TraSafActivity.tucengShref = sf;
				finish();
			}
		});

		tv_theme = (TextView) findViewById(R.id.tuceng_theme);
		tv_accident = (TextView) findViewById(R.id.tuceng_accident);
		tv_construction = (TextView) findViewById(R.id.tuceng_construction);
		tv_illegal = (TextView) findViewById(R.id.tuceng_illegal);
		tv_traffic = (TextView) findViewById(R.id.tuceng_traffic);
		tv_vehicle = (TextView) findViewById(R.id.tuceng_vehicle);

		// toggleButton1 to toggleButton5 map to accident, construction, illegal, traffic and
		// vehicle in that order.
		accidentToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		// Set before the listener is attached, so loading the saved state does not trigger the
		// listener.
		accidentToggle.setChecked(accidentOn);
		accidentToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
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
						// Changes only the working field; Done persists it.
						vehicleOn = isChecked;
					}
				});

	}

}
