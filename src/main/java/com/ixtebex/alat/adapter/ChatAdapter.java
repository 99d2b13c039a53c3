/*
 * Supplies chat message rows, placing each message on one of two sides of the answer_item layout.
 * The side is chosen by comparing the message's user id with the from_user_id given at
 * construction: that user's messages go to the answer area, all others to the question area.
 * Within the chosen area, the picture and the text are each shown only when the value is neither
 * empty nor the literal string "null". Rows are reused through a ViewHolder kept in the view tag.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;
import com.ixtebex.alat.eneity.Chat;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	
	Context context;
	List<Chat> list;
	LayoutInflater inflater;
	String from_user_id;
	
	public ChatAdapter(Context context, List<Chat> list, String from_user_id) {
		this.from_user_id = from_user_id;
		this.context = context;
		this.list = list;
		// The inflater is only created when a context is given.
		if(context!=null){
			inflater = LayoutInflater.from(context);
		}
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.answer_item, null);
			
			holder.question=(TextView) convertView.findViewById(R.id.question);
			holder.answer=(TextView) convertView.findViewById(R.id.answer);
			holder.q_img=(ImageView) convertView.findViewById(R.id.q_img);
			holder.question_img=(ImageView) convertView.findViewById(R.id.question_img);
			holder.answer_img=(ImageView) convertView.findViewById(R.id.answer_img);
			holder.answer_head_img=(ImageView) convertView.findViewById(R.id.answer_head_img);
			holder.question_view=(LinearLayout) convertView.findViewById(R.id.question_view);
			holder.answer_view=(LinearLayout) convertView.findViewById(R.id.answer_view);
			convertView.setTag(holder); 
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final Chat chat=list.get(position);
		
		// from_user_id is the receiver of equals, so it must be non-null. A null chat user id
		// simply falls to the question side.
		if(from_user_id.equals(chat.getUser_id())){
			// Both area visibilities are set on every bind because a recycled row may have shown
			// the other side.
			holder.question_view.setVisibility(View.GONE);
			holder.answer_view.setVisibility(View.VISIBLE);
			// An empty value and the text "null" both count as no picture and hide the image view.
			// Otherwise the getPic1 path is appended to a fixed host prefix to form the load URL.
			if(!("".equals(chat.getPic1()))&&!"null".equals(chat.getPic1())){
				holder.answer_img.setVisibility(View.VISIBLE);
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(holder.answer_img,"http://test.farmapp.example"+chat.getPic1());
			}else{
				holder.answer_img.setVisibility(View.GONE);
			}
			
			// The same empty-or-"null" test decides whether the answer text is shown.
			if(!("".equals(chat.getText()))&&!"null".equals(chat.getText())){
				holder.answer.setVisibility(View.VISIBLE);
				holder.answer.setText(chat.getText());
			}else{
				holder.answer.setVisibility(View.GONE);
			}
			
		}else{
			holder.question_view.setVisibility(View.VISIBLE);
			holder.answer_view.setVisibility(View.GONE);
			// This mirrors the answer branch, but fills the question image and question text
			// instead.
			if(!("".equals(chat.getPic1()))&&!"null".equals(chat.getPic1())){
				holder.question_img.setVisibility(View.VISIBLE);
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(holder.question_img,"http://test.farmapp.example"+chat.getPic1());
			}else{
				holder.question_img.setVisibility(View.GONE);
			}
			if(!("".equals(chat.getText()))&&!"null".equals(chat.getText())){
				holder.question.setVisibility(View.VISIBLE);
				holder.question.setText(chat.getText());
			}else{
				holder.question.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	class ViewHolder {
		TextView question;
		TextView answer;
		ImageView answer_img;
		ImageView question_img;
		ImageView q_img;
		ImageView answer_head_img;
		
		LinearLayout question_view;
		LinearLayout answer_view;
	}
}
