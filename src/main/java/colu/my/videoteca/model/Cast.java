/*
 * Holds one cast member's details in public fields; from each person tag the handler fills tipo
 * with "A" or "D", plus alias, foto, nome and id_tmdb.
 */
package colu.my.videoteca.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Cast implements Serializable{
	private static final long serialVersionUID = 1L;
	public String alias;
	public String nome;
	public String foto;
	public String tipo;
	public String img_full;
	public String biografia;
	public String dtNascita;
	public String luogoNascita;
	public String id_tmdb;
	public String popolarita;
	public String url;
	public ArrayList<Movie> movieList;
	public ArrayList<Image> imagesList;
	public long id_film;
}
