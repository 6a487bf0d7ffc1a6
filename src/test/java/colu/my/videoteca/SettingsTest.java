/*
 * Checks that each Impostazioni setting changes what the screens do. The set helper writes a
 * setting through the real preference screen, and each test then opens the affected activity and
 * observes it. The settings persist for the rest of a test, so the order of set calls and activity
 * starts within a test matters.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import colu.my.videoteca.db.DbHelperFilm;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each setting of Impostazioni changes what the code says it changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Sets a setting as its screen does: a choice of a list, or a tick. */
	static void set(String key, Object value) {
		// A fresh settings activity is built for each call, and writing through the Preference
		// stores the value where the rest of the app reads it.
		Impostazioni settings = Robolectric.buildActivity(Impostazioni.class).setup().get();
		Preference preference = settings.getPreferenceScreen().findPreference(key);
		if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
		else ((CheckBoxPreference) preference).setChecked((Boolean) value);
	}

	@Test
	public void collectionOpensInTheDefaultOrderAndReloadsOnReturnUnlessSet() throws Exception {
		// With OrdAlfab at "1", Zardoz comes before Alien. A film saved afterwards must not appear
		// on return while pref_refresh is on, and must appear once it is off.
		ElencoTest.save("Alien", "");
		ElencoTest.save("Zardoz", "");
		set("OrdAlfab", "1");
		ActivityController<Elenco> controller = Robolectric.buildActivity(Elenco.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.listFilm);
		Waits.until(() -> list.getCount() == 2);
		assertEquals("Zardoz", ((HashMap<?, ?>) list.getItemAtPosition(0)).get("titolo"));

		ElencoTest.save("Brazil", "");
		set("pref_refresh", true);
		// Idling the main looper runs any posted reload, so a count still at 2 shows that no
		// reload happened.
		controller.pause().stop().restart().start().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		set("pref_refresh", false);
		controller.pause().stop().restart().start().resume();
		Waits.until(() -> list.getCount() == 3);
	}

	@Test
	public void newOnlineFilmTakesTheFormatTheArticleRuleAndTheSaveConfirmation() throws Exception {
		set("formato", "3");
		set("pref_otitolo", true);
		// An _id of 0 together with an online id opens a new film loaded from the web.
		// pref_otitolo moves the leading article, so "The Matrix" becomes "Matrix, The".
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NewGestione.class)
				.putExtra("_id", 0L).putExtra("rottentomatoesid", "603");
		final NewGestione film = Robolectric.buildActivity(NewGestione.class, start).setup().get();
		Waits.until(() -> ((EditText) film.findViewById(R.id.etTitle)).getText().toString().equals("Matrix, The"));
		// formato "3" preselects position 3 of the format spinner.
		assertEquals(3, ((Spinner) film.findViewById(R.id.spFormatoNg)).getSelectedItemPosition());

		film.findViewById(R.id.ibutSalva).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Save the film?", shadowOf(ask).getMessage().toString());
		// With conferma at "1", the second save skips the question and finishes at once, which is
		// why isFinishing holds with no wait.
		ask.dismiss();
		set("conferma", "1");
		film.findViewById(R.id.ibutSalva).performClick();
		assertTrue(film.isFinishing());

		DbHelperFilm db = new DbHelperFilm(RuntimeEnvironment.getApplication());
		// The stored row keeps the rearranged title and format 3.
		Cursor c = db.getAllFilmOrderByColumn("film", "titolo", false);
		assertTrue(c.moveToFirst());
		assertEquals("Matrix, The", c.getString(c.getColumnIndex("titolo")));
		assertEquals(3, c.getInt(c.getColumnIndex("formato")));
		c.close();
		db.close();
	}

	@Test
	public void adultTitlesAreFoundOnlyWhenSet() throws Exception {
		// The same query finds no adult title by default and exactly one after pref_adult is
		// ticked.
		assertEquals(0, searchTitles("after hours"));
		set("pref_adult", true);
		assertEquals(1, searchTitles("after hours"));
	}

	private static int searchTitles(String query) throws Exception {
		final RicercaRTActivity search = Robolectric.buildActivity(RicercaRTActivity.class).setup().get();
		((EditText) search.findViewById(R.id.txtSearchTitolo)).setText(query);
		search.findViewById(R.id.butCerca).performClick();
		final ListView list = (ListView) search.findViewById(R.id.listFilmRT);
		Waits.until(() -> list.getAdapter() != null);
		// An empty result must also show the "No film found" message, not just an empty list.
		if (list.getCount() == 0)
			assertEquals("No film found", ((TextView) search.findViewById(R.id.tvEsitoRT)).getText().toString());
		return list.getCount();
	}
}
