package colu.my.videoteca;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Movie;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The collection list over the films DbHelperFilm keeps. */
@RunWith(RobolectricTestRunner.class)
public class ElencoTest {

	static long save(String title, String barcode) {
		Movie movie = new Movie();
		movie.titolo = title;
		movie.barcode = barcode;
		movie.visto = "false";
		DbHelperFilm db = new DbHelperFilm(RuntimeEnvironment.getApplication());
		long id = db.inserisciFilm(db.getWritableDatabase(), movie);
		db.close();
		return id;
	}

	@Test
	public void savedFilmsShowInTitleOrderWithTheirCount() throws Exception {
		save("Zardoz", "");
		save("Alien", "");
		final Elenco elenco = Robolectric.buildActivity(Elenco.class).setup().get();
		final ListView list = (ListView) elenco.findViewById(R.id.listFilm);
		Waits.until(() -> list.getCount() == 2);
		assertEquals("2", ((TextView) elenco.findViewById(R.id.tvTotFilm)).getText().toString());
		assertEquals("Alien", ((HashMap<?, ?>) list.getItemAtPosition(0)).get("titolo"));
		assertEquals("Zardoz", ((HashMap<?, ?>) list.getItemAtPosition(1)).get("titolo"));
	}
}
