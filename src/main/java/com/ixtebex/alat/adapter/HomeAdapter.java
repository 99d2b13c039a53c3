/*
 * Shows home-screen entries as rows with an icon, a label and a button image, each taken from one
 * Info. The adapter keeps the caller's list and reads it on every call, so changes show once the
 * list view is refreshed. getView inflates a row only when no recycled view is given, caches its
 * child views in a holder stored as the view's tag, and rebinds that holder on every call.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info;

import java.util.List;

public class HomeAdapter extends BaseAdapter 
{
	Context context;
	List<Info> list;
	LayoutInflater inflater;
	
	public HomeAdapter(Context context,List<Info> list)
	{
		this.context = context;
		this.list = list;
		
		if(this.context != null)
		{
			inflater = LayoutInflater.from(context);
		}
	}
	
	@Override
	public int getCount() 
	{
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		HomeHolder holder = null;
		
		if(convertView == null)
		{
			holder = new HomeHolder();
			convertView = inflater.inflate(R.layout.home_item, null);
			
			holder.homeImg = (ImageView)
					convertView.findViewById(R.id.home_item_icon);
			
			holder.homeText = (TextView)
					convertView.findViewById(R.id.home_item_tag);
			
			holder.homeBtn = (ImageView)
					convertView.findViewById(R.id.home_item_btn);
			
			convertView.setTag(holder);
		}
		
		// The tag is read back in both cases, so a freshly built row and a recycled one go through
		// the same binding path.
		holder = (HomeHolder)convertView.getTag();
		
		Info info = list.get(position);
		
		// Img and btn are drawable resource ids, as setImageResource takes. Every field is
		// rebound, so a recycled row keeps nothing from its earlier item.
		holder.homeImg.setImageResource(info.getImg());
		holder.homeText.setText(info.getText());
		holder.homeBtn.setImageResource(info.getBtn());
		
		return convertView;
	}
	
	class HomeHolder
	{
		ImageView homeImg = null;
		TextView homeText = null;
		ImageView homeBtn = null;
	}

}
