/*
 * Opens the local SQLite database and creates the film and cast tables the first time it is
 * opened. Write methods take an already opened SQLiteDatabase from the caller and wrap each
 * statement in its own transaction. Query methods open the readable database themselves and return
 * a Cursor that the caller must close. Inserts and full updates share one ContentValues built from
 * a Movie, so both write the same set of columns.
 */
package colu.my.videoteca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import colu.my.videoteca.model.Movie;

import java.text.MessageFormat;

public class DbHelperFilm extends SQLiteOpenHelper {

	/**
	 * Raising this makes the framework call onUpgrade for an existing database instead of
	 * onCreate.
	 */
	private static final int SCHEMA_VERSION = 1;
	private static final String DATABASE_NAME = "colu.db";

	public DbHelperFilm(Context context) {

		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Column names in this statement are literal and must match the constants in Film, since
		// every other method addresses columns through those constants.
		String sql = "CREATE TABLE IF NOT EXISTS film (_id INTEGER PRIMARY KEY AUTOINCREMENT, titolo TEXT not null, barcode TEXT, categoria TEXT, voto FLOAT, formato INTEGER, "
				+ "durata INTEGER, visto TEXT, foto TEXT, regista TEXT, regista1 TEXT, rottentomatoesid TEXT, rottentomatoesimg TEXT, note TEXT, prestatoa TEXT, prestatoil INTEGER, "
				+ "avvisotra INTEGER, avvisoore TEXT, posto TEXT, telefono TEXT, email TEXT, "
				+ "prestato TEXT, preferiti TEXT, notifica TEXT,gruppo TEXT,datauscita INTEGER,datanotifica INTEGER);";

		Log.i("creadb", sql);
		db.execSQL(MessageFormat.format(sql, Film.TABLE_NAME, Film._ID, Film.TITOLO, Film.BARCODE, Film.CATEGORIA, Film.VOTO, Film.FORMATO, Film.DURATA,
				Film.VISTO, Film.FOTO, Film.REGISTA, Film.REGISTA1, Film.ID_RT, Film.IMG_RT, Film.DATANOTIFICA, Film.NOTE, Film.PRESTATOA,
				Film.PRESTATOIL, Film.AVVISOTRA, Film.AVVISOORE, Film.POSTO, Film.TELEFONO, Film.EMAIL, Film.BPRESTATO, Film.PREFERITI, Film.BNOTIFICA,
				Film.DATAUSCITA, Film.GRUPPO));

		sql = "CREATE TABLE IF NOT EXISTS cast (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo TEXT, nome TEXT, foto TEXT, idfilm LONG, idtmdb TEXT);";

		Log.i("creadb", sql);
		db.execSQL(MessageFormat.format(sql, Cast.TABLE_NAME, Cast._ID, Cast.TIPO, Cast.NOME, Cast.FOTO, Cast.ID_FILM, Cast.ID_TMDB));

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// REMEMBER TO DO SOMETHING ACCORDING TO THE CHANGES YOU MADE

	}
	

	// /////////////////////////////
	// DATABASE MANIPULATION
	// /////////////////////////////

