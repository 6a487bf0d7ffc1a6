/*
 * Turns JSON and XML replies from movie web services into the app's models. Search results become
 * lists of HashMaps keyed by Italian field names; detail replies become Movie and Cast objects.
 * The class keeps no state. Several methods take an existing Movie or Cast and fill more fields,
 * so a full Movie is built by calling parseJSONMovieV3 and then handing its result, with each
 * further reply, to the images, cast, trailer and rating parsers. Every public method catches all
 * exceptions and returns what it had built so far, so malformed input gives partial or empty
 * results rather than an error.
 */
package colu.my.videoteca.service;

import android.util.Log;

import colu.my.videoteca.handlers.MovieHandler;
import colu.my.videoteca.handlers.PersonHandler;
import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.util.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Has no fields, so one instance can serve any number of calls.
 */
public class RTParser {
		
	public RTParser() {
	}
	
	
	/**
	 * Appends to the caller's list instead of creating one, and returns that same list. Each map
	 * holds the constants 0 for "id", 77 for "formato", "0" for "preferito" and "false" for
	 * "visto". "categoria" holds the release date as formatted by Utils.dataForVideo. If result k
	 * fails, results before k stay appended and the rest are dropped.
	 */
	public ArrayList<HashMap<String, Object>> parseJSONFileCercaV3 (ArrayList<HashMap<String, Object>> newList, String response) {
		
		try {
	        JSONObject json = new JSONObject(response);
	        // The "results" value is read as text and parsed again into a JSONArray.
	        JSONArray jsonReply = new JSONArray(json.getString("results"));
	        
	        for(int i = 0; i < jsonReply.length(); i++) {
                JSONObject subJson = jsonReply.getJSONObject(i);
                String title =	subJson.getString("title");
                String id =		subJson.getString("id");
                String srating =subJson.getString("vote_average");
                // vote_average is read as text and parsed. A non-numeric value throws and ends the
                // whole loop.
                Float frating =	Float.parseFloat(srating);
                Image image = new Image();
                image.url="";
                
                // org.json returns a JSON null as the text "null", so that text is what is tested.
                // In that case the image url stays empty.
                if (!subJson.getString("poster_path").equals("null") && subJson.getString("poster_path") != null) {
                	image.url="http://cf2.imgobject.com/t/p/w92"+subJson.getString("poster_path");
                }
                
                // The page link is derived from the id alone.
                String sLink = "http://www.themoviedb.org/movie/"+id;
                
                String releasedDate=Utils.dataForVideo(subJson.getString("release_date"));
                
                // These search results carry no overview or IMDb id. Both keys are still filled
                // with empty text, so the maps have the same keys as those from
                // parseJSONFileCerca.
                String trama="";
                String imdb="";
                
                HashMap<String, Object> Map = new HashMap<String, Object>();
    			Map.put("id", 			0);
    			Map.put("id_rt", 		id);
    			Map.put("titolo", 		title);
    			Map.put("categoria", 	releasedDate);
    			Map.put("formato", 		77);
    			Map.put("voto", 		frating);
    			Map.put("image", 		image);
    			Map.put("link",			sLink);
    			Map.put("trama", 		trama);
    			Map.put("imdb", 		imdb);
    			Map.put("preferito", 	"0");
    			Map.put("visto", 	"false");   			  			
    			newList.add(Map);
	        }
		}
		catch (Exception e) {
			
		}
		
		return newList;
	}
	
	
	
	
	/**
	 * Expects a top-level array and returns a new list whose maps use the same keys and constants
	 * as parseJSONFileCercaV3. The first entry that fails ends the list.
	 */
	public ArrayList<HashMap<String, Object>> parseJSONFileCerca (String response) {		
		ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();		
		try {
	        JSONArray jsonReply = new JSONArray(response);
	        
	        for(int i = 0; i < jsonReply.length(); i++) {
                JSONObject subJson = jsonReply.getJSONObject(i);
                String title =	subJson.getString("name");
                String id =		subJson.getString("id");
                String srating =subJson.getString("rating");
                Float frating =	Float.parseFloat(srating);
                Image image = new Image();
                
                // The poster lookup has its own try, so an entry without posters keeps an empty
                // image url instead of being dropped.
                try {                	
	                JSONArray posters = subJson.getJSONArray("posters");
	                // Only the first poster is used.
	                JSONObject subJson1 = posters.getJSONObject(0).getJSONObject("image");	                
	                String sPoster = subJson1.getString("url");
	                image.url=sPoster;
                } catch (Exception e) {
                	image.url="";
                }
               
                
                String sLink = subJson.getString("url");
                
                String releasedDate=Utils.dataForVideo(subJson.getString("released"));
                
                // overview and imdb_id are required. If either is missing, getString throws and
                // this entry and all later ones are lost.
                String trama=subJson.getString("overview");
                String imdb=subJson.getString("imdb_id");
                
                HashMap<String, Object> Map = new HashMap<String, Object>();
    			Map.put("id", 			0);
    			Map.put("id_rt", 		id);
    			Map.put("titolo", 		title);
    			Map.put("categoria", 	releasedDate);
    			Map.put("formato", 		77);
    			Map.put("voto", 		frating);
    			Map.put("image", 		image);
    			Map.put("link",			sLink);
    			Map.put("trama", 		trama);
    			Map.put("imdb", 		imdb);
    			Map.put("preferito", 	"0");
    			Map.put("visto", 	"false");   			  			
    			newList.add(Map);
	        }
		}
		catch (Exception e) {
			
		}
		
		return newList;
	}
	

