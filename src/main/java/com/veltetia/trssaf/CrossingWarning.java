/*
 * Finds hazard points near a position using an on-demand feature layer. upDateWarningInfo queries
 * four source types inside an envelope around the position, and its callback later replaces
 * features with the result. Until the first callback, features is null and both getters return
 * null. getWarningPoint picks the nearest feature that is enabled by the flag setters and lies
 * within warningdis, while getAllWarningPoint returns every stored feature.
 */
package com.veltetia.trssaf;

import android.util.Log;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;

public class CrossingWarning {
	private ArcGISFeatureLayer fl;
	private Query queryParameter;
	private Graphic[] features;
	private static final String flurl = "http://gis-server.example:8081/arcgis/rest/services/V10/dangerous_spot_FS/FeatureServer/1";
	/**
	 * In metres; getWarningPoint ignores features farther away than this.
	 */
	private double warningdis = 1e3;
	/**
	 * All four types start disabled, so getWarningPoint returns null until a setter enables one.
	 */
	private boolean flag_dangerous_spot = false;
	private boolean flag_illegal_detector = false;
	private boolean flag_accident = false;
	private boolean flag_construction = false;
	
	public ArcGISFeatureLayer getFL(){
		return fl;
	}
	
	public void setFlagDangerousSpot(boolean flag){
		flag_dangerous_spot = flag;
	}
	
	public void setFlagIllegalDetector(boolean flag){
		flag_illegal_detector = flag;
	}
	
	public void setFlagAccident(boolean flag){
		flag_accident = flag;
	}
	
	public void setFlagConstruction(boolean flag){
		flag_construction = flag;
	}
	
	public CrossingWarning(){
		fl = new ArcGISFeatureLayer(flurl,ArcGISFeatureLayer.MODE.ONDEMAND);
		queryParameter = new Query();
	}
	
	public void upDateWarningInfo(Point position){
		queryParameter = new Query();
		// The envelope is centred on position and is 0.1 wide and 0.1 high, in the position's
		// coordinate units.
		queryParameter.setGeometry(new Envelope(position, 0.1, 0.1));
		queryParameter.setWhere("SOURCE_TYPE='dangerous_spot' OR SOURCE_TYPE='illegal_detector' " +
				"OR SOURCE_TYPE='accident' OR SOURCE_TYPE='construction'");
		fl.queryFeatures(queryParameter, new CallbackListener<FeatureSet>() {
			@Override
			public void onCallback(FeatureSet fs) {
				// Runs asynchronously; a failed query only logs and keeps the previous features.
				features = fs.getGraphics().clone();
				Log.d("1", "Query num " + features.length);
			}
			@Override
			public void onError(Throwable e) {
				Log.d("1", "Query Err!");
			}
		});
	}
	
	public void setWarningDis( double dis ){
		warningdis = dis;
	}
	
	public WarningPoint getWarningPoint( Point position ){
		int minnum = -1;
		// Starting at warningdis and comparing with >= means a feature exactly at warningdis
		// qualifies, and on ties the later one wins. With 1000, features at 800 and then 500 give
		// 500.
		double mindis = warningdis;
		WarningPoint result = null;
		if( features != null ){
			for( int i = 0; i < features.length; i++ ){
				if( isSet((String)features[i].getAttributeValue("SOURCE_TYPE")) ){
					double locx = (double) features[i].getAttributeValue("X");
					double locy = (double) features[i].getAttributeValue("Y");
					Point wgspoint = new Point( locx, locy );
					if( mindis >= getDistance(position, wgspoint) ){
						mindis = getDistance(position, wgspoint);
						minnum = i;
					}
				}
			}
			if( minnum != -1 ){
				double locx = (double) features[minnum].getAttributeValue("X");
				double locy = (double) features[minnum].getAttributeValue("Y");
				result = new WarningPoint((String)features[minnum].getAttributeValue("SOURCE_TYPE"),
										  (String)features[minnum].getAttributeValue("SOURCE_NAME"),
										  new Point( locx, locy ), mindis);
			}
		}
		return result;
	}
	
	/**
	 * Ignores the type flags and the distance, returning one entry per stored feature with
	 * distance 0.
	 */
	public WarningPoint[] getAllWarningPoint(){
		WarningPoint[] wp = null;
		if( features != null ){
			Log.d("1", "num: " + features.length);
			wp = new WarningPoint[features.length];
			for( int i = 0; i < features.length; i++ ){
				double locx = (double) features[i].getAttributeValue("X");
				double locy = (double) features[i].getAttributeValue("Y");
				wp[i] = new WarningPoint((String)features[i].getAttributeValue("SOURCE_TYPE"),
						(String)features[i].getAttributeValue("SOURCE_NAME"),
						new Point( locx, locy ), 0);
				Log.d("1", "#" + i + " " + features[i].getAttributeValue("SOURCE_TYPE"));
				Log.d("1", "Name:" + features[i].getAttributeValue("SOURCE_NAME"));
			}
		}
		return wp;
	}
	
	private boolean isSet(String type){
		boolean result = false;
		if( type != null ){
			if( flag_dangerous_spot && type.equals("dangerous_spot")){
				result = true;
			} else if( flag_illegal_detector && type.equals("illegal_detector")){
				result = true;
			} else if( flag_accident && type.equals("accident")){
				result = true;
			} else if( flag_construction && type.equals("construction")){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Treats one degree as 111 km on both axes: points 0.003 and 0.004 degree apart give 333 m and
	 * 444 m, so 555 m. A null point gives Double.MAX_VALUE, which never passes a distance
	 * threshold.
	 */
	public static double getDistance(Point point1, Point point2) {
		if ( point1 == null || point2 == null) {
			return Double.MAX_VALUE;
		}
		double dx = (point1.getX() - point2.getX()) * 111e3;
		double dy = (point1.getY() - point2.getY()) * 111e3;
		return Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
	}
}
