package colu.my.videoteca;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings of res/xml/preferences.xml; its Dropbox entry opens DropBoxActivity.
 */
public class Impostazioni extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
