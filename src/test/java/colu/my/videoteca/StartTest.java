package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import colu.my.videoteca.model.Movie;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the launcher's three tabs, each pictured under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsThreeTabsWithTheCollectionFirst() throws Exception {
		Movie movie = new Movie();
		movie.titolo = "Alien";
		movie.visto = "true";
		movie.voto = 8.5f;
		ElencoTest.save(movie);

		final VideotecaActivity main = Robolectric.buildActivity(VideotecaActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		TabWidget tabs = tabHost.getTabWidget();
		assertEquals(3, tabs.getTabCount());
		String[] titles = { "Collection", "Search", "Latest releases" };
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());

		final Activity first = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(first instanceof Elenco);
		final ListView list = (ListView) first.findViewById(R.id.listFilm);
		Waits.until(() -> list.getChildCount() == 1
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);
		assertEquals("1", ((TextView) first.findViewById(R.id.tvTotFilm)).getText().toString());
		picture(main, "tab-collection.png");

		tabHost.setCurrentTab(1);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Cerca);
		picture(main, "tab-search.png");

		tabHost.setCurrentTab(2);
		final Activity third = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(third instanceof UltimeUscite);
		Waits.until(() -> ((ListView) third.findViewById(R.id.listUltime)).getChildCount() > 0);
		picture(main, "tab-latest.png");
	}

	private static void picture(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Waits.until(() -> root.getWidth() > 0);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target", name);
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
