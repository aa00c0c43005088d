/*
 * Lets the user pick an installed home app and hands a launcher shortcut for it back to the
 * calling activity. onCreate builds the list of home apps through HomeMethod and shows it in a
 * ListView. A click packs the app's label, icon and a home intent bound to its package into the
 * activity result, then closes.
 */
package com.zalvovan.HomeManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class Shortcut extends Activity implements AdapterView.OnItemClickListener{
	ListView lv;
	List<HomeData> hd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter wraps this same list, so a click position indexes hd directly.
		hd = HomeMethod.getHomeList(HomeMethod.getResolveList(getPackageManager()), getPackageManager());
		lv = new ListView(this);
		lv.setAdapter(new HomeAdapter(this, 0, hd));
		lv.setOnItemClickListener(Shortcut.this);
		setContentView(lv);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Launching this opens the chosen app's home screen, since the home intent is limited to
		// its package.
		Intent shortcut = new Intent(Intent.ACTION_MAIN);
		shortcut.addCategory(Intent.CATEGORY_HOME);
		shortcut.setPackage(hd.get(position).getPackageName());
		Bitmap bitmap;
		// Bitmap icons are used as they are; others are drawn into a bitmap, because the shortcut
		// extra takes a Bitmap.
		if(hd.get(position).getIcon() instanceof BitmapDrawable){
			bitmap = ((BitmapDrawable)hd.get(position).getIcon()).getBitmap();
		}
		else{
			// Render non-bitmap icons into a 72x72 bitmap
			bitmap = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
			Drawable d = hd.get(position).getIcon();
			d.setBounds(0, 0, 72, 72);
			d.draw(new Canvas(bitmap));
		}
		// These three extras form the shortcut result that RESULT_OK hands back before finish.
		Intent i = new Intent();
		i.putExtra(Intent.EXTRA_SHORTCUT_NAME, hd.get(position).getLabel());
		i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		i.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		setResult(RESULT_OK, i);
		finish();
	}

	private class HomeAdapter extends ArrayAdapter<HomeData>{

		/**
		 * Resource id 0 is passed because getView builds each row itself and never inflates it.
		 */
		public HomeAdapter(Context context, int textViewResourceId,
				List<HomeData> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call: a 72x72 icon followed by the label.
			LinearLayout ll = new LinearLayout(Shortcut.this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ImageView iv = new ImageView(Shortcut.this);
			iv.setImageDrawable(getItem(position).getIcon());
			ll.addView(iv, new LinearLayout.LayoutParams(72, 72));
			TextView tv = new TextView(Shortcut.this);
			tv.setText(getItem(position).getLabel());
			ll.addView(tv);
			return ll;
		}
	}
}
