/*
 * Holds one resolved activity's package name, class name, label and icon. The constructor reads
 * all four once from a ResolveInfo and PackageManager, and the getters only return them, since
 * there are no setters.
 */
package com.zalvovan.HomeManager;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

class HomeData {
	public HomeData(ResolveInfo ri, PackageManager pm) {
		PackageName = ri.activityInfo.packageName;
		ActivityName = ri.activityInfo.name;
		Label = ri.loadLabel(pm).toString();
		icon = ri.activityInfo.loadIcon(pm);
	}
	private String PackageName;

	private String ActivityName;

	private String Label;

	private Drawable icon;



	public String getPackageName(){
		return PackageName;
	}

	public String getActivityName(){
		return ActivityName;
	}
	
	public String getLabel(){
		return Label;
	}
	
	public Drawable getIcon(){
		return icon;
	}

}
