package colu.my.videoteca.handlers;

import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.model.Movie;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one Cast from a person XML document; read the result with
 * retrievePersonList after parsing ends.
 */
public class PersonHandler extends DefaultHandler {
	private Cast cast;
	private ArrayList<Movie> movieList;
	private ArrayList<Image> personImagesList;

	/**
	 * Holds the text of the element being read; cleared at every start tag.
	 */
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void startElement(String namespaceURI,
			String localName,
			String qName,
			Attributes atts) throws SAXException {
		buffer.setLength(0);
		if(localName.equals("person")){
			cast = new Cast();
		}else if(localName.equals("images")){
			personImagesList = new ArrayList<Image>();
		}else if(localName.equals("image")){
			Image personImage = new Image();
			personImage.type = atts.getValue("type");
			personImage.url = atts.getValue("url");
			personImage.size = atts.getValue("size");
			// The first thumb is the photo, the first original the full image.
			if (Image.SIZE_THUMB.equalsIgnoreCase(personImage.size) && cast.foto == null)
				cast.foto = personImage.url;
			if (Image.SIZE_ORIGINAL.equalsIgnoreCase(personImage.size) && cast.img_full == null)
				cast.img_full = personImage.url;
			personImagesList.add(personImage);
		}else if(localName.equals("filmography")){
			movieList = new ArrayList<Movie>();
		}else if(localName.equals("movie")){
			// The character for an actor, the job otherwise, as the v3 credits do.
			Movie movie = new Movie();
			movie.titolo = atts.getValue("name");
			movie.id_rt = atts.getValue("id");
			String poster = atts.getValue("poster");
			movie.img_rt = poster == null ? "" : poster;
			String character = atts.getValue("character");
			movie.categoria = character == null || character.length() == 0 ? atts.getValue("job") : character;
			movieList.add(movie);
		}
	}

	@Override
	public void endElement(String uri,
			String localName,
			String qName) throws SAXException {
		if(localName.equals("name")){
			cast.nome = buffer.toString();
		}else if(localName.equals("id")){
			cast.id_tmdb = buffer.toString();
		}else if(localName.equals("biography")){
			cast.biografia = buffer.toString();
		}else if(localName.equals("birthday")){
			cast.dtNascita = buffer.toString();
		}else if(localName.equals("birthplace")){
			cast.luogoNascita = buffer.toString();
		}else if(localName.equals("url")){
			cast.url = buffer.toString();
		}else if(localName.equals("popularity")){
			cast.popolarita = buffer.toString();
		}else if(localName.equals("images")){
			cast.imagesList = personImagesList;
		}else if(localName.equals("filmography")){
			cast.movieList = movieList;
		}
	}

	@Override
	public void characters(char[] ch,
			int start,
			int length) {
		buffer.append(ch, start, length);
	}

	/**
	 * Returns null if no person element was seen.
	 */
	public Cast retrievePersonList(){
		return cast;
	}
}
