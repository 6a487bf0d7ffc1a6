/*
 * Builds one Movie from a SAX parse of a movie XML document. startElement clears the shared text
 * buffer, creates the movie, image and cast objects, and reads the data carried in attributes.
 * characters gathers element text into the buffer, and endElement copies that text into the
 * matching Movie field and attaches the collected lists. After parsing, retrieveMoviesList returns
 * the result.
 */
package colu.my.videoteca.handlers;

import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.model.Movie;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MovieHandler extends DefaultHandler {
	private Movie movie;
	private Cast cast;
	/**
	 * A new list is made at each cast start tag, so only the last cast block reaches the movie.
	 */
	public ArrayList<Cast> castList;
	private ArrayList<Image> movieImagesList;
	/**
	 * Holds the URLs of mid images and is made new at each images start tag.
	 */
	public ArrayList<String> imageUrl;
	private Image movieImage;
	public ArrayList<String> studios;
	public ArrayList<String> country;
	
	

	/**
	 * Holds the current element's text. It is cleared at every start tag and read at the matching
	 * end tag, so a value is the text after the last start tag inside it.
	 */
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void startElement(String namespaceURI,
			String localName,
			String qName,
			Attributes atts) throws SAXException {
		buffer.setLength(0);
		// The movie start tag must come before any image, category or person tag, since those
		// write into movie.
		if(localName.equals("movie")){
			movie = new Movie();
		}else if(localName.equals("images")){
			movieImagesList = new ArrayList<Image>();
			imageUrl = new ArrayList<String>();
		}else if(localName.equals("image")){
			movieImage = new Image();
			movieImage.type = atts.getValue("type");
			movieImage.url = atts.getValue("url");
			movieImage.size = atts.getValue("size");
			// Width and height are parsed without a catch, so a missing or non-numeric value
			// throws NumberFormatException out of the parse.
			movieImage.width = Integer.parseInt(atts.getValue("width"));
			movieImage.height = Integer.parseInt(atts.getValue("height"));
			// Only the first thumb URL is kept, because img_rt no longer holds its initial empty
			// string after that.
			if ((atts.getValue("size").equalsIgnoreCase("thumb")) && movie.img_rt=="")
				movie.img_rt = atts.getValue("url");
			// The first mid image sets img_full; every mid image is added once to imageUrl.
			if ((atts.getValue("size").equalsIgnoreCase("mid")) && movie.img_full==""){
				movie.img_full = atts.getValue("url");
			}
			if ((atts.getValue("size").equalsIgnoreCase("mid")))
				imageUrl.add(atts.getValue("url"));
			movieImagesList.add(movieImage);
		}else if(localName.equals("category")){
			// Category names are joined in document order, so Drama then Crime gives "Drama,
			// Crime".
			if (movie.categoria == "")
				movie.categoria = atts.getValue("name");
			else
				movie.categoria = movie.categoria + ", " + atts.getValue("name");
		}else if(localName.equals("cast")){
			castList = new ArrayList<Cast>();
		}else if(localName.equals("person") && 
				(atts.getValue("job").equalsIgnoreCase("Director") || atts.getValue("job").equalsIgnoreCase("Actor"))){
			// This branch is reached only for the job Director or Actor, in any case; persons with
			// other jobs are skipped.
			cast = new Cast();
			// tipo is "A" for an actor and "D" for a director.
			if (atts.getValue("job").equalsIgnoreCase("Actor"))
				cast.tipo = "A";
			else
				cast.tipo = "D";
			cast.alias = atts.getValue("character");
			cast.foto = atts.getValue("thumb");
			cast.nome = atts.getValue("name");
			cast.id_tmdb = atts.getValue("id");
			// Needs an earlier cast start tag, which creates castList.
			castList.add(cast);
		}
	}

	@Override
	public void endElement(String uri,
			String localName,
			String qName) throws SAXException {
		if(localName.equals("runtime")){
			// Runtime text that is not an integer, such as empty text, leaves durata unchanged,
			// which is 0 by default.
			try {movie.durata = Integer.parseInt(buffer.toString());} catch (NumberFormatException e){}
		}else if(localName.equals("tagline")){
			// An empty tagline leaves citazione as it is, while Go becomes "Go" with the quotes
			// included.
			if (buffer.toString().length()!=0)
				movie.citazione = "\"" + buffer.toString() + "\"";
		}else if(localName.equals("budget")){
			try {movie.budget = Float.parseFloat(buffer.toString());} catch (NumberFormatException e){}
		}else if(localName.equals("revenue")){
			try {movie.revenue = Float.parseFloat(buffer.toString());} catch (NumberFormatException e){}
		}else if(localName.equals("adult")){
			movie.adult = buffer.toString();
		}else if(localName.equals("homepage")){
			movie.homePage = buffer.toString();
		}else if(localName.equals("original_name")){
			movie.titoloOriginale = buffer.toString();
		}else if(localName.equals("name")){
			// Any name element that closes sets titolo, and the last one to close wins.
			movie.titolo = buffer.toString();
		}else if(localName.equals("trailer")){
			movie.trailer = buffer.toString();
		}else if(localName.equals("id")){
			movie.id_rt = buffer.toString();
		}else if(localName.equals("imdb_id")){
			movie.imdb_id = buffer.toString();
		}else if(localName.equals("url")){
			movie.sito = buffer.toString();
		}else if(localName.equals("rating")){
			try {movie.voto = Float.parseFloat(buffer.toString());} catch (NumberFormatException e){}
		}else if(localName.equals("certification")){
			movie.certificazione = buffer.toString();
		}else if(localName.equals("overview")){
			movie.trama = buffer.toString();
		}else if(localName.equals("released")){
			movie.DataUscita = buffer.toString();
		}else if(localName.equals("image")){
			// Each image was already added in startElement; the lists go to the movie.
			movie.ImageList = movieImagesList;
			movie.ImageUrl = imageUrl;
		}else if(localName.equals("studios")){
			movie.studios = studios;
		}else if(localName.equals("cast")){
			movie.cast = castList;
		}else if(localName.equals("countries")){
			movie.country = country;
		}
		
		
	}
	
	@Override
	public void characters(char[] ch,
			int start,
			int length) {
		// SAX may split one element's text over several calls, so each piece is appended rather
		// than assigned.
		buffer.append(ch, start, length);
	}
	
	/**
	 * Returns the movie from the last movie start tag, or null if the document had none.
	 */
	public Movie retrieveMoviesList(){
		return movie;
	}
}
