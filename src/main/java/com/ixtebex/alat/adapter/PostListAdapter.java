/*
 * Fills the bulletin board list, each row showing a post's title, author, time, reply text and a
 * round author picture. Rows are inflated once and their views are cached in a holder on the
 * view's tag. The author picture path is relative. A usable path is prefixed with a server base
 * and loaded through xUtils BitmapUtils; otherwise a bundled default user image is set.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.view.RoundImageView;

import java.util.List;

/**
 * 布告栏mListview填充数据的适配器
 *
 */
public class PostListAdapter extends BaseAdapter {
	
	Context context;
	List<Info> list;
	LayoutInflater inflater;
	
	/**
	 * Shared across calls. getView reassigns it to the current row's Info on every bind, so it
	 * only holds the row bound last.
	 */
	Info info = new Info();
	
	public PostListAdapter(Context context,List<Info> list){
		this.context = context;
		this.list = list;
		
		if(this.context != null){
			inflater = LayoutInflater.from(context);
		}
	}
	
	@Override
	public int getCount() {
		// A null list shows no posts.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostListHolder  holder = null;
		
		if(convertView == null){
			holder = new PostListHolder();
			convertView = inflater.inflate(R.layout.post_item,null);
			holder.postHeader = (RoundImageView) convertView.findViewById(R.id.post_reply_user_img);
			holder.postTitle = (TextView)convertView.findViewById(R.id.post_title);
			holder.userName = (TextView)convertView.findViewById(R.id.post_user);
			holder.postTime = (TextView)convertView.findViewById(R.id.post_time);
			holder.postText	= (TextView)convertView.findViewById(R.id.post_text);
			holder.postReply= (TextView)convertView.findViewById(R.id.post_reply);
			
			convertView.setTag(holder);
		}
		holder = (PostListHolder) convertView.getTag();
		info = list.get(position);
		holder.postTitle.setText(info.getPostTitle());
		holder.userName.setText(info.getUserName());
		holder.postTime.setText(info.getPostTime());
		holder.postReply.setText(info.getPostReply());
		// Two header values mean no picture: the folder prefix with nothing after it, and that
		// prefix followed by the text null. Any other value, such as the prefix plus a file name,
		// is loaded.
		if(!"/static/home/upload/user_header/".equals(info.getPostHeader()) && !"/static/home/upload/user_header/null".equals(info.getPostHeader())){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.postHeader, "http://test.example"+ info.getPostHeader());
		}else{
			// The default image also replaces a picture that a recycled row showed for an earlier
			// post.
			holder.postHeader.setImageResource(R.drawable.user_img);
		}
		
		return convertView;
	}
	
	class PostListHolder{
		TextView postTitle =null;
		RoundImageView postHeader = null;
		TextView userName = null;
		TextView postTime =null;
		TextView postText =null;
		TextView postReply =null;
	}
	
	
}
