/*
 * Shows a tiled map with the device's GPS fix, warns about nearby hazard points, and plans a
 * driving route to a long-pressed spot. onCreate builds the map layers, runs init for the widgets,
 * warning data and preference stores, opens a timestamped log file and registers a location
 * listener. Each accepted fix passes through markLocation to showBigMap, which moves mLocation,
 * refreshes the warning window and markers, and may open the big-map screen inside preset boxes. A
 * long press starts QueryDirections on a worker thread, and its result comes back through the
 * shared handler (what 1) to updateUI and the route popup. Many fields are static, so they outlive
 * one instance and are reachable through the class.
 */
package com.veltetia.trssaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.GeometryEngine;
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

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBS_TraSafActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so other classes can reach the main map through the class; it is assigned again in
	 * every onCreate.
	 */
	public static MapView mMapView = null;// 全图
	public static MapView map = null;// 四个小窗口
	static Intent intent;
	static Intent search;// 搜索框的intent
	private ImageButton layer;// 控制图层按钮
	private ImageButton location;// 定位按钮
	private ImageButton zoomin;// 放大按钮
	private ImageButton zoomout;// 缩小按钮
	private ImageView search1;// 搜索框图标
	private ImageView search2;// 搜索框图标
	private LinearLayout layout;// 界面下部布局的view
	private ImageButton service;// 界面下部布局/服务
	private ImageButton tucen;// 界面下部布局/图层
	private ImageButton setting;// 界面下部布局/设置
	private ImageButton help;// 界面下部布局/关于
	private View view;// 布局view
	private String route_wuhan = "http://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer";
	/**
	 * route_url feeds mRouteTask in onCreate, and url is the tiled base map added as the bottom
	 * layer.
	 */
	private String route_url = "http://gis.example:8081/arcgis/rest/services/V10/route_v2/NAServer/route";
	private String url = "http://gis.example:8081/arcgis/rest/services/V10/shanghaimap/MapServer";
	private String lane_url = "http://gis.example:8081/arcgis/rest/services/V10/demo_lane/MapServer";
	GraphicsLayer gl;// 添加单个层
	GraphicsLayer allgl;// 添加警示点
	/**
	 * Set by the long-press listener: lat receives the map X and lon the map Y of the pressed
	 * point, and both are passed under these names to the route result screen.
	 */
	public static double lon;
	public static double lat;
	private ImageView route_start;

	/********** 显示路线所需用到的变量 **********/
	GraphicsLayer routeLayer; // 用来显示路线的graphicslayer
	GraphicsLayer locaLayer;
	GraphicsLayer hiddenSegmentsLayer;
	/**
	 * Unselected route segments are drawn with segmentHider in white at width 3; the tapped
	 * segment is switched to segmentShower in red.
	 */
	SimpleLineSymbol segmentHider = new SimpleLineSymbol(Color.WHITE, 3); // 设置两个路线的颜色
	SimpleLineSymbol segmentShower = new SimpleLineSymbol(Color.RED, 3);
	RoutingTask mRouteTask = null; // 路线规划的任务
	RoutingResult mResults = null; // 路线规划的结构体

	/**
	 * Static list of projected points: showBigMap and the tap listener append to it, and updateUI
	 * clears it before reading a new route.
	 */
	private static List<Point> stopPoints;
	/**
	 * Totals summed in updateUI over the direction segments of the first route and shown by
	 * showPopUp, which multiplies RoadTime by 60 for the minute figure.
	 */
	static double RoadLength = 0;
	static double RoadTime = 0;
	/**
	 * Starts at a fixed default point; onClick treats a location whose X is 121.563 or whose Y is
	 * 31.233 as not yet located.
	 */
	public static Point mLocation = new Point(121.563, 31.233);// 一个标志定位点的变量
	public static Point stoppoint = null;
	private Handler handler = null;
	Route curRoute = null;
	Rect frame;

	static final int POS_REFERENCE = SpatialReference.WKID_WGS84;
	static final int MAP_REFERENCE = SpatialReference.WKID_WGS84;

	private Symbol stopSymbol;
	SimpleMarkerSymbol locSymbol;

	/**
	 * wm and egs use the same WKID, so every projection between them in this class passes the same
	 * reference on both sides.
	 */
	final SpatialReference wm = SpatialReference.create(SpatialReference.WKID_WGS84);
	final SpatialReference egs = SpatialReference.create(SpatialReference.WKID_WGS84);
	/**
	 * ID of the highlighted graphic in hiddenSegmentsLayer; it stays -1 until a segment is tapped.
	 */
	int selectedSegmentID = -1;

	PopupWindow popupWindow = null;
	PopupWindow aboutusPop;
	private View aboutusView;

	Toast toast;

	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press always shows
	 * the exit hint.
	 */
	private long exitTime;

	LocationManager loManager;
	LocationService locservice;
	private LocationListener locationListener;
	private String query;

	// 警示窗口
	PopupWindow crossingWindow;
	TextView cross_dis;
	TextView cross_name;
	TextView cross_type;
	ImageView cross_imageType;
	CrossingWarning cw;
	WarningPoint[] wp;

	// 记录当前窗口的大小
	int width;
	int height;

	// 获取定位模式
	LocationManager locMag;
	Criteria criteria; // 判断支持的定位方式
	String provider;

	// 获取时间
	private SimpleDateFormat format; // 格式化时间
	private Date now;

	// 底图
	ArcGISTiledMapServiceLayer tileLayer;

	// 更新数据的lisetener
	private ServiceConnection sc;

	static ShrefUtil serviceShref;
	static ShrefUtil settingShref;
	static ShrefUtil tucengShref;

	// 记录欢迎界面是否第一次显示
	static boolean isFirstOn = true;
	/**
	 * isFirst gates the automatic launch of the big map in showBigMap; onResume sets it back to
	 * true, and the layer button sets it false before opening the big map itself. isFirstLocation
	 * makes only the first fix zoom the map.
	 */
	static boolean isFirst = true;
	static boolean isFirstLocation = true;

	// 存储传感数据
	private String writeCoorPath;
	private FileWriter fw_coordinate_novatel;
	private PrintWriter pw_coordinate_novatel;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("123", "在main 的oncreate 里面\n");
		setContentView(R.layout.main);
		mMapView = (MapView) findViewById(R.id.map);
		// Layers are added in the order tiles, route markers, all warning markers, the highlighted
		// warning, the location dot and finally the route segments, which is also their stacking
		// order on the map.
		tileLayer = new ArcGISTiledMapServiceLayer(url);
		mMapView.addLayer(tileLayer);
		routeLayer = new GraphicsLayer();
		mMapView.addLayer(routeLayer);
		gl = new GraphicsLayer();
		allgl = new GraphicsLayer();
		locaLayer = new GraphicsLayer();
		mMapView.addLayer(allgl);
		mMapView.addLayer(gl);
		mMapView.addLayer(locaLayer);
		// Resolutions are in map units per pixel; setMaxResolution caps how far the user can zoom
		// out.
		mMapView.setResolution(1.5228550437313792E-4);
		mMapView.setMapBackground(Color.WHITE, 0, 0, 0);

		mMapView.setMaxResolution(7.231017377219006E-4);

		try {
			mRouteTask = new RoutingTask(route_url);
		} catch (Exception e1) {

		}

		// The list is recreated here, so a new activity instance starts empty even though the
		// field is static.
		stopPoints = new ArrayList<Point>();

		hiddenSegmentsLayer = new GraphicsLayer();
		mMapView.addLayer(hiddenSegmentsLayer);

		stopSymbol = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.icon_openmap_item));
		locSymbol = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE);
		segmentHider.setAlpha(1);

		// init creates cw, the popups and the preference stores that showBigMap reads, and
		// write_init sets the folder and date format that writeCoorIntoFile needs, so these calls
		// stay in this order and before any location is marked.
		init();
		write_init();
		writeCoorIntoFile();

		locationListener = new MyLocationListener(); // 位置变化的监听器
		locMag = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 获取定位服务

		criteria = new Criteria();// 判断定位模式
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false); // 不要求海拔
		criteria.setBearingRequired(false); // 不要求方位
		criteria.setCostAllowed(true); // 允许有花销
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
		provider = locMag.getBestProvider(criteria, true); // 提供器的描述名称
		// With every provider off there is no enabled one: the best one is then taken although it
		// is off, so the check below shows the hint and onProviderEnabled follows when it is on.
		if (provider == null) {
			provider = locMag.getBestProvider(criteria, false);
		}

		boolean GPSStatus = locMag.isProviderEnabled(provider);
		if (!GPSStatus) {
			showToast("请开启GPS导航...");
		}

		// getLastKnownLocation can return null; markLocation then only shows the range toast.
		final Location location = locMag.getLastKnownLocation(provider);// 获取最近一次的位置信息

		// The warning window needs the map attached to the window, so the last fix is marked
		// once it is.
		mMapView.post(new Runnable() {
			public void run() {
				markLocation(location);// 在地图上实时定位显示
			}
		});
		// Updates are asked for about every 1000 ms with a minimum distance of 0 m, and each one
		// reaches markLocation through MyLocationListener.
		locMag.requestLocationUpdates(provider, 1000, 0, locationListener);// 注册位置监听器
		mMapView.setOnTouchListener(new MyTouchListener(this, mMapView));

		mMapView.setOnLongPressListener(new MyOnPressLis());

		// what 1 means a route solve finished, successful or not, and redraws the route UI; what 2
		// refreshes the warning data for the current location; what 0 moves the map to a position
		// from the server.
		handler = new Handler() {
			// The handler is created on the main thread, so handleMessage runs there and may touch
			// views even when the message comes from a worker thread.
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					setUpMap((SatelliteDto) msg.obj);
				} else {
					if (msg.what == 1) {
						Log.d("123", "mag.waht = 1\n");
						LBS_TraSafActivity.this.updateUI();
					} else if (msg.what == 2) {
						cw.upDateWarningInfo(mLocation);
					}
				}
				super.handleMessage(msg);
			}
		};
		// sc receives the handler and runs on its own thread; its messages reach the same
		// handleMessage as the route and warning updates.
		sc = new ServiceConnection(handler);
		new Thread(sc).start();

	}

	// 接收定位信息 并显示到地图中
	public void markLocation(Location location) {
		// A fix is accepted only strictly inside latitude 30.67 to 31.9 and longitude 120.7 to
		// 122.1: for example 31.2, 121.5 passes, while null or 0, 0 shows the range toast. A
		// passing fix is broadcast with action "BigMap" and extras "latitude" and "longitude",
		// then drawn by showBigMap with longitude as x and latitude as y.
		Log.d("123", "markLocation\n");
		double locx;
		double locy;
		// 定位信息的合法性检查
		if (location != null && location.getLatitude() > 30.67
				&& location.getLatitude() < 31.9 && location.getLongitude() > 120.7
				&& location.getLongitude() < 122.1) {
			locx = location.getLongitude();
			locy = location.getLatitude();

			Intent intent = new Intent("BigMap");
			intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("longitude", location.getLongitude());
			sendBroadcast(intent);

			showBigMap(locx, locy);

		} else {
			showToast("【经度在120.711-122.019，纬度30.664-31.936】");
		}
	}

	// 打开存储传感数据的文件
	public void writeCoorIntoFile() {
		// Opens a file named after the current time in the yyyyMMddHHmmss pattern plus ".txt"
		// inside writeCoorPath, in append mode, so a second open within the same second continues
		// the same file. It needs write_init to have set format and writeCoorPath first.
		Log.d("123", "writeCoorIntoFile\n");
		try {
			now = new Date();
			String nowstr = format.format(now);
			fw_coordinate_novatel = new FileWriter(writeCoorPath + File.separator
					+ nowstr + ".txt", true);
			pw_coordinate_novatel = new PrintWriter(fw_coordinate_novatel);
		} catch (Exception e) {
			if (pw_coordinate_novatel != null) {
				pw_coordinate_novatel.close();
			}
		}
	}

	public void write_init() {
		// Builds the folder path from the SD card path and the coordinate_dir string resource, and
		// mkdirs creates any missing parent folders too.
		Log.d("123", "write_init\n");
		writeCoorPath = MapUtil.getSdcardFilePath() + File.separator
				+ getResources().getString(R.string.coordinate_dir);
		format = new SimpleDateFormat("yyyyMMddHHmmss");
		File coorDir = new File(writeCoorPath);
		if (!coorDir.exists()) {
			coorDir.mkdirs();
		}
	}

	public void initCrossingWindows() {
		// Inflates the warning popup once and keeps its text and image views in fields, so
		// showCrossingWindow only changes their content; frame is allocated here and filled on
		// each show.
		Log.d("123", "initCrossingWindows\n");
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.crossing_view, null);
		// The height is fixed at 240 pixels; false keeps the window from taking focus, so the map
		// still gets touches.
		crossingWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, 240, false);
		cross_dis = (TextView) contentView.findViewById(R.id.textDis);
		cross_name = (TextView) contentView.findViewById(R.id.textName);
		cross_type = (TextView) contentView.findViewById(R.id.textType);
		cross_imageType = (ImageView) contentView.findViewById(R.id.imageType);
		frame = new Rect();
	}

	public void showCrossingWindow(WarningPoint wp) {
		// gl is cleared first, so at most one highlighted warning marker is on the map. A null
		// point only hides the window. Otherwise the distance is rounded to whole meters (123.6
		// becomes "124米"), the name is set only when it changed, and the point's type picks the
		// background color, banner, label and marker; a type outside the four cases still shows
		// the window with its previous styling.
		Log.d("123", "showCrossingWindow\n");
		gl.removeAll();
		if (wp == null) {
			if (crossingWindow.isShowing()) {
				crossingWindow.dismiss();
			}
		} else {
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			cross_dis.setText(Math.round(wp.getDistance()) + "米");
			if (!cross_name.getText().toString().equals(wp.getName())) {
				cross_name.setText(wp.getName());
			}
			switch (wp.getTypeInt()) {
			case WarningPoint.DANGEROUS_SPOT:
				crossingWindow.getContentView().setBackgroundColor(WarningPoint.COLOR_DANGEROUS_SPOT);
				cross_imageType.setImageResource(R.drawable.banner_dangerous);
				cross_type.setText("事故多发点");
				PictureMarkerSymbol pms = new PictureMarkerSymbol(getResources()
						.getDrawable(R.drawable.marker_dangerous_h));
				// Each marker is shifted vertically by half its image height through setOffsetY.
				pms.setOffsetY(pms.getHeight() / 2);
				Graphic g = new Graphic(wp.getPosition(), pms);
				gl.addGraphic(g);
				break;
			case WarningPoint.ILLEGAL_DETECTOR:
				crossingWindow.getContentView().setBackgroundColor(WarningPoint.COLOR_ILLEGAL_DETECTOR);
				cross_imageType.setImageResource(R.drawable.banner_illegal_detector);
				cross_type.setText("违法检测器");
				pms = new PictureMarkerSymbol(getResources().getDrawable(
						R.drawable.marker_illegal_detector_h));
				pms.setOffsetY(pms.getHeight() / 2);
				g = new Graphic(wp.getPosition(), pms);
				gl.addGraphic(g);
				break;
			case WarningPoint.ACCIDENT:
				crossingWindow.getContentView().setBackgroundColor(WarningPoint.COLOR_ACCIDENT);
				cross_imageType.setImageResource(R.drawable.banner_accident);
				cross_type.setText("突发事件");
				pms = new PictureMarkerSymbol(getResources().getDrawable(
						R.drawable.marker_accident_h));
				pms.setOffsetY(pms.getHeight() / 2);
				g = new Graphic(wp.getPosition(), pms);
				gl.addGraphic(g);
				break;
			case WarningPoint.CONSTRUCTION:
				crossingWindow.getContentView().setBackgroundColor(WarningPoint.COLOR_CONSTRUCTION);
				cross_imageType.setImageResource(R.drawable.banner_construction);
				cross_type.setText("施工路段");
				pms = new PictureMarkerSymbol(getResources().getDrawable(
						R.drawable.marker_construction_h));
				pms.setOffsetY(pms.getHeight() / 2);
				g = new Graphic(wp.getPosition(), pms);
				gl.addGraphic(g);
				break;
			}
			// frame.top is the top of the visible display area, so the window is placed at the top
			// of the screen just below it.
			crossingWindow.showAtLocation(mMapView, Gravity.TOP, 0, frame.top);
		}
	}

	public void showAllWarningPoint() {
		// Redraws allgl from a clone of cw's array: the layer is cleared, then a point gets a
		// marker only if the tuceng_config flag for its type is true, and every flag counts as
		// false when unset. When cw has no array, allgl keeps its old markers.
		Log.d("123", "showallwarningpoint\n");
		if (cw.getAllWarningPoint() != null) {
			WarningPoint[] wp = cw.getAllWarningPoint().clone();
			allgl.removeAll();
			ShrefUtil s = tucengShref;
			for (int i = 0; i < wp.length; i++) {
				switch (wp[i].getTypeInt()) {
				case WarningPoint.DANGEROUS_SPOT:
					if (s.read("tuceng_traffic", false)) {
						PictureMarkerSymbol pms = new PictureMarkerSymbol(
								getResources().getDrawable(
										R.drawable.marker_dangerous));
						pms.setOffsetY(pms.getHeight() / 2);
						Graphic g = new Graphic(wp[i].getPosition(), pms);
						allgl.addGraphic(g);
					}
					break;
				case WarningPoint.ILLEGAL_DETECTOR:
					if (s.read("tuceng_illegal", false)) {
						PictureMarkerSymbol pms = new PictureMarkerSymbol(
								getResources().getDrawable(
										R.drawable.marker_illegal_detector));
						pms.setOffsetY(pms.getHeight() / 2);
						Graphic g = new Graphic(wp[i].getPosition(), pms);
						allgl.addGraphic(g);
					}
					break;
				case WarningPoint.ACCIDENT:
					if (s.read("tuceng_accident", false)) {
						PictureMarkerSymbol pms = new PictureMarkerSymbol(
								getResources().getDrawable(
										R.drawable.marker_accident));
						pms.setOffsetY(pms.getHeight() / 2);
						Graphic g = new Graphic(wp[i].getPosition(), pms);
						allgl.addGraphic(g);
					}
					break;
				case WarningPoint.CONSTRUCTION:
					if (s.read("tuceng_construction", false)) {
						PictureMarkerSymbol pms = new PictureMarkerSymbol(
								getResources().getDrawable(
										R.drawable.marker_construction));
						pms.setOffsetY(pms.getHeight() / 2);
						Graphic g = new Graphic(wp[i].getPosition(), pms);
						allgl.addGraphic(g);
					}
					break;
				}

			}
		}
	}

	public void Update() {
		// Starts one background thread that waits 60000 ms and then sends a single what-2 message,
		// which makes the handler call cw.upDateWarningInfo with the current mLocation on the main
		// thread.
		Log.d("123", "update\n");
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(60000);
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	protected void onDestroy() {
		// Removing the updates stops the listener from calling markLocation once the activity is
		// gone, and the log writer is closed if it was opened.
		super.onDestroy();
		locMag.removeUpdates(locationListener);
		if (pw_coordinate_novatel != null) {
			pw_coordinate_novatel.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("123", "onPause\n");
		mMapView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return, the route markers and the route popup are cleared, and isFirst is set to true
		// so showBigMap may open the big map again when the next fix is inside a preset box.
		Log.d("123", "onResume\n");
		mMapView.unpause();
		if (routeLayer != null)
			routeLayer.removeAll();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		isFirst = true;
	}
	
	private void setUpMap(SatelliteDto satelliteDto) {
		Log.d("123", "setupmap\n");
		double latitude = satelliteDto.getLatitude();
		double longitude = satelliteDto.getLongitude();
		satelliteDto.getFlag();
		showBigMap(longitude, latitude);
	}
	
	/**
	 * 参数初始化及监听器绑定
	 */
	private void init() {
		// Every button of this screen is routed to onClick through this activity. cw starts from
		// the default mLocation with all four warning kinds enabled and a warning distance of 500
		// before any fix arrives, and Update then schedules its refresh 60 seconds later.
		Log.d("123", "init\n");
		new Regist_dev();
		// 获取各组件
		search1 = (ImageView) findViewById(R.id.search1);
		search1.setOnClickListener(this);

		search2 = (ImageView) findViewById(R.id.search2);
		search2.setOnClickListener(this);

		layer = (ImageButton) findViewById(R.id.layer);
		layer.setOnClickListener(this);

		location = (ImageButton) findViewById(R.id.location);
		location.setOnClickListener(this);

		zoomin = (ImageButton) findViewById(R.id.zoomin);
		zoomin.setOnClickListener(this);

		zoomout = (ImageButton) findViewById(R.id.zoomout);
		zoomout.setOnClickListener(this);

		layout = (LinearLayout) findViewById(R.id.layout);

		service = (ImageButton) layout.findViewById(R.id.service);
		service.setOnClickListener(this);

		tucen = (ImageButton) layout.findViewById(R.id.tucen);
		tucen.setOnClickListener(this);

		setting = (ImageButton) layout.findViewById(R.id.setting);
		setting.setOnClickListener(this);

		help = (ImageButton) layout.findViewById(R.id.help);
		help.setOnClickListener(this);

		// Both intents are static and reused: intent by the layer button and by the automatic
		// launch in showBigMap, search by both search icons.
		intent = new Intent(this, BigMap.class);// 大地图
		search = new Intent(this, search.class);// 搜索框界面
		// 关于我们弹窗
		aboutusView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.aboutuspopupwindow, null);
		aboutusPop = new PopupWindow(aboutusView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		aboutusPop
				.setAnimationStyle(R.style.popupAnimStyle);

		cw = new CrossingWarning();
		cw.upDateWarningInfo(mLocation);
		cw.setFlagDangerousSpot(true);
		cw.setFlagIllegalDetector(true);
		cw.setFlagAccident(true);
		cw.setFlagConstruction(true);
		cw.setWarningDis(500);

		// 打开配置文件
		serviceShref = new ShrefUtil(this, "service_config");
		tucengShref = new ShrefUtil(this, "tuceng_config");
		settingShref = new ShrefUtil(this, "set_config");

		initCrossingWindows();
		Update();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service:
			// 服务界面
			Toast.makeText(getApplicationContext(), "服务", Toast.LENGTH_SHORT)
					.show();
			Intent intent1 = new Intent(LBS_TraSafActivity.this,
					service.class);
			startActivity(intent1);
			break;
		case R.id.tucen:
			// 图层控制界面
			Intent intent2 = new Intent(LBS_TraSafActivity.this, tuceng.class);
			startActivity(intent2);
			break;
		case R.id.setting:
			Intent setting = new Intent(LBS_TraSafActivity.this,
					Setting.class);
			startActivity(setting);
			break;
		// The help button toggles the about popup, shown centered on the map layout.
		case R.id.help:
			// aboutus
			if (aboutusPop.isShowing()) {
				aboutusPop.dismiss();
			} else {
				aboutusPop.showAtLocation((View) findViewById(R.id.mapLayout),
						Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.zoomout:
			// 缩小
			mMapView.zoomout();
			break;
		case R.id.zoomin:
			// 放大
			mMapView.zoomin();
			break;
		// Either coordinate still equal to the starting default counts as no fix yet, so only a
		// toast is shown; otherwise the map zooms to scale 2000 around mLocation.
		case R.id.location:
			// 定位
			if (mLocation == null || mLocation.getX() == 121.563
					|| mLocation.getY() == 31.233) {
				Toast.makeText(getApplicationContext(), "定位中。。。",
						Toast.LENGTH_SHORT).show();
			} else {
				Log.d("123", "mlocation:" + mLocation.getX());
				mMapView.zoomToScale(mLocation, 2000);
			}
			break;
		// isFirst is cleared before opening the big map from the button, so the automatic launch
		// in showBigMap does not open it again until onResume resets the flag.
		case R.id.layer:
			// 地图可视化
			isFirst = false;
			startActivity(intent);
			break;
		case R.id.search1:
			// 搜索框
			startActivity(search);
			break;
		case R.id.search2:
			startActivity(search);
			break;
		default:
			break;
		}
	}

	/**
	 * 是否展示控制栏(使不展示的时候全屏展示)
	 */
	public void display(int visibility) {
		// The same visibility value is applied to the search icons, the map buttons and the bottom
		// bar together.
		search1.setVisibility(visibility);
		search2.setVisibility(visibility);
		layer.setVisibility(visibility);
		location.setVisibility(visibility);
		zoomin.setVisibility(visibility);
		zoomout.setVisibility(visibility);
		layout.setVisibility(visibility);
	}

	/** 处理地图的点击事件 */
	public class MyTouchListener extends MapOnTouchListener {
		public MyTouchListener(Context context, MapView view) {
			super(context, view);
		}

		public boolean onSingleTap(MotionEvent e) {
			// The layer button's visibility stands for the whole control set, so a tap hides all
			// controls when it is visible and shows them otherwise; returning true consumes the
			// tap.
			if (layer.getVisibility() == View.VISIBLE) {
				display(View.INVISIBLE);
			} else {
				display(View.VISIBLE);
			}
			return true;
		}
	}

	/** 显示路线 */
	public void QueryDirections(final Point mLoPoint, final Point p) { // mLoPoint定位的点，p是长按的点
		// The solve is a network call, so it runs on a new thread; it sends two stops, the current
		// location first and the pressed point second, as a compressed request with output in the
		// wm reference. The result is stored in mResults, and a what-1 message leads the main
		// thread to updateUI.
		Log.d("123", "zai mian querydirection\n");
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					RoutingParameters rp = new RoutingParameters();
					NAFeaturesAsFeature naAsFeature = new NAFeaturesAsFeature();
					StopGraphic point1 = new StopGraphic(mLoPoint);
					StopGraphic point2 = new StopGraphic(p);
					naAsFeature.setFeatures(new Graphic[] { point1, point2 });
					naAsFeature.setCompressedRequest(true);
					rp.setStops(naAsFeature);
					rp.setOutSpatialReference(wm);
					mResults = mRouteTask.solve(rp);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (final Exception e) {
					// Toast只能在主线程显示
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), e.toString(),
									Toast.LENGTH_LONG).show();
						}
					});
					// A failed solve still sends what 1; mResults is cleared first, so updateUI
					// does not draw the previous route again.
					mResults = null;
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

		};
		t.start();
	}

	private void updateUI() {
		// For each direction of the first route, its length and time are added to the totals and
		// its geometry is drawn into hiddenSegmentsLayer with the text, length and time attributes
		// that the tap listener reads back. For example, lengths 1.2 and 0.8 give RoadLength 2.0,
		// and times 0.1 and 0.05 give RoadTime 0.15, shown as 9 minutes. Nothing is drawn when
		// mResults is null.
		Log.d("123", "zai main updateui\n");
		// 初始化端点
		stopPoints.clear();
		// Only the first route is used. The totals start again from 0 for each route, and its
		// segment lengths and times are added onto them.
		if (mResults != null) {
			RoadLength = 0;
			RoadTime = 0;
			curRoute = mResults.getRoutes().get(0);
			List<RoutingDirection> routeDirs = mResults.getRoutes().get(0)
					.getRoutingDirections();
			Graphic dirGraphic = null;
			Map<String, Object> atts = new HashMap<String, Object>();
			for (RoutingDirection routeDir : routeDirs) {
				atts.put("text", routeDir.getText());
				atts.put("length", routeDir.getLength());
				atts.put("time", routeDir.getTime());
				RoadLength += routeDir.getLength();
				RoadTime += routeDir.getTime();
				dirGraphic = new Graphic(routeDir.getGeometry(), segmentHider,
						atts, null);
				hiddenSegmentsLayer.addGraphic(dirGraphic);
			}
			Log.d("123", "总长度：" + RoadLength + "时长：" + RoadTime * 60);
			// mMapView serves only as the anchor view for placing the popup at the bottom.
			showPopUp(mMapView);
		}

	}

	/**
	 * 显示Popup窗口
	 */
	private void showPopUp(View v) {
		// Builds a new popup on every call, as wide as the screen and 200 pixels tall, and keeps
		// it in popupWindow so onResume and the start button can dismiss it. The length keeps one
		// decimal and the time whole minutes: RoadLength 12.34 and RoadTime 0.255 read "12.3" and
		// "15".
		Log.d("123", "zai main show Popup\n");
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.showpop, null);
		TextView address = (TextView) popView.findViewById(R.id.showPop_addess);
		route_start = (ImageView) popView.findViewById(R.id.show_start);
		route_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the route result screen with lat and lon from the last long press, then
				// dismisses and forgets this popup.
				Intent route_result = new Intent(LBS_TraSafActivity.this,
						route_result.class);
				route_result.putExtra("lat", lat);
				route_result.putExtra("lon", lon);
				startActivity(route_result);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		DecimalFormat df = new DecimalFormat("#.#");
		DecimalFormat df1 = new DecimalFormat("#");
		address.setText("到这里去，全程大约:" + df.format(RoadLength) + "公里 / 需要:"
				+ df1.format(RoadTime * 60) + "分钟");
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕width
		popupWindow = new PopupWindow(popView, screenWidth, 200);
		popupWindow.setFocusable(true); // 设置pop窗口可以获得焦点
		popupWindow.setOutsideTouchable(false); // 设置pop窗口的外面不可触摸
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	public void showBigMap(double x, double y) {
		// x is the longitude and y the latitude in degrees. mLocation is replaced, the warning
		// window and markers are refreshed, and the location layer is cleared so only one red dot
		// shows. Only the first fix of the process zooms to scale 2000, because isFirstLocation is
		// static and is only ever set false here.
		Log.d("123", "zai main showbigmap\n");
		mLocation = new Point(x, y);
		showCrossingWindow(cw.getWarningPoint(mLocation));
		showAllWarningPoint();
		locaLayer.removeAll();
		if (isFirstLocation) {
			isFirstLocation = false;
			mMapView.zoomToScale(mLocation, 2000);
			locaLayer.addGraphic(new Graphic(transPoint(mLocation), locSymbol));
			stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
		} else {
			locaLayer.addGraphic(new Graphic(transPoint(mLocation), locSymbol));
			stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
		}

		// 进入预设区域时自动打开大地图
		if (isFirst && settingShref.read("trun_auto", true)) {
			// Each branch tests x as longitude and y as latitude against a closed box in degrees,
			// and the boxes are tried in order, so the first matching box wins. A match opens the
			// big map once and clears isFirst, which stops further launches until it is set again.
			if (x >= 121.533 && x <= 121.544 && y >= 31.173 && y <= 31.187) {
				// For example x 121.54 and y 31.18 fall in this first box; with trun_auto on or
				// unset, the big map opens and isFirst turns false.
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				// A fix inside a box is appended here a second time, after the append above.
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.522 && x <= 121.532 && y >= 31.161 && y <= 31.168) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.532 && x <= 121.541 && y >= 31.147 && y <= 31.153) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.53 && x <= 121.539 && y >= 31.071 && y <= 31.085) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.569 && x <= 121.583 && y >= 31.028 && y <= 31.047) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.604 && x <= 121.61 && y >= 31.021 && y <= 31.032) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.762 && x <= 121.775 && y >= 30.987 && y <= 31.004) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.699 && x <= 121.711 && y >= 31.036 && y <= 31.04) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.593 && x <= 121.603 && y >= 30.983 && y <= 30.988) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.585 && x <= 121.594 && y >= 30.982 && y <= 30.988) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.607 && x <= 121.615 && y >= 31.317 && y <= 31.321) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.607 && x <= 121.615 && y >= 31.313 && y <= 31.317) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.602 && x <= 121.61 && y >= 31.275 && y <= 31.282) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.611 && x <= 121.621 && y >= 31.267 && y <= 31.273) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.543 && x <= 121.554 && y >= 31.229 && y <= 31.234) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.539 && x <= 121.542 && y >= 31.112 && y <= 31.122) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else if (x >= 121.596 && x <= 121.604 && y >= 31.027 && y <= 31.033) {
				if (isFirst) {
					isFirst = false;
					startActivity(intent);
				}
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			} else {
				isFirst = true;
				stopPoints.add((Point) GeometryEngine.project(mLocation, wm, egs));
			}
		}
	}

	/**
	 * 重写返回键响应
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press is handled, so holding the key does nothing
		// more; the route markers are cleared, exitapp decides whether to quit, and returning true
		// keeps the default back handling from finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			routeLayer.removeAll();
			exitapp();
			return true;
		} else {
			return super.dispatchKeyEvent(event);

		}
	}

	/**
	 * 退出程序
	 */
	public void exitapp() {
		// Two presses within 2000 ms quit: a press at t shows the hint and stores t, a second at
		// t+1500 calls finish and System.exit(0), while one at t+2500 only shows the hint again
		// and restarts the window.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(LBS_TraSafActivity.this, "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 显示消息
	 */
	private void showToast(String msg) {
		// One Toast object is kept in toast and reused; each call resets its text and duration and
		// places it at the bottom before showing it.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * 转换点
	 */
	public Point transPoint(Point position) {
		// POS_REFERENCE and MAP_REFERENCE are the same WKID, so the point is projected from one
		// reference into an identical one.
		return (Point) GeometryEngine.project(position,
				SpatialReference.create(POS_REFERENCE),
				SpatialReference.create(MAP_REFERENCE));
	}

	/**
	 * 获取定位信息
	 */
	private class MyLocationListener implements LocationListener {
		/**
		 * Status changes are only logged; they do not move the map or change any field.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				// 当GPS定位服务区外时
				Log.i("TAG", "当前GPS状态为服务区外状态");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				// 当GPS暂停服务时
				Log.i("TAG", "当前GPS状态为暂停服务状态");
				break;
			case LocationProvider.AVAILABLE:
				// 当GPS为可见时
				Log.i("TAG", "当前GPS状态为可见状态");
				break;
			}
		}

		public void onProviderEnabled(String provider) {
			showToast("GPS打开");
			// Right after a provider is enabled its last known fix can be null, in which case
			// markLocation only shows the range toast.
			Location location = locMag.getLastKnownLocation(provider);
			markLocation(location);
		}

		public void onProviderDisabled(String provider) {
			showToast("GPS已关闭");
		}

		public void onLocationChanged(Location location) {

			if (location != null) {
				if (mLocation == null) {

				}
				markLocation(location);// 在地图上标记当前位置
			}
		}
	}

	/**
	 * 长按监听器。目前功能：长按屏幕，在该点绘制标记点，并在地图上绘制导航线路
	 */
	public class MyOnPressLis implements OnLongPressListener {
		private static final long serialVersionUID = 1L;

		public void onLongPress(float x, float y) {
			// The screen point is converted to map coordinates twice: once through the static
			// stoppoint for lat and lon, once directly for the marker and the route. The marker
			// goes into routeLayer, which onResume and the back key clear, and the route runs from
			// mLocation to the projected point.
			LBS_TraSafActivity.stoppoint = new Point(x, y);
			Point p1 = LBS_TraSafActivity.mMapView.toMapPoint(
					LBS_TraSafActivity.stoppoint);// 屏幕坐标转化为地图坐标
			lat = p1.getX();
			lon = p1.getY();
			Point loc = LBS_TraSafActivity.mMapView.toMapPoint(x, y);
			Point p = (Point) GeometryEngine.project(loc, wm, egs);
			routeLayer.addGraphic(new Graphic(loc, stopSymbol));
			QueryDirections(mLocation, p);
		}

	}

	/**
	 * 单击响应
	 */
	public class MyOnSingleTapLis implements OnSingleTapListener {

		/**
		 * Before any route segments exist, a tap drops a flag marker and appends its projected
		 * point to stopPoints. Once a route is drawn, graphics within 20 pixels of the tap are
		 * looked up: with none the map zooms to the whole route with a padding of 100, otherwise
		 * the previous segment gets the white symbol back, the first hit becomes selectedSegmentID
		 * and turns red, its attributes are logged and the map zooms to it.
		 */
		public void onSingleTap(float x, float y) {
			/** onTap时,添加一个标示点 */
			if (hiddenSegmentsLayer.getNumberOfGraphics() == 0) {
				Point mapPoint = mMapView.toMapPoint(x, y);

				// 添加标记符号
				Graphic flagGraphic = new Graphic(mapPoint, stopSymbol);
				routeLayer.addGraphic(flagGraphic);

				stopPoints.add((Point) GeometryEngine.project(mapPoint, wm, egs));

			} else {// 路径已经规划出来

				// 点击检测是否点击在路径之上
				int[] selectedPathIDs = hiddenSegmentsLayer.getGraphicIDs(x, y,
						20);
				// 没有选择任何的路径段，显示整个路径
				if (selectedPathIDs.length < 1) {
					if (curRoute != null) {
						mMapView.setExtent(curRoute.getEnvelope(), 100);
					}
				}
				// 找到一个路径段，进行标示
				else {
					hiddenSegmentsLayer.updateGraphic(selectedSegmentID,
							segmentHider);
					selectedSegmentID = selectedPathIDs[0];
					Graphic graphic = hiddenSegmentsLayer
							.getGraphic(selectedSegmentID);
					hiddenSegmentsLayer.updateGraphic(selectedSegmentID,
							segmentShower);

					String direction = (String) graphic
							.getAttributeValue("text");
					double time = (Double) graphic.getAttributeValue("time");
					double length = (Double) graphic.getAttributeValue("length");
					Log.d("123", "方向：" + direction + "时间：" + time + "总长度：" + length);

					mMapView.setExtent(graphic.getGeometry(), 100);
				}

			}
		}

	}
}
