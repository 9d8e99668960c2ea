/*
 * Shows a list of pharmacists, one zixun_item row each, with name, state name and store name, plus
 * a button that opens ChatActivity carrying the whole PharmacistBean as the "PersonBase" extra.
 * Photos are fetched by a background AsyncTask that is handed to the owning BaseActivity. Each
 * photo ImageView's tag records the URL it expects, so a recycled row never shows another
 * pharmacist's bitmap. The context given to the constructor must be a BaseActivity, because it is
 * cast.
 */
package com.brivalio.brivalio2c.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.List;

public class PharmacistAdapter extends BaseAdapter{
	BaseActivity context;
	List<PharmacistBean> list;
	public PharmacistAdapter(Context context,List<PharmacistBean> list) {
		super();
		// The cast throws ClassCastException if the context is not a BaseActivity.
		this.context = (BaseActivity)context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only a missing one is inflated.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.zixun_item, null);
		}
		final PharmacistBean pharmacist=list.get(position);
		final ImageView ima1=(ImageView) convertView.findViewById(R.id.zixun_item_ima1);
		ImageView view=(ImageView) convertView.findViewById(R.id.zixun_item_ima2);
		TextView text1=(TextView) convertView.findViewById(R.id.zixun_item_text1);
		TextView text2=(TextView) convertView.findViewById(R.id.zixun_item_text2);
		TextView text3=(TextView) convertView.findViewById(R.id.zixun_item_text3);
		Button but=(Button) convertView.findViewById(R.id.zixun_item_button);
		// A new listener is set on each bind and captures this position's bean, so a recycled row
		// opens the chat for the pharmacist it now shows.
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 Intent intent =new Intent(context,ChatActivity.class);
			 System.out.println(pharmacist.getId());
			 intent.putExtra("PersonBase", pharmacist);
			 context.startActivity(intent);
			}
		});
		text1.setText(pharmacist.getName());
		text2.setText(pharmacist.getPharmacistStateName());
		text3.setText(pharmacist.getStoreName());
		// Tag and image are cleared first, so a recycled row stays blank until its own photo
		// arrives. A pharmacist without a photo keeps it blank.
		ima1.setTag(null);
		ima1.setImageDrawable(null);
		if(pharmacist.getPhoto()!=null){
			ima1.setTag(pharmacist.getPhoto());
			// The task is passed to the activity rather than run here.
			context.putAsyncTaskbit(new ima1AsyncTask(ima1, pharmacist.getPhoto()));
        }
		return convertView;
	}
	/**
	 * Downloads one photo off the UI thread and applies it only if the ImageView still expects
	 * that URL.
	 */
	class ima1AsyncTask extends AsyncTask<Void,Void,Bitmap>{
        ImageView ima;
        String imaurl;
        public ima1AsyncTask(ImageView ima,String imaurl) {
            this.ima=ima;
            this.imaurl=imaurl;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Only apply the bitmap if the view still shows the same photo
            if(result!=null&&ima.getTag()!=null&&ima.getTag().equals(imaurl)){
                ima.setImageBitmap(result);
            }
        }
        @Override
        protected Bitmap doInBackground(Void ... arg0) {
            // Runs on the background thread; a null result leaves the image blank.
            Bitmap data=HttpUtils_2.sendgGetima(imaurl);
            if(data!=null){
                System.out.println(data);
            }else{
                data=null;
            }

            return data;
        }
    }
}
