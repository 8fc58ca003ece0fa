/*
 * Shows a full-screen map of the current position together with nearby DSRC cars and lane
 * warnings. Positions come from the "BigMap" broadcast, or the fixed start point in onCreate, and
 * go to GetLatLonShow. GetLatLonShow redraws the location marker on both views, recentres them,
 * and then either zooms in or may close the screen. A one-second Timer posts DSRC_CAR_UPDATE to
 * the main-thread handler, and showDsrcCarWindow then redraws car markers and edge arrows from
 * DsrcClient data and shows or hides the two popups. mLocation is the static position that the
 * tick path and the centre button both read.
 */
package com.veltetia.trssaf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen map activity: mMapView holds the lane layer and markers, baseMapView a tiled base map
 * kept centred on the same location.
 */
public class BigMap extends Activity implements View.OnClickListener{
	private MapView mMapView;
	private MapView baseMapView;
	private ShrefUtil sf;
	ArcGISDynamicMapServiceLayer laneLayer = null;
	ArcGISTiledMapServiceLayer baseLayer = null;
	String url = "http://gis-server.example:8081/arcgis/rest/services/V10/demo_lane/MapServer";
	String basemap = "http://gis-server.example:8081/arcgis/rest/services/V10/shanghaimap/MapServer";
	double latitude = 121.61267712412977;
	double longitude = 30.270406889415582;
	/**
	 * Static, so every instance shares it and it outlives the activity; it stays null until
	 * GetLatLonShow first runs.
	 */
	public static Point mLocation = null;
	GraphicsLayer routeBase;
	GraphicsLayer routeLayer;
	GraphicsLayer dsrcgl;
	SimpleMarkerSymbol locSymbol;
	final SpatialReference wm = SpatialReference.create(102100);
	final SpatialReference egs = SpatialReference.create(SpatialReference.WKID_WGS84);
	/**
	 * transPoint projects from POS_REFERENCE to MAP_REFERENCE, and both are WGS84 here.
	 */
	static final int POS_REFERENCE = SpatialReference.WKID_WGS84;
	static final int MAP_REFERENCE = SpatialReference.WKID_WGS84;
	DsrcClient dc;
	
	/**
	 * Nulled by onDestroy right after unregistering, so unregisterReceiver is called on it at most
	 * once.
	 */
	private PositionReceiver positionReceiver = new PositionReceiver();
	public class PositionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0.0, and the "longitude" extra is passed as x while
			// "latitude" is passed as y.
			double x = intent.getDoubleExtra("latitude", 0.0);
			double y = intent.getDoubleExtra("longitude", 0.0);
			GetLatLonShow(y, x);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("123", "进入大图");
		setContentView(R.layout.bigmap);
		
		mMapView = (MapView) findViewById(R.id.bigmap_map);
		baseMapView = (MapView) findViewById(R.id.bigmap_map1);
		baseLayer=new ArcGISTiledMapServiceLayer(basemap);
		laneLayer = new ArcGISDynamicMapServiceLayer(url);
		routeLayer = new GraphicsLayer();
		routeBase = new GraphicsLayer();
		baseMapView.addLayer(baseLayer);
		baseMapView.addLayer(routeBase);
		baseMapView.setResolution(0.00015228550437313792);
		dsrcgl = new GraphicsLayer();
		// Layers draw in the order they are added, so routeLayer and dsrcgl sit above the lane
		// layer and routeBase sits above the tiled base layer.
		mMapView.addLayer(laneLayer);
		mMapView.addLayer(routeLayer);
		mMapView.addLayer(dsrcgl);
		mMapView.setMapBackground(Color.WHITE, 0, 0f, 0);

