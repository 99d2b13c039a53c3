/*
 * Fills a list of class posts, each row showing one Info's post title and post time. Rows are
 * inflated once and their two text views are kept in a holder on the view's tag. Recycled rows
 * reuse that holder and only get new text. The row count follows the list's size at call time, and
 * a null list shows nothing.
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
 * 课堂适配器
 *
 */
public class LearnClassAdapter extends BaseAdapter{
	
	Context context;
	List<Info> list;
	LayoutInflater inflater ;
	
	public LearnClassAdapter(Context context,List<Info> list){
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
		
		LearnClassHolder holder = null;
		
		if(convertView == null){
			holder = new LearnClassHolder();
			convertView = inflater.inflate(R.layout.learn_class_list_item, null);
			holder.postTitle = (TextView) convertView
					.findViewById(R.id.learn_class_item_title);
			holder.postTime = (TextView) convertView
					.findViewById(R.id.learn_class_item_time);
			
			convertView.setTag(holder);
		}
		// Read after the branch so new and recycled rows share one binding path.
		holder = (LearnClassHolder)convertView.getTag();
		
		Info info = list.get(position);
		
		// Both texts are set on every bind, which overwrites what a recycled row showed before.
		holder.postTitle.setText(info.getPostTitle());
		holder.postTime.setText(info.getPostTime());
		

		
		return convertView;
	}
	
	class LearnClassHolder{
		TextView postTitle = null;
		TextView postTime = null;
	}

}
