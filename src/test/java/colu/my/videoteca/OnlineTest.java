/*
 * Drives the app's online screens end to end under Robolectric: the latest-releases list, search
 * by title, by person and by barcode, adding and re-adding a film, the poster chooser and the
 * no-connection message. The static helpers replay navigation by taking the intent an activity
 * just started and building the target activity from it, so each test walks the same path a user
 * would. Online results arrive in the background, so tests wait on a visible condition (a title
 * filled in, an adapter set) before asserting. Owned films are seeded with ElencoTest.save, which
 * shares the app database with the screens.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.service.MovieSeeker;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The jobs that reach the online film database, here its stand-in (stubs/web). */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Rows of these lists are maps, and the film's title sits under the key "titolo".
	 */
	static String title(ListView list, int position) {
		return (String) ((HashMap<?, ?>) list.getItemAtPosition(position)).get("titolo");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the next started intent, checks that it targets the expected class, and builds that
	 * activity from the same intent so it receives the same extras.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Opening NewGestione with only an online id makes it load the film itself. A non-empty title
	 * field is the sign that loading has finished.
	 */
	static NewGestione newFilm(String id) throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NewGestione.class).putExtra("rottentomatoesid", id);
		final NewGestione film = Robolectric.buildActivity(NewGestione.class, start).setup().get();
		Waits.until(() -> text(film, R.id.etTitle).length() > 0);
		return film;
	}

	static RicercaRTActivity search(boolean people, String query) throws Exception {
		final RicercaRTActivity search = Robolectric.buildActivity(RicercaRTActivity.class).setup().get();
		// Ticking rbCast switches the search to people, and the results then appear in listCast
		// instead of listFilmRT.
		if (people) search.findViewById(R.id.rbCast).performClick();
		((EditText) search.findViewById(R.id.txtSearchTitolo)).setText(query);
		search.findViewById(R.id.butCerca).performClick();
		final ListView list = (ListView) search.findViewById(people ? R.id.listCast : R.id.listFilmRT);
		// The adapter is set only once the results come back, so a null adapter means the search
		// is still running.
		Waits.until(() -> list.getAdapter() != null);
		return search;
	}

	/**
	 * The id_rt "603" matches the first "matrix" search result, so the screens treat that film as
	 * already owned. formato picks the format named in the prompt.
	 */
	static void ownTheMatrix(int formato) {
		Movie owned = new Movie();
		owned.titolo = "The Matrix";
		owned.id_rt = "603";
		owned.formato = formato;
		ElencoTest.save(owned);
	}

	/**
	 * Each Spinner choice reloads the list. Choices 0, 1 and 2 must show the title pairs in the
	 * same order as the expected rows.
	 */
	@Test
	public void latestReleasesShowEachListAndOfferTheChoices() throws Exception {
		final UltimeUscite latest = Robolectric.buildActivity(UltimeUscite.class).setup().get();
		final ListView list = (ListView) latest.findViewById(R.id.listUltime);
		String[][] expected = { { "Night Harbour", "Summer of Kites" }, { "Night Harbour", "The Matrix" },
				{ "The Matrix", "Blade Runner" } };
		for (int choice = 0; choice < 3; choice++) {
			final String[] first = expected[choice];
			((Spinner) latest.findViewById(R.id.spTipoUltimi)).setSelection(choice);
			// The wait requires both titles, not just an adapter, because the previous choice's
			// adapter is still in place until the reload replaces it.
			Waits.until(() -> list.getAdapter() != null && list.getCount() > 1
					&& title(list, 0).equals(first[0]) && title(list, 1).equals(first[1]));
		}
		// Clicking a release offers three choices, and the third (index 2) opens the film's
		// themoviedb page for id 603.
		shadowOf(list).performItemClick(0);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, choices.getListView().getCount());
		choices.getListView().performItemClick(null, 2, 0);
		assertEquals("http://www.themoviedb.org/movie/603", shadowOf(latest).getNextStartedActivity().getDataString());
	}

	/**
	 * Two results come back for "matrix", and the first opens NewGestione filled from the online
	 * data. The user's own fields are then saved and must come back unchanged when the film is
	 * reopened from the collection.
	 */
	@Test
	public void searchByTitleAddsTheFilmAndKeepsTheUsersFields() throws Exception {
		RicercaRTActivity search = search(false, "matrix");
		ListView results = (ListView) search.findViewById(R.id.listFilmRT);
		assertEquals(2, results.getCount());
		assertEquals("The Matrix", title(results, 0));
		shadowOf(results).performItemClick(0);
		final NewGestione film = follow(search, NewGestione.class);
		Waits.until(() -> text(film, R.id.etTitle).equals("The Matrix"));
		// Actors load separately from the title, so the wait on two actors makes sure the lists
		// are filled before they are checked.
		Waits.until(() -> ((ListView) film.findViewById(R.id.listAttori)).getCount() == 2);
		assertEquals("Action, Science Fiction", text(film, R.id.tvGeneri));
		assertEquals("136 min", text(film, R.id.tvDurata));
		assertEquals(2, ((ListView) film.findViewById(R.id.listRegisti)).getCount());
		assertEquals("R", text(film, R.id.etRated));
		film.findViewById(R.id.butTrailer).performClick();
		assertEquals("http://www.youtube.com/watch?v=m8e-FF8MsqU", shadowOf(film).getNextStartedActivity().getDataString());

		((Spinner) film.findViewById(R.id.spGruppo)).setSelection(2);
		((CheckBox) film.findViewById(R.id.cbVisto)).setChecked(true);
		// ibutPreferiti marks the film as a favourite. The cursor check at the end of the test
		// expects exactly one favourite.
		film.findViewById(R.id.ibutPreferiti).performClick();
		((RatingBar) film.findViewById(R.id.rbVotoNg)).setRating(7);
		((Spinner) film.findViewById(R.id.spFormatoNg)).setSelection(4);
		((EditText) film.findViewById(R.id.etPosto)).setText("Shelf 2");
		((EditText) film.findViewById(R.id.etNote)).setText("A gift");
		((CheckBox) film.findViewById(R.id.cbPrestato)).performClick();
		((EditText) film.findViewById(R.id.etPersona)).setText("Anna");
		// With the default confirmation setting, saving asks first. The positive button performs
		// the save, and the activity then finishes.
		film.findViewById(R.id.ibutSalva).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(film::isFinishing);

		final Elenco elenco = Robolectric.buildActivity(Elenco.class).setup().get();
		final ListView list = (ListView) elenco.findViewById(R.id.listFilm);
		Waits.until(() -> list.getCount() == 1);
		assertEquals("The Matrix", title(list, 0));
		shadowOf(list).performItemClick(0);
		// Reopening from Elenco reloads the saved row, so every field checked below must have been
		// written and read back.
		final NewGestione again = follow(elenco, NewGestione.class);
		Waits.until(() -> ((ListView) again.findViewById(R.id.listAttori)).getCount() == 2);
		assertEquals(2, ((Spinner) again.findViewById(R.id.spGruppo)).getSelectedItemPosition());
		assertTrue(((CheckBox) again.findViewById(R.id.cbVisto)).isChecked());
		assertEquals(7f, ((RatingBar) again.findViewById(R.id.rbVotoNg)).getRating(), 0.01);
		assertEquals(4, ((Spinner) again.findViewById(R.id.spFormatoNg)).getSelectedItemPosition());
		assertEquals("Shelf 2", text(again, R.id.etPosto));
		assertEquals("A gift", text(again, R.id.etNote));
		assertTrue(((CheckBox) again.findViewById(R.id.cbPrestato)).isChecked());
		assertEquals("Anna", text(again, R.id.etPersona));
		DbHelperFilm db = new DbHelperFilm(RuntimeEnvironment.getApplication());
		android.database.Cursor favourites = db.getAllFilmPreferiti();
		assertEquals(1, favourites.getCount());
		favourites.close();
		db.close();
	}

	@Test
	public void anOwnedFilmAsksBeforeItIsAddedAgain() throws Exception {
		// Format 1 is owned, and the prompt names it "DVD". Answering yes must still start the
		// film screen for id 603.
		ownTheMatrix(1);
		final RicercaRTActivity search = search(false, "matrix");
		shadowOf((ListView) search.findViewById(R.id.listFilmRT)).performItemClick(0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You already own this film in the format: DVD. Add it again?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The start is not immediate, so the test peeks without consuming and only then reads the
		// intent.
		Waits.until(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("603", shadowOf(search).getNextStartedActivity().getStringExtra("rottentomatoesid"));
	}

	@Test
	public void searchByPersonOpensThePersonWithTheOwnedFilmMarked() throws Exception {
		// Owning The Matrix is what marks its row in the person's filmography.
		ownTheMatrix(0);
		RicercaRTActivity search = search(true, "keanu");
		ListView people = (ListView) search.findViewById(R.id.listCast);
		assertEquals(1, people.getCount());
		shadowOf(people).performItemClick(0);
		// Installing a paused executor before GestioneCast is built queues its AsyncTasks unrun.
		// This gives a window in which the person is not yet loaded.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		final GestioneCast person = follow(search, GestioneCast.class);
		// Before the person has loaded, the web and biography buttons do nothing.
		person.findViewById(R.id.butCastOnline).performClick();
		person.findViewById(R.id.butFilmCastBiografia).performClick();
		assertEquals(null, shadowOf(person).getNextStartedActivity());
		// Runs the queued loads. The reset puts the default executor back so that later code and
		// tests are not left paused.
		tasks.runAll();
		ShadowPausedAsyncTask.reset();
		final ListView films = (ListView) person.findViewById(R.id.listFilmCast);
		// getChildCount counts laid-out rows, not adapter items, so the wait also covers the row
		// views existing before their backgrounds are read.
		Waits.until(() -> films.getChildCount() == 2);
		assertEquals("Keanu Reeves", text(person, R.id.tvCastName));
		assertEquals("02-09-1964", text(person, R.id.tvDtNascita));
		assertEquals("Beirut, Lebanon", text(person, R.id.tvnatoa));
		// The owned film (row 0) gets a different background colour from the film not owned (row
		// 1). Clicking row 1 opens its id, 604.
		assertEquals(0xFF87CEFA, ((ColorDrawable) films.getChildAt(0).getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) films.getChildAt(1).getBackground()).getColor());
		shadowOf(films).performItemClick(1);
		assertEquals("604", shadowOf(person).getNextStartedActivity().getStringExtra("rottentomatoesid"));
	}

	@Test
	public void aScannedBarcodeFindsTheFilmAndAnUnknownOneNothing() throws Exception {
		// Registering an activity with a SCAN intent filter in the shadow package manager lets the
		// app find a scanner to launch. The app then starts it for a result instead of taking
		// another path.
		IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, scan);
		assertEquals("The Matrix", title(scanned("5051892007406"), 0));
		final RicercaRTActivity search = Robolectric.buildActivity(RicercaRTActivity.class).setup().get();
		// An unknown code gives an empty list and a message in tvEsitoRT rather than an error.
		assertEquals(0, scanned(search, "0000000000000").getCount());
		assertEquals("No barcode found", text(search, R.id.tvEsitoRT));
	}

	private static ListView scanned(String code) throws Exception {
		return scanned(Robolectric.buildActivity(RicercaRTActivity.class).setup().get(), code);
	}

	private static ListView scanned(RicercaRTActivity search, String code) throws Exception {
		final ListView list = (ListView) search.findViewById(R.id.listFilmRT);
		// Clearing the adapter first makes the wait below see the result of this scan. Without it,
		// reusing a search activity would return at once with the old list.
		list.setAdapter(null);
		search.findViewById(R.id.ibBarcode).performClick();
		Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		// Delivers the scan as the scanner would, with the code in the SCAN_RESULT extra, to the
		// same request the activity started.
		shadowOf(search).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		Waits.until(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * The poster dialog's second item (index 1) starts ChangePosterActivity for a result. The URL
	 * chosen there comes back as NEWPOSTER, and the first item (index 0) then shows that URL in
	 * FullImage.
	 */
	@Test
	public void changePosterReturnsTheChosenPosterAndFullImageShowsIt() throws Exception {
		final NewGestione film = newFilm("603");
		film.findViewById(R.id.ivFilm).performClick();
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		choices.getListView().performItemClick(null, 1, 0);
		Intent request = shadowOf(film).getNextStartedActivityForResult().intent;
		ChangePosterActivity posters = Robolectric.buildActivity(ChangePosterActivity.class, request).setup().get();
		Gallery gallery = (Gallery) posters.findViewById(R.id.galleryPoster);
		assertEquals(2, gallery.getCount());
		gallery.setSelection(1);
		posters.findViewById(R.id.butOk).performClick();
		String chosen = shadowOf(posters).getResultIntent().getStringExtra("NEWPOSTER");
		assertEquals("http://cf2.imgobject.com/t/p/w500/matrix_2.png", chosen);
		// Feeding the chooser's result intent back into the film screen is what makes the new
		// poster reach FullImage below.
		shadowOf(film).receiveResult(request, Activity.RESULT_OK, shadowOf(posters).getResultIntent());

		film.findViewById(R.id.ivFilm).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		final FullImage full = follow(film, FullImage.class);
		assertEquals(chosen, full.getIntent().getStringExtra("rottentomatoesimg"));
		Waits.until(() -> ((ImageView) full.findViewById(R.id.image_view)).getDrawable() != null);

		// OK with no poster to choose returns none.
		request.putExtra("POSTER", new String[0]);
		// Rebuilding from the same request with an empty POSTER array checks the empty case: OK
		// finishes with RESULT_CANCELED and no poster.
		posters = Robolectric.buildActivity(ChangePosterActivity.class, request).setup().get();
		posters.findViewById(R.id.butOk).performClick();
		assertTrue(posters.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(posters).getResultCode());
	}

	@Test
	public void personSearchFromTheLocalSearchTab() throws Exception {
		Cerca cerca = Robolectric.buildActivity(Cerca.class).setup().get();
		((EditText) cerca.findViewById(R.id.txtSearchCast)).setText("fishburne");
		cerca.findViewById(R.id.butSearchCast).performClick();
		final EsitoRicercaActivity result = follow(cerca, EsitoRicercaActivity.class);
		final ListView list = (ListView) result.findViewById(R.id.listEsito);
		Waits.until(() -> list.getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertEquals("2975", shadowOf(result).getNextStartedActivity().getStringExtra("CAST"));
	}

	@Test
	public void findLastBrowsesTheLatestReleasesByRating() {
		// Calls MovieSeeker directly, off any screen, and expects the two latest releases in the
		// order given.
		ArrayList<HashMap<String, Object>> last = new MovieSeeker().findLast();
		assertEquals(2, last.size());
		assertEquals("Night Harbour", last.get(0).get("titolo"));
		assertEquals("Summer of Kites", last.get(1).get("titolo"));
	}

	@Test
	public void withNoAnswerTheSearchSaysThereIsNoConnection() throws Exception {
		// Points the system HTTP proxy at a local port so the search gets no answer. The finally
		// block clears both properties so later tests reach the network normally.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			RicercaRTActivity search = search(false, "matrix");
			assertEquals("No connection. Check your network and try again.", text(search, R.id.tvEsitoRT));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
