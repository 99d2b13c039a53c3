/*
 * Lets the user pick a service-station location on a map. onCreate initialises the map SDK, reads
 * the saved latitude and longitude from the "loginname" preferences, centres the map there and
 * marks it with a fixed icon. Each tap on the map stores the tapped coordinates in selectLat and
 * selectLng and replaces the previous tap marker through getLocation. The confirm button returns
 * the coordinates to the caller only once a tap has set them; the cancel button just closes. The
 * MapView's resume, pause and destroy calls follow the activity's own lifecycle.
 */
package com.ixtebex.alat.activity.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

public class BaiduMapActivity extends Activity implements View.OnClickListener{
//百度地图对象
	private MapView mBMapView;
	private Button mBquxiao;
	private Button mBqueding;
	private BitmapDescriptor bitmapDescriptor;
	private Marker mark;
	BaiduMap map;
	double lat,lng,selectLat,selectLng;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView, because inflating the layout creates
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.baidu_map);
		SharedPreferences sp = getSharedPreferences("loginname", Context.MODE_PRIVATE);
		 // The values are stored as strings and a missing key gives "0", so with nothing saved the
		 // map centres on 0,0. A stored value that is not a number makes Double.valueOf throw.
		 lat = Double.valueOf(sp.getString("latitude", "0"));
		 lng = Double.valueOf(sp.getString("lontitude", "0"));
		 Log.i("jason", "lat2="+lat+";lng2="+lng);
		mBquxiao = (Button)findViewById(R.id.baidu_quxiao);
		mBqueding = (Button)findViewById(R.id.baidu_queding);
		mBMapView = (MapView) findViewById(R.id.bmapView);
		map = mBMapView.getMap();
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Raises the map's zoom level by 5 steps from its starting level.
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomBy(5);
		map.setMapStatus(statusUpdate);
		
		initLocation();
		mBquxiao.setOnClickListener(this);
		mBqueding.setOnClickListener(this);
		//设置地图点击事件
		map.setOnMapClickListener(listener);
	}

	
	private void initLocation() {
		// Marks the saved position with an accuracy radius of 100 and a direction of 360.
		MyLocationData locationData = new MyLocationData.Builder()
		.accuracy(100)
		.direction(360)
		.latitude(lat)
		.longitude(lng)
		.build();
		Log.i("jason", "lat="+lat+";lng="+lng);
		map.setMyLocationData(locationData);
		map.setMyLocationEnabled(true);
		LatLng point = new LatLng(lat, lng);
		MapStatusUpdate option = MapStatusUpdateFactory.newLatLng(point);
		map.animateMapStatus(option);
		BitmapDescriptor bitmap = BitmapDescriptorFactory .fromResource(R.drawable.position);
		//构建MarkerOption，用于在地图上添加Markes
		OverlayOptions option1 = new MarkerOptions()
		.position(point)
		.icon(bitmap);
		//在地图上添加Marker，并显示
		map.addOverlay(option1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baidu_quxiao:
			finish();
			break;
		case R.id.baidu_queding:
			// Only the non-zero tests decide here. An empty string never equals a boxed double, so
			// both equals terms are always true. Until a tap sets them, both fields stay 0.0, so
			// the toast is shown.
			if(!"".equals(selectLat)&!"".equals(selectLng)&selectLat!=0.0&selectLng!=0.0){
				Intent i = new Intent();
				i.putExtra("selectlat", selectLat);
				i.putExtra("selectlng", selectLng);
				// The result code is ServiceApplyActivity.SELECTLOCATION rather than RESULT_OK.
				// The coordinates travel as double extras named "selectlat" and "selectlng".
				setResult(ServiceApplyActivity.SELECTLOCATION, i);
				finish();
			}else{
				Toast.makeText(BaiduMapActivity.this, "请先选择您的服务站位置", Toast.LENGTH_SHORT).show();
			}
	
			break;
		default:
			break;
		}
	}
	
	BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
		
		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			// Taps on points of interest are consumed here and do not change selectLat or
			// selectLng.
			return true;
		}
		
		@Override
		public void onMapClick(LatLng point) {
			selectLat= point.latitude;
			selectLng = point.longitude;
			Log.i("luan", selectLat+","+selectLng);
			// Removing the last tap marker keeps at most one of them on the map. The position
			// marker added in initLocation is not held in mark, so it stays.
			if(mark!=null){
				mark.remove();
			}
			getLocation(point);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is destroyed together with the activity so that it releases its resources.
		mBMapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
		mBMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
		mBMapView.onPause();
	}
	
	public void getLocation(LatLng point) {
		BitmapDescriptor bitmap1 = BitmapDescriptorFactory .fromResource(R.drawable.icon_marka);
		//构建MarkerOption，用于在地图上添加Markes
		OverlayOptions option2 = new MarkerOptions().icon(bitmap1).position(point);
		// The overlay is kept as a Marker so that the next tap can remove it.
		mark = (Marker) (map.addOverlay(option2));
	}
	
}
