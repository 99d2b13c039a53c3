/*
 * Shows Info entries as product rows built from the produc_item layout. On each bind, only the
 * product name is written into the row. The info view's paint gets the strike-through flag once,
 * when the view is inflated, so any text it shows is drawn crossed out.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	
	private List<Info> mList;
	private Context mContext;
	LayoutInflater inflater;

	public ShopListAdapter(Context context,List<Info> list) {
		mContext= context;
		this.mList = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Every count query writes the current size to the log under the devlog tag; a null list
		// counts as zero.
		Log.i("devlog", (mList==null?0:mList.size())+"mList.size()");
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		InfoHolder holder=null;
		if(view==null){
			holder = new InfoHolder();
			view=inflater.inflate(R.layout.produc_item, null);
			holder.productimg = (ImageView) view.findViewById(R.id.product_item_img);
			holder.productname=(TextView) view.findViewById(R.id.product_item_name);
			holder.productinfo =(TextView) view.findViewById(R.id.product_item_info);
			// Set once per inflated view; the flag stays with that view's Paint, so recycled views
			// keep it without setting it again.
			holder.productinfo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.productprice=(TextView) view.findViewById(R.id.product_item_price);
            view.setTag(holder);
		}
		// The holder is read back from the tag on both paths, so new and recycled views are bound
		// the same way.
		holder = (InfoHolder) view.getTag();
		Info info= mList.get(position);
		String name = info.getProductName();
		info.getProductIntro();
		info.getProductImg();
		holder.productname.setText(name);
		return view;
	}
	class InfoHolder{
		ImageView productimg=null;
		TextView  productname=null;
		TextView  productinfo=null;
		TextView  productprice=null;
		
	}

}
