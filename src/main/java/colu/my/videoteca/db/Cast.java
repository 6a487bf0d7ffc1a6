/*
 * Column names of the cast table that DbHelperFilm creates; COLUMNS lists all six in the table's
 * own column order, _ID first.
 */
package colu.my.videoteca.db;

import android.provider.BaseColumns;

public interface Cast extends BaseColumns {
	
	public static final String TABLE_NAME = "cast";
	public static final String TIPO = "tipo";
	public static final String NOME = "nome";
	public static final String FOTO = "foto";
	public static final String ID_FILM = "idfilm";	
	public static final String ID_TMDB = "idtmdb";
	
	public static final String[] COLUMNS = new String[] {_ID, TIPO, NOME, FOTO, ID_FILM, ID_TMDB};

}
