/*
 * Supplies rows for a list of ExpertManagementInfo entries, each showing the name from
 * getAgro_name and an icon that xUtils BitmapUtils loads from getAgro_ico. Row views are inflated
 * from expert_type_itme once and reused through an ExpertHolder stored in the view tag. A null
 * list counts as empty.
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
import com.ixtebex.alat.info.ExpertManagementInfo;

import java.util.List;

public class ExpertsAdapter extends BaseAdapter{

	Context context;
	List<ExpertManagementInfo> list;
	LayoutInflater inflater;
	public ExpertsAdapter(Context context, List<ExpertManagementInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		if(convertView==null){
			ExpertHolder holder = new ExpertHolder();
			
			convertView = inflater.inflate(R.layout.expert_type_itme, null);
			holder.textView =(TextView)convertView.findViewById(R.id.experts_itme);
			holder.imageView = (ImageView)convertView.findViewById(R.id.experts_img);
			
			convertView.setTag(holder);
		}
		
		// The holder is read from the tag on both paths, so new and recycled rows are filled the
		// same way.
		ExpertHolder holder = (ExpertHolder) convertView.getTag();
		ExpertManagementInfo info = list.get(position);
		holder.textView.setText(info.getAgro_name());
		
		
		// The icon string is passed as is, with no host prefix. A new BitmapUtils is created for
		// each bind.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.imageView,info.getAgro_ico());
		
		return convertView;
	}
	
	class ExpertHolder {
		TextView textView ;
		ImageView imageView ;
	}
	
}
