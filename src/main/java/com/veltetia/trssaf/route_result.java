package com.veltetia.trssaf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.ags.na.NAFeaturesAsFeature;
import com.esri.core.tasks.ags.na.Route;
import com.esri.core.tasks.ags.na.RoutingDirection;
import com.esri.core.tasks.ags.na.RoutingParameters;
import com.esri.core.tasks.ags.na.RoutingResult;
import com.esri.core.tasks.ags.na.RoutingTask;
import com.esri.core.tasks.ags.na.StopGraphic;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Class route_result. */
public class route_result extends Activity {

	/** The route_url. */
	private String route_url = "http://gis-server.example:8081/arcgis/rest/services/V10/route_v2/NAServer/route";

	/** The url. */
	private String url = "http://gis-server.example:8081/arcgis/rest/services/V10/shanghaimap/MapServer";

	/** The m map view. */
	public static MapView mMapView = null;

	/** The tile layer. */
	ArcGISTiledMapServiceLayer tileLayer;

	/** The route layer. */
	GraphicsLayer routeLayer;

	/** The layer holding the route segments. */
	GraphicsLayer hiddenSegmentsLayer;

	/** The segment hider. */
	SimpleLineSymbol segmentHider = new SimpleLineSymbol(
			Color.BLUE, 5);

	/** The segment shower. */
	SimpleLineSymbol segmentShower = new SimpleLineSymbol(Color.RED,
			5);

	/** The route task. */
	RoutingTask mRouteTask = null;

	/** The results. */
	RoutingResult mResults = null;

	/** The cur route. */
	Route curRoute = null;

	/** The selected segment id. */
	int selectedSegmentID = -1;
	
	static double lat = 0.0;
	/** The longitude. */
	static double lon = 0.0;
	static double RoadLength = 0.0;
	static double RoadTime = 0.0;
	static boolean isfirst = true;
	static boolean isstop  = true;
	
	private PositionReceiver positionReceiver = new PositionReceiver();   //注册广播接收
	/** The handler. */
	final Handler mHandler = new Handler();
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	
	private Symbol stopSymbol ;
	private SimpleMarkerSymbol   localSymbol;
	SimpleLineSymbol Shower  = new SimpleLineSymbol(Color.BLUE, 8);
	
	
	
	
	/** The frame. */
	Rect frame;

	/** The pop window. */
	PopupWindow popupWindow;
	
	TextView route_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化地图

		setContentView(R.layout.route_result);

	
		mMapView = (MapView) findViewById(R.id.map);
		tileLayer = new ArcGISTiledMapServiceLayer(url);

		mMapView.addLayer(tileLayer);

		routeLayer = new GraphicsLayer();
		mMapView.addLayer(routeLayer);
		hiddenSegmentsLayer = new GraphicsLayer();
		mMapView.addLayer(hiddenSegmentsLayer);

		mMapView.setResolution(0.00015228550437313792);

		// 读取Bundle中的坐标
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// This assumes the launching Intent carries extras. A null bundle throws here. route_start
		// supplies "lat" and "lon".
		lat = bundle.getDouble("lat");
		lon = bundle.getDouble("lon");
		
		stopSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.icon_openmap_item));
		localSymbol = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE);
		
		
		try {
			mRouteTask = new RoutingTask(route_url);

		} catch (Exception e) {

		}
		 
		//注册广播接收
	    IntentFilter intentFilter = new IntentFilter("BigMap");
	    // The receiver is registered here and unregistered in onDestroy, then nulled so a
	    // second onDestroy does not unregister twice.
	    registerReceiver(positionReceiver, intentFilter); 
	    initPopupWindows();
	}
	   public void warn(double x , double y) {
		   
		   Log.d("123", "运行warning。。。\n");
		   Point mlocation = new Point(x,y);
		   // Hit-testing works in screen pixels, so the map point is converted first. The
		   // tolerance of 1 picks only segments almost exactly under the location.
		   Point p = mMapView.toScreenPoint(mlocation);
		   int[] segmentPick = hiddenSegmentsLayer.getGraphicIDs((float) p
					.getX(), (float) p.getY(), 1);
		   // The destination marker shares the layer but carries no attributes, so only the
		   // segments count as hits.
		   int picked = -1;
		   for (int id : segmentPick) {
			   if (hiddenSegmentsLayer.getGraphic(id).getAttributeValue("text") != null) {
				   picked = id;
				   break;
			   }
		   }

			if (picked != -1) {
				// Only the first hit is used when segments overlap. The segment marked before goes
				// back to the normal line, and this one gets the thicker Shower line.
				hiddenSegmentsLayer.updateGraphic(selectedSegmentID, segmentHider);
				selectedSegmentID = picked;

				Graphic mgraphic = hiddenSegmentsLayer
						.getGraphic(selectedSegmentID);
				hiddenSegmentsLayer.updateGraphic(selectedSegmentID,Shower);

				String TextString = (String) mgraphic
						.getAttributeValue("text");
				double time = (Double) mgraphic.getAttributeValue("time");
				double length = (Double) mgraphic.getAttributeValue("length");
				DecimalFormat df = new DecimalFormat("#.#");
				DecimalFormat df1 = new DecimalFormat("#");
				
				// Length is multiplied by 1000 to give metres and time by 60 to give minutes, plus
				// 1. For example, length 0.25 and time 0.1 display as "250" metres and "7"
				// minutes.
				route_msg.setText("前方"+TextString+",全长"+ df.format(length*1000) +"米,"+ "大约需要:" +df1.format(time*60+1) +"分钟");
				// frame is a fresh Rect, so frame.top is 0 and the popup sits flush at the top of
				// the map.
				popupWindow.showAtLocation(mMapView, Gravity.TOP, 0, frame.top);
			}
	   }

	/**
	 * Query direction.
	 *
	 * @param mlocation
	 *            the current location
	 * @param lastPoint
	 *            the destination point
	 */
	public void QueryDirection(final Point mlocation , final Point lastPoint) {
		 Log.d("123", "queryDirection\n");
			// solve makes a network request, so it runs off the main thread. Results return
			// through mHandler, which is bound to the main thread because it is created with the
			// activity.
			Thread t = new Thread() {
				@Override
				public void run() {


					try {
						RoutingParameters rp = new RoutingParameters();
						

						NAFeaturesAsFeature nAsFeature = new NAFeaturesAsFeature();
						// add the 2 points to the features
						StopGraphic point1 = new StopGraphic(mlocation);
						StopGraphic point2 = new StopGraphic(lastPoint);
						nAsFeature.setFeatures(new Graphic[] { point1, point2 });
						// The stop order matters: the current location is the origin and the
						// destination is the last stop.
						nAsFeature.setCompressedRequest(true);
						// set the stops
						rp.setStops(nAsFeature);

						// Output is requested in WGS84 (wkid 4326).
						rp.setOutSpatialReference(SpatialReference.create(SpatialReference.WKID_WGS84));
						mResults = mRouteTask.solve(rp);
						// mResults is written on this worker thread and read in updateUI after the
						// post.
						mHandler.post(mUpdateResults);
					} 
					 catch (Exception e) {


					
						 // On failure the UI update is still posted. mResults is cleared first, so
						 // updateUI draws nothing and no route solved earlier.
						 mResults = null;
						 mHandler.post(mUpdateResults);
					}
				}
			};
			
			t.start();
	}
	
	/**
	 * Update ui.
	 */
	private void updateUI() {

		 Log.d("123", "在bigmap的update\n");
		if (mResults != null) {
			// Only the first returned route is drawn and split into segments.
			curRoute = mResults.getRoutes().get(0);
			SimpleLineSymbol mSymbol = new SimpleLineSymbol(Color.BLUE, 8);
		    Graphic routeGraphic = new Graphic (curRoute.getRoute().getGeometry(),mSymbol);
		    
		    routeLayer.addGraphic(routeGraphic);
			
			List<RoutingDirection> routeDirs = mResults.getRoutes().get(0)
					.getRoutingDirections();
			Map<String, Object> atts = new HashMap<String, Object>();

			for (RoutingDirection routeDir : routeDirs) {
				// Each direction step becomes one graphic on hiddenSegmentsLayer, carrying its
				// text, length and time. warn reads these attributes back when the user reaches
				// that segment.
				atts.put("text", routeDir.getText());
				atts.put("length", routeDir.getLength());
				atts.put("time", routeDir.getTime());
				// These totals are static and are only ever added to here, so they add up across
				// every route solved in the process.
				RoadLength += routeDir.getLength();
				RoadTime += routeDir.getTime();
				Graphic hiderGraphic = new Graphic(routeDir.getGeometry(),
						segmentHider, atts, null);
				hiddenSegmentsLayer.addGraphic(hiderGraphic);
				
		}
		}
	}
	
	public void initPopupWindows() {
	   
		View contentView = LayoutInflater.from(this).inflate(R.layout.route_view, null);
		popupWindow = new PopupWindow(contentView,  ViewGroup.LayoutParams.MATCH_PARENT, 240, false);
		route_msg = (TextView) contentView.findViewById(R.id.route_msg);
		
		
		frame = new Rect();
	}
	 	@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        Log.d("123", "在bigmap的destroy里\n");
	        //取消注册广播接收
	        if (positionReceiver != null) {
	        	unregisterReceiver(positionReceiver);
	            positionReceiver = null;
	        }
	        if (popupWindow != null) {
	        	popupWindow.dismiss();
	        	popupWindow = null;
	        }
	        isfirst = false;
	        isstop = false;
	        // isfirst and isstop are static, so clearing them here also affects a later instance
	        // until its onResume sets them back.
	        finish();
	    }
	    
	    @Override
	    protected void onPause() {
	    	
	    	super.onPause();
	    	mMapView.pause();
	    	Log.d("123", "在bigmap的onPause里\n");
	    }
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	        mMapView.unpause();
	        // Resetting both flags makes the next broadcast repeat the first-entry branch, which
	        // re-zooms and solves a new route.
	        isfirst = true;
	        isstop  = true;
	        Log.d("123", "在bigmap的onResume里\n");
	     
	    }
	    
	    
	   
	    @Override  
	    public boolean dispatchKeyEvent(KeyEvent event) {  
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK  
	                && event.getAction() == KeyEvent.ACTION_DOWN  
	                && event.getRepeatCount() == 0) {  
	         
	                 // Clearing isstop before finishing stops any broadcast that is still pending
	                 // from touching the map.
	                 isstop = false;
	                 route_result.this.finish();  // 结束当前页面
	            return true;  
	        } else {  
	            return super.dispatchKeyEvent(event);  
	        }  
	    }  

	    private class PositionReceiver extends BroadcastReceiver{

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            double sender_x = 0;
	            double sender_y = 0;
    
	            
	            		sender_x = intent.getDoubleExtra("latitude", 0);
	            		sender_y = intent.getDoubleExtra("longitude", 0);
			             
			             // Extras arrive as latitude and longitude, and the point is built with
			             // longitude as x and latitude as y.
			             final Point mlocation = new Point(sender_y,sender_x);
			             final Point p1 = new Point(lat,lon);
			        
			             // The first broadcast after onResume zooms in, drops the position and
			             // destination markers, and requests the route. Later broadcasts only move
			             // the marker and highlight the current segment.
			             if(isfirst) {
			            	 Log.d("123", "第一次进入导航\n");
					        	isfirst = false;
					        	// A route drawn before a pause is cleared before it is solved again.
					        	routeLayer.removeAll();
					        	hiddenSegmentsLayer.removeAll();
					         	mMapView.zoomToScale(mlocation, 2000);
					         	
							    Graphic g = new Graphic(mlocation, localSymbol);
							    routeLayer.addGraphic(g); 
							     
							    Graphic g1 = new Graphic(p1, stopSymbol);							    
							    hiddenSegmentsLayer.addGraphic(g1);
							    
							   
							    QueryDirection(mlocation,p1);	         
					         } else if(isstop) {
						             //重新选择一条边
					        	 Log.d("123", "大于第一次导航\n");
						            // removeAll clears the route line as well as the old position
						            // marker. Segments stay visible on hiddenSegmentsLayer.
						            routeLayer.removeAll();
						            warn(sender_y,sender_x);

							        Graphic g = new Graphic(mlocation, localSymbol);
							        routeLayer.addGraphic(g);

								  }
	            
	        }
	      
	    }


}