	/**
	 * Parses a single movie object into a list of at most one map. The list is empty if any
	 * required field is missing. The keys differ from the search maps: it adds anno, durata,
	 * regista and cast, and "image" holds the url text rather than an Image.
	 */
	public ArrayList<HashMap<String, Object>> parseJSONbyId (String response) {
		
		ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
		try {
	        JSONObject json = new JSONObject(response);
	        String title =		json.getString("title");	        
	        Integer anno =		json.getInt("year");
	        
	        
	        JSONArray cateArray = json.getJSONArray("genres");
	        
	        // Only the first genre is kept. An empty genres array throws, which yields an empty
	        // list.
	        String categoria =cateArray.getString(0);
	        
	        Integer durata =0;
	        // runtime is optional and defaults to 0.
	        try {
	        	durata =	json.getInt("runtime");
	        } catch (Exception e) {
	        	durata =0;
	        }
	        
	        JSONObject rating = json.getJSONObject("ratings");
	        String srating =	rating.getString("critics_score");
	        Integer irating =	0;
	        // Non-numeric text, for example an empty score, gives 0.
	        try {
	        	irating =		Integer.parseInt(srating);
		    } catch (NumberFormatException e) {
		    	irating =0;
		    }
	        // critics_score is scaled to tenths and rounded to the nearest whole vote. For example,
	        // 87 becomes 8.7 and then 9.0, and 54 becomes 5.0. An unparsable score gives 0.
	        Float frating = (float)Math.round(irating/10f);
	        
	        JSONObject posters = json.getJSONObject("posters");
	        String sPoster = posters.getString("profile");
	        // The profile image is preferred. When it is empty text, the thumbnail is used
	        // instead.
	        if (sPoster.equals("")) {
	        	sPoster = posters.getString("thumbnail");
	        }
	        Image image = new Image();
	        image.url=sPoster;
	        
	        String trama=json.getString("synopsis");	       
	        
	        JSONArray attoriArray = json.getJSONArray("abridged_cast");
	        String cast ="";
	        // Names are joined with ", ", so ["A","B"] becomes "A, B", and an empty array leaves
	        // "".
	        for(int j = 0; j < attoriArray.length(); j++) {
	        	String att =	attoriArray.getJSONObject(j).getString("name");
	        	if (cast.equals("")) {
	        		cast+=att;
	        	} else {
	        		cast+=", "+att;
	        	}
	        }
	        
	        // Directors are joined the same way as the cast.
	        JSONArray registaArray = json.getJSONArray("abridged_directors");
	        String regista ="";
	        for(int j = 0; j < registaArray.length(); j++) {
	        	String regi =	registaArray.getJSONObject(j).getString("name");
	        	if (regista.equals("")) {
	        		regista+=regi;
	        	} else {
	        		regista+=", "+regi;
	        	}
	        }
	        
	        HashMap<String, Object> Map = new HashMap<String, Object>();
			Map.put("titolo", 		title);
			Map.put("categoria", 	categoria);
			Map.put("anno", 		anno);
			Map.put("durata", 		durata);
			Map.put("voto", 		frating);			
			Map.put("image", 		image.url);
			Map.put("trama", 		trama);
			Map.put("regista", 		regista);
			Map.put("cast", 		cast);
			
			Log .i("RTParser", title+" "+frating+" "+sPoster);
			
			newList.add(Map);
		}
		catch (Exception e) {
			
		}
		
		return newList;
		
	}

	
	
