/*
 * Shows a list of Province entries with one row highlighted. Each row shows the province name and
 * code. The row whose position equals the stored focus index gets the city_bk colour as its
 * background, and every other row is reset to transparent. SetFocus changes that index and
 * invalidates the list so all rows are rebound.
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
import com.ixtebex.alat.eneity.Province;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter{
	
	public  static class ViewHolder{
		TextView city_text ;
		TextView city_cod ;

	}
	
	private ArrayList<Province> mlist ;
	private LayoutInflater inflater; 
	/**
	 * Index of the highlighted row, starting at the first row; it is not range-checked, so an
	 * index outside the list highlights no row.
	 */
	private int mposition = 0;
	private Context mcontext;
	public ProvinceAdapter(ArrayList<Province> mlist ,Context context) {
		this.mlist = mlist;
		this.mcontext=context;
		inflater = LayoutInflater.from(mcontext);
	}

	public void SetFocus(int position){
		mposition = position;
		// Invalidating sends every visible row back through getView, which clears the old
		// highlight and paints the new one.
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
		return position;
	}
    @SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Views are inflated only when none is offered for reuse, and the holder is kept in the
		// tag so later binds skip the findViewById lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.select_city_list_iem, null);
			viewholder = new ViewHolder();
			viewholder.city_text = (TextView) convertView.findViewById(R.id.city_text);
			viewholder.city_cod = (TextView) convertView.findViewById(R.id.city_cod);

			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		Province p = mlist.get(position);
		viewholder.city_text.setText(p.getName());
		viewholder.city_cod.setText(p.getCode());
		if(mposition == position){
			viewholder.city_text.setBackgroundColor(mcontext.getResources().getColor(R.color.city_bk));
		}else{
			viewholder.city_text.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
	
}
