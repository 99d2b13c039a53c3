/*
 * Supplies rows for a list of PictureItemInfo entries, each with a text body, an author name, a
 * time and up to three pictures. getView fills a reused row through a MyHolder stored in the view
 * tag and loads the pictures with xUtils BitmapUtils. It also attaches click handlers that open
 * ImgView with the picture string under the "image" extra. A null list counts as empty.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.PictureItemInfo;
import com.ixtebex.alat.view.ImgView;

import java.util.List;

public class AskDetilsAdapter extends BaseAdapter{
	private Context context;
	private List<PictureItemInfo> list;
	private LayoutInflater inflater = null;
	private WindowManager manager = null;
	public AskDetilsAdapter(Context context, List<PictureItemInfo> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		PictureItemInfo info = list.get(position);
		if(convertView==null){
			holder = new MyHolder();
			convertView = inflater.inflate(R.layout.picture_request_item, null);
			holder.content = (TextView)convertView.findViewById(R.id.tv_request_content);
			holder.name = (TextView)convertView.findViewById(R.id.tv_request_name);
			holder.time = (TextView)convertView.findViewById(R.id.tv_request_time);
			holder.img = (ImageView)convertView.findViewById(R.id.iv_request_picture1);
			holder.img1 = (ImageView)convertView.findViewById(R.id.iv_request_picture2);
			holder.img2 = (ImageView)convertView.findViewById(R.id.iv_request_picture3);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag on both paths, so a freshly inflated row and a
		// recycled one are filled the same way.
		holder = (MyHolder)convertView.getTag();
		if(info.getTime() != null){
			holder.name.setText(info.getName());
			holder.time.setText(info.getTime());
		}
		// The qr content wins when both texts are non-null. If only getContent is set, that text
		// is shown. If both are null, the text view is hidden.
		if(info.getQr_content()!=null||info.getContent() != null){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(info.getQr_content()==null?info.getContent():info.getQr_content());
		}else{
			holder.content.setVisibility(View.GONE);
		}
		// This runs after the getTime block, so when both times are non-null the name becomes the
		// qr user id followed by ": " and the time becomes the qr time.
		if(info.getQr_time() != null){
			holder.name.setText(info.getQr_userid()+": ");
			holder.time.setText(info.getQr_time());
		}
		// Only getImg decides whether the images appear. When it is non-null, all three views are
		// shown and each one is handed its own string, whatever img1 and img2 hold.
		if(info.getImg()==null){
			holder.img.setVisibility(View.GONE);
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
		}else{
			holder.img.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			// A new BitmapUtils is created each time a row with pictures is bound.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.img, info.getImg());
			bitmapUtils.display(holder.img1, info.getImg1());
			bitmapUtils.display(holder.img2, info.getImg2());
			
		}
		
		
		// Each picture string is copied into a final local so the anonymous listener can capture
		// it. The listener is only set when that string is non-null.
		if(info.getImg()!=null){
			final String img = info.getImg();
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ImgView.class);
					intent.putExtra("image", img);
					context.startActivity(intent);
				}
			});
		}
		if(info.getImg1()!=null){
			final String img1 = info.getImg1();
			holder.img1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ImgView.class);
					intent.putExtra("image", img1);
					context.startActivity(intent);
				}
			});
		}
		if(info.getImg2()!=null){
			final String img2 = info.getImg2();
			holder.img2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ImgView.class);
					intent.putExtra("image", img2);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	class MyHolder{
		TextView content ;
		TextView name ;
		TextView time ;
		ImageView img ;
		ImageView img1 ;
		ImageView img2 ;
	}
}