	/**
	 * MovieHandler builds the Movie while SAX walks the document. The result is null if reader
	 * setup or parsing throws.
	 */
	public Movie parseXMLbyId (String response) {
		
		Movie movie = null;

		try {
			XMLReader xmlreader = initializeReader();
			MovieHandler movieHandler = new MovieHandler();
			xmlreader.setContentHandler(movieHandler);

			// Parse the XML InputSource
			xmlreader.parse(new InputSource(new StringReader(response)));
			// This is read only after parse returns, once the handler has seen the whole document.
			movie = movieHandler.retrieveMoviesList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return movie;
		
	}
	
	/**
	 * Works like parseXMLbyId, with PersonHandler building a Cast. The result is null on failure.
	 */
	public Cast parseCastXMLbyId (String response) {
		
		Cast cast = null;

		try {
			XMLReader xmlreader = initializeReader();
			PersonHandler personHandler = new PersonHandler();
			xmlreader.setContentHandler(personHandler);

			// Parse the XML InputSource
			xmlreader.parse(new InputSource(new StringReader(response)));
			cast = personHandler.retrievePersonList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cast;
		
	}
	
	/**
	 * Creates a new factory on each call, so no parser is shared between parses.
	 */
	private XMLReader initializeReader() throws ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers match on localName, which only a namespace-aware parser fills in.
		spf.setNamespaceAware(true);
		try {
			// Turning off both external entity features stops the parser from loading external
			// entities. If setFeature throws, the reader keeps its defaults and parsing still goes
			// ahead.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		SAXParser sp = spf.newSAXParser();
		XMLReader xmlreader = sp.getXMLReader();	
		return xmlreader;
		
	}
	
	
	//TMDB v3
	public ArrayList<Cast>  parseCastSearch (String response) {
		
		// Returns one Cast per search result, with id, name and a w92 photo url or empty text.
		// Entries parsed before a failure are kept.
		ArrayList<Cast> CastList = new ArrayList<Cast>();
		
		try {
	        JSONObject json = new JSONObject(response);	        
	        JSONArray jsonReply = new JSONArray(json.getString("results"));
	        
	        for(int i = 0; i < jsonReply.length(); i++) {
                JSONObject subJson = jsonReply.getJSONObject(i);
                Cast cast =new Cast();
                if (subJson.getString("id") != null) {
                	cast.id_tmdb=subJson.getString("id");
                	cast.nome=subJson.getString("name");
                	// A JSON null profile_path reads as "null" and gives an empty photo.
                	if (!subJson.getString("profile_path").equals("null") && subJson.getString("profile_path") != null) {
                		cast.foto = "http://cf2.imgobject.com/t/p/w92"+subJson.getString("profile_path");
                	} else {
                		cast.foto="";
                	}                   	
                	try {
        				CastList.add(cast);
        			}
        			catch (Exception e) {   				
        			}
                }
                
	        }
		}
		catch (Exception e) {
			
		}
		
		return CastList;
	}
	
	
	/**
	 * Sets movie.ImageUrl to a w500 url for each poster's file_path.
	 */
	public Movie  parseJSONImages (Movie movie,String response) {
		
		ArrayList<String> ImageUrl = new ArrayList<String>();
		try {
	        JSONObject json = new JSONObject(response);
	        
	        JSONArray jsonReply = new JSONArray(json.getString("posters"));
	        
	        for(int i = 0; i < jsonReply.length(); i++) {
                JSONObject subJson = jsonReply.getJSONObject(i);	               
                if (subJson.getString("file_path") != null && subJson.getString("file_path") != null) {
                	ImageUrl.add("http://cf2.imgobject.com/t/p/w500"+subJson.getString("file_path"));
                }
	        }
	        // The list is assigned only after every poster parses. A failure part way leaves the
	        // movie's previous ImageUrl untouched.
	        movie.ImageUrl=ImageUrl;
		}
		catch (Exception e) {
			
		}
		return movie;
	}
	
	
	
	//TMDB v3
		public Movie  parseJSONMovieV3 (String response) {
			Movie movie=new Movie();
			try {
		        JSONObject json = new JSONObject(response);
		       
		        movie.titolo=json.getString("title");
		        movie.titoloOriginale=json.getString("original_title");
		        
		        movie.img_rt="";
		        if (!json.getString("poster_path").equals("null") && json.getString("poster_path") != null) {
		        	movie.img_rt = "http://cf2.imgobject.com/t/p/w92"+json.getString("poster_path");
		        }
		        		        
		        // Genre names are joined with ", ", for example "Drama, Crime".
		        JSONArray cateArray = json.getJSONArray("genres");
		        movie.categoria="";
		        for(int j = 0; j < cateArray.length(); j++) {
		        	String att = cateArray.getJSONObject(j).getString("name");
		        	if (movie.categoria.equals("")) {
		        		movie.categoria+=att;
		        	} else {
		        		movie.categoria+=", "+att;
		        	}
		        }		        
		        movie.durata=0;
		        // runtime is optional and defaults to 0.
		        try {
		        	movie.durata=json.getInt("runtime");
		        } catch (Exception e) {
		        	movie.durata =0;
		        }
		        
		        movie.voto=0f;
		        // Stays 0.0 when vote_average is missing, which is stored as a vote of 0.
		        double voto=0.0;
		        try {
		        	voto = json.getDouble("vote_average");
		
		        	// round to the nearest half point
		        	int parteIntera = (int) voto;
		        	// Worked cases: 7.2 gives 7.0, 7.3 and 7.6 give 7.5, and 7.8 gives 8.0.
		        	// Fractions below 0.25 round down, fractions from 0.25 below 0.75 go to .5,
		        	// and 0.75 or above rounds up.
		        	double parteDecimale = voto - parteIntera;
		        	double scarto=0.5- parteDecimale;
		        	if (scarto>=0) {
		        		if (parteDecimale<scarto) {voto=parteIntera;}
		        		else {voto=parteIntera+0.5;}
		        	} else {
		        		if (parteDecimale>=1+scarto) {voto=parteIntera+1;}
		        		else { voto=parteIntera+0.5;}
		        	}
		        } catch (Exception e) {
		        }
		        movie.voto=(float) voto;
		        
		        // A null overview or imdb_id leaves the Movie's default in place.
		        if (!json.getString("overview").equals("null")) {
		        	movie.trama=json.getString("overview");
		        }		        
		        if (!json.getString("tagline").equals("null") && !json.getString("tagline").equals("")) {
		        	// The tagline is stored wrapped in double quotes. Null or empty taglines are
		        	// skipped.
		        	movie.citazione="\""+json.getString("tagline")+"\"";
		        }
		        if (!json.getString("imdb_id").equals("null")) {
		        	movie.imdb_id=json.getString("imdb_id");
		        }
		      	        
		        movie.id_rt=json.getString("id");
		        // budget and revenue are read as text and parsed, so "0" gives 0.0.
		        movie.budget = Float.parseFloat(json.getString("budget"));
		        movie.revenue=Float.parseFloat(json.getString("revenue"));
		        movie.DataUscita=json.getString("release_date");
		        		        
		        movie.sito="http://www.themoviedb.org/movie/"+movie.id_rt;
			}
			catch (Exception e) {				
			}			
			return movie;
		}
		
		
	/**
	 * Sets movie.cast to the actors, marked tipo "A" and sorted by billing order, followed by
	 * directors, marked tipo "D", in reply order. The assignment sits outside the try, so
	 * movie.cast is replaced even when parsing fails, possibly with an empty or partial list.
	 */
	public Movie  parseJSONCastV3 (Movie movie, String response) {
		
		ArrayList<Cast> CastList = new ArrayList<Cast>();
		ArrayList<Cast> crewCastList = new ArrayList<Cast>();
		try {
	        JSONObject json = new JSONObject(response);
	        	        
	        //Attori
	        JSONArray subJson = new JSONArray(json.getString("cast"));	        
	        for(int i = 0; i < subJson.length(); i++) {               
                Cast cast =new Cast();
                if (subJson.getJSONObject(i).getString("id") != null) {
                	cast.id_tmdb=subJson.getJSONObject(i).getString("id");
                	cast.nome=subJson.getJSONObject(i).getString("name");
                	if (!subJson.getJSONObject(i).getString("profile_path").equals("null") && subJson.getJSONObject(i).getString("profile_path") != null) {
                		cast.foto = "http://cf2.imgobject.com/t/p/w92"+subJson.getJSONObject(i).getString("profile_path");
                	} else {
                		cast.foto="";
                	}
                	cast.tipo="A";
                	cast.alias=subJson.getJSONObject(i).getString("character");
                	// The billing order is kept as text in popolarita and parsed again by the
                	// comparator. A non-numeric value throws during the sort, and the movie then
                	// gets an empty cast list.
                	cast.popolarita=subJson.getJSONObject(i).getString("order");
                	try {
        				CastList.add(cast);
        			}
        			catch (Exception e) {   				
        			}
                }               
	        }

	        //In base alla popolarita
	        // Every actor is kept, by order value; equal values keep the reply's order.
	        Collections.sort(CastList, new Comparator<Cast>() {
	        	public int compare(Cast a, Cast b) {
	        		return Integer.parseInt(a.popolarita) - Integer.parseInt(b.popolarita);
	        	}
	        });
	        // Actors are copied first so that they come before the directors.
	        crewCastList.addAll(CastList);
	        
	        //Crew
	        JSONArray crewArray = new JSONArray(json.getString("crew"));               
	        for(int i = 0; i < crewArray.length(); i++) {
	        	Cast cast =new Cast();
                if (crewArray.getJSONObject(i).getString("id") != null) {
                	// Only crew whose job is "Director", in any letter case, is added.
                	if (crewArray.getJSONObject(i).getString("job").equalsIgnoreCase("Director")) {
	                	cast.id_tmdb=crewArray.getJSONObject(i).getString("id");
	                	cast.nome=crewArray.getJSONObject(i).getString("name");
	                	if (!crewArray.getJSONObject(i).getString("profile_path").equals("null") && crewArray.getJSONObject(i).getString("profile_path") != null) {
	                		cast.foto = "http://cf2.imgobject.com/t/p/w92"+crewArray.getJSONObject(i).getString("profile_path");
	                	} else {
	                		cast.foto="";
	                	}                   	
	                	cast.tipo="D";
	                	try {
	                		crewCastList.add(cast);
	        			}
	        			catch (Exception e) {   				
	        			}
                	}
                }
	        }
		}
		catch (Exception e) {
			
		}
		movie.cast=crewCastList;
		return movie;
	}

	
	/**
	 * Sets movie.trailer to the watch link of the first "youtube" entry that has a source. If
	 * there is none, or parsing fails, the trailer is left unchanged.
	 */
	public Movie  parseJSONTrailerV3 (Movie movie, String response) {
		
		try {
	        JSONObject json = new JSONObject(response);
	        JSONArray subJson = new JSONArray(json.getString("youtube"));               
	        for(int i = 0; i < subJson.length(); i++) {
	                if (subJson.getJSONObject(i).getString("source") != null) {
	                	movie.trailer="http://www.youtube.com/watch?v="+subJson.getJSONObject(i).getString("source");	                	
	                	break;	                	
	                }
	        }
		}
		catch (Exception e) {
			
		}		
		return movie;
	}
	
	
/**
 * Maps Utils.linguaTMDB to a country code, for example "en-uk" to "GB". Codes not listed fall back
 * to "US". The matching country's certification and release date are then copied into the movie.
 */
public Movie  parseJSONRatedV3 (Movie movie, String response) {
		
		String lingua=Utils.linguaTMDB;
		if (lingua.equals("en-uk")) {
			lingua="GB";
		} else if  (lingua.equals("en"))  {
			lingua="US";
		} else if  (lingua.equals("it")) {
			lingua="IT";
		} else if  (lingua.equals("fr"))  {
			lingua="FR";
		} else if  (lingua.equals("de"))  {
			lingua="DE";
		} else if  (lingua.equals("es"))  {
			lingua="ES";
		} else{
			lingua="US";
		}
		lingua=lingua.toUpperCase();
		
		try {		
	        JSONObject json = new JSONObject(response);
	        JSONArray subJson = new JSONArray(json.getString("countries"));        
	        for(int i = 0; i < subJson.length(); i++) {
	        	if (subJson.getJSONObject(i).getString("iso_3166_1") != null) {
	        		// The first entry for the country wins, setting both certification and release
	        		// date.
	        		if (subJson.getJSONObject(i).getString("iso_3166_1").equals(lingua)) {
	        			movie.certificazione=subJson.getJSONObject(i).getString("certification");
		        		movie.DataUscita=subJson.getJSONObject(i).getString("release_date");		        		
	        			break;
	        		}	        		
	        	}	        	        	
	        }
	        
	        // fall back to the US certification
	        if (movie.certificazione.equals("")) {
	        	// This pass sets only the certification. If the local entry had an empty
	        	// certification, the US rating is used but the local release date stays.
	        	for(int i = 0; i < subJson.length(); i++) {
		        	if (subJson.getJSONObject(i).getString("iso_3166_1") != null) {
		        		if (subJson.getJSONObject(i).getString("iso_3166_1").equals("US")) {
		        			movie.certificazione=subJson.getJSONObject(i).getString("certification");
		        			break;
		        		}	        		
		        	}	        	        	
		        }
	        	
	        }
	                
		}
		catch (Exception e) {
			
		}		
		return movie;
	}
	
	
	//TMDB v3
		public Cast parseCastJsonbyId (String response) {
			Cast iCast=new Cast();
			try {
		        JSONObject json = new JSONObject(response);	        
		        
		        iCast.nome=json.getString("name");
		        iCast.id_tmdb=json.getString("id");
		        iCast.url="http://www.themoviedb.org/person/"+iCast.id_tmdb;
		        
		        // A null place_of_birth leaves luogoNascita at the Cast default. Birthday and
		        // biography are set to empty text instead.
		        if (!json.getString("place_of_birth").equals("null") && json.getString("place_of_birth") != null) {
		        	iCast.luogoNascita=json.getString("place_of_birth");
		        }		        
		        if (!json.getString("birthday").equals("null") && json.getString("birthday") != null) {
		        	iCast.dtNascita=json.getString("birthday");
		        } else {
		        	iCast.dtNascita="";
		        }
		        if (!json.getString("biography").equals("null") && json.getString("biography") != null) {
		        	iCast.biografia=json.getString("biography");
		        } else {
		        	iCast.biografia="";
		        }
		        
		        //Immagini
		        if (!json.getString("profile_path").equals("null") && json.getString("profile_path") != null) {
		        	iCast.foto = "http://cf2.imgobject.com/t/p/w500"+json.getString("profile_path");
		        	iCast.img_full="http://cf2.imgobject.com/t/p/w500"+json.getString("profile_path");
		        } else {
		        	iCast.foto="";
		        	iCast.img_full="";
		        }		                   	
			}
			catch (Exception e) {   				
			}
			return iCast;
		}
	
	
	
		/**
		 * Collects acting credits first and then crew credits into cast.movieList. categoria holds
		 * the character for acting roles and the job for crew, so a person who acted in and
		 * directed one film appears twice.
		 */
		public Cast parseCastJsonbyIdCredits (Cast cast, String response) {
			ArrayList<Movie> personMovieList = new ArrayList<Movie>();
			try {
		        JSONObject json = new JSONObject(response);
		        
		        //Cast
		        JSONArray subJson = new JSONArray(json.getString("cast"));
		        for(int i = 0; i < subJson.length(); i++) {
		        	Movie personMovie=new Movie();
		        	personMovie.titolo=subJson.getJSONObject(i).getString("title");
		        	personMovie.id_rt=subJson.getJSONObject(i).getString("id");
		        	
		        	personMovie.img_rt="";
		        	if (!subJson.getJSONObject(i).getString("poster_path").equals("null") && subJson.getJSONObject(i).getString("poster_path") != null) {
		        		personMovie.img_rt = "http://cf2.imgobject.com/t/p/w92"+subJson.getJSONObject(i).getString("poster_path");
		        	}
		        	personMovie.categoria=subJson.getJSONObject(i).getString("character");
		        	personMovieList.add(personMovie);
		        }
		        
		        //Crew
		        subJson = new JSONArray(json.getString("crew"));
		        for(int i = 0; i < subJson.length(); i++) {
		        	Movie personMovie=new Movie();
		        	personMovie.titolo=subJson.getJSONObject(i).getString("title");
		        	personMovie.id_rt=subJson.getJSONObject(i).getString("id");
		        	
		        	personMovie.img_rt="";
		        	if (!subJson.getJSONObject(i).getString("poster_path").equals("null") && subJson.getJSONObject(i).getString("poster_path") != null) {
		        		personMovie.img_rt = "http://cf2.imgobject.com/t/p/w92"+subJson.getJSONObject(i).getString("poster_path");
		        	}
		        	personMovie.categoria=subJson.getJSONObject(i).getString("job");
		        	personMovieList.add(personMovie);
		        }
		        // The list is assigned only when both arrays parse. Otherwise the cast keeps its
		        // previous movieList.
		        cast.movieList=personMovieList;
		                   	
			}
			catch (Exception e) {
				
			}
			return cast;
		}
	
}
