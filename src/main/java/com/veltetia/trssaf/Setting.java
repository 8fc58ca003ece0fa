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
	private ToggleButton tb1;

	private boolean trunAuto;
	private ShrefUtil sf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setting_init();

	}
	private void setting_init(){
		sf = LBS_TraSafActivity.settingShref;
		// Defaults to on when nothing has been saved yet, as the screens that read it do.
		trunAuto = sf.read("trun_auto", true);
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
				// The toggle is only saved here; leaving through the back button discards changes.
				sf.write("trun_auto", trunAuto);
				LBS_TraSafActivity.settingShref = sf;	
				Setting.this.finish();
			}
		});


		tb1=(ToggleButton)findViewById(R.id.setting_toggleButton1);
		tb1.setChecked(trunAuto);
		tb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean arg1) {
					// Only the local copy changes; nothing is written until done is pressed.
					trunAuto = arg1;
				}
				});

	}

}
