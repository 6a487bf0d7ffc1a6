/*
 * Tests the collection screens over films written straight into the database. The static helpers
 * are also used by the other screen tests. They save films, build films with every field the
 * filters read, collect the titles a list shows, open the list screen once its adapter is set, and
 * pick an item in the latest list dialog. The tests cover title order and count, the ordering and
 * filter spinner, the long-press quick options, the menu dialog, the first-launch dialogs, and the
 * grid that replaces the list inside the main activity.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Movie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The collection: list, grid, their menus and dialogs, over the films DbHelperFilm keeps. */
@RunWith(RobolectricTestRunner.class)
public class ElencoTest {

	/**
	 * Saves a film with only a title, a barcode and visto "false". Returns the row id that
	 * inserisciFilm gives.
	 */
	static long save(String title, String barcode) {
		Movie movie = new Movie();
		movie.titolo = title;
		movie.barcode = barcode;
		movie.visto = "false";
		return save(movie);
	}

	static long save(Movie movie) {
		// Each call opens its own helper and closes it after the insert.
		DbHelperFilm db = new DbHelperFilm(RuntimeEnvironment.getApplication());
		long id = db.inserisciFilm(db.getWritableDatabase(), movie);
		db.close();
		return id;
	}

	/**
	 * The parameters follow the order of the filter-relevant fields. lentTo is empty for a film
	 * that is not lent, and seen is the text "true" or "false".
	 */
	static Movie film(String title, float vote, int favourite, int group, String seen, String genres, int format, String lentTo) {
		Movie movie = new Movie();
		movie.titolo = title;
		movie.voto = vote;
		movie.preferiti = favourite;
		movie.gruppo = group;
		movie.visto = seen;
		movie.categoria = genres;
		movie.formato = format;
		movie.prestatoa = lentTo;
		return movie;
	}

