/*
 * Fills a product list, each row showing a picture, a name, an original price drawn struck
 * through, and the current price. Rows are inflated once, with their views cached in a holder on
 * the view's tag. The picture is loaded from the stored value through xUtils BitmapUtils. Both
 * prices are wrapped in fixed Chinese labels with a yuan unit.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.graphics.Paint;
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
 * 产品适配器
 *
 */
public class ProductListInfoAdapter extends BaseAdapter {

	Context context;
	List<Info> list;
	LayoutInflater inflater;

	public ProductListInfoAdapter(Context context, List<Info> list) {
		this.context = context;
		this.list = list;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list means no products.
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
		InfoHolder holder = null;

		if (convertView == null) {
			holder = new InfoHolder();
			convertView = inflater.inflate(R.layout.produc_item, null);
			holder.productimg = (ImageView) convertView
					.findViewById(R.id.product_item_img);
			holder.productname = (TextView) convertView
					.findViewById(R.id.product_item_name);
			holder.productinfo = (TextView) convertView
					.findViewById(R.id.product_item_info);
			// The strike-through is set only once, when the row is inflated. Every row of this
			// layout shows the original price this way, so recycled rows keep the style they need.
			holder.productinfo.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.productprice = (TextView) convertView
					.findViewById(R.id.product_item_price);

			convertView.setTag(holder);
		}

		holder = (InfoHolder) convertView.getTag();

		Info info = list.get(position);

		// Only an empty string skips loading. In that case the ImageView is emptied, so a recycled
		// row does not keep the previous product's picture.
		if(!"".equals(info.getProductImg())){//如果获取到的图片不为空
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.productimg, info.getProductImg());
		}else{
			holder.productimg.setImageDrawable(null);
		}
		holder.productname.setText(info.getProductName());
		// productInfo holds the original price. For example, a value of 99 shows as 原价：99 元, and a
		// current price of 79 shows as 现价：79 元.
		holder.productinfo.setText("原价：" + info.getProductInfo()
				+ " 元");
		holder.productprice.setText("现价："
				+ info.getProductPrice() + " 元");
		
		return convertView;
	}

	class InfoHolder {
		ImageView productimg = null;
		TextView productname = null;
		TextView productinfo = null;
		TextView productprice = null;
	}

}
