package colu.my.videoteca.util;

import android.content.Context;

import java.util.Locale;

public class LocaleManager {

	/**
	 * The country domain of the product search for the device locale; "com" where the country
	 * has no domain of its own here.
	 */
	public static String getProductSearchCountryTLD(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale == null ? "" : locale.getCountry();
		if (country.equals("GB")) return "co.uk";
		if (country.equals("JP")) return "co.jp";
		if (country.equals("IT") || country.equals("DE") || country.equals("FR")
				|| country.equals("ES") || country.equals("NL") || country.equals("CH"))
			return country.toLowerCase(Locale.ROOT);
		return "com";
	}
}