	/**
	 * Reads the titolo key of each row, so the list's adapter must hold HashMap rows. Any other
	 * row type fails the cast.
	 */
	static List<Object> titles(ListView list) {
		List<Object> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) titles.add(((HashMap<?, ?>) list.getItemAtPosition(i)).get("titolo"));
		return titles;
	}

	static Elenco open() throws Exception {
		final Elenco elenco = Robolectric.buildActivity(Elenco.class).setup().get();
		// The adapter is set only after the films are loaded, so callers must not read rows before
		// this wait ends.
		Waits.until(() -> ((ListView) elenco.findViewById(R.id.listFilm)).getAdapter() != null);
		return elenco;
	}

	/** Picks an item of the list dialog shown last. */
	static void choose(int item) {
		// Positions count from 0 and must be valid in the latest alert dialog's list.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
	}

	@Test
	public void savedFilmsShowInTitleOrderWithTheirCount() throws Exception {
		save("Zardoz", "");
		save("Alien", "");
		Elenco elenco = open();
		assertEquals(Arrays.asList("Alien", "Zardoz"), titles((ListView) elenco.findViewById(R.id.listFilm)));
		assertEquals("2", ((TextView) elenco.findViewById(R.id.tvTotFilm)).getText().toString());
	}

	@Test
	public void theSpinnerOrdersAndFilters() throws Exception {
		save(film("Alien", 8, 1, 2, "true", "Horror, Science Fiction", 1, ""));
		save(film("Brazil", 6, 0, 0, "false", "Comedy", 0, "Anna"));
		save(film("Zardoz", 9, 0, 2, "false", "Science Fiction", 3, ""));
		Elenco elenco = open();
		final ListView list = (ListView) elenco.findViewById(R.id.listFilm);
		Spinner spinner = (Spinner) elenco.findViewById(R.id.spinner1);
		// Each row is a spinner position followed by the titles expected, in order. Position 1
		// reverses the title order (Zardoz, Brazil, Alien), and 2 sorts by vote from 9 down to 6.
		// Position 39, the Science Fiction genre, keeps both films whose comma-separated genres
		// contain it.
		Object[][] cases = { { 1, "Zardoz", "Brazil", "Alien" }, { 2, "Zardoz", "Alien", "Brazil" },
				{ 3, "Brazil", "Alien", "Zardoz" }, { 4, "Alien" }, { 5, "Brazil" }, { 8, "Alien", "Zardoz" },
				{ 12, "Alien" }, { 13, "Brazil", "Zardoz" }, { 14, "Brazil", "Alien", "Zardoz" },
				{ 39, "Alien", "Zardoz" }, { 0, "Alien", "Brazil", "Zardoz" } };
		for (Object[] c : cases) {
			final List<Object> expected = Arrays.asList(c).subList(1, c.length);
			spinner.setSelection((Integer) c[0]);
			// The list reloads after each selection, so the check waits for the new order rather
			// than asserting at once.
			Waits.until(() -> titles(list).equals(expected));
		}
		// Confirms that position 39 really is the genre entry the case above relies on.
		assertEquals("Genre: Science Fiction", spinner.getItemAtPosition(39));
	}

	@Test
	public void quickOptionsMarkSeenFavouriteAndDeleteAfterAsking() throws Exception {
		long id = save("Alien", "");
		Elenco elenco = open();
		final ListView list = (ListView) elenco.findViewById(R.id.listFilm);
		// Options 1 and 2 of the long-press menu on the only row mark the film seen and favourite,
		// as the stored columns then show.
		for (int option : new int[] { 1, 2 }) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			choose(option);
		}
		DbHelperFilm db = new DbHelperFilm(RuntimeEnvironment.getApplication());
		Cursor c = db.getFilmByID(id);
		c.moveToFirst();
		assertEquals("true", c.getString(c.getColumnIndex("visto")));
		assertEquals(1, c.getInt(c.getColumnIndex("preferiti")));
		c.close();
		db.close();

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Option 4 only asks first. The row is deleted after the positive button, and the list
		// empties once it reloads.
		choose(4);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this film?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> list.getCount() == 0);
	}

	@Test
	public void theMenuDialogAddsSearchesRefreshesAndOpensSettings() throws Exception {
		save("Alien", "");
		Elenco elenco = open();
		View menu = elenco.findViewById(R.id.ivMenu);
		// Menu option 0 starts the online search, 1 shows the quick-search field, and 2 reloads
		// the list, so Brazil, saved after opening, appears. Option 4 opens the settings.
		menu.performClick();
		choose(0);
		assertEquals(RicercaRTActivity.class.getName(), shadowOf(elenco).getNextStartedActivity().getComponent().getClassName());
		menu.performClick();
		choose(1);
		assertEquals(View.VISIBLE, elenco.findViewById(R.id.etQuickSearch).getVisibility());
		save("Brazil", "");
		menu.performClick();
		choose(2);
		Waits.until(() -> ((ListView) elenco.findViewById(R.id.listFilm)).getCount() == 2);
		menu.performClick();
		choose(4);
		assertEquals(Impostazioni.class.getName(), shadowOf(elenco).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpThenChangelogThenRateOverLaunchesAndBackShowsTheHint() throws Exception {
		// Five launches within this test, each with the dialog title expected, or null where no
		// dialog shows. Every launch must still turn the first Back press into the exit hint.
		String[] titles = { "Welcome", "What's new", null, "Rate the app", null };
		for (String title : titles) {
			ShadowDialog.reset();
			Elenco elenco = open();
			Dialog shown = ShadowDialog.getLatestDialog();
			if (title == null) assertEquals(null, shown);
			else assertEquals(title, shadowOf(shown).getTitle().toString());
			elenco.onBackPressed();
			assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void theGridShowsTheSameFilmsAndSwitchesBack() throws Exception {
		long id = save("Alien", "");
		save("Brazil", null);
		VideotecaActivity main = Robolectric.buildActivity(VideotecaActivity.class).setup().get();
		// The list runs as the current child activity of VideotecaActivity, which the grid later
		// replaces.
		Activity list = main.getLocalActivityManager().getCurrentActivity();
		Waits.until(() -> ((ListView) list.findViewById(R.id.listFilm)).getCount() == 2);
		list.findViewById(R.id.ivMenu).performClick();
		// Option 3 of the list menu swaps in the grid inside the same host.
		choose(3);
		final Activity grid = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(grid instanceof ElencoGrid);
		final GridView films = (GridView) grid.findViewById(R.id.gridFilm);
		Waits.until(() -> films.getAdapter() != null && films.getCount() == 2);
		assertEquals("2", ((TextView) grid.findViewById(R.id.tvTotFilm)).getText().toString());
		shadowOf(films).performItemClick(0);
		// A tap on the first cell opens that film through its _id extra, the row id saved for
		// Alien.
		assertEquals(id, shadowOf(grid).getNextStartedActivity().getLongExtra("_id", -1));
		// The full image of a film with no barcode.
		films.getOnItemLongClickListener().onItemLongClick(films, null, 1, 0);
		choose(3);
		assertEquals(FullImage.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		// The grid's own menu, option 3, swaps the list back in.
		grid.findViewById(R.id.ivMenu1).performClick();
		choose(3);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Elenco);
	}
}
