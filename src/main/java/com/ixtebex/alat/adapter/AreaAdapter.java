/*
 * Supplies rows for a list of Area entries, showing each entry's name and code and tinting the
 * name of one chosen row. The caller picks the highlighted row with SetFocus, which stores the
 * index and invalidates the data set so the list redraws. getView then compares each row's
 * position with that stored index. Row views are reused through a ViewHolder kept in the view tag,
 * so each call must set both the text and the background again.
 */
package com.ixtebex.alat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.eneity.Area;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter{
	private ArrayList<Area> mlist;
	private Context mcontext;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is tinted until SetFocus is
	 * called.
	 */
	private int mposition = 0;
	private LayoutInflater inflater;
	public AreaAdapter(ArrayList<Area> mlist,Context mcontext) {
		this.mlist = mlist;
		this.mcontext = mcontext;
		inflater = LayoutInflater.from(mcontext);
	}
	
	public void SetFocus(int position){
		mposition = position;
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
	public static class ViewHolder{
		TextView city_text;
		TextView city_cod;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.select_city_list_iem, null);
			holder = new ViewHolder();
			holder.city_text = (TextView) convertView.findViewById(R.id.city_text);
			holder.city_cod = (TextView) convertView.findViewById(R.id.city_cod);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Area area = mlist.get(position);
		holder.city_text.setText(area.getName());
		holder.city_cod.setText(area.getCode());
		// Both branches set the background because a recycled view may still carry the tint of the
		// row it showed before.
		if(mposition == position){
			holder.city_text.setBackgroundColor(mcontext.getResources().getColor(R.color.more_bk));
		}else{
			holder.city_text.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
