/*
 * Activity that lists the installed homes and switches to the one tapped, or closes on cancel.
 * Views carry integer tags: cancel has 1 and each row has 10000 plus its position, and onClick
 * decodes the tag to pick the action. The home list hd is loaded once in onCreate and shared by
 * the adapter and onClick, so a row's tag indexes the same list.
 */
package com.zalvovan.HomeManager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

public class QuickSwitcher extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final int BUTTON_CANCEL = 1;
    /**
     * Row tags start here so they never collide with BUTTON_CANCEL.
     */
    private static final int BUTTON_GO_LIST_HOME = 10000; //start of button id from list
    
    private PackageManager pm;
    private List<HomeData> hd;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_switcher);
        
        AdView adView = (AdView) findViewById(R.id.AdQ);
        
        AdRequest adRequest = new AdRequest();
        
        adView.loadAd(adRequest);
        
        pm = getPackageManager();
        
        // Loaded once; homes installed or removed while the screen is open are not reflected.
        hd = HomeMethod.getHomeList(HomeMethod.getResolveList(pm), pm);
        
        ListView listView = (ListView) findViewById(R.id.HomeListQ);
        
        listView.setAdapter(new HomeAdapter(this, 0, hd));
        
        listView.setOnItemClickListener(this);
        
        View cancel = findViewById(R.id.CancelQ);
        
        // onClick switches on the tag, so every clickable view needs an Integer tag.
        cancel.setTag(BUTTON_CANCEL);
        
        cancel.setOnClickListener(this);
    }
    
    public void onClick(View v)
    {
        // Example: the row at position 2 has tag 10002, and 10000 <= 10002 < 10000 + hd.size()
        // holds for three or more homes, giving index 2.
        switch ((Integer) v.getTag())
        {
            default:
                if ((Integer) v.getTag() >= BUTTON_GO_LIST_HOME
                        && (Integer) v.getTag() < hd.size()
                                + BUTTON_GO_LIST_HOME)
                {
                    HomeMethod.switchTo(hd.get((Integer) v.getTag() - BUTTON_GO_LIST_HOME)
                            .getPackageName(), this);
                }
                break;
            case BUTTON_CANCEL:
                finish();
                break;
        }
    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id)
    {
        // Passes on the row view, whose tag getView set, so list taps use the same decoding as
        // buttons.
        onClick(v);
    }
    
    private class HomeAdapter extends ArrayAdapter<HomeData>
    {
        public HomeAdapter(Context context, int textViewResourceId,
                List<HomeData> objects)
        {
            super(context, textViewResourceId, objects);
        }
        
        /**
         * Builds a new row on every call without reusing convertView; the icon is 72 by 72 pixels,
         * and the row tag encodes the position for onClick.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LinearLayout row = new LinearLayout(QuickSwitcher.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            ImageView icon = new ImageView(QuickSwitcher.this);
            icon.setImageDrawable(getItem(position).getIcon());
            row.addView(icon, new LinearLayout.LayoutParams(72, 72));
            TextView text = new TextView(QuickSwitcher.this);
            text.setText(getItem(position).getLabel());
            row.addView(text, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            row.setTag(position + BUTTON_GO_LIST_HOME);
            return row;
        }
    }
}
