/*
 * Shows Info entries as rows with a product image and a product name. Each bind creates a
 * BitmapUtils and loads the image from getProductImg exactly as returned, with no prefix and no
 * check for missing values.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info;

import java.util.List;

public class ServiceStationAdapter extends BaseAdapter{
	Context context;
	List<Info> list;
	LayoutInflater inflater;
	public ServiceStationAdapter(Context context,List<Info> list){
		this.context=context;
		this.list=list;
		if (context!=null) {
			inflater=LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		StationHolder holder=null;
		if(view==null){
			holder=new StationHolder();
			view=inflater.inflate(R.layout.service_station_itme, null);
			holder.img=(ImageView) view.findViewById(R.id.service_station_img);
			holder.name=(TextView) view.findViewById(R.id.service_station_text);
			view.setTag(holder);
		}
		// The holder is read back from the tag on both paths, so a freshly inflated view and a
		// recycled one are bound the same way.
		holder=(StationHolder) view.getTag();
		Info info=list.get(position);
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.display(holder.img, info.getProductImg());
		holder.name.setText(info.getProductName());
		return view;
	}
	class StationHolder{
		ImageView img=null;
		TextView name=null;
	}
}
