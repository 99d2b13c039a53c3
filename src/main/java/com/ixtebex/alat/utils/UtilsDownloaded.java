/*
 * Starts or cancels an xUtils HTTP download and reports its status in a TextView. Only the handler
 * of the most recently started download is kept in the static field. A call with state "0" cancels
 * that download, and the handler of any earlier download is no longer held.
 */
package com.ixtebex.alat.utils;

import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class UtilsDownloaded {

	private static HttpHandler<File> mhandler;

	public static void doDownloaded(final String url,final String path,final TextView tvInfo,final Button button,String state){
	    // Any other state value starts a new download; state must not be null.
	    if(state.equals("0")){
	    	// stops the download that is running
	    	if(mhandler != null){
	    		mhandler.cancel();
	    	}
	    	return;
	    }
		HttpUtils http = new com.lidroid.xutils.HttpUtils();  
		  
	    // The callbacks below write the connection, progress, saved path or failure message into
	    // tvInfo.
	    mhandler = http.download(url, path,true, true,new RequestCallBack<File>() {
			
			@Override
			public void onStart() {
				 tvInfo.setText("\u6b63\u5728\u8fde\u63a5...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is shown as bytes done over total bytes, for example 500/2000.
				tvInfo.setText(current+"/"+total);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
            	  tvInfo.setText("downloaded:" + responseInfo.result.getPath());
                  button.setText("\u4e0b\u8f7dppt");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				tvInfo.setText(msg);
				
			}
		});
		
	}
	
}
