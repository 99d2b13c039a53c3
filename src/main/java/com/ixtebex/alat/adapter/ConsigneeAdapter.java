/*
 * Supplies rows for a list of Info entries that hold consignee details: name, mobile, phone, one
 * combined address line, zip code and default flag. getView inflates consignee_item on first use
 * and stores a ConsigneeHolder in the view tag. It reads that holder back on every call before
 * filling the fields. A null list counts as empty.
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
 * 收货地址适配器 
 */
public class ConsigneeAdapter extends BaseAdapter{

	Context context;
	List<Info> list;
	LayoutInflater inflater;
	public ConsigneeAdapter(Context context, List<Info> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list==null?0:list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ConsigneeHolder holder = null;
		
		if (convertView == null) {
			holder = new ConsigneeHolder();
			convertView=inflater.inflate(R.layout.consignee_item,null);
			holder.consigneeName = (TextView) convertView.findViewById(R.id.text_consignee_name);
			holder.consigneeMobile = (TextView)convertView.findViewById(R.id.text_consignee_mobile);
			holder.consigneePhone = (TextView)convertView.findViewById(R.id.text_consignee_phone);
			holder.consigneeAddress = (TextView)convertView.findViewById(R.id.text_consignee_address);
			holder.consigneeZip = (TextView)convertView.findViewById(R.id.text_consignee_zip);
			holder.consigneeDefault = (TextView) convertView.findViewById(R.id.text_consignee_default);
			holder.consigneeCount = (TextView) convertView.findViewById(R.id.text_consignee_count);
			convertView.setTag(holder);
		}
		
		// The holder is read back from the tag on both paths, so new and recycled rows are filled
		// the same way.
		holder = (ConsigneeHolder) convertView.getTag();
		Info info = list.get(position);
		holder.consigneeName.setText(info.getConsigneeName());
		holder.consigneeMobile.setText(info.getConsigneemobile());
		holder.consigneePhone.setText(info.getConsigneePhone());
		// Province, city, region and street are joined by plain string concatenation in that
		// order, with no separator. For example, "A" + "B" + "C" + "12 Road" gives "ABC12 Road". A
		// null part becomes the text "null".
		holder.consigneeAddress.setText(info.getConsigneeProvince() + info.getConsigneeCity() + info.getConsigneeRegion() + info.getConsigneeAddress());
		holder.consigneeZip.setText(info.getConsigneeZip());
		// The default flag is shown exactly as the getter returns it.
		holder.consigneeDefault.setText(info.getConsigneeDefault());
		
		
		return convertView;
	}
	
	class ConsigneeHolder{
		TextView 
				consigneeName = null, 
				consigneeMobile = null, 
				consigneePhone = null, 
				consigneeAddress = null,
				consigneeDefault = null;
		TextView consigneeZip = null;
		TextView consigneeCount = null;
	}
}
