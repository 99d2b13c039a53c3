/*
 * Dialog offering three buttons whose clicks all go through one onClick switch, either to the two
 * abstract hooks or to dismiss, so a subclass supplies only the two actions.
 */
package com.ixtebex.alat.portrait;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ixtebex.alat.R;

/**
 * 选择图片来源的对话框：从相册选择、拍照或取消。调用者重写 doGoToImg() 和 doGoToPhone()。
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener
{

	public ModifyAvatarDialog(Context context)
	{
		super(context);
		
		// The inflater is kept because onCreate, which runs later when the dialog is first shown,
		// needs it for the layout.
		this.inflater = LayoutInflater.from(context);
	}
	
	private LayoutInflater inflater;
	
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(inflater.inflate(R.layout.gl_modify_avatar_choose_dialog, null));
		
		findViewById(R.id.gl_choose_img).setOnClickListener(this);
		findViewById(R.id.gl_choose_phone).setOnClickListener(this);
		findViewById(R.id.gl_choose_cancel).setOnClickListener(this);
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.gl_choose_img:
			// Neither hook dismisses the dialog here, so a subclass that should close it must call
			// dismiss itself.
			doGoToImg();
			break;
		case R.id.gl_choose_phone:
			doGoToPhone();
			break;
		case R.id.gl_choose_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/** 从相册选择 */
	public abstract void doGoToImg();

	/** 拍照 */
	public abstract void doGoToPhone();

}
