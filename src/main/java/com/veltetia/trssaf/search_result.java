/*
 * Runs a text query for the address passed in the starting intent against layer 0 of a map
 * service, then draws the returned features over a tiled base map and lists them in a drop-down
 * menu. onCreate builds the map and starts AsyncQueryTask, which shows a progress dialog and runs
 * the query off the main thread. The task hands the FeatureSet to proResult, which draws the
 * features, zooms, fills the menu and dismisses the dialog. Tapping a drawn feature highlights it
 * and shows a callout with its NAME attribute. The callout's image opens route_start with that
 * name and the tapped point.
 */
package com.veltetia.trssaf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import java.util.Map;
import java.util.UUID;

public class search_result extends Activity {
	private Graphic graphic, fillGraphic;
	private MapView mMapView;

	/**
	 * Written on every map tap and read when the callout image is pressed, so they carry the most
	 * recent tap point; lat holds the map X and lon the map Y.
	 */
	static double lon, lat;
	private boolean blQuery;
	private TextView tv;
	private UUID uuid;
	private String uid;

	String log = "123";
	private String address;
	private ImageView search_result_list;
	private ImageView  search_result_back;
	private TextView search_result_theme;
	private ImageView image_more;
	private PopMenu popMenu;
	/**
	 * Shown in AsyncQueryTask.onPreExecute and dismissed at the end of proResult.
	 */
	private static ProgressDialog dialog;
	PictureMarkerSymbol selectedSymbol;// 被选中状态下的显示符号样式
	/**
	 * Put back on the previously highlighted graphic when another graphic is tapped.
	 */
	PictureMarkerSymbol normalSymbol;
	private GraphicsLayer locationlayer; // 定位图层
	private GraphicsLayer hiddenLayer;

	SimpleRenderer sr;
	 private String targetUrl =
	 "http://maps.example:8081/arcgis/rest/services/V10/pois/MapServer";
	private String url1 = "http://maps.example:8081/arcgis/rest/services/V10/shanghaimap/MapServer";

