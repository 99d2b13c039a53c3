/*
 * Lists replies on a post's detail page, each row showing the replier's picture, name and time and
 * the reply body. Rows are inflated once and held in a holder on the view's tag. The picture path
 * is relative and gets the server base, or a default image when the path names no file. The body
 * is HTML, rendered into the text view with URLImageParser supplying the images it references.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.utils.URLImageParser;

import java.util.List;

/**
 * 回帖详情页Adapter
 *
 */
public class PostReplyDetailsAdapter extends BaseAdapter{

	Context context;
	List<Info> list;
	LayoutInflater inflater;
	
	
	public PostReplyDetailsAdapter(Context context,List<Info> list){
		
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
		PostHolder holder = null;
		
		if(convertView == null){
			holder = new PostHolder();
			convertView = inflater.inflate(R.layout.post_reply_item, null);
			
			holder.userImg = (ImageView)convertView.findViewById(R.id.post_reply_user_img);
			holder.userName = (TextView) convertView.findViewById(R.id.post_reply_user_name);
			holder.postTime = (TextView) convertView.findViewById(R.id.post_reply_time);
			holder.postText = (TextView) convertView.findViewById(R.id.post_reply_text);
			
			convertView.setTag(holder);
		}
		
		holder = (PostHolder) convertView.getTag();
		
		Info info = list.get(position);
		// Same rule as the post list: the folder prefix alone, or the prefix followed by the text
		// null, means no picture.
		if(!"/static/home/upload/user_header/".equals(info.getUserImg()) && !"/static/home/upload/user_header/null".equals(info.getUserImg())){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.userImg, "http://test.example"+info.getUserImg());
		}else{
			holder.userImg.setImageResource(R.drawable.user_img);
		}
		holder.userName.setText(info.getUserName());
		holder.postTime.setText(info.getPostTime());
		// The parser gets this row's text view and is made anew on every bind, so it is tied to
		// the view being filled now.
		URLImageParser urlimg = new URLImageParser(holder.postText, context);
		String postText = info.getPostText();
		
		// Html.fromHtml asks the image getter for the source of each img tag. The null tag handler
		// leaves unknown tags to the default handling.
		holder.postText.setText(Html.fromHtml(postText, urlimg, null));
		
		return convertView;
	}
	
	class PostHolder{
		ImageView userImg = null;
		TextView userName =null;
		TextView postTime =null;
		TextView postText =null;
	}

}
