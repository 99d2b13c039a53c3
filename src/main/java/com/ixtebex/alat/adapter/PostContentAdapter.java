/*
 * Lists the entries of a bulletin post's detail page. Each row shows a user picture, a title, an
 * image block, the author, time, text and reply text from one Info. Rows are inflated once, with
 * their views cached in a holder on the view's tag. The user picture is loaded through xUtils
 * BitmapUtils, while the image block takes a drawable resource id as its background.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info;

import java.util.List;

/**
 * 布告栏帖子详情界面adapter
 *
 */
public class PostContentAdapter extends BaseAdapter{

	
	Context context;
	List<Info> list;
	LayoutInflater inflater;
	
	
	public PostContentAdapter(Context context,List<Info> list){
		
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostContentHolder holder = null;
		
		if(convertView == null){
			
			holder = new PostContentHolder();
			convertView = inflater.inflate(R.layout.post_content_item, null);
			holder.postTitle = (TextView) convertView.findViewById(R.id.post_content_title);
			holder.userImg = (ImageView) convertView.findViewById(R.id.post_content_icon);
			// Kept as a plain View because only its background is set, never image content.
			holder.listImg = (View) convertView.findViewById(R.id.post_content_img);
			holder.userName = (TextView) convertView.findViewById(R.id.post_content_user);
			holder.postTime = (TextView) convertView.findViewById(R.id.post_content_time);
			holder.postText = (TextView) convertView.findViewById(R.id.post_content_text);
			holder.postReply = (TextView) convertView.findViewById(R.id.post_content_reply);
			
			convertView.setTag(holder);
		}
		
		// Read after the branch so both new and recycled rows use one binding path.
		holder = (PostContentHolder) convertView.getTag();
		Info info = list.get(position);

		// The user image value goes to the loader as stored. No server base is prefixed and no
		// empty value is filtered here.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.userImg, info.getUserImg());
		
		holder.postTitle.setText(info.getPostTitle());
		// listImg is a drawable resource id set as the background, so it is drawn to fill the
		// view's bounds.
		holder.listImg.setBackgroundResource(info.getListImg());
		holder.userName.setText(info.getUserName());
		holder.postTime.setText(info.getPostTime());
		holder.postReply.setText(info.getPostReply());
		holder.postText.setText(info.getPostText());
		
	
		
		
		return convertView;
	}
	
	
	class PostContentHolder{
		ImageView userImg;
		View listImg =null;
		TextView postTitle =null;
		TextView userName = null;
		TextView postTime =null;
		TextView postText =null;
		TextView postReply =null;
	}

}
