/*
 * Settings screen with one toggle for the trun_auto option, read from the shared ShrefUtil held in
 * LBS_TraSafActivity. The toggle only changes a local field; Done writes it and finishes, while
 * Back finishes without writing, so the change is discarded.
 */
package com.veltetia.trssaf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 设置页面
 *
 */
public class Setting extends Activity {
	private ImageView img_back;
	private TextView tv_done;
	private ToggleButton turnAutoToggle;

	private boolean turnAuto;
	private ShrefUtil sf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setting_init();

	}
	private void setting_init(){
		// Reads and writes go through the same shared instance the main activity holds.
		sf = LBS_TraSafActivity.settingShref;
		// Defaults to on when nothing has been saved yet, as the screens that read it do.
		turnAuto = sf.read("trun_auto", true);
		img_back = (ImageView)findViewById(R.id.setting_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Setting.this.finish();
			}
		});
		tv_done = (TextView)findViewById(R.id.setting_done);
		tv_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Writes the current toggle state even when it was never changed.
				sf.write("trun_auto", turnAuto);
				LBS_TraSafActivity.settingShref = sf;	
				Setting.this.finish();
			}
		});


		turnAutoToggle=(ToggleButton)findViewById(R.id.setting_toggleButton1);
		// Set before the listener is attached, so loading the saved value does not fire
		// onCheckedChanged.
		turnAutoToggle.setChecked(turnAuto);
		turnAutoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					turnAuto = isChecked;
				}
				});

	}

}
