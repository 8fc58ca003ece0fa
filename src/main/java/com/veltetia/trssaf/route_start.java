/*
 * Collects a route's start and end before showing the route. The end name and the destination
 * coordinates arrive as extras, and the end name is written into the end field. A swap button
 * exchanges the two fields' texts. The search button opens route_result with only the stored
 * lat/lon and then closes. The history list holds a single fixed "my location" row that
 * add_to_history appends.
 */
package com.veltetia.trssaf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class route_start extends Activity implements View.OnClickListener {
	private ImageView title_back, route_start_startimage,route_start_change, route_start_endimage;
	private EditText route_start_starttv, route_start_endtv;
	private TextView title_search, route_start_line;
	private String source;
	private String route_end;	                            //终点
	private SimpleAdapter adapter;
	private HashMap<String, Object> map;
	private ArrayList<HashMap<String, Object>> listitem;
	private ListView route_start_list;
	/**
	 * Static, so every instance shares these. Each onCreate overwrites them with its own extras.
	 */
	static double latitude;
	static double longitude;
	
	boolean src_isMyLocation = false; 
	boolean dest_isMyLocation = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_start);
		
		// 读取Bundle中的终点和坐标
		Intent intent = this.getIntent();
		// The launching Intent must carry extras, otherwise bundle is null and the next line
		// throws.
		Bundle bundle = intent.getExtras();
		route_end = bundle.getString("route_end");
		// A missing "lat" or "lon" key yields 0.0 from Bundle.getDouble.
		latitude  = bundle.getDouble("lat");
		longitude = bundle.getDouble("lon");
		
		// Must run after route_end is read, because init writes it into the end field.
		init();

	}

	private void init() {
		// 标题栏的返回键图
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		// 标题栏的搜索键
		title_search = (TextView) findViewById(R.id.title_search);
		title_search.setOnClickListener(this);
		
		// 标题栏的换向图标
		route_start_change = (ImageView) findViewById(R.id.route_start_change);
		route_start_change.setOnClickListener(this);
		
		//标题栏的起点控件		
		route_start_startimage = (ImageView) findViewById(R.id.route_start_startimage);
		route_start_starttv = (EditText) findViewById(R.id.route_start_starttv);
		route_start_line = (TextView) findViewById(R.id.route_start_line);
		
		//标题栏的终点控件
				
		route_start_endimage = (ImageView) findViewById(R.id.route_start_endimage);
		route_start_endtv = (EditText) findViewById(R.id.route_start_endtv);
		route_start_endtv.setText(route_end);

		//历史记录列表
		route_start_list = (ListView)findViewById(R.id.route_start_list);
		listitem = new ArrayList<HashMap<String, Object>>();
		// Each row is a map whose three keys bind to the icon, address and time views of
		// search_item, in that order.
		adapter = new SimpleAdapter(this,
				listitem, R.layout.search_item, new String[] {
						"poi_history", "search_address", "search_time" },
				new int[] { R.id.poi_history, R.id.search_address,
						R.id.search_time });
		
		route_start_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			  
		//为ListView的子项点击事件的监听器,这是重写的方法  
		   
			@Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		 
		    // Only changes the window title to the zero-based row index. No navigation happens.
		    setTitle("你点击了第" + position + "行");  
		          
		}
		
		});
		
		// Appends the fixed row and attaches the adapter, so the list has content once init
		// returns.
		add_to_history();	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:				// 返回
			finish();
			break;
		
		case R.id.title_search:				// 搜索
					 // The typed start and end texts are not forwarded. route_result reads
					 // "lat"/"lon" as its destination point.
					 Intent intent = new Intent(route_start.this,route_result.class);
					 intent.putExtra("lat", latitude);
					 intent.putExtra("lon", longitude);
					 startActivity(intent);	
					 // Closing here means going back from route_result skips this screen.
					 finish();
					
			break;
			
		case R.id.route_start_change:				
			//起点与终点互换
			String temp = route_start_starttv.getText().toString();
			// The start text is saved in temp first so it survives being overwritten.
			route_start_starttv.setText(route_start_endtv.getText().toString());
			route_start_endtv.setText(temp);
			break;

		default:
			break;
		}
	}
	
	public void add_to_history(){
		// A new map on every call, so calling this again would add a duplicate row.
		map=new HashMap<String, Object>();
		map.put("poi_history",R.drawable.poi_history2x);
		map.put("search_address","我的位置 - 地图选点");
		map.put("search_time","刚刚");
		listitem.add(map);		
		// The adapter is attached only after the row is added.
		route_start_list.setAdapter(adapter); // 显示列表
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
