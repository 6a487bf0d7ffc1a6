package colu.my.videoteca.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import colu.my.videoteca.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Locale;

public class Utils {

	public static final String IMDB = "http://www.imdb.com/title/";
	public static final String WIKI = "http://en.wikipedia.org/wiki/";

	/**
	 * Language code appended to the v3 URLs; set from the device locale by setLingua.
	 */
	public static String lingua = Locale.getDefault().getLanguage();
	/**
	 * Language segment of the 2.1 paths; MovieSeeker reads it once when it loads.
	 */
	public static String linguaTMDB = Locale.getDefault().getLanguage();

	public static void setLingua(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) locale = Locale.getDefault();
		lingua = locale.getLanguage();
		linguaTMDB = locale.getLanguage();
	}

	public static String getPosterUrl() {
		return "http://cf2.imgobject.com/t/p/w92/default_poster.png";
	}

	public static String getPersonUrl() {
		return "http://cf2.imgobject.com/t/p/w92/default_person.png";
	}

	/**
	 * A stored yyyyMMdd number or a web date yyyy-MM-dd to the dd-MM-yyyy text the screens
	 * show; "0", "" and "null" give "".
	 */
	public static String dataForVideo(String data) {
		if (data == null) return "";
		String d = data.trim().replace("-", "");
		if (d.length() != 8 || d.equals("0")) return "";
		return d.substring(6, 8) + "-" + d.substring(4, 6) + "-" + d.substring(0, 4);
	}

	/**
	 * The dd-MM-yyyy text of the screens back to the yyyyMMdd number; unset gives 0.
	 */
	public static int getDataForDB(String data) {
		if (data == null) return 0;
		String[] p = data.trim().split("-");
		if (p.length != 3) return 0;
		try {
			return Integer.parseInt(p[2] + p[1] + p[0]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String importoForVideo(Context context, float importo) {
		if (importo == 0) return context.getString(R.string.nondisponibile);
		return NumberFormat.getCurrencyInstance(Locale.US).format(importo);
	}

	public static void displayMessageErrore(Context context, String title, String message) {
		displayMessage(context, title, message, android.R.drawable.ic_dialog_alert);
	}

	public static void displayMessageInfo(Context context, String title, String message) {
		displayMessage(context, title, message, android.R.drawable.ic_dialog_info);
	}

	private static void displayMessage(Context context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}

	public static void CopyStream(InputStream is, OutputStream os) {
		byte[] bytes = new byte[1024];
		try {
			for (int count; (count = is.read(bytes)) != -1;)
				os.write(bytes, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
