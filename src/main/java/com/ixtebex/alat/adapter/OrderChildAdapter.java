/*
 * Lists the goods within one order, each row showing a picture, a name, a count and a price from
 * an OrderChildInfo. Rows are inflated once and their four views are kept in a holder on the
 * view's tag, so recycled rows are only rebound. The picture is loaded through xUtils BitmapUtils,
 * while the texts are set directly.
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
import com.ixtebex.alat.info.OrderChildInfo;

import java.util.List;

/**
 * 订单list item的Child
 *
 */
public class OrderChildAdapter extends BaseAdapter{

	Context context;
	List<OrderChildInfo> list;
	LayoutInflater inflater;
	
	public OrderChildAdapter(Context context,List<OrderChildInfo> list){
		this.context = context;
		this.list = list;
		
		// The context is used both to inflate rows and to create the image loader in getView.
		inflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int i) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderChildHolder holder = null;
		if(convertView == null){
			holder = new OrderChildHolder();
			convertView = inflater.inflate(R.layout.order_list_child_item, null);
			holder.orderIcon = (ImageView) convertView.findViewById(R.id.order_list_child_img);
			holder.orderName = (TextView) convertView.findViewById(R.id.order_list_child_name);
			holder.orderCount = (TextView) convertView.findViewById(R.id.order_list_child_count);
			holder.orderPrice = (TextView) convertView.findViewById(R.id.order_list_child_price);
			
			convertView.setTag(holder);
		}else{
			holder = (OrderChildHolder) convertView.getTag();
		}
		
		OrderChildInfo info = list.get(position);
		
		// The image string may hold several paths separated by ';', and only the first is shown.
		// For example, "a.jpg;b.jpg" shows a.jpg. When the string is empty or the text "null", the
		// icon is cleared, so a recycled row does not keep the previous item's picture.
		if(!"".equals(info.getOrderChildImg()) && !"null".equals(info.getOrderChildImg())){
			String[] s = info.getOrderChildImg().split(";");
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.orderIcon,s[0]);
		}else{
			holder.orderIcon.setImageDrawable(null);
		}
		// Count and price are shown as the text the info holds; no formatting or unit is added
		// here.
		holder.orderName.setText(info.getOrderChildName());
		holder.orderCount.setText(info.getOrderChildCount());
		holder.orderPrice.setText(info.getOrderChildPrice());
		
		
		return convertView;
	}
	
	class OrderChildHolder{
		ImageView orderIcon = null;
		TextView orderName = null;
		TextView orderCount = null;
		TextView orderPrice = null;
	}

}
