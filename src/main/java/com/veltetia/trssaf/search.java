/*
 * Search screen with a text box and a list of recent searches read from DBManager. On start, up to
 * ten stored rows are listed, each showing its address and a relative time computed by TimeReduce
 * from the stored time and now. Submitting a non-blank query saves it with the current timestamp,
 * then opens search_result with the query as "Address". Tapping a history row reopens the cursor,
 * finds the same row and passes its address. Either path finishes this activity. The database is
 * closed in onDestroy.
 */
package com.veltetia.trssaf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import sqLite.DBManager;
import sqLite.ProductSearchResult;

import tool.TimeReduce;

public class search extends Activity implements View.OnClickListener {
	private ImageView back, search_2;
	private EditText et;
	private ListView lv;
	private SimpleAdapter adapter;
	private HashMap<String, Object> map;
	private ArrayList<HashMap<String, Object>> listitem;
	private ProductSearchResult searchResult;
	private DBManager dbManager;
	/**
	 * Static, so it is shared across instances. Each use reopens it with getCursor and closes it
	 * before returning.
	 */
	private static Cursor cursor;
	private String query;
	Intent intent1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		dbManager = new DBManager(search.this);
		init();
		addtolist();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.back); // 返回
		back.setOnClickListener(this);
		et = (EditText) findViewById(R.id.edit); // 搜索-查询地址
		search_2 = (ImageView) findViewById(R.id.search); // 搜索-查询按钮
		search_2.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv); // 搜索历史
		listitem = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(this, listitem, R.layout.search_item,
				new String[] { "poi_history", "search_address", "search_time" },
				new int[] { R.id.poi_history, R.id.search_address,
						R.id.search_time });
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			  
		//为ListView的子项点击事件的监听器,这是重写的方法  
		   
			@Override  
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		 
			
		    // The cursor starts before the first row, at -1, and move is relative, so position+1
		    // lands on row position. For example, tapping row 0 moves by 1 onto the first record.
		    // This lines up with the list only while getCursor returns rows in the order used when
		    // the list was built.
		    cursor = dbManager.getCursor();	
		    cursor.move(position+1);	    
		    intent1 = new Intent(search.this, search_result.class);
			intent1.putExtra("Address", cursor.getString(0));    
			// The address is copied out before closing, so the Intent does not depend on the
			// cursor.
			cursor.close();
			startActivity(intent1);		
			finish();

		}
		
		});
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
			finish();

			break;
		case R.id.search: // 搜索
			// Blank or whitespace-only input is rejected, but the untrimmed text is what gets sent
			// and saved.
			if (!et.getText().toString().trim().equals("")) {
				intent1 = new Intent(this, search_result.class);
				intent1.putExtra("Address", et.getText().toString());
				// The query is stored before leaving, so it shows in the history next time.
				save_history();
				startActivity(intent1);
				finish();
			} else {
				Toast.makeText(this.getApplicationContext(), "请输入搜索值", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		default:
			break;
		}
	}

	public void addtolist() {
		cursor = dbManager.getCursor();	
		int i = 0;
		// Stops after ten rows even if more are stored.
		while (cursor.moveToNext() && i < 10) {			
			i++;
			map = new HashMap<String, Object>();
			map.put("poi_history", R.drawable.poi_history2x);	
			map.put("search_address", cursor.getString(0));
			// If parsing fails below, this default instance is the one whose getResult is shown.
			TimeReduce timeReduce =  new   TimeReduce();	
			try {
				// Column 1 holds the stored search time. It is compared with the current time in
				// TimeUtil's format.
				timeReduce = new TimeReduce(cursor.getString(1),TimeUtil.getSystemDateTime());	
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			map.put("search_time",timeReduce.getResult());
			
			Log.d("address", cursor.getString(0));
			Log.d("time", cursor.getString(1));
			listitem.add(map);
			
		}

		// Closed before the list is shown. The rows already hold copied strings.
		cursor.close();		
		lv.setAdapter(adapter); // 显示列表
	     
	}

	public void save_history() {
		// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss" form, which TimeUtil.getSystemDateTime
		// produces.
		searchResult = new ProductSearchResult(et.getText().toString(),
				Timestamp.valueOf(TimeUtil.getSystemDateTime()));
		dbManager.add(searchResult);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the DBManager used by the list, the row clicks and save_history.
		dbManager.closeDB();

	}
	
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {  
	    // Only the first back press finishes the screen. Key repeats and other keys get the
	    // default handling.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK  
	            && event.getAction() == KeyEvent.ACTION_DOWN  
	            && event.getRepeatCount() == 0) {  
	     
	                 search.this.finish();  // 结束当前页面
	        return true;  
	    } else {  
	        return super.dispatchKeyEvent(event);  
	    }  
	}  
}
