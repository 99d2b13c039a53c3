/*
 * Downloads a URL to a local file on whatever thread runs this task, showing the byte count on the
 * given ProgressDialog. It then dismisses the dialog and opens the file in the system package
 * installer. run calls downLoadFile, which returns null on an error status or an IO failure, and
 * install runs only when a file comes back.
 */
package com.ixtebex.alat.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadThread implements Runnable{
    private String path;  
	private String filePath;  
	Context context;
	ProgressDialog dialog;
	
	 public DownLoadThread(String path,String filePath,ProgressDialog dialog,Context context){  
		 this.path = path;  
		 this.filePath = filePath;
		 this.context= context;
		 Log.i("update", path+","+filePath);
		 this.dialog = dialog;
	 } 
	 
	@Override
	public void run() {
	      File file;
		try {
			file = downLoadFile(path, filePath);
			// The dialog is dismissed whether or not the download worked; a null file only skips
			// installing.
			dialog.dismiss();
			if (file != null) {
				install(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
	}
	
	/**
	 * Downloads the given URL into the given file, updating the progress dialog.
	 * @param httpUrl URL to download
	 * @param filepath path of the target file
	 * @return the target file, or null when the download failed
	 */
	protected File downLoadFile(String httpUrl,String filepath) {
		File file=new File(filepath);
		try {
			URL url=new URL(httpUrl);
			try {
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				InputStream is=conn.getInputStream();
				FileOutputStream fos=new FileOutputStream(file);
				byte[] buf=new byte[2014];
				int numRead=0;
				int progress = 0;
				double count=0;
				conn.connect();
				// A status of 400 or more makes the method return null, so run does not install.
				if(conn.getResponseCode()>=400){
					file = null;
				}
				else
				{
					// The content length sets the dialog's maximum, so progress counts bytes:
					// three full reads of 2014 bytes show 6042. This is -1 when the server sends
					// no length.
					int pdlen = conn.getContentLength();
					Log.i("luan", "download:"+pdlen);
					dialog.setMax(pdlen);
					while(count<=100&&is!=null)
					{	
						 
						numRead=is.read(buf);
						// A read of -1 marks the end of the stream and ends the loop.
						if(numRead<=0)
						{
							break;
						}
						else {
							progress=progress+numRead;
							dialog.setProgress(progress);
							fos.write(buf, 0, numRead);
						}
					}
				}
					conn.disconnect();
					fos.close();
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}
	
	/**
	 * Opens the file with an ACTION_VIEW intent that carries the APK MIME type, started from the
	 * context given to the constructor.
	 */
	public void install(File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.i("update", file.getPath());
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        
        context.startActivity(intent);
    }
}
