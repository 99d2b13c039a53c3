/*
 * Shows the refish_dialog layout as a dialog without a title bar, centred and offset by 100 on the
 * y axis. The layout is inflated when the dialog is created, using the inflater built from the
 * context given to either constructor.
 */
package com.ixtebex.alat.portrait;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.ixtebex.alat.R;

public class RefishDialog extends Dialog
{


	public RefishDialog(Context context, int theme)
	{
		super(context, theme);
		
		this.inflater = LayoutInflater.from(context);
	}
	
	public RefishDialog(Context context)
	{
		super(context);
		
		this.inflater = LayoutInflater.from(context);
	}
	
	private LayoutInflater inflater;
	
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(inflater.inflate(R.layout.refish_dialog, null));
		
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// The offset of 100 is measured from the centred position set by the gravity below.
		params.y = 100;
		win.setAttributes(params);
		win.setGravity(Gravity.CENTER);
	};

}
