/*
 * Builds request URLs for the movie database web API, fetches them through one shared
 * HttpRetriever, and hands each response to a new RTParser that produces lists of map rows, Movie
 * objects or Cast objects. Each public find method calls a private retrieve method, which builds a
 * URL from the constants at the bottom of the class plus Utils.lingua, fetches it and parses it.
 * List results then pass through retrieveFirstResults, which caps their length. Movie details come
 * from several requests chained in a fixed order, each filling more fields of the same Movie. The
 * retriever is the only state kept between calls.
 */
package colu.my.videoteca.service;

import android.util.Log;

import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MovieSeeker {
	
	/**
	 * Created once in the constructor and used for every request this object makes; it is
	 * protected, so subclasses can reach it.
	 */
	protected HttpRetriever httpRetriever;
	
	public MovieSeeker() {
		httpRetriever = new HttpRetriever();
	}
	
	/**
	 * Searches by title and keeps at most numeroRis rows; for example, 50 parsed rows with
	 * numeroRis 20 give the first 20, and a null response gives an empty list.
	 */
	public ArrayList<HashMap<String, Object>> find(final String title, int numeroRis, boolean isAdult) {
		final ArrayList<HashMap<String, Object>> moviesList = retrieveMoviesList(title, isAdult);
		return retrieveFirstResults(moviesList, numeroRis);
	}
	
	/**
	 * Browses releases from the last six months through the older API and caps the result at 100
	 * rows, which matches the per_page value in the request.
	 */
	public ArrayList<HashMap<String, Object>> findLast() {
		final ArrayList<HashMap<String, Object>> moviesList = retrieveMoviesListLast();
		return retrieveFirstResults(moviesList, 100);
	}
	
	public ArrayList<HashMap<String, Object>> findNowPlaying() {
		final ArrayList<HashMap<String, Object>> moviesList = retrieveMovieNowplaying();
		return retrieveFirstResults(moviesList, 100);
	}
	
	/**
	 * The now-playing and popular lists fetch two pages each and top-rated fetches five, so the
	 * 100-row cap only trims what the parser produced from those pages.
	 */
	public ArrayList<HashMap<String, Object>> findPopular() {
		final ArrayList<HashMap<String, Object>> moviesList = retrieveMoviepopular();
		return retrieveFirstResults(moviesList, 100);
	}
	
	public ArrayList<HashMap<String, Object>> findTopRated() {
		final ArrayList<HashMap<String, Object>> moviesList = retrieveMovieTopRated();
		return retrieveFirstResults(moviesList, 100);
	}
	
	public Movie findById(final String idMovie) {
		return retrieveMoviebyId(idMovie);
	}
	
	/**
	 * Returns the same result as findById, since retrieveMoviebyIdMod only delegates to
	 * retrieveMoviebyId.
	 */
	public Movie findByIdMod(final String idMovie) {
		return retrieveMoviebyIdMod(idMovie);
	}
	
	private ArrayList<HashMap<String, Object>> retrieveMoviesList(final String title, boolean isAdult) {
		final String urlStr = constructSearchUrl(title, isAdult);
		final String movieJsonString = httpRetriever.retrieve(urlStr);

		ArrayList<HashMap<String, Object>> list;
		// A null response yields an empty list, so retrieveFirstResults always gets a list whose
		// size it can read.
		if (movieJsonString == null) {
			list = new ArrayList <HashMap<String, Object>>();
		}else if (movieJsonString == "no-internet"){
			list = new ArrayList <HashMap<String, Object>>();
			HashMap<String, Object> Map = new HashMap<String, Object>();
			Map.put("titolo", "no-internet");
			list.add(Map);
		}else{
			Log.d(getClass().getSimpleName(), movieJsonString);
			final RTParser rtp = new RTParser();
			ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			// The parser receives an empty list to fill along with the JSON, and its return value
			// becomes the result.
			list = rtp.parseJSONFileCercaV3(result, movieJsonString);
		}
		return list;
	}
	
	private ArrayList<HashMap<String, Object>> retrieveMovieNowplaying() {
		String urlStr = constructUrlNowPlaying(1);
		String movieJsonString = httpRetriever.retrieve(urlStr);
		
		RTParser rtp ;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (movieJsonString == null) {
			list = new ArrayList <HashMap<String, Object>>();
		}else if (movieJsonString == "no-internet"){
			list = new ArrayList <HashMap<String, Object>>();
			HashMap<String, Object> Map = new HashMap<String, Object>();
			Map.put("titolo", "no-internet");
			list.add(Map);
		}else{
			Log.d(getClass().getSimpleName(), movieJsonString);
			rtp = new RTParser();
			ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			// Page 1 is parsed into result, and that same list is handed back to the parser with
			// page 2 so that both pages end up in one list.
			result = rtp.parseJSONFileCercaV3(result, movieJsonString);
			
			// Page 2 is requested only when page 1 came back non-null.
			urlStr = constructUrlNowPlaying(2);
			movieJsonString = httpRetriever.retrieve(urlStr);
			list = rtp.parseJSONFileCercaV3(result, movieJsonString);
		}
		return list;
	}
	
	private ArrayList<HashMap<String, Object>> retrieveMoviepopular() {
		String urlStr = constructUrlPopular(1);
		String movieJsonString = httpRetriever.retrieve(urlStr);
		
		RTParser rtp ;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (movieJsonString == null) {
			list = new ArrayList <HashMap<String, Object>>();
		}else if (movieJsonString == "no-internet"){
			list = new ArrayList <HashMap<String, Object>>();
			HashMap<String, Object> Map = new HashMap<String, Object>();
			Map.put("titolo", "no-internet");
			list.add(Map);
		}else{
			Log.d(getClass().getSimpleName(), movieJsonString);
			rtp = new RTParser();
			ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			result = rtp.parseJSONFileCercaV3(result, movieJsonString);
			
			urlStr = constructUrlPopular(2);
			movieJsonString = httpRetriever.retrieve(urlStr);
			list = rtp.parseJSONFileCercaV3(result, movieJsonString);
		}
		return list;
	}
	
	/**
	 * Follows the same pattern as the popular list but over pages 1 to 5, with each parse
	 * receiving the list built so far; findTopRated then keeps the first 100 rows.
	 */
	private ArrayList<HashMap<String, Object>> retrieveMovieTopRated() {
		String urlStr = constructUrlTopRated(1);
		String movieJsonString = httpRetriever.retrieve(urlStr);
		
		RTParser rtp ;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (movieJsonString == null) {
			list = new ArrayList <HashMap<String, Object>>();
		}else if (movieJsonString == "no-internet"){
			list = new ArrayList <HashMap<String, Object>>();
			HashMap<String, Object> Map = new HashMap<String, Object>();
			Map.put("titolo", "no-internet");
			list.add(Map);
		}else{
			Log.d(getClass().getSimpleName(), movieJsonString);
			rtp = new RTParser();
			ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			result = rtp.parseJSONFileCercaV3(result, movieJsonString);
			
			urlStr = constructUrlTopRated(2);
			movieJsonString = httpRetriever.retrieve(urlStr);
			result = rtp.parseJSONFileCercaV3(result, movieJsonString);
			
			urlStr = constructUrlTopRated(3);
			movieJsonString = httpRetriever.retrieve(urlStr);
			result = rtp.parseJSONFileCercaV3(result, movieJsonString);
			
			urlStr = constructUrlTopRated(4);
			movieJsonString = httpRetriever.retrieve(urlStr);
			result = rtp.parseJSONFileCercaV3(result, movieJsonString);
			
			urlStr = constructUrlTopRated(5);
			movieJsonString = httpRetriever.retrieve(urlStr);
			list = rtp.parseJSONFileCercaV3(result, movieJsonString);
		}
		return list;
	}
	
	/**
	 * Uses the older browse request from constructSearchLastUrl and the single-argument
	 * parseJSONFileCerca, unlike the v3 lists; a null response again gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> retrieveMoviesListLast() {
		final String urlStr = constructSearchLastUrl();
		final String movieJsonString = httpRetriever.retrieve(urlStr);

		ArrayList<HashMap<String, Object>> list;
		if (movieJsonString == null) {
			list = new ArrayList <HashMap<String, Object>>();
		}else{
			Log.d(getClass().getSimpleName(), movieJsonString);
			final RTParser rtp = new RTParser();
			list = rtp.parseJSONFileCerca(movieJsonString);
		}
		return list;
	}
	
	/**
	 * Builds one Movie from up to six requests: details in Utils.lingua, details without a
	 * language if the runtime is zero, then cast, trailers, release ratings and images. Each later
	 * stage runs only if the one before it returned non-null. A failed cast request therefore
	 * leaves trailers, ratings and images unset, and a failed no-language request returns the
	 * movie before the cast is fetched.
	 */
	private Movie retrieveMoviebyId(final String idMovie) {
		String movieJsonString ;
		Movie movie ;
		
		final String urlV3Trl = constructSearchMovieByIdV3(idMovie);
		movieJsonString = httpRetriever.retrieve(urlV3Trl);
		// If the first request fails, an empty Movie is returned instead of null, and none of the
		// later requests are made.
		if (movieJsonString == null) {
			movie = new Movie();
		} else {
			
			RTParser rtp0 = new RTParser();
			movie = rtp0.parseJSONMovieV3(movieJsonString);
			
			// no runtime in the chosen language: take it from the default one
			if (movie.durata == 0){
				final String urlV3Trl1 = constructSearchMovieByIdV3NoLanguage(idMovie);
				movieJsonString = httpRetriever.retrieve(urlV3Trl1);	
				if (movieJsonString == null) {
					return movie;
				} else {
					RTParser rtp1 = new RTParser();
					Movie movie1 = rtp1.parseJSONMovieV3(movieJsonString);
					// Only the runtime is copied from the default-language result; all other
					// fields keep the values parsed with Utils.lingua.
					movie.durata = movie1.durata;
				}				
			}
			
			final String url1 = constructSearchCastV3(idMovie);
			movieJsonString = httpRetriever.retrieve(url1);
			if (movieJsonString != null) {
				RTParser rtp1 = new RTParser();
				// From here on, each parser takes the Movie built so far and returns it with more
				// fields filled, so the call order decides which data is present after a failure.
				movie = rtp1.parseJSONCastV3(movie , movieJsonString);
				
				final String urlV3 = constructSearchTrailerByIdV3(idMovie);
				movieJsonString = httpRetriever.retrieve(urlV3);
				if (movieJsonString != null) {
					RTParser rtp2 = new RTParser();
					movie = rtp2.parseJSONTrailerV3(movie, movieJsonString);
					
					final String urlV3Rat = constructSearchRatedByIdV3(idMovie);
					movieJsonString = httpRetriever.retrieve(urlV3Rat);
					if (movieJsonString != null) {
						RTParser rtp3 = new RTParser();
						movie = rtp3.parseJSONRatedV3(movie, movieJsonString);
						
						// get images list
						final String urlImages = constructSearchImagesById(idMovie);
						movieJsonString = httpRetriever.retrieve(urlImages);
						if (movieJsonString != null) {
							RTParser rtp4 = new RTParser();
							movie = rtp4.parseJSONImages(movie , movieJsonString);						
						}
					}
				} 
			} 	
		}
		return movie;
	}
	
	/**
	 * Builds the now-playing list URL for one page, for example
	 * movie/now_playing?api_key=...&language=<lingua>&page=2 after BASE_URL_V3. The popular and
	 * top-rated builders differ only in the list name.
	 */
	private String constructUrlNowPlaying(final int pages) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append("now_playing");
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		sb.append(LANGUAGE_SEARCH);
		sb.append(Utils.lingua);
		sb.append(PAGE_SEARCH);
		sb.append(pages);
		return sb.toString();
	}
	
	private String constructUrlPopular(final int pages) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append("popular");
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		sb.append(LANGUAGE_SEARCH);
		sb.append(Utils.lingua);
		sb.append(PAGE_SEARCH);
		sb.append(pages);
		return sb.toString();
	}
	
	private String constructUrlTopRated(final int pages) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append("top_rated");
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		sb.append(LANGUAGE_SEARCH);
		sb.append(Utils.lingua);
		sb.append(PAGE_SEARCH);
		sb.append(pages);
		return sb.toString();
	}
	
	/**
	 * The releases request carries no language parameter, unlike the trailer request below.
	 */
	private String constructSearchRatedByIdV3(final String idMovie) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		// The single-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into '+'; the same call encodes every id and query in this class.
		sb.append(URLEncoder.encode(idMovie));
		sb.append(SLASH);
		sb.append(RATED);
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		return sb.toString();
	}
	
	private String constructSearchTrailerByIdV3(final String idMovie) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idMovie));
		sb.append(SLASH);
		sb.append(TRAILER);
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		sb.append(LANGUAGE_SEARCH);
		sb.append(Utils.lingua);
		return sb.toString();
	}
	
	private String constructSearchCastV3(final String idMovie) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idMovie));
		// This path segment is written inline with its own leading slash, so no SLASH is appended
		// before it.
		sb.append("/casts");
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		return sb.toString();
	}
	
	private String constructSearchMovieByIdV3(final String idMovie) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idMovie));
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		sb.append(LANGUAGE_SEARCH);
		sb.append(Utils.lingua);
		return sb.toString();
	} 
	
	/**
	 * Same as constructSearchMovieByIdV3 but without the language parameter; retrieveMoviebyId
	 * uses it only when the localized details have no runtime.
	 */
	private String constructSearchMovieByIdV3NoLanguage(final String idMovie) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idMovie));
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		return sb.toString();
	} 
	
	private Movie retrieveMoviebyIdMod(final String idMovie) {
		return retrieveMoviebyId(idMovie);
	}
	
	/**
	 * Produces search/movie?api_key=...&query=<title>&language=<lingua>, plus the include-adult
	 * flag when isAdult is true; a title such as "star wars" is sent as query=star+wars.
	 */
	protected String constructSearchUrl(final String title, boolean isAdult) {
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(SEARCH_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		sb.append(QUERY_SEARCH);
		sb.append(URLEncoder.encode(title));
		sb.append(LANGUAGE_SEARCH);
		sb.append(Utils.lingua);
		if (isAdult){
			sb.append(ADULT_Y);
		}
		return sb.toString();
	} 

	/**
	 * Builds an older-API browse URL in which the format and key are path segments rather than
	 * query parameters. It asks for up to 100 titles released between six months ago and now,
	 * ordered by rating, with at least five votes each.
	 */
	protected String constructSearchLastUrl() {
		final Calendar c = Calendar.getInstance();
		final Calendar c1 = Calendar.getInstance();
		// Only c is moved back, so c1 stays at the current time and marks the end of the window.
		c.add(Calendar.MONTH, -6);
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL);
		sb.append(MOVIE_BROWSE);
		sb.append(LANGUAGE_PATH);
		sb.append(JSON_FORMAT);
		sb.append(API_KEY);
		sb.append(MOVIE_BROWSE1);
		// Both bounds are sent as whole seconds; a time of 12,345,678 ms becomes 12345, because
		// integer division drops the fraction.
		sb.append(c.getTimeInMillis()/1000);
		sb.append(MOVIE_BROWSE2);
		sb.append(c1.getTimeInMillis()/1000);
		sb.append(MOVIE_BROWSE3);
		return sb.toString();
	} 
	
	
	
	
	/**
	 * Another older-API URL, with the XML format and the key as path segments and the encoded id
	 * last.
	 */
	protected String constructSearchById(final String idMovie) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL);
		sb.append(MOVIE_GET_INFO);
		sb.append(LANGUAGE_PATH);
		sb.append(XML_FORMAT);
		sb.append(API_KEY);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idMovie));
		return sb.toString();
	} 
	
	/**
	 * Person details in v3; retrieveCastbyId pairs this URL with the credits URL below for the
	 * same id.
	 */
	protected String constructSearchCastById(final String idCast) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(SEARCH_PERSON);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idCast));
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		return sb.toString();
	}
	
	private String constructSearchCastByIdCredits(final String idCast) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(SEARCH_PERSON);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idCast));
		sb.append(SLASH);
		sb.append("credits");
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		return sb.toString();
	}
	
	/**
	 * The query is URL-encoded; isAdult adds the include-adult flag, as it does for movie
	 * search.
	 */
	private String constructSearchCastBySearch(final String nomeCast, boolean isAdult) {
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(SEARCH_V3);
		sb.append(SEARCH_PERSON);
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		sb.append(QUERY_SEARCH);
		sb.append(URLEncoder.encode(nomeCast));
		if (isAdult)
			sb.append(ADULT_Y);
		return sb.toString();
	}
	
	/**
	 * Image list for a movie; no language parameter is added here.
	 */
	private String constructSearchImagesById(final String idMovie) { 
		final StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL_V3);
		sb.append(MOVIE_SEARCH);
		sb.append(SLASH);
		sb.append(URLEncoder.encode(idMovie));
		sb.append(IMAGES_SEARCH);
		sb.append(API_KEY_SEARCH);
		sb.append(API_KEY);
		return sb.toString();
	} 


	/**
	 * 
	 * @param completeList
	 *            List of movies already parsed
	 * @param movieNum
	 *            Number of items to extract from the initial list
	 * @return New movies list
	 */
	public ArrayList<HashMap<String, Object>> retrieveFirstResults(final ArrayList<HashMap<String, Object>> completeList, 
			int movieNum) {
		// Copies references into a new list, so the row maps are shared with completeList, while
		// removing rows from one list leaves the other intact.
		final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();

		// Math.min keeps the loop in range: 40 rows with movieNum 100 copies 40, an empty list
		// copies none, and a movieNum of zero or less also copies none.
		final int count = Math.min(completeList.size(), movieNum);

		for (int i = 0; i < count; i++) {
			newList.add(completeList.get(i));
		}
		return newList;
	}
	
	/**
	 *  Controllo per il cast
	 * @param idCast utilizzato per la ricerca
	 * @return il cast con i suoi crediti
	 */
	public Cast findCastById(final String idCast) {
		return retrieveCastbyId(idCast);
	}
	
	/**
	 * Makes two requests for the same id: the person details are parsed into a Cast, then the same
	 * parser instance merges the credits response into that Cast. Neither response is checked for
	 * null here, so that case is left to the parser.
	 */
	private Cast retrieveCastbyId(final String idCast) {
		final String urlV3 = constructSearchCastById(idCast);
		final String castJsonString = httpRetriever.retrieve(urlV3);
		
		RTParser rtp3 = new RTParser();
		final Cast cast = rtp3.parseCastJsonbyId(castJsonString);
		
		final String urlV31 = constructSearchCastByIdCredits(idCast);
		final String jsonStringV31 = httpRetriever.retrieve(urlV31);
		return rtp3.parseCastJsonbyIdCredits(cast, jsonStringV31);
	}
	
	/**
	 * A single request; the parser turns the search response into a list of Cast entries.
	 */
	private ArrayList<Cast> retrieveCastbySearch(final String nomeCast, boolean isAdult) {
		final String urlV3 = constructSearchCastBySearch(nomeCast, isAdult);
		final String castJsonString = httpRetriever.retrieve(urlV3);
		
		RTParser rtp3 = new RTParser();
		return rtp3.parseCastSearch(castJsonString);
	}
	
	public ArrayList<Cast> findCastBySearch(final String nomeCast, boolean isAdult) {
		return retrieveCastbySearch(nomeCast, isAdult);
	}

	/**
	 * BASE_URL serves the older-style requests with path parameters, while BASE_URL_V3 serves all
	 * the query-parameter requests above.
	 */
	protected static final String BASE_URL = "http://api.themoviedb.org/2.1/";
	protected static final String BASE_URL_V3 = "http://api.themoviedb.org/3/";
	/**
	 * Because it is static final, this is computed once when the class is initialized, so later
	 * changes to Utils.linguaTMDB do not reach it. Utils.lingua, by contrast, is read by every v3
	 * builder on each call.
	 */
	protected static final String LANGUAGE_PATH = Utils.linguaTMDB + "/";
	protected static final String API_KEY = "YOUR_TMDB_API_KEY";
	protected static final String MOVIE_SEARCH = "movie";

	/**
	 * Starts the query string, so each v3 builder appends it before any & parameter; PAGE_SEARCH,
	 * LANGUAGE_SEARCH, QUERY_SEARCH and ADULT_Y all assume it comes first.
	 */
	protected static final String API_KEY_SEARCH = "?api_key=";
	protected static final String SEARCH_V3 = "search/";
	protected static final String SEARCH_PERSON = "person";
	protected static final String PAGE_SEARCH = "&page=";
	protected static final String IMAGES_SEARCH = "/images";
	protected static final String RATED = "releases";
	protected static final String TRAILER = "trailers";
	
	protected static final String MOVIE_SEARCH_PATH = "Movie.search/";
	protected static final String MOVIE_GET_INFO = "Movie.getInfo/";
	protected static final String MOVIE_BROWSE = "Movie.browse/";
	protected static final String SLASH = "/";
	protected static final String LANGUAGE_SEARCH = "&language=";
	
	protected static final String CAST_GET_INFO = "Person.getInfo/";
	protected static final String JSON_FORMAT = "json/";
	protected static final String XML_FORMAT = "xml/";
	protected static final String QUERY_SEARCH = "&query=";
	
	/**
	 * MOVIE_BROWSE1 to MOVIE_BROWSE3 wrap the two release timestamps in constructSearchLastUrl and
	 * must be appended in that order.
	 */
	protected static final String MOVIE_BROWSE1 = "?order_by=rating&order=desc&min_votes=5&release_min=";
	protected static final String MOVIE_BROWSE2 = "&release_max=";
	protected static final String MOVIE_BROWSE3 = "&page=1&per_page=100";
	protected static final String ADULT_Y = "&include_adult=true";
}
