/*
 * Binds Question entries to rows that show a title, an answer count, a thumbnail and a location
 * line. Thumbnails load through one shared BitmapUtils with a display config that decodes as
 * RGB_565 and caps size at the screen size. The constructor installs a PauseOnScrollListener on
 * the given ListView so image loading follows the scroll state. The location line joins four
 * optional address parts, skipping each part that is null, empty or the text "null".
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.ixtebex.alat.R;
import com.ixtebex.alat.eneity.Question;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {
Context context;
List<Question> list;
LayoutInflater inflater;
private BitmapUtils bitmapUtils;
private BitmapDisplayConfig bigPicDisplayConfig;
	/**
	 * The ListView must be non-null because its scroll listener is set here, which replaces any
	 * listener already on it.
	 */
	public QuestionAdapter(Context context,ListView listView,List<Question> list){
		this.context=context;
		this.list=list;
		if (context!=null) {
			inflater=LayoutInflater.from(context);
		}
		// 创建bitmapUtils对象
		bitmapUtils = new BitmapUtils(context);
		// Failed loads fall back to the same loading drawable that rows with no picture show.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading);
		inflater = LayoutInflater.from(context);
		bigPicDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel instead of 4, and the screen-size cap limits how large
		// a decoded thumbnail gets.
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));

	}
	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=null;
		if(view==null){
			holder=new ViewHolder();
			view=inflater.inflate(R.layout.question_item, null);
			holder.title=(TextView) view.findViewById(R.id.title);
			holder.place= (TextView) view.findViewById(R.id.place);
			holder.answer_count=(TextView) view.findViewById(R.id.answer_count);
			holder.img=(ImageView) view.findViewById(R.id.img);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		Question question=list.get(position);

		// The answer count arrives as text; the literal "null" is shown as 0 and any other value
		// is shown unchanged.
		if ("null".equals(question.getAnswer_count())) {
			holder.answer_count.setText("0");
		} else {
			holder.answer_count.setText(question.getAnswer_count());			
		}
		String pic_url=question.getPic1();
		// A missing picture sets the loading drawable directly, which also replaces any image left
		// on a recycled view.
		if (pic_url==null||pic_url.equals("")||pic_url.equals("null")) {
			holder.img.setImageResource(R.drawable.loading);
		}else {
			if (bitmapUtils == null) {
				bitmapUtils = new BitmapUtils(context);
			}
			// The stored pic1 path is appended to a fixed host prefix, so it is used as a path
			// relative to that host.
			bitmapUtils.display(holder.img,"http://img.example" + pic_url,bigPicDisplayConfig);
		}
		String squestion=question.getQuestion();
		if(squestion.length()>11){
			holder.title.setText(squestion);
		}else {
			holder.title.setText(question.getQuestion());
		}

		// Each part defaults to empty so a skipped part adds nothing; for example sheng "A", shi
		// "null", qu "B" and addr null give "AB".
		String sheng="";
		String shi="";
		String qu="";
		String addr="";
		if("".equals(question.getSheng())||"null".equals(question.getSheng())||question.getSheng()==null){}else{
			 sheng=question.getSheng();
		}
		if("".equals(question.getShi())||"null".equals(question.getShi())||question.getShi()==null){}else{
			shi=question.getShi();
		}
		if("".equals(question.getQu())||"null".equals(question.getQu())||question.getQu()==null){}else{
			qu=question.getQu();
		}
		if("".equals(question.getAddr())||"null".equals(question.getAddr())||question.getAddr()==null){}else{
			addr=question.getAddr();
		}
		String splace=sheng+shi+qu+addr;
		// The line is hidden only when all four parts were skipped, and the else branch must make
		// it visible again because a recycled view may have been hidden.
		if("".equals(splace)){
			holder.place.setVisibility(View.GONE);
		}else {
			holder.place.setVisibility(View.VISIBLE);
			holder.place.setText(splace);
		}
		return view;
	}
	class ViewHolder{
		TextView title=null;
		TextView place=null;
		TextView answer_count=null;
		ImageView img=null;
	}

}
