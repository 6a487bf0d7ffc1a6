/*
 * Tests the local search form. Filters set there reach the results screen, which lists the
 * matching films in title order with their count in brackets. A search with no match, or a person
 * search with an empty name, shows an error dialog instead, and a menu option puts the fields back
 * to their starting values.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import colu.my.videoteca.model.Movie;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The local search form and its results. */
@RunWith(RobolectricTestRunner.class)
public class CercaTest {

	/**
	 * Presses the search button, follows the results activity it started, and waits until that
	 * activity's list has an adapter, so callers can read rows at once.
	 */
	private static EsitoRicercaActivity results(Cerca cerca) throws Exception {
		cerca.findViewById(R.id.butGlobalSearch).performClick();
		final EsitoRicercaActivity result = OnlineTest.follow(cerca, EsitoRicercaActivity.class);
		Waits.until(() -> ((ListView) result.findViewById(R.id.listEsito)).getAdapter() != null);
		return result;
	}

	/**
	 * The message of the latest alert dialog, which is where both error cases of the form show.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theFormsFiltersReachTheResultsAndNoMatchIsAnError() throws Exception {
		// Alien is seen and rated 8, Aliens is not seen and rated 7, and Brazil differs in title
		// and format. So each filter added below drops one more film.
		ElencoTest.save(ElencoTest.film("Alien", 8, 1, 2, "true", "Horror, Science Fiction", 1, ""));
		Movie aliens = ElencoTest.film("Aliens", 7, 0, 0, "false", "Action", 1, "Anna");
		aliens.barcode = null;
		ElencoTest.save(aliens);
		ElencoTest.save(ElencoTest.film("Brazil", 6, 0, 0, "true", "Comedy", 0, ""));
		Cerca cerca = Robolectric.buildActivity(Cerca.class).setup().get();
		((EditText) cerca.findViewById(R.id.txtSearchTitle)).setText("alien");
		((Spinner) cerca.findViewById(R.id.spSearchFormato)).setSelection(2);
		// With only the title and the format set, Brazil is left out and both Alien films are
		// listed.
		EsitoRicercaActivity both = results(cerca);
		assertEquals(Arrays.asList("Alien", "Aliens"), ElencoTest.titles((ListView) both.findViewById(R.id.listEsito)));
		assertEquals("(2)", ((TextView) both.findViewById(R.id.txtTotMovieEsito)).getText().toString());
		// The full image of a film with no barcode.
		ListView list = (ListView) both.findViewById(R.id.listEsito);
		// Position 1 is Aliens, the film without a barcode, and option 3 of its long-press menu
		// opens FullImage.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ElencoTest.choose(3);
		assertEquals(FullImage.class.getName(), shadowOf(both).getNextStartedActivity().getComponent().getClassName());

		((Spinner) cerca.findViewById(R.id.spVisto)).setSelection(1);
		((SeekBar) cerca.findViewById(R.id.sbDaVoto)).setProgress(8);
		// Adding the seen filter and a from-rating of 8 keeps Alien (seen, rated 8) and drops
		// Aliens (not seen, rated 7).
		assertEquals(Arrays.asList("Alien"), ElencoTest.titles((ListView) results(cerca).findViewById(R.id.listEsito)));

		((Spinner) cerca.findViewById(R.id.spPrestato)).setSelection(1);
		// With the lent filter also set, Alien, whose borrower is empty, no longer matches either,
		// and the error dialog is shown.
		results(cerca);
		assertEquals("No film matches the search", message());
	}

	@Test
	public void anEmptyPersonNameIsAnErrorAndTheMenuClearsTheFields() throws Exception {
		Cerca cerca = Robolectric.buildActivity(Cerca.class).setup().get();
		// Searching for a person with the name field empty stops at the error message.
		cerca.findViewById(R.id.butSearchCast).performClick();
		assertEquals("Type something to search for", message());

		EditText title = (EditText) cerca.findViewById(R.id.txtSearchTitle);
		title.setText("alien");
		Spinner seen = (Spinner) cerca.findViewById(R.id.spVisto);
		seen.setSelection(2);
		SeekBar to = (SeekBar) cerca.findViewById(R.id.sbAVoto);
		to.setProgress(3);
		// Option 1 of this menu clears the title, puts the seen spinner back on its first entry,
		// and sets the to-rating bar to 10 with its label updated.
		cerca.findViewById(R.id.ivMenu3).performClick();
		ElencoTest.choose(1);
		assertEquals("", title.getText().toString());
		assertEquals(0, seen.getSelectedItemPosition());
		assertEquals(10, to.getProgress());
		assertEquals("To rating: 10", ((TextView) cerca.findViewById(R.id.tvAVoto)).getText().toString());
	}
}
