/*
 * Shows the about dialog, titled with the app name and using the about layout. Its OK button
 * cancels the dialog, and its web button opens the URL from a string resource in whichever app
 * handles a view intent.
 */
package com.zalvovan.HomeManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class About extends Dialog{
	public About(Context c){
		super(c);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.HomeManager);
		setContentView(R.layout.about);
		findViewById(R.id.AboutOK).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						cancel();
					}
				});
		findViewById(R.id.GoWeb).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog's own context starts the viewer, and the address is read from
						// resources each time the button is clicked.
						About.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(About.this.getContext().getString(R.string.WebURL))));
					}
				});

	}
	

}
