/*
 * Supplies rows for a list of ZhuanJiaInfo entries, each showing a user name, an avatar, an answer
 * count and an agree count. getView inflates experts_itme on first use, keeps an ExpertHolder in
 * the view tag and then fills each field. Defaults are substituted wherever the data carries the
 * literal string "null".
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.ZhuanJiaInfo;

import java.util.List;

public class ExpertDetailsAdapter extends BaseAdapter{

	Context context;
	List<ZhuanJiaInfo> list;
	LayoutInflater inflater;
	public ExpertDetailsAdapter(Context context, List<ZhuanJiaInfo> list) {
		this.context = context;
		this.list = list;
		// This calls list.size(), so the constructor needs a non-null list, while getCount alone
		// treats null as empty.
		Log.i("xiaoma", "size:"+list.size());
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		
		if(convertView==null){
			ExpertHolder holder = new ExpertHolder();
			convertView = inflater.inflate(R.layout.experts_itme, null);
			holder.experts_itme =(TextView)convertView.findViewById(R.id.experts_itme);
			holder.experts_begood =(TextView)convertView.findViewById(R.id.experts_begood); 
			holder.answer_num = (TextView) convertView.findViewById(R.id.answer_num);
			holder.agree_num =  (TextView) convertView.findViewById(R.id.agree_num);
			holder.imageView = (ImageView)convertView.findViewById(R.id.experts_img);
			convertView.setTag(holder);
		}
		
		// The holder is read from the tag on both paths, so new and recycled rows are filled the
		// same way.
		ExpertHolder holder = (ExpertHolder) convertView.getTag();
		ZhuanJiaInfo info = list.get(position);
		holder.experts_itme.setText(info.getUsername());
		// An avatar path that is neither empty nor "null" is appended to a fixed host prefix and
		// loaded. Otherwise the user_img drawable is shown.
		if(!("".equals(info.getUser_header_pic())) && !"null".equals(info.getUser_header_pic())){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.imageView, "http://test.farmapp.example"+info.getUser_header_pic());
		}else{
			holder.imageView.setImageResource(R.drawable.user_img);
		}
		
		// Only the text "null" becomes "0". Any other value, including an empty string, is shown
		// as given.
		if("null".equals(info.getAnswer_num())){
			holder.answer_num.setText("0");
		}else{
			holder.answer_num.setText(info.getAnswer_num());
		}
		
		// The agree count follows the same rule: "null" is shown as "0".
		if("null".equals(info.getAgree_count())){
			holder.agree_num.setText("0");
		}else{
			holder.agree_num.setText(info.getAgree_count());
		}
		
		return convertView;
	}
	
	class ExpertHolder{
		TextView experts_itme ;
		TextView experts_begood ;
		TextView answer_num;
		TextView agree_num; 
		ImageView imageView ;
	}
}
