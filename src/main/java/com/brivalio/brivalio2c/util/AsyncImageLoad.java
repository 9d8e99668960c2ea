/*
 * Downloads a bitmap in the background through HttpUtils_2.sendgGetima, then either shows it in an
 * ImageView or posts it to a Handler. Without a handler, the view is updated only while its tag
 * still equals imageName.
 */
package com.brivalio.brivalio2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class AsyncImageLoad extends AsyncTask<Void, Void, Bitmap> {
	 ImageView imageview;
	 int defaultp;
	 String url, imagepath, imageName;
	 Context context;
	Handler handler;
	int what;

	@Override
	protected Bitmap doInBackground(Void... params) {

		System.out.println(url);
		Bitmap save = HttpUtils_2.sendgGetima(url, imagepath, imageName);
		return save;
	}

	
	public AsyncImageLoad(String url, String imagepath, ImageView imageview, String imageName, int defaultp,Handler handler,int what) {
		super();
		
		this.url = url;
		this.imagepath = imagepath;
		this.imageview = imageview;
		this.imageName= imageName;
		this.defaultp =defaultp;
		this.handler=handler;
		this.what=what;
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (handler==null) {
		
		// The tag check skips a view now tagged for another image, such as a reused list row. If
		// the download failed, the defaultp resource is shown only when defaultp is nonzero and
		// the tag is null or still matches.
		if (result!=null&&imageview!=null&&imageview.getTag().equals(imageName) ) {
			imageview.setImageBitmap(result);
		}else {
			if(imageview!=null){
			if (defaultp!=0&&(imageview.getTag()==null||imageview.getTag().equals(imageName))) {
				imageview.setImageResource(defaultp);
			}
			}
		}
		}else{
			// With a handler the view is not touched; the bitmap, possibly null, goes out as
			// msg.obj with the caller's what code.
			Message msg = new Message();
			msg.obj=result;
			msg.what=what;
			handler.sendMessage(msg);
		}
	
	
	}

}
