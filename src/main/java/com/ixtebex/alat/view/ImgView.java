/*
 * BitmapUtils loads the address asynchronously, so the layout appears first and the picture fills
 * in when ready.
 */
package com.ixtebex.alat.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtebex.alat.R;

/**
 * 查看大图：显示 extra "image" 中的图片地址，点一下关闭。
 */
public class ImgView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_dialog);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(imageView, getIntent().getStringExtra("image"));
		// Only a tap on the ImageView closes the screen; Back also closes it, as for any Activity.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
