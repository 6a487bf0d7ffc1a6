/*
 * Feeds hand-written XML and JSON documents straight into RTParser and checks the fields it fills.
 * This covers parsing calls that are not reached through the activities. Each test builds one
 * document and asserts on the single Movie, Cast or map it yields.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;

import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.service.RTParser;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public parsing calls that no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class RTParserTest {

	@Test
	public void parseXMLbyIdReadsAMovieDocument() {
		// The three cast entries are an actor, a director and a producer.
		Movie movie = new RTParser().parseXMLbyId("<OpenSearchDescription><movies><movie>"
				+ "<name>The Matrix</name><id>603</id><runtime>136</runtime><rating>8.1</rating>"
				+ "<tagline>Welcome to the Real World.</tagline><certification>R</certification>"
				+ "<categories><category name=\"Action\"/><category name=\"Science Fiction\"/></categories>"
				+ "<images><image type=\"poster\" size=\"thumb\" url=\"http://i/t.png\" width=\"92\" height=\"138\"/>"
				+ "<image type=\"poster\" size=\"mid\" url=\"http://i/m.png\" width=\"500\" height=\"750\"/>"
				+ "<image type=\"poster\" size=\"mid\" url=\"http://i/m2.png\" width=\"500\" height=\"750\"/></images>"
				+ "<cast><person job=\"Actor\" character=\"Neo\" thumb=\"http://i/k.png\" name=\"Keanu Reeves\" id=\"6384\"/>"
				+ "<person job=\"Director\" character=\"\" thumb=\"\" name=\"Lana Wachowski\" id=\"9340\"/>"
				+ "<person job=\"Producer\" character=\"\" thumb=\"\" name=\"Joel Silver\" id=\"1\"/></cast>"
				+ "</movie></movies></OpenSearchDescription>");
		assertEquals("The Matrix", movie.titolo);
		assertEquals(136, movie.durata);
		// The tagline comes back wrapped in double quotes, and the category names are joined with
		// ", ".
		assertEquals("\"Welcome to the Real World.\"", movie.citazione);
		assertEquals("Action, Science Fiction", movie.categoria);
		// The "thumb" poster becomes img_rt, and both "mid" posters go into ImageUrl in document
		// order.
		assertEquals("http://i/t.png", movie.img_rt);
		assertEquals(Arrays.asList("http://i/m.png", "http://i/m2.png"), movie.ImageUrl);
		// Only two of the three people are kept: the producer is dropped. The director, second in
		// the list, is typed "D".
		assertEquals(2, movie.cast.size());
		assertEquals("D", movie.cast.get(1).tipo);
	}

	@Test
	public void parseCastXMLbyIdReadsAPersonDocument() {
		Cast cast = new RTParser().parseCastXMLbyId("<OpenSearchDescription><people><person>"
				+ "<popularity>3</popularity><name>Keanu Reeves</name><id>6384</id>"
				+ "<biography>A Canadian actor.</biography><url>http://www.themoviedb.org/person/6384</url>"
				+ "<birthday>1964-09-02</birthday><birthplace>Beirut, Lebanon</birthplace>"
				+ "<images><image type=\"profile\" size=\"thumb\" url=\"http://i/k.png\"/>"
				+ "<image type=\"profile\" size=\"original\" url=\"http://i/k0.png\"/></images>"
				+ "<filmography><movie name=\"The Matrix\" id=\"603\" job=\"Actor\" character=\"Neo\" poster=\"http://i/m.png\"/>"
				+ "<movie name=\"Side by Side\" id=\"7\" job=\"Producer\" character=\"\"/></filmography>"
				+ "</person></people></OpenSearchDescription>");
		assertEquals("Keanu Reeves", cast.nome);
		assertEquals("6384", cast.id_tmdb);
		assertEquals("1964-09-02", cast.dtNascita);
		assertEquals("Beirut, Lebanon", cast.luogoNascita);
		assertEquals("A Canadian actor.", cast.biografia);
		// The "thumb" profile image becomes foto and the "original" one becomes img_full.
		assertEquals("http://i/k.png", cast.foto);
		assertEquals("http://i/k0.png", cast.img_full);
		// categoria holds the character when one is given ("Neo") and the job when the character
		// is empty ("Producer"). A movie with no poster attribute gets an empty img_rt, not null.
		assertEquals("Neo", cast.movieList.get(0).categoria);
		assertEquals("Producer", cast.movieList.get(1).categoria);
		assertEquals("", cast.movieList.get(1).img_rt);
	}

	@Test
	public void parseJSONbyIdReadsOneFilm() {
		// A critics_score of 97 comes back as a voto of 10f. The thumbnail poster is used as the
		// image, and the cast and director names are joined with ", ".
		HashMap<String, Object> film = new RTParser().parseJSONbyId("{\"title\":\"Alien\",\"year\":1979,"
				+ "\"genres\":[\"Horror\"],\"runtime\":117,\"ratings\":{\"critics_score\":97},"
				+ "\"posters\":{\"profile\":\"\",\"thumbnail\":\"http://i/a.png\"},\"synopsis\":\"In space.\","
				+ "\"abridged_cast\":[{\"name\":\"Sigourney Weaver\"},{\"name\":\"Tom Skerritt\"}],"
				+ "\"abridged_directors\":[{\"name\":\"Ridley Scott\"}]}").get(0);
		assertEquals("Alien", film.get("titolo"));
		assertEquals(10f, film.get("voto"));
		assertEquals("http://i/a.png", film.get("image"));
		assertEquals("Sigourney Weaver, Tom Skerritt", film.get("cast"));
		assertEquals("Ridley Scott", film.get("regista"));
	}
}
