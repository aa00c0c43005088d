/*
 * The main screen lists entries from HomeMethod.getHomeList and shows default, running, auto-kill
 * and memory markers on each row. Most actions go through HomeMethod. Every onResume calls
 * refresh, which rebuilds the shared list hd, the two top buttons and the adapter. Row switch
 * buttons, the long-press action dialog and onClick all index hd by list position, so they depend
 * on hd being the same list the adapter was built from. onCreate must run first because it sets
 * pm, am and sp, which refresh and the adapter read.
 */
package com.zalvovan.HomeManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class HomeManager extends Activity implements View.OnClickListener{
		
	/**
	 * ACTION_START is broadcast once at the start of onCreate.
	 */
	final static String ACTION_START = "com.zalvovan.HomeManager.intent.action.START";
	final static String ACTION_ON_PREFERENCE_CHANGE = "com.zalvovan.HomeManager.intent.action.ON_PREFERENCE_CHANGE";
	final static String ACTION_ON_TRANSLATE_CHANGE = "com.zalvovan.HomeManager.intent.action.ON_TRANSLATE_CHANGE";

	private static final String VAR_PKG = "%pkg%";
	/**
	 * Menu ids start at Menu.FIRST, and onOptionsItemSelected dispatches on them; any other id
	 * shows a "developing" toast.
	 */
	private final static int MENU_QUIT = Menu.FIRST;
	private final static int MENU_SETTING = Menu.FIRST + 1;
	private final static int MENU_ABOUT = Menu.FIRST + 2;
	/**
	 * View tags read by onClick. Row buttons get BUTTON_GO_LIST_HOME plus their position, so row 3
	 * is tagged 0x10003. That keeps them clear of the two fixed tags.
	 */
	private static final int BUTTON_GO_DEFAULT_HOME = 1;
	private static final int BUTTON_CLEAR_DEFAULT_HOME = 2;
	private static final int BUTTON_GO_LIST_HOME = 0x10000;



	private ListView lv;
	private Button sdbtn;
	private Button cdbtn;
	/**
	 * Replaced on every refresh. Positions from the adapter, the dialog and button tags are looked
	 * up in it.
	 */
	private List <HomeData>hd;
	private PackageManager pm;
	private ActivityManager am;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendBroadcast(new Intent(ACTION_START));
		setContentView(R.layout.main);
		AdView adView = (AdView)findViewById(R.id.Ad);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		pm = getPackageManager();
		am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Shows the about dialog on first run, when the stored "About" value is missing (default
		// 0), and again whenever the stored value is below 48. The value is written before the
		// dialog opens, so the dialog appears only once.
		if(sp.getInt("About", 0) < 48){
			sp.edit().putInt("About", 48).commit();
			about();
		}
		sdbtn = (Button)findViewById(R.id.SwitchDefault);
		cdbtn = (Button)findViewById(R.id.ClearDefault);
		sdbtn.setTag(Integer.valueOf(BUTTON_GO_DEFAULT_HOME));
		cdbtn.setTag(Integer.valueOf(BUTTON_CLEAR_DEFAULT_HOME));
		sdbtn.setOnClickListener(this);
		cdbtn.setOnClickListener(this);
		lv = (ListView)findViewById(R.id.List);
		lv.setOnItemClickListener(ListOnItemClickListener);

	}

	@Override
	public void onResume(){
		super.onResume();
		// Refreshing on each resume makes changes made elsewhere, such as in Setting, show up when
		// the user returns.
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_QUIT, 0, R.string.Quit);
		menu.add(0, MENU_SETTING, 0, R.string.Setting);
		menu.add(0, MENU_ABOUT, 0, R.string.About);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
		case MENU_QUIT:
			finish();
			break;
		case MENU_SETTING:
			startActivity(new Intent(this, Setting.class));
			break;
		case MENU_ABOUT:
			about();
			break;
		default:
			Toast.makeText(this, R.string.Developing, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	/**
	 * The switch button names the current default, or asks for one if getDefault returns null. The
	 * clear button is shown only when a default exists.
	 */
	private void refresh() {
		String Default = getDefault();
		if(Default != null){
			sdbtn.setText(getText(R.string.SwitchDefault) + ": " + Default);
			cdbtn.setVisibility(View.VISIBLE);
		}
		else{
			sdbtn.setText(getText(R.string.SelectDefault));
			cdbtn.setVisibility(View.GONE);
		}
		hd = getHomeList();
		// Hides the clear button when the list has zero or one entry, even if a default was found
		// above.
		if(hd.size() <= 1){
			cdbtn.setVisibility(View.GONE);			
		}
		if(Setting.getTopDefault(sp))
			hd = topDefault(hd);
		// A new adapter is built each time, so rows show the reordered list and fresh running and
		// default markers.
		lv.setAdapter(new HomeAdapter(this, R.layout.list_item, hd));
	}

	private void switchTo(String pkg){
		HomeMethod.switchTo(pkg, this);
	}
	
	private void uninstall(String pkg){
		HomeMethod.uninstall(pkg, this);
	}
	
	private boolean isDefault(String pkg) {
		return HomeMethod.isDefault(pkg, pm);
	}
	
	private boolean isRunning(String pkg) {
		return HomeMethod.isRunning(pkg, am);
	}
	
	private String getDefault() {
		return HomeMethod.getDefault(pm);
	}
	
	private void clearDefault() {
		HomeMethod.clearDefault(this);
		Toast.makeText(this, R.string.ClearDefault, Toast.LENGTH_SHORT).show();
	}
	
	private int getPid(String pkg) {
		return HomeMethod.getPid(pkg, am);
	}
	
	private List<HomeData> getHomeList(){
		return HomeMethod.getHomeList(pm);
	}
	
	/**
	 * Moves the default to the top while keeping the order of everything else. Entries whose
	 * package equals the default come first, then the rest in their original order. With [A, B, C]
	 * and default B, the result is [B, A, C]. With no default, the same list object is returned
	 * unchanged.
	 */
	private List<HomeData> topDefault(List<HomeData>hd){
		HomeData tmp;
		String Default = getDefault();
		List<HomeData> newhd = hd;
		if(Default != null){
			newhd = new ArrayList<HomeData>();
			for(ListIterator<HomeData> it = hd.listIterator() ; it.hasNext() ;){
				tmp = it.next();
				if(Default.equals(tmp.getPackageName())){
					newhd.add(tmp);				
				}
			}
			for(ListIterator<HomeData> it = hd.listIterator() ; it.hasNext() ;){
				tmp = it.next();
				if(!Default.equals(tmp.getPackageName())){
					newhd.add(tmp);				
				}
			}
			return newhd;

		}
		return newhd;
	}

		
	
	private void about() {
		HomeMethod.about(this);
	}
	
	/**
	 * First tries the settings app's details activity by explicit class name with two package
	 * extras. If starting it throws, it falls back to the standard
	 * ACTION_APPLICATION_DETAILS_SETTINGS intent with a "package:" Uri. If that also throws, the
	 * exception text is shown as a toast.
	 */
	private void goDetail(String pkg) {
		Intent detail;
		detail = new Intent(Intent.ACTION_VIEW);
		detail.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		detail.putExtra("com.android.settings.ApplicationPkgName", pkg);
		detail.putExtra("pkg", pkg);
		try {
			startActivity(detail);
		}
		catch(Exception e) {
			try {
				detail = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
				startActivity(detail);
			}
			catch(Exception e2) {
				Toast.makeText(this, e2.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	/**
	 * Builds each row from the list_item layout, filling in label, package, icon and status
	 * markers for the HomeData at that position.
	 */
	private class HomeAdapter extends ArrayAdapter<HomeData> {
        public HomeAdapter(Context context, int textViewResourceId,List<HomeData>hd) {
                super(context, textViewResourceId,hd);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	LinearLayout item;
                // A recycled row is reused as is, and all of its fields are overwritten below.
                if (convertView != null) {
                	item = (LinearLayout)convertView;
                } else {
                	item = (LinearLayout)((Activity)getContext()).getLayoutInflater().inflate(R.layout.list_item, null);

                }

                TextView n = (TextView)item.findViewById(R.id.Label);
                n.setText(getItem(position).getLabel());
                n = (TextView)item.findViewById(R.id.PackageName);
                n.setText(getItem(position).getPackageName());
                ImageView i = (ImageView)item.findViewById(R.id.Icon);
                i.setImageDrawable(getItem(position).getIcon());
                n = (TextView)item.findViewById(R.id.Default);
                // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether the
                // marker shows or not.
                n.setVisibility(isDefault(getItem(position).getPackageName()) ? View.VISIBLE : View.INVISIBLE);
                n = (TextView)item.findViewById(R.id.Running);
                n.setVisibility(isRunning(getItem(position).getPackageName()) ? View.VISIBLE : View.INVISIBLE);
                n = (TextView)item.findViewById(R.id.AutoKill);
                // The auto-kill marker needs both the global auto-kill setting and this package's
                // own flag.
                n.setVisibility(Setting.getAutoKill(sp) && Setting.getAutoKillList(getItem(position).getPackageName(), sp) ? View.VISIBLE : View.INVISIBLE);
                n = (TextView)item.findViewById(R.id.MemoryUse);
                // Memory is shown only for running packages on ECLAIR or later. The pid from
                // getPid is passed to HomeMethod.getMemoryUse1, and the result is printed with a
                // KB suffix.
                if(isRunning(getItem(position).getPackageName()) && HomeMethod.getSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
                	n.setText(Integer.toString(HomeMethod.getMemoryUse1.getMemoryUse(getPid(getItem(position).getPackageName()), am)) + "KB");
                	n.setVisibility(View.VISIBLE);
                }
                else {
                	n.setVisibility(View.INVISIBLE);
                }
                
                Button b = (Button)item.findViewById(R.id.Switch);
                // The tag encodes the row position, which onClick turns back into an index into
                // hd.
                b.setTag(Integer.valueOf(BUTTON_GO_LIST_HOME + position));
                b.setOnClickListener(HomeManager.this);

                return item;
        }
	}

	/**
	 * Tapping a row opens an action dialog. The tapped position and each action's index in the
	 * dialog are kept in fields, set in onItemClick and read later when a dialog item is chosen.
	 */
	private AdapterView.OnItemClickListener ListOnItemClickListener = new AdapterView.OnItemClickListener() {
	
		private int ALERT_KILL_LIST_HOME;
		private int ALERT_SET_DEFAULT_HOME;
		private int ALERT_UNINSTALL_LIST_HOME;
		private int ALERT_GO_DETAIL;
		private int ALERT_BACKUP_HOME;
		private int ALERT_RESTORE_HOME;
		private int ALERT_AUTO_KILL;
		private int position;
		private List <String> ALERT;
		private int count;

        private DialogInterface.OnClickListener AlertOnClickListener = new DialogInterface.OnClickListener(){
        // which is the chosen item's index. An action left out of the dialog has index -1, and
        // which never equals -1.
        public void onClick(DialogInterface dialog, int which) {
				if(which == ALERT_KILL_LIST_HOME) {
					kill(hd.get(position).getPackageName());
				}
				else if(which == ALERT_SET_DEFAULT_HOME) {
					setAsDefault(hd.get(position).getPackageName(), hd.get(position).getActivityName());
				}
				else if(which == ALERT_UNINSTALL_LIST_HOME){
					uninstall(hd.get(position).getPackageName());
				}
				else if(which == ALERT_AUTO_KILL) {
					Setting.setAutoKillList(hd.get(position).getPackageName(), !Setting.getAutoKillList(hd.get(position).getPackageName(), sp), sp);
				}
				else if(which == ALERT_GO_DETAIL) {
					goDetail(hd.get(position).getPackageName());
				}
				else if(which == ALERT_BACKUP_HOME || which == ALERT_RESTORE_HOME) {
					
				}
				else{
					Toast.makeText(HomeManager.this, R.string.Developing, Toast.LENGTH_SHORT).show();
				}
				// Every choice refreshes the list, which also rebuilds hd.
				refresh();
        }};

		
		// Actions get dialog indices in the order they are added, and skipped ones get -1. For
		// example, with kill allowed, set-default not allowed and auto-kill off, the indices are
		// Kill 0, Uninstall 1 and Detail 2.
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			this.position = position;
			count = 0;
			ALERT = new ArrayList<String>();
			if(HomeMethod.canKill()){
				ALERT_KILL_LIST_HOME = count++;
				ALERT.add(getText(R.string.Kill).toString());
			}
			else{
				ALERT_KILL_LIST_HOME = -1;
			}
			if(HomeMethod.canSetAsDefault()){
				ALERT_SET_DEFAULT_HOME = count++;
				ALERT.add(getText(R.string.SetDefault).toString());
			}
			else{
				ALERT_SET_DEFAULT_HOME = -1;
			}
			ALERT_UNINSTALL_LIST_HOME = count++;
			ALERT.add(getText(R.string.Uninstall).toString());
			if(Setting.getAutoKill(sp)){
				ALERT_AUTO_KILL = count++;
				ALERT.add(getText(R.string.AutoKill).toString());
			}
			else{
				ALERT_AUTO_KILL = -1;
			}
			ALERT_GO_DETAIL = count++;
			ALERT.add(getText(R.string.Detail).toString());
			ALERT_BACKUP_HOME = -1;
			ALERT_RESTORE_HOME = -1;
			// setItems takes an array, so the list built above is copied into one of exactly count
			// entries.
			String[] ALERTS = new String[count];
			for(int i = 0 ; i < count ; i++){
				ALERTS[i] = ALERT.get(i);
			}
	        AlertDialog.Builder a_d = new AlertDialog.Builder(HomeManager.this);
	        a_d.setTitle(hd.get(position).getPackageName());
	        a_d.setItems(ALERTS, AlertOnClickListener);
	        a_d.show();

		}};

		/**
		 * Kills the package through HomeMethod, then shows a toast with the package name put into
		 * the KillFormat string.
		 */
		private void kill(String pkg) {
			HomeMethod.kill(pkg, am);
			Toast.makeText(this, String.format(getText(R.string.KillFormat).toString(), pkg), Toast.LENGTH_SHORT).show();
		}

		private void setAsDefault(String pkg, String act) {
			HomeMethod.setAsDefault(pkg, act, this);
			Toast.makeText(this, String.format(getText(R.string.SetDefaultFormat).toString(), pkg), Toast.LENGTH_SHORT).show();
		}

		/**
		 * Dispatches on the clicked view's Integer tag.
		 */
		public void onClick(View v) {
			switch((Integer)v.getTag()) {
			case BUTTON_GO_DEFAULT_HOME:
				switchTo(getDefault());
				break;
			case BUTTON_CLEAR_DEFAULT_HOME:
				clearDefault();
				refresh();
				break;
			default:
				// Row tags are turned back into an index only when it falls inside the current hd.
				// With two entries, tag 0x10001 switches to hd[1], while 0x10002 is ignored.
				if((Integer)v.getTag() >= BUTTON_GO_LIST_HOME && (Integer)v.getTag() < BUTTON_GO_LIST_HOME + hd.size())
					switchTo(hd.get((Integer)v.getTag() - BUTTON_GO_LIST_HOME).getPackageName());
				break;
			}
		}
}
