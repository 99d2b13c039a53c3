/*
 * Binds a list of Info2 service requests to rows of the publish_listview layout, using a
 * ViewHolder so each recycled row looks up its four TextViews only once. The constructor stores
 * the list by reference, so a caller that changes it must call notifyDataSetChanged for the rows
 * to follow. A null list shows as an empty one.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info2;

import java.util.List;

/**
 * The user's on-site service requests: title, problem and time of each, with the state badge
 * (state_ when the state is 1, state otherwise, as on the details screen).
 */
public class ServerAdapter extends BaseAdapter {

	Context context;
	List<Info2> list;
	LayoutInflater inflater;

	public ServerAdapter(Context context, List<Info2> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The view is inflated with a null parent, so the layout params of the layout's root
			// are not resolved against the ListView.
			convertView = inflater.inflate(R.layout.publish_listview, null);
			holder.title = (TextView) convertView.findViewById(R.id.serve_title);
			holder.problem = (TextView) convertView.findViewById(R.id.list_neirong);
			holder.time = (TextView) convertView.findViewById(R.id.list_time);
			holder.state = (TextView) convertView.findViewById(R.id.list_state);
			convertView.setTag(holder);
		} else {
			// The holder kept in the tag lets a recycled row skip the four findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}

		Info2 info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.problem.setText(info.getProblem());
		holder.time.setText(info.getTime());
		// The background is set in both branches because a recycled row may still carry the other
		// badge from its previous item.
		if (info.getState() == 1) {
			holder.state.setBackgroundResource(R.drawable.state_);
		} else {
			holder.state.setBackgroundResource(R.drawable.state);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView problem;
		TextView time;
		TextView state;
	}
}
