/*
 * Main screen hosting three tabs (a catalogue, a search and a release list), each an Activity
 * started through an Intent. onCreate picks a Holo or plain light theme by platform version,
 * inflates the layout and then builds the tabs. setGridLayout rebuilds the tabs so the catalogue
 * tab follows the current list or grid preference.
 */
package colu.my.videoteca;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import colu.my.videoteca.util.Utils;

public class VideotecaActivity extends TabActivity{
	
	TabHost tabHost;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Do it before create Activity
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.setTheme(android.R.style.Theme_Holo_Light);
		else			
			this.setTheme(android.R.style.Theme_Light);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	
		
		// TabActivity needs a TabHost with the framework id in the layout, and setContentView has
		// to run first or this lookup returns null.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		tabHost.setPadding(0, 0, 0, 0);
		
		Utils.setLingua(this);	
		
		setTab();
		
	}
	
	private void setTab(){
		
		TabHost.TabSpec firstTabSpec = tabHost.newTabSpec("Elenco");
		TabHost.TabSpec secondTabSpec = tabHost.newTabSpec("Cerca");
		TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec("Ultime uscite");	
		
		// A preference value of 1 selects the grid catalogue; any other value, including the
		// default 0 when the key is unset, selects the list.
		if (this.getElencoType()==1){ // Griglia
			firstTabSpec.setIndicator(getString(R.string.firstpage), getResources().getDrawable(R.drawable.ic_launcher_tab))
			.setContent(new Intent(this, ElencoGrid.class));
		}else{
			firstTabSpec.setIndicator(getString(R.string.firstpage), getResources().getDrawable(R.drawable.ic_launcher_tab))
			.setContent(new Intent(this, Elenco.class));
		}
		
		secondTabSpec.setIndicator(getString(R.string.secondpage), getResources().getDrawable(R.drawable.ic_btn_search))
		.setContent(new Intent(this, Cerca.class));
		
		thirdTabSpec.setIndicator(getString(R.string.thirdpage), getResources().getDrawable(R.drawable.calendarmovie))
		.setContent(new Intent(this, UltimeUscite.class));
		
		tabHost.addTab(firstTabSpec);
		tabHost.addTab(secondTabSpec);
		tabHost.addTab(thirdTabSpec);
	
	}
	
    private int getElencoType(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getInt(getResources().getString(R.string.elenco_view), 0);
	}
	
	/**
	 * Clearing first is needed because setTab adds three new tabs, which would otherwise be
	 * appended after the existing ones with the same tags.
	 */
	public void setGridLayout(){
		tabHost.clearAllTabs();	
		setTab();
    }
	

}
