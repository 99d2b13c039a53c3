/*
 * Lists ServiceInfo entries as rows with a picture, a name, a price and a description, showing at
 * most the first six entries. The description is parsed with Html.fromHtml, and a URLImageParser
 * tied to the row's intro view is passed in as the image getter for embedded images. Pictures load
 * by appending pro_pic1 to a fixed host prefix. A local drawable is used when the value is empty
 * or "null".
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.ServiceInfo;
import com.ixtebex.alat.utils.URLImageParser;

import java.util.List;

public class ShopDetailsAdapter extends BaseAdapter {
	private List<ServiceInfo> list;
	private Context context;
	private LayoutInflater inflater;
	public ShopDetailsAdapter(Context context,List<ServiceInfo> list){
		// The list must be non-null, because its size is read here before anything else.
		Log.i("devlog", list.size()+"");
		this.list = list;
		this.context = context;
		if(context != null){
			inflater = LayoutInflater.from(context);
		}
	}
	@Override
	public int getCount() {
		int i = 0;
	    // Caps the row count at six; for example, 10 entries give 6 rows and 4 entries give 4, so
	    // positions past the sixth are never requested.
	    if(list.size() > 6){
			i = 6;
		}else if(list.size() <= 6){
			i = list.size();
		}
		return i;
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
		View view = null;
		Holder hodler = null;
		ServiceInfo serviceinfo = list.get(position);
		if(convertView == null){
			hodler = new Holder();
			view = inflater.inflate(R.layout.shop_details_itme, null);
			hodler.imageView = (ImageView) view.findViewById(R.id.shop_details_itme_img);
			hodler.textView = (TextView) view.findViewById(R.id.shop_details_itme_name);
			hodler.price = (TextView) view.findViewById(R.id.shop_details_itme_price);
			hodler.intro = (TextView) view.findViewById(R.id.shop_details_itme_intro);
			view.setTag(hodler);
			
		}else{
			view = convertView;
            hodler = (Holder) view.getTag();
		}
		Log.i("devlog", serviceinfo.getPro_name());
		// The price is shown as-is after a yuan sign, with no number formatting.
		hodler.price.setText("￥"+serviceinfo.getPro_price());
		String postText = serviceinfo.getPro_intro();
		// Because "".equals(null) is false, a null intro passes the first test and is caught by
		// the null test, then shown with the fixed placeholder text.
		if("".equals(postText) || postText == null ||"null".equals(postText)){
    		hodler.intro.setText("暂无简介");
    	}else{
    		// A new parser is created on each bind and bound to this row's intro view, so images
    		// found in the HTML are drawn into the row being shown.
    		URLImageParser urlimg = new URLImageParser(hodler.intro, context);
    		hodler.intro.setText(Html.fromHtml(postText, urlimg, null));
    	}
		hodler.textView.setText(serviceinfo.getPro_name());
		// Only the empty string and the literal "null" select the fallback drawable; any other
		// value is appended to the host prefix and loaded.
		if(!"".equals(serviceinfo.getPro_pic1()) && !"null".equals(serviceinfo.getPro_pic1())){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(hodler.imageView, "http://img.example"+serviceinfo.getPro_pic1());	
		}else {
			hodler.imageView.setImageResource(R.drawable.img);
		}
		return view;
	}
	class Holder{
		private ImageView imageView;
		private TextView textView;
		private TextView price;
		private TextView intro;
	}

}
