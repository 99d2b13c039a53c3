/*
 * Shows supply-and-demand posts as rows of a title and a time, one Info per position. A new row is
 * inflated and its views are cached in a holder set as the view's tag. A recycled row takes its
 * holder from the tag in the else branch. A null list yields zero rows.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info;

import java.util.List;

/**
 * 供求界面列表填充适配器
 *
 */
public class NeedSupplyAdapter extends BaseAdapter{

	Context context;
	List<Info> list;
	
	LayoutInflater inflater;
	
	public NeedSupplyAdapter(Context context,List<Info> list){
		this.context = context;
		this.list = list;
		
		if(context != null){
			inflater = LayoutInflater.from(context);
		}
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		NeedSupplyHolder holder = null;
		
		if(convertView == null){
			holder = new NeedSupplyHolder();
			convertView = inflater.inflate(R.layout.needandsupply_item, null);
			holder.needTime = (TextView) convertView.findViewById(R.id.need_supply_time);
			holder.needTitle = (TextView) convertView.findViewById(R.id.need_supply_title);
			
			convertView.setTag(holder);
		}else{
			// A view handed back for reuse was built by this method, so its tag holds a
			// NeedSupplyHolder.
			holder = (NeedSupplyHolder) convertView.getTag();
		}
		
		
		Info info = list.get(position);
		
		// Both fields are written on every bind, replacing the recycled row's old text.
		holder.needTitle.setText(info.getNeedTitle());
		holder.needTime.setText(info.getNeedTime());
		
		return convertView;
	}
	
	
	class NeedSupplyHolder{
		TextView needTitle = null;
		TextView needTime = null;
	}

}