	public long inserisciFilm(SQLiteDatabase db, Movie movie) {
		
		long ID;
		ContentValues v = getFillContentValue(movie);

		db.beginTransaction();

		try {

			// insert returns the new row id, or -1 if the row could not be written. If it throws,
			// the transaction ends without being marked successful, so it rolls back and the
			// exception reaches the caller.
			ID = db.insert(Film.TABLE_NAME, null, v);

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		return ID;
	}
	
	/**
	 * FOTO, REGISTA, PRESTATOIL and AVVISOTRA are not put, so an insert leaves them NULL and
	 * aggiornaFilm keeps their stored values; certificazione is stored in the REGISTA1 column.
	 */
	private ContentValues getFillContentValue(Movie movie){
		ContentValues v = new ContentValues();
		
		v.put(Film.TITOLO, movie.titolo);
		v.put(Film.GRUPPO, movie.gruppo);
		v.put(Film.CATEGORIA, movie.categoria);
		v.put(Film.NOTE, movie.note);
		v.put(Film.VOTO, movie.voto);
		v.put(Film.FORMATO, movie.formato);
		v.put(Film.ID_RT, movie.id_rt);
		v.put(Film.IMG_RT, movie.img_rt);
		v.put(Film.VISTO, movie.visto);
		v.put(Film.POSTO, movie.posto);
		v.put(Film.BPRESTATO, movie.bprestato);
		v.put(Film.PRESTATOA, movie.prestatoa);
		v.put(Film.TELEFONO, movie.telefono);
		v.put(Film.EMAIL, movie.email);
		v.put(Film.AVVISOORE, movie.avvisoore);
		v.put(Film.BNOTIFICA, movie.bnotifica);
		v.put(Film.PREFERITI, movie.preferiti);
		v.put(Film.DATAUSCITA, movie.DataUscitaDb);
		v.put(Film.DATANOTIFICA, movie.datanotifica);
		v.put(Film.DURATA, movie.durata);
		v.put(Film.BARCODE, movie.barcode);
		v.put(Film.REGISTA1, movie.certificazione);
		
		return v;
	}

	public void aggiornaFilm(SQLiteDatabase db, Movie movie) {
		
		ContentValues v = getFillContentValue(movie);			

		String whereClause = Film._ID + " = ?";
		String[] whereArgs = new String[] { "" + movie.id };

		db.beginTransaction();

		try {
			
			int r = db.update(Film.TABLE_NAME, v, whereClause, whereArgs);
			Log.i("agg", "" + r);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			// A failure is only logged: the transaction rolls back and the caller gets no signal.
			Log.e("aggiornamento", e.getMessage());

		} finally {

			db.endTransaction();
		}

	}

	public void aggiornaFilmVisto(SQLiteDatabase db, Long id) {	

		ContentValues v = new ContentValues();

		// The flag is stored as the text "true", so getAllFilmVisti finds these rows only when it
		// is called with that same string.
		v.put(Film.VISTO, "true");
		
		String whereClause = Film._ID + " = ?";
		String[] whereArgs = new String[] { ""+id };

		db.beginTransaction();

		try {			
			db.update(Film.TABLE_NAME, v, whereClause, whereArgs);
			db.setTransactionSuccessful();			
		} catch (Exception e) {
			Log.e("aggiornamento", e.getMessage());

		} finally {

			db.endTransaction();
		}

	}

	public void aggiornaFilmPreferito(SQLiteDatabase db, Long id) {

		ContentValues v = new ContentValues();

		// The preferiti column has TEXT affinity, so SQLite stores this 1 as '1', which is the
		// value getAllFilmPreferiti compares against.
		v.put(Film.PREFERITI, 1);
		
		String whereClause = Film._ID + " = ?";
		String[] whereArgs = new String[] { "" + id };

		db.beginTransaction();

		try {			
			db.update(Film.TABLE_NAME, v, whereClause, whereArgs);
			db.setTransactionSuccessful();			
		} catch (Exception e) {
			Log.e("aggiornamento", e.getMessage());

		} finally {

			db.endTransaction();
		}

	}

	public void eliminaFilm(SQLiteDatabase db, long id) {

		String whereClause = Film._ID + " = ?";
		String[] whereArgs = new String[] { "" + id };

		db.beginTransaction();
		try {
			// Unlike the update methods, this does not catch failures: they propagate after the
			// rollback.
			db.delete(Film.TABLE_NAME, whereClause, whereArgs);

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}

	}

	// /////////////////////////////
	// DATABASE QUERY
	// /////////////////////////////
	public Cursor getAllFilmOrderByColumn(String Table, String column, Boolean isDescrescente) {

		String ordin = "ASC";

		// isDescrescente is unboxed here, so a null argument throws NullPointerException.
		if (isDescrescente) {
			ordin = "DESC";
		}
		// Example: column voto with isDescrescente true gives ORDER BY voto DESC, titolo ASC, so
		// equal ratings fall back to title order; with SELECT *, cursor columns follow table
		// order.
		Cursor cur = getReadableDatabase().rawQuery("SELECT * FROM " + Table + " ORDER BY " + column + " " + ordin + ", " + Film.TITOLO + " ASC", null);
		
		return cur;
	}

	public Cursor getAllFilmByQuery(String query, String colOrdin) {

		Cursor cur = getReadableDatabase().rawQuery(query, null);
		
		return cur;
	}

	/**
	 * Substring search: value "ring" becomes "%ring%", and SQLite's LIKE ignores case for ASCII
	 * letters, so "Ring" matches too; results are sorted by title only.
	 */
	public Cursor getAllFilmByColumn(String Table, String column, String value, Boolean isDescrescente) {

		String ordin = "ASC";

		if (isDescrescente) {
			ordin = "ASC";
		}
		// The searched value is bound as an argument, not concatenated into the SQL
		Cursor cur = getReadableDatabase().rawQuery("SELECT * FROM " + Table + " WHERE " + column + " LIKE ? ORDER BY " + Film.TITOLO,
				new String[] { "%" + value + "%" });
		return cur;
	}

	public Cursor getAllFilmByFormat() {

		// Returns every film with all Film.COLUMNS, sorted by formato ascending; films with the
		// same formato come back in no defined order.
		Cursor cur = getReadableDatabase().query(Film.TABLE_NAME, Film.COLUMNS, null, null, null, null, Film.FORMATO);
		return cur;
	}

	public Cursor getFilmByID(long ID) {

		String whereClause = Film._ID + " = ?";
		String[] whereArgs = new String[] { "" + ID };

		// At most one row can match because _id is the primary key, and an unknown id gives an
		// empty cursor.
		Cursor cur = getReadableDatabase().query(Film.TABLE_NAME, Film.COLUMNS, whereClause, whereArgs, null, null, null);

		return cur;
	}

	public Cursor getFilmByIDRT(String IDRT) {

		String whereClause = Film.ID_RT + " = ?";
		String[] whereArgs = new String[] { IDRT };

		Cursor cur = getReadableDatabase().query(Film.TABLE_NAME, Film.COLUMNS, whereClause, whereArgs, null, null, null);

		return cur;
	}

	public Cursor getAllFilmPreferiti() {

		String whereClause = Film.PREFERITI + " = ?";
		String[] whereArgs = new String[] { "1" };

		Cursor cur = getReadableDatabase().query(Film.TABLE_NAME, Film.COLUMNS, whereClause, whereArgs, null, null, Film.TITOLO + " ASC");

		return cur;
	}

	public Cursor getAllFilmGruppo(int gruppo) {

		String whereClause = Film.GRUPPO + " = ?";
		// gruppo is compared as text, so for example 3 is bound as the argument "3".
		String[] whereArgs = new String[] { gruppo + "" };

		Cursor cur = getReadableDatabase().query(Film.TABLE_NAME, Film.COLUMNS, whereClause, whereArgs, null, null, Film.TITOLO + " ASC");

		return cur;
	}
	
	
	public Cursor getAllFilmVisti (String visto){
		
		String whereClause = Film.VISTO + " = ?";
		String[] whereArgs = new String[] { visto };

		Cursor cur = getReadableDatabase().query(Film.TABLE_NAME, Film.COLUMNS, whereClause, whereArgs, null, null, Film.TITOLO + " ASC");

		return cur;
		
		
	}
	
	public Cursor getAllFilmPrestati(){		
		// NOT LIKE '' keeps rows whose prestatoa is non-empty; rows where it is NULL are dropped
		// too, because the comparison yields NULL.
		Cursor cur = getReadableDatabase().rawQuery("SELECT * FROM " + Film.TABLE_NAME +
				" WHERE " + Film.PRESTATOA +  " NOT LIKE '' ORDER BY " + Film.PRESTATOIL, null);
		
		return cur;		
	}
	

	

}