		IntentFilter filter=new IntentFilter("BigMap");
		// From API 33 a receiver registered on a context must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED lets only the app's own broadcasts through.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(positionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(positionReceiver, filter);
		}

		locSymbol = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE);
		initDsrcWindows();
		
		center = (ImageButton) findViewById(R.id.bigmap_center);
		center.setOnClickListener(this);
		layer = (ImageButton) findViewById(R.id.bigmap_layer);
		layer.setOnClickListener(this);
		
		// sf must be assigned before the GetLatLonShow call below, because the last branch of that
		// method reads the "trun_auto" setting.
		sf = LBS_TraSafActivity.settingShref;

		alive = true;
		Log.d("123", "开启线程");
		dc = new DsrcClient();
		dc.start();
		dsrcTimer = new Timer();
		// The first tick comes after one second and then one comes every second; ticks run on the
		// timer thread and only post to handler.
		dsrcTimer.schedule(dsrcTask, 1000, 1000);
		// This start point lies in the first listed box (x 121.533 to 121.544, y 31.173 to
		// 31.187), so the view zooms in instead of finishing.
		GetLatLonShow(121.54, 31.175);
	}
	
	/**
	 * Built during field initialisation on the main thread, so it binds to the main looper and
	 * showDsrcCarWindow runs where views may be changed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DSRC_CAR_UPDATE:
				showDsrcCarWindow(mLocation);
				break;
			}
		}
	};
	
	TimerTask dsrcTask = new TimerTask() {
		@Override
		public void run() {
			// alive is cleared in onPause and onDestroy, so ticks are dropped while the screen is
			// not in front; the timer itself keeps running until onDestroy cancels it.
			if (alive) {
				handler.sendEmptyMessage(DSRC_CAR_UPDATE);
			}
		}
	};
	
	boolean alive = false;
	/**
	 * True until the first GetLatLonShow call, which alone sets the starting resolutions of both
	 * views.
	 */
	boolean isfirst = true;
	public static final int DSRC_CAR_UPDATE = 0x0;
	/**
	 * Number of car drawables; a car's flag is reduced modulo this value to pick one.
	 */
	public static final int DSRC_CAR_MAXNUM = 4;
	
	Iterator<DsrcData> dsrcIt;
	Timer dsrcTimer;
	PopupWindow dsrcCarInfoWindow;
	TextView textDsrcCarInfo;
	ImageView imageDsrcCarInfo;
	PopupWindow dsrcLaneInfoWindow;
	ImageView imageDsrcLaneInfo;
	TextView textDsrcLaneInfo;
	Drawable[] drawCar;
	Drawable drawArrows;
	ImageButton center;
	ImageButton layer;
	public void initDsrcWindows(){
		View dsrcCarInfoView = LayoutInflater.from(this).inflate(R.layout.dsrc_car_info_view, null);
		// Both popups are not focusable, so key and focus handling stay with the activity; the car
		// bar spans the full width at 180 px high.
		dsrcCarInfoWindow = new PopupWindow(
				dsrcCarInfoView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				180,
				false );
		textDsrcCarInfo = (TextView) dsrcCarInfoView.findViewById(R.id.textDsrcCarInfo);
		
		drawCar = new Drawable[DSRC_CAR_MAXNUM];
		drawCar[0] = getResources().getDrawable(R.drawable.marker_car_red);
		drawCar[1] = getResources().getDrawable(R.drawable.marker_car_blue);
		drawCar[2] = getResources().getDrawable(R.drawable.marker_car_yellow);
		drawCar[3] = getResources().getDrawable(R.drawable.marker_car_green);
		drawArrows = getResources().getDrawable(R.drawable.dsrc_arrows);
		
		View dsrcLaneInfoView = LayoutInflater.from(this).inflate(R.layout.dsrc_lane_info_view, null);
		dsrcLaneInfoWindow = new PopupWindow(
				dsrcLaneInfoView,
				260,
				360,
				false );
		imageDsrcLaneInfo = (ImageView) dsrcLaneInfoView.findViewById(R.id.imageDsrcLaneInfo);
	}

	/**
	 * In metres, as returned by CrossingWarning.getDistance; at 111 km per degree, 200 m is about
	 * 0.0018 degree.
	 */
	double dsrcWarningdis = 200;
	/**
	 * Rebuilds the DSRC overlay on each tick. Cars nearer than dsrcWarningdis to localPoint also
	 * get an edge arrow and set carFlag. Lane entries set laneFlag to 1 or 2 when the matching
	 * distance is under 0.2, and the two flags then decide which popups show.
	 */
	public void showDsrcCarWindow(Point localPoint){
		boolean carFlag = false;
		int laneFlag = 0;
		
		// This also removes the location marker that GetLatLonShow placed on dsrcgl, so that
		// marker lasts only until the next tick after a position update.
		dsrcgl.removeAll();
		dsrcIt = dc.getDataIterator();
		while( dsrcIt.hasNext() ){
			DsrcData dsrcData = dsrcIt.next();
			switch(dsrcData.type){
			case DsrcData.DSRC_CAR:
				DsrcCarData dcd = (DsrcCarData) dsrcData;
				//显示箭头
				if( CrossingWarning.getDistance(localPoint, dcd.position) < dsrcWarningdis ){
					carFlag = true;
					PictureMarkerSymbol pms = new PictureMarkerSymbol(drawArrows);
					// Half the smaller view side in pixels, using integer division: a 480 by 800
					// view gives 240.
					double r = (mMapView.getHeight() < mMapView.getWidth()) ? mMapView.getHeight() / 2 : mMapView.getWidth() / 2;
					Point arrowPoint = getCarArrows( localPoint, dcd.position, r );
					// The offset lifts the arrow by half its height, and the angle comes from the
					// M value that getCarArrows stores.
					pms.setOffsetY(pms.getHeight() / 2f);
					pms.setAngle( (float) arrowPoint.getM() );
					Graphic g = new Graphic(arrowPoint, pms);
					dsrcgl.addGraphic(g);
				}
				//显示车辆
				PictureMarkerSymbol pms = new PictureMarkerSymbol(drawCar[dcd.flag % DSRC_CAR_MAXNUM]);
				// A bearing of 90 gives a rotation of 0.
				pms.setAngle( dcd.bearing - 90 );
				Graphic g = new Graphic(transPoint(dcd.position), pms);
				dsrcgl.addGraphic(g);
				break;
			case DsrcData.DSRC_LANE:
				Log.d("1", "has one lane info！");
				DsrcLaneData dld = (DsrcLaneData) dsrcData;
				// Checked in this order, so an entry with both sides under 0.2 ends as 2; a later
				// entry overwrites the flag only when it is under the threshold.
				if( dld.leftDistance < 0.2 ) laneFlag = 1;
				if( dld.rightDistance < 0.2 ) laneFlag = 2;
				break;
			}			
		}
		dc.removeAll();
		
		// showAtLocation returns without effect while the window is already showing, so on later
		// ticks only the text is refreshed.
		if( carFlag ){
			textDsrcCarInfo.setText("注意！附近有危险车辆！");
			dsrcCarInfoWindow.showAtLocation(mMapView, Gravity.BOTTOM, 0, 0);
		} else if( dsrcCarInfoWindow.isShowing() ){
			dsrcCarInfoWindow.dismiss();
		}
		
		if( laneFlag == 1 ){
			imageDsrcLaneInfo.setImageResource(R.drawable.dsrc_left_lane);
			// showAtLocation ignores a window that is already showing, so update is what moves it.
			// With Gravity.CENTER, an x offset of minus half the width centres it on the left
			// edge, for example -540 for a 1080 px map.
			if( dsrcLaneInfoWindow.isShowing() ){
				dsrcLaneInfoWindow.update( -mMapView.getWidth() / 2, 0, dsrcLaneInfoWindow.getWidth(), dsrcLaneInfoWindow.getHeight());
			}
			dsrcLaneInfoWindow.showAtLocation(mMapView, Gravity.CENTER, -mMapView.getWidth() / 2, 0);
		}
		else if( laneFlag == 2 ){
			imageDsrcLaneInfo.setImageResource(R.drawable.dsrc_right_lane);
			if( dsrcLaneInfoWindow.isShowing() ){
				dsrcLaneInfoWindow.update( mMapView.getWidth() / 2, 0, dsrcLaneInfoWindow.getWidth(), dsrcLaneInfoWindow.getHeight());
			}
			dsrcLaneInfoWindow.showAtLocation(mMapView, Gravity.CENTER, mMapView.getWidth() / 2, 0);
		} else if( dsrcLaneInfoWindow.isShowing() ){
			dsrcLaneInfoWindow.dismiss();
		}
	}
	
	private void setUpMap(SatelliteDto satelliteDto) {

		// 获取卫星数据
		double latitude = satelliteDto.getLatitude();
		double longitude = satelliteDto.getLongitude();
		satelliteDto.getFlag();

		GetLatLonShow(latitude, longitude);
	}
	
	/**
	 * Moves the location marker to (x, y) on all three graphics layers, building a separate
	 * Graphic for each layer, and recentres both views. On the first call both views also get
	 * their starting resolutions. Afterwards mMapView zooms in when (x, y) falls in one of the
	 * listed boxes; outside all of them the activity finishes if "trun_auto" reads true, which is
	 * also its default.
	 */
	public void GetLatLonShow(double x, double y) {
		// Only these two layers are cleared here; dsrcgl is cleared by showDsrcCarWindow on each
		// tick.
		routeBase.removeAll();
		routeLayer.removeAll();
		mLocation = new Point(x, y);
		Graphic g1 = new Graphic(mLocation, locSymbol);
		Graphic g2 = new Graphic(mLocation, locSymbol);
		Graphic g3 = new Graphic(mLocation, locSymbol);
		routeLayer.addGraphic(g1);
		routeBase.addGraphic(g2);
		dsrcgl.addGraphic(g3);
		if (isfirst) {
			isfirst = false;
			mMapView.centerAt(mLocation, false);
			baseMapView.centerAt(mLocation, false);
			mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);
			baseMapView.zoomToResolution(mLocation, 0.00000475892201166056);
		}
		// Recentring runs on every call so both views follow each new position. In the box tests
		// below, the first match wins and only mMapView zooms, while baseMapView keeps its
		// resolution.
		mMapView.centerAt(mLocation, false);
		baseMapView.centerAt(mLocation, false);
		
		// Zoom in inside the known areas; otherwise optionally leave the big map
		if(x>=121.533&&x<=121.544&&y>=31.173&&y<=31.187){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.522&&x<=121.532&&y>=31.161&&y<=31.168){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.532&&x<=121.541&&y>=31.147&&y<=31.153){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.53&&x<=121.539&&y>=31.071&&y<=31.085){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.569&&x<=121.583&&y>=31.028&&y<=31.047){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.604&&x<=121.61&&y>=31.021&&y<=31.032){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.762&&x<=121.775&&y>=30.987&&y<=31.004){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.699&&x<=121.711&&y>=31.036&&y<=31.04){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.593&&x<=121.603&&y>=30.983&&y<=30.988){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.585&&x<=121.594&&y>=30.982&&y<=30.988){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.607&&x<=121.615&&y>=31.317&&y<=31.321){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.607&&x<=121.615&&y>=31.313&&y<=31.317){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.602&&x<=121.61&&y>=31.275&&y<=31.282){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.611&&x<=121.621&&y>=31.267&&y<=31.273){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.543&&x<=121.554&&y>=31.229&&y<=31.234){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.539&&x<=121.542&&y>=31.112&&y<=31.122){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (x>=121.596&&x<=121.604&&y>=31.027&&y<=31.033){mMapView.zoomToResolution(mLocation, 0.0000007426049261609246);}
		else if (sf.read("trun_auto", true)){finish();}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (positionReceiver != null) {
			unregisterReceiver(positionReceiver);
			positionReceiver = null;
		}
		alive = false;
		// Stops the ticks for good, whereas onPause only drops them through alive.
		dsrcTimer.cancel();
		isfirst = false;
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		alive = false;
		// Only mMapView is paused and unpaused along with alive; baseMapView is left running.
		mMapView.pause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		alive = true;
		mMapView.unpause();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press closes the screen and is consumed; repeats and
        // the up event go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
        	finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
	
	/**
	 * Because both references are the same, input and output share one reference; changing either
	 * constant changes where DSRC car positions land on the view.
	 */
	public Point transPoint( Point position ){
		return (Point) GeometryEngine.project(
				position,
				SpatialReference.create(POS_REFERENCE),
				SpatialReference.create(MAP_REFERENCE));
	}
	
	// Arrow position pointing from the local position towards the car, clamped to the given
	// screen radius; the arrow angle is stored in the point's M value
	public Point getCarArrows( Point lPosition, Point cPosition, double radius ){
		// Screen y grows downwards. atan of dx/dy gives the raw angle; a car above (locy - cary >
		// 0) maps to 180 - angle and any other car to -angle. A car straight above gives 180 and
		// one straight below gives 0. A car straight right has dx -100 and dy 0, so the ratio is
		// -infinity, atan gives -90, and the angle is 90.
		double carx, cary, locx, locy;
		locx = mMapView.toScreenPoint(transPoint(lPosition)).getX();
		locy = mMapView.toScreenPoint(transPoint(lPosition)).getY();
		carx = mMapView.toScreenPoint(transPoint(cPosition)).getX();
		cary = mMapView.toScreenPoint(transPoint(cPosition)).getY();
		
		double distance = Math.sqrt((locx - carx)*(locx - carx) + (locy - cary)*(locy - cary));
		double angle = Math.toDegrees(Math.atan((locx - carx)/(locy - cary)));
		if( locy - cary > 0 ){
			angle = 180 - angle;
		} else {
			angle = -angle;
		}
		Point result = null;
		// Beyond the radius, the arrow sits on the line to the car exactly radius pixels out: loc
		// (100,100), car (100,0) and radius 50 give screen point (100,50). Closer cars get the
		// arrow at their own position.
		if( distance > radius ){
			result = mMapView.toMapPoint(new Point(locx - (locx - carx) * radius / distance,
								locy - (locy - cary) * radius / distance));
		} else {
			result = transPoint(cPosition);
		}
		result.setM(angle);
		return result;
	}

	@Override
	public void onClick(View v) {
		// The centre button recentres both views on mLocation, or shows a toast when no position
		// is known; the layer button closes the screen.
		switch (v.getId()) {
		case R.id.bigmap_center:
			if (mLocation != null) {
				mMapView.centerAt(mLocation, false);
				baseMapView.centerAt(mLocation, false);
			}
			else {
				Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bigmap_layer:
			finish();
			break;
		default:
			break;
		}
	}

}
