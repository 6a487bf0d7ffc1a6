/*
 * Scans the app's Java sources for every R.type.name reference and checks each one against the
 * packaged resources. The id read reflectively from the generated R class must equal the id the
 * resource table gives for the same type and name.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resource table and the committed R.java agree on every resource the code names. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyResourceTheCodeNamesHasItsIdFromR() throws Exception {
		// The lookbehind skips qualified uses such as android.R.string.ok and names that only end
		// in R, so only the app's own R is collected.
		Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		TreeSet<String> names = new TreeSet<>();
		// The path is relative, so the test depends on running from the module directory.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java/colu"))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = use.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find()) names.add(m.group(1) + "/" + m.group(2));
			}
		}
		// Added by hand so the preferences XML is checked even if no source names it in the
		// R.xml.preferences form.
		names.add("xml/preferences");
		// Guards against a scan that finds nothing, for example from a wrong working directory,
		// which would let the loop pass without checking anything.
		assertTrue(names.size() > 250);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (String name : names) {
			String[] parts = name.split("/");
			// R's nested classes are named like R$string, so reflection can find a field for each
			// collected name.
			Class<?> type = Class.forName("colu.my.videoteca.R$" + parts[0]);
			int expected = type.getField(parts[1]).getInt(null);
			assertEquals(name, expected, resources.getIdentifier(parts[1], parts[0], "colu.my.videoteca"));
		}
	}
}
