/*
 * Draws rows of a name, an intro text and a picture for a list that may hold PictureItemInfo or
 * ServiceInfo objects. getView checks each item's type. PictureItemInfo items bind their own
 * fields and return early, and every other item is cast to ServiceInfo. Holders on the view's tag
 * keep the child views across recycling. Pictures are fetched with xUtils BitmapUtils, and a
 * bundled drawable stands in when no picture path is usable.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.PictureItemInfo;
import com.ixtebex.alat.info.ServiceInfo;

import java.util.List;

/**
 * 
 *图文问答
 *
 */
public class PictureAskAdapter extends BaseAdapter {
	
	private	LayoutInflater inflater;
	/**
	 * Typed as List<?> because it mixes two item classes; getView decides the type at each
	 * position.
	 */
	private List<?> list;
	private WindowManager manager;
	private Context context;
	
	


	public PictureAskAdapter(Context context,List<?> list) {
		super();
		this.context=context;
		
		this.list=list;
		
		if (context != null) {
			inflater = LayoutInflater.from(context);
			manager = (WindowManager) context // 屏幕管理者
					.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 :list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//convertView为空时新建视图
		if (convertView==null) {
			convertView= inflater.inflate(R.layout.picture_item, null);
			
			MyHolder holder=new MyHolder();
			
			//找到各各组件
			holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.pic_itme_linearLayout);
			holder.name=(TextView) convertView.findViewById(R.id.tv_pic_item_name);
			holder.img=(ImageView) convertView.findViewById(R.id.iv_pic_item_img);
			holder.intro=(TextView) convertView.findViewById(R.id.tv_pic_item_intro);
			
			//把设置好属性的view 对象 绑定给view
			convertView.setTag(holder);
		}
		
		
		MyHolder holder=(MyHolder) convertView.getTag(); //获取 holder 对象
		// Picture questions (PictureAskActivity) show the asker, the text and the first picture,
		// whose URL is already full; MyShop's products (ServiceInfo) are shown below.
		if (list.get(position) instanceof PictureItemInfo) {
			PictureItemInfo p = (PictureItemInfo) list.get(position);
			holder.name.setText(p.getName());
			holder.intro.setText(p.getContent());
			if (p.getImg() != null) {
				new BitmapUtils(context).display(holder.img, p.getImg());
			} else {
				holder.img.setImageResource(R.drawable.img);
			}
			return convertView;
		}
		// Anything that is not a PictureItemInfo is treated as a ServiceInfo, so an item of
		// another type here would fail this cast.
		ServiceInfo info=(ServiceInfo) list.get(position);
		
		//将组件设置值
		holder.name.setText(info.getPro_name());
		holder.intro.setText(info.getPro_intro());
		
		// The path is skipped when it is null, blank after trimming, or the text null. For
		// example, " null " trims to null and gets the placeholder.
		if (info.getPro_pic1() != null && !info.getPro_pic1().trim().equals("") && !info.getPro_pic1().trim().equals("null")) {
			Log.i("PictureAskAdapter", info.getPro_pic1());
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// The stored path is relative, so it is appended to a fixed server base before
			// loading.
			bitmapUtils.display(holder.img, "http://test.example"+info.getPro_pic1());
		}else {
			// Setting the placeholder also clears a picture left by the row's previous item.
			holder.img.setImageResource(R.drawable.img);
		}
		
		return convertView;
	}
	
	class MyHolder {
		ImageView img ;
		TextView name ;
		TextView intro ;
		LinearLayout linearLayout;
	}

}