	/**
	 * ID of the graphic lit by the current tap; -1 means nothing has been tapped yet.
	 */
	int selectedID = -1;
	/**
	 * Graphic lit by the previous tap, reset to normalSymbol before the next one is lit; -1 skips
	 * that reset on the first hit.
	 */
	int oldID = -1;
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// 获取搜索界面传递过来的值
		Intent intent = getIntent();
		address = intent.getExtras().getString("Address");
		// 地图
		mMapView = (MapView) findViewById(R.id.map);
		ArcGISTiledMapServiceLayer gVectorLayer = new ArcGISTiledMapServiceLayer(
				url1);
		mMapView.setResolution(0.0000380713760932844800);
		mMapView.addLayer(gVectorLayer);
		locationlayer = new GraphicsLayer();
		// Added after the tiled layer, so the result graphics draw above the base map.
		mMapView.addLayer(locationlayer);
		hiddenLayer = new GraphicsLayer();
		mMapView.addLayer(hiddenLayer);
		mMapView.setOnSingleTapListener(onClick());
		init();
		selectedSymbol = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.icon_openmap_item_forcus));
		normalSymbol = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.icon_openmap_item));

		sr = new SimpleRenderer(new PictureMarkerSymbol(getResources()
				.getDrawable(R.drawable.icon_openmap_item)));
		String targetLayer = targetUrl;
		String layersID = "0";
		// The service URL plus "/0" addresses sublayer 0, the layer the query runs against.
		targetLayer = targetLayer.concat("/" + layersID);
		String[] queryParams = new String[2];
		queryParams[0] = targetLayer;
		queryParams[1] = address;
		// 执行Task
		AsyncQueryTask asyncQueryTask = new AsyncQueryTask();
		// Started last, so locationlayer, sr and the list button set up by init already exist when
		// proResult runs.
		asyncQueryTask.execute(queryParams);
	}

	public  void init(){
		search_result_back = (ImageView) findViewById(R.id.search_result_back);
		search_result_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(search_result.this,
						LBS_TraSafActivity.class);
				startActivity(intent);
				finish();
			}
		});
		search_result_list = (ImageView) findViewById(R.id.search_result_list);
		search_result_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// popMenu stays null until a result with non-empty attributes has been drawn, so
				// before that, or after an empty or failed query, the button only shows a toast.
				if (popMenu != null)
					popMenu.showAsDropDown(arg0);
				else {
					showToast("没有查询到结果");

				}
			}
		});
		search_result_theme = (TextView) findViewById(R.id.search_result_theme);
		
	}

	/**
	 * Draws each result graphic on locationlayer, zooms to the first graphic and fills the list
	 * menu with one attribute string per graphic.
	 */
	private void proResult(FeatureSet result) {
		if (result != null) {
			Graphic[] grs = result.getGraphics();
			// One menu label per graphic.
			String[] name = new String[grs.length];
			
			// The extent follows the first hit.
			Geometry geometry = grs[0].getGeometry();
			for (int i = 0; i < grs.length; i++) {
				Map<String, Object> attr = grs[i].getAttributes();

				// Once per graphic that has attributes.
				if (!attr.isEmpty()) {
					// 为图层设置渲染器,就可实现entry的自定义符号化
					locationlayer.setRenderer(sr);

					// 图层中添加graphic
					locationlayer.addGraphic(grs[i]);

					// A new PopMenu is built for every graphic, so only the last one receives the
					// items below.
					popMenu = new PopMenu(this);
				}
				// 截取属性字符串作为菜单项
				name[i] = attr.toString();
				// Drops the first seven characters and the last one of the attribute map's string
				// form; for a 20-character string this keeps indices 7 to 18, which is 12
				// characters, and the string needs at least 8 characters for the call to succeed.
				name[i] = name[i].substring(7,
						name[i].length() - 1);

				mMapView.setExtent(geometry, 100);

			}
			popMenu.addItems(name);
			
		} else
			showToast("没有查询到要查询的。");
		// Runs in both branches, so the dialog opened in onPreExecute closes whether or not
		// results came back.
		dialog.dismiss();
	}

	public OnSingleTapListener onClick() {
		return new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {

				Point pt = mMapView.toMapPoint(x, y);

				lat = pt.getX();
				lon = pt.getY();

				Log.d("123", "点击获取的X:" + pt.getX() + "点击获取的Y:" + pt.getY());

				// 获取点击位置上的图形
				int foundGraphicsID[] = locationlayer.getGraphicIDs(x, y, 0);
				// 有图形被单击，获取第一个图形并且求得其点
				if (foundGraphicsID.length >= 1) {
					selectedID = foundGraphicsID[0];
					if (-1 != oldID) {
						// Returns the previously lit graphic to the normal icon, so at most one
						// graphic shows the selected icon.
						locationlayer.updateGraphic(oldID, normalSymbol);
					}
					// 点亮当前图形
					locationlayer.updateGraphic(selectedID, selectedSymbol);
					// 记录这次被点亮的图形ID
					oldID = selectedID;

					// A fresh callout view is inflated for every hit and tv and image_more are
					// repointed to it, so the route button reads the name shown in the current
					// callout.
					View v = LayoutInflater.from(search_result.this).inflate(R.layout.calloutlayout, null);
					tv = (TextView) v.findViewById(R.id.callout_address);
					image_more = (ImageView) v.findViewById(R.id.callout_image);
					
					Graphic gr = locationlayer.getGraphic(foundGraphicsID[0]);
					tv.setText(gr.getAttributeValue("NAME").toString());
					
					Callout cot = mMapView.getCallout();
					cot.setOffset(0, 15);
					cot.setMaxWidth(2500);
					cot.show(pt, v);

					image_more.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(search_result.this,
									route_start.class);
							// Sends the callout's name as the route end with the last tapped
							// coordinates; finish closes this screen, so going back from
							// route_start does not return to these results.
							intent.putExtra("route_end", tv.getText().toString());
							intent.putExtra("lat", lat);
							intent.putExtra("lon", lon);
							startActivity(intent);
							finish();
						}
					});

				}

			}
		};
	}

	private void showToast(String msg) {

		// One Toast is reused, so a new message replaces the text of the current one instead of
		// queueing another.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	private class AsyncQueryTask extends
			AsyncTask<String, Void, FeatureSet> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(search_result.this, null, "正在查询...");
		}

		@Override
		protected FeatureSet doInBackground(String... params) {
			FeatureSet fs = null;
			// Expects params[0] as the layer URL and params[1] as the search text; with fewer than
			// two entries no query runs and null reaches proResult, which shows the not-found
			// toast.
			if (params != null && params.length > 1) {
				String url = params[0];
				Log.d("123", url);
				Query query = new Query();
				String where = params[1];
				Log.d("123", where);
				// Requests result geometry in WGS84 (WKID 4326), with geometry returned so the
				// features can be drawn.
				SpatialReference sr = SpatialReference.create(SpatialReference.WKID_WGS84);
				query.setOutSpatialReference(sr);
				query.setReturnGeometry(true);
				// The search text goes into the query's text parameter, not a where clause.
				query.setText(where);
				QueryTask qTask = new QueryTask(url);
				Log.d("123", "before");
				try {
					fs = qTask.execute(query);
					// Any exception from the query is only printed, and fs is still returned.
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return fs;
		}

		@Override
		protected void onPostExecute(FeatureSet fs) {
			// Runs on the main thread, so proResult may touch the map, views and dialog.
			proResult(fs);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the map view with the activity; onResume unpauses it.
		mMapView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.unpause();
	}

}
