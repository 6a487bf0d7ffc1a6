/*
 * Holds one film's data in public fields. Most strings start as "", so the handler can test for an
 * unset value and append categories without null checks.
 */
package colu.my.videoteca.model;

import java.util.ArrayList;

public class Movie {
	public long id;
	public String titolo = "";
	public String titoloOriginale = "";
	/**
	 * The tagline wrapped in double quotes.
	 */
	public String citazione = "";
	public String certificazione = "";
	public String barcode = "";
	/**
	 * Category names joined with ", ".
	 */
	public String categoria = "";
	public String visto = "";
	public String foto = "";
	public String note = "";
	public String regista = "";
	public String regista1 = "";
	public String id_rt = "";
	/**
	 * URL of the first thumb image.
	 */
	public String img_rt = "";
	/**
	 * URL of the first mid image.
	 */
	public String img_full = "";
	public String prestatoa = "";
	public String posto = "";
	public String telefono = "";
	public String email = "";
	public String bprestato = "";
	public String bnotifica = "";
	public String tmdbsite = "";
	public String imdb_id = "";
	public String trama = "";
	public String nazione1 = "";
	public String nazione2 = "";
	public String nazione3 = "";
	public String produttore = "";
	public String trailer = "";
	public String sito = "";
	public String DataUscita = "";
	public int DataUscitaDb;
	public String avvisoore;
	public String adult = "";
	public int avvisotra;
	/**
	 * Runtime, which stays 0 when the runtime text is not an integer.
	 */
	public int durata;
	public int formato;
	public int datanotifica;
	public int gruppo;
	public long prestatoil;
	/**
	 * Stays null until a cast element closes.
	 */
	public ArrayList<Cast> cast;
	public int preferiti;
	public float voto;
	public float revenue;
	public float budget;
	public String homePage;
	public ArrayList<Image> ImageList;
	/**
	 * URLs of every mid image, in document order.
	 */
	public ArrayList<String> ImageUrl;
	public ArrayList<String> studios;
	public ArrayList<String> country;
	

}
