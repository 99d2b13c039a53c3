/*
 * Fills the order list, each row showing an order's code, status, time, price and integral, a
 * nested list of its goods, and a details button. Row views are inflated once and held in a holder
 * on the view's tag. Each order's nested list gets the adapter stored in its own Info, so that
 * adapter builds the child rows, not this one. Pressing details starts MyOrderDetailsActivity with
 * the row's position in the extras.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.information.MyOrderDetailsActivity;
import com.ixtebex.alat.info.Info;

import java.util.List;

/**
 * 订单列表
 * 订单界面mListview的适配器
 *
 */
public class OrderListAdapter extends BaseAdapter{
	Context context;
	List<Info> list;
	LayoutInflater inflater;
	
	public OrderListAdapter(Context context,List<Info> list){
		this.context = context;
		this.list = list;
		
		// The context is kept because the details button later starts the activity through it.
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderHolder holder = null;
		if(convertView == null){
			holder = new OrderHolder();
			convertView = inflater.inflate(R.layout.order_list_parent_item, null);
			holder.orderCode = (TextView) convertView.findViewById(R.id.order_item_code);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.order_item_status);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_item_time);
			holder.orderPrice = (TextView) convertView.findViewById(R.id.order_item_price);
			holder.orderIntegral = (TextView) convertView.findViewById(R.id.order_item_integral);
			holder.oderChildList = (ListView) convertView.findViewById(R.id.order_item_list);
			holder.orderDetails = (Button) convertView.findViewById(R.id.order_item_details);
			
			convertView.setTag(holder);
		}else{
			holder = (OrderHolder) convertView.getTag();
		}
		
		Info info = list.get(position);
		
		holder.orderCode.setText(info.getOderCode());
		holder.orderStatus.setText(info.getOderStatus());
		holder.orderTime.setText(info.getOderTime());
		holder.orderPrice.setText(info.getOderPrice());
		holder.orderIntegral.setText(info.getOderIntegral());
		// Setting the adapter on every bind swaps in the current order's goods, so a recycled row
		// does not show the previous order's items.
		holder.oderChildList.setAdapter(info.getChildAdapter());
		
		holder.orderDetails.setTag(position);
		// A new listener is set on every bind and captures this call's position. After recycling,
		// the button therefore opens the order now shown, not the one first bound to the view.
		holder.orderDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MyOrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The extra carries the row index, for example 2 for the third order, not an order
				// code.
				bundle.putInt("position",position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class OrderHolder{
		TextView orderCode = null;
		TextView orderStatus = null;
		TextView orderTime = null;
		TextView orderPrice = null;
		TextView orderIntegral = null;
		ListView oderChildList = null;
		Button orderDetails = null;
	}

}
