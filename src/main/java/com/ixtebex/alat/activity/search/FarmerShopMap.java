/*
 * Shows a map centred on a shop whose coordinates arrive as the string extras "lat" and "lng", and
 * places a marker there. onCreate reads the extras before init, which parses them for the first
 * location dot, the camera position and, through addShopMarker, the marker overlay. init also
 * starts a one-shot location client. Its listener moves the location dot to the device's own fix,
 * zooms in one level and unregisters itself. The lifecycle callbacks pass resume, pause and
 * destroy on to the map view and the statistics service, and onDestroy also stops the location
 * client.
 */
package com.ixtebex.alat.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

public class FarmerShopMap extends Activity {

	private LocationClient locationClient;
	private BaiduMap baiduMap;
	private MapView mapView;
	private TextView title;
	private Button qd,qx;
	private String lat,lng;
	
	/**
	 * Handles the device's fix: the location dot takes the reported radius as its accuracy, and
	 * the map zooms in by one level. The listener then removes itself, so later fixes neither move
	 * the dot nor zoom again.
	 */
	private BDLocationListener myLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			MyLocationData data = new MyLocationData.Builder().accuracy(location.getRadius())
																.latitude(location.getLatitude())
																.longitude(location.getLongitude())
																.build();
			baiduMap.setMyLocationData(data);
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			
			MapStatusUpdate update = MapStatusUpdateFactory.zoomBy(1.0f);
			baiduMap.animateMapStatus(update);
			locationClient.unRegisterLocationListener(myLocationListener);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised with the application context before setContentView inflates
		// the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.baidu_map);
		
		Intent intent = getIntent();
		if (intent!=null) {
			this.lat = intent.getStringExtra("lat");
			this.lng = intent.getStringExtra("lng");
		}
		
		init();
	}
	
	private void init(){
		title = (TextView)findViewById(R.id.tv_map_title);
		qd = (Button)findViewById(R.id.baidu_queding);
		qx = (Button)findViewById(R.id.baidu_quxiao);
		title.setText("详细位置");
		qd.setVisibility(View.GONE);
		qx.setVisibility(View.VISIBLE);
		
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		
		// Until the device's fix arrives, the location dot sits on the shop's own coordinates with
		// a fixed accuracy radius of 100.
		MyLocationData myLocationData = new MyLocationData.Builder().accuracy(100f).direction(360f)
				.latitude(Double.valueOf(lat))
				.longitude(Double.valueOf(lng))
				.build();
		baiduMap.setMyLocationData(myLocationData);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.setMapStatus(update);
		baiduMap.setMyLocationEnabled(true);
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myLocationListener);
		
		LocationClientOption option = new LocationClientOption();
		// bd09ll asks for coordinates in the map's own latitude/longitude system, so the fix lines
		// up with the tiles. A scan span of 0 requests a single fix rather than periodic updates.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(0);
		locationClient.setLocOption(option);
		locationClient.start();
		
		Log.i("luan", lat+","+lng);
		addShopMarker(lat,lng);
	}
	
	/**
	 * Every click routed here simply closes the map screen.
	 */
	public void btnClick(View v){
		finish();
	}
	
	private void addShopMarker(String lat, String lng){
		LatLng ll = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.position);
		OverlayOptions option = new MarkerOptions()
				.position(ll)
				.icon(bitmap); 
		Log.i("jason","lat="+lat+";lng="+lng);
		baiduMap.addOverlay(option);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view follows the activity lifecycle, so each callback is forwarded to it.
		mapView.onDestroy();
		locationClient.stop();
	}
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
		mapView.onPause();
	}
	
}
