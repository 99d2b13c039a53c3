/*
 * Supplies rows for a list of FarmerShopInfo shops, each showing a picture, the shop name and its
 * distance in kilometres. The constructor reads a saved latitude and longitude from the
 * "loginname" preferences into nowpoint. Tapping a row's layout opens ShopDetailsActivity with the
 * shop's id, name, picture, coordinates, phone number and introduction as extras.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.service.ShopDetailsActivity;
import com.ixtebex.alat.info.FarmerShopInfo;

import java.util.List;

public class FarmerShopAdapter extends BaseAdapter{
	
	private Context context;
	private List<FarmerShopInfo> list;
	private LayoutInflater inflater;
	private SharedPreferences preferences;
	private LatLng nowpoint;
	public FarmerShopAdapter(Context context, List<FarmerShopInfo> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("loginname", Context.MODE_PRIVATE);
		 // The stored values are strings parsed with Double.valueOf, and the keys must match the
		 // ones that wrote them, including "lontitude". A missing key gives "0", so the point
		 // defaults to 0,0. A stored value that is not a number throws NumberFormatException.
		 nowpoint = new LatLng(Double.valueOf(preferences.getString("latitude", "0")), Double.valueOf(preferences.getString("lontitude", "0")));
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is final so the click listener below captures this row's shop.
		final FarmerShopInfo info = list.get(position);
		final MyHolder holder;
		if(convertView == null){
			holder = new MyHolder();
			convertView = inflater.inflate(R.layout.farmershopitem, null);
			holder.linearLayout = (LinearLayout)convertView.findViewById(R.id.shop_itme);
			holder.imageView = (ImageView)convertView.findViewById(R.id.iv_framer_item);
			holder.distanceView = (TextView)convertView.findViewById(R.id.tv_framer_distance);
			holder.shopNameView = (TextView)convertView.findViewById(R.id.tv_framer_shopname);
			holder.intoShop = (TextView)convertView.findViewById(R.id.tv_framer_intoshop);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		
		// The picture is loaded only when the path is non-null, non-empty and not "null", and it
		// is prefixed with a fixed host. Otherwise the editext_bg drawable is shown.
		if(info.getShopimgshow() != null && !"".equals(info.getShopimgshow()) && !"null".equals(info.getShopimgshow())){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.imageView, "http://test.farmapp.example"+info.getShopimgshow());
		}else{
			holder.imageView.setImageResource(R.drawable.editext_bg);
		}
		
		// The distance string is parsed as a float and divided by 1000 before the kilometre label
		// is added. For example, "2500" gives 2.5, shown as 距离2.5千米. A null or non-numeric
		// distance makes parseFloat throw.
		holder.distanceView.setText("距离"+Float.parseFloat(info.getDistance())/1000+"千米");
		holder.shopNameView.setText(info.getShopname());
		
		// The listener is replaced on every bind, so a recycled row opens the shop it currently
		// shows.
		holder.linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopDetailsActivity.class);
				intent.putExtra("id", info.getId());
				intent.putExtra("Shopname", info.getShopname());
				intent.putExtra("imageView", info.getShopimgshow());
				intent.putExtra("lat", info.getLatitude());
				intent.putExtra("lng", info.getLongitude());
				intent.putExtra("phoneNum", info.getPhonenum());
				intent.putExtra("des", info.getIntroduction());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class MyHolder{
		private LinearLayout linearLayout;
		private ImageView imageView;
		private TextView distanceView;
		private TextView shopNameView;
		private TextView intoShop;
	}
}
