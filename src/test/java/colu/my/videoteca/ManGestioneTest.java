/*
 * Tests the screen for entering a film by hand. It covers saving, reopening, editing and deleting,
 * the default format and the rating text, genre completion, a poster from the gallery or the
 * camera, and a loan with a picked contact, call, text, mail and a calendar reminder. Two content
 * providers registered by single tests play the contacts app and the media store, answering fixed
 * rows. Helpers read one stored column straight from the database, confirm the latest dialog and
 * let the main looper run, and check when a calendar event intent begins.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The manual film screen, with the contacts app and the gallery played by the test. */
@RunWith(RobolectricTestRunner.class)
public class ManGestioneTest {

	/** The contacts app: one contact, Anna Rossi, with a number and an address. */
	public static class Contacts extends ContentProvider {
		/**
		 * A path under /contacts gets the single contact row: id 7, with its phone flag set. Every
		 * other path is answered as a phone or an e-mail lookup, with a row only when the first
		 * selection argument is "7".
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath();
			if (path.startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { "7", "Anna Rossi", "1" });
				return c;
			}
			// Paths under /data/phones get the phone number column, and any other path gets the
			// e-mail data column.
			boolean phone = path.startsWith("/data/phones");
			MatrixCursor c = new MatrixCursor(new String[] { phone ? ContactsContract.CommonDataKinds.Phone.NUMBER
					: ContactsContract.CommonDataKinds.Email.DATA });
			if ("7".equals(args[0])) c.addRow(new Object[] { phone ? "555-1234" : "anna@example.org" });
			return c;
		}

		/**
		 * The remaining operations return neutral values, since the tests only query.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The gallery: every picture Uri stands for picture.png in the external storage. */
	public static class Gallery extends Contacts {
		/**
		 * Ignores the projection and the selection. The single row is built on each call from the
		 * current external storage directory.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { new File(Environment.getExternalStorageDirectory(), "picture.png").getPath() });
			return c;
		}

		/** The media scanner: a scanned file gets a content Uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Always the same content Uri, whatever file was scanned.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/13"));
			return out;
		}
	}

	/** A column of the stored film, null when there is no such film. */
	private static String column(long id, String name) {
		// Opens and closes its own helper and cursor, so it can run between screen actions.
		// moveToFirst fails when no row has that id, which gives null.
		DbHelperFilm db = new DbHelperFilm(RuntimeEnvironment.getApplication());
		Cursor c = db.getFilmByID(id);
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(name)) : null;
		c.close();
		db.close();
		return value;
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main thread, such as the save or the finish,
		// before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The calendar event starts on that month, day, hour and minute. */
	static void assertBegins(Intent event, int month, int day, int hour, int minute) {
		// Months are Calendar's zero-based field, so callers pass Calendar.MARCH rather than 3.
		// The fields are read in the default time zone.
		Calendar begin = Calendar.getInstance();
		// A missing beginTime extra reads as 0.
		begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
		assertEquals(month, begin.get(Calendar.MONTH));
		assertEquals(day, begin.get(Calendar.DAY_OF_MONTH));
		assertEquals(hour, begin.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, begin.get(Calendar.MINUTE));
	}

	private static String text(Activity activity, int id) {
		return OnlineTest.text(activity, id);
	}

	@Test
	public void aManualFilmIsSavedAsMANReopenedEditedAndDeleted() throws Exception {
		ManGestione man = Robolectric.buildActivity(ManGestione.class).setup().get();
		((EditText) man.findViewById(R.id.etTitle)).setText("Holiday 1998");
		((EditText) man.findViewById(R.id.etGeneri)).setText("Family, ");
		((EditText) man.findViewById(R.id.etDurata)).setText("95");
		// Save asks first. The film is written only after the positive button, and then the screen
		// finishes.
		man.findViewById(R.id.ibutSalva).performClick();
		assertEquals("Save the film?", message());
		yes();
		assertTrue(man.isFinishing());

		Elenco elenco = ElencoTest.open();
		ListView list = (ListView) elenco.findViewById(R.id.listFilm);
		// Exactly one row, the film just saved.
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		ManGestione again = OnlineTest.follow(elenco, ManGestione.class);
		long id = again.getIntent().getLongExtra("_id", 0);
		// A film entered by hand is stored with the barcode "MAN".
		assertEquals("MAN", column(id, "barcode"));
		assertEquals("Holiday 1998", text(again, R.id.etTitle));
		assertEquals("95", text(again, R.id.etDurata));
		// The genres keep the trailing comma and space exactly as typed.
		assertEquals("Family, ", text(again, R.id.etGeneri));

		((EditText) again.findViewById(R.id.etNote)).setText("At grandma's");
		// The changed note makes Back ask before leaving. Dismissing the question keeps the screen
		// and the edit, which the save then stores.
		again.onBackPressed();
		assertEquals("Leave without saving your changes?", message());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		again.findViewById(R.id.ibutSalva).performClick();
		yes();
		assertEquals("At grandma's", column(id, "note"));

		// A new screen on the same intent loads the film again from the database before the
		// delete.
		ManGestione last = Robolectric.buildActivity(ManGestione.class, again.getIntent()).setup().get();
		last.findViewById(R.id.ibutElimina).performClick();
		assertEquals("Delete this film?", message());
		yes();
		// column gives null once the row no longer exists.
		assertEquals(null, column(id, "titolo"));
	}

	@Test
	public void aNewManualFilmTakesTheDefaultFormatAndKeepsItsRatingLabel() throws Exception {
		// With the default format preference at 1, a new film starts at that spinner position and
		// stores it.
		SettingsTest.set("formato", "1");
		ManGestione man = Robolectric.buildActivity(ManGestione.class).setup().get();
		assertEquals(1, ((Spinner) man.findViewById(R.id.spFormatoNg)).getSelectedItemPosition());
		((EditText) man.findViewById(R.id.etTitle)).setText("Holiday 1998");
		((EditText) man.findViewById(R.id.etRated)).setText("PG");
		man.findViewById(R.id.ibutSalva).performClick();
		yes();
		// Row id 1 is the first film inserted in this test.
		assertEquals("1", column(1, "formato"));

		Intent reopen = new Intent(RuntimeEnvironment.getApplication(), ManGestione.class).putExtra("_id", 1L);
		ManGestione again = Robolectric.buildActivity(ManGestione.class, reopen).setup().get();
		assertEquals("PG", text(again, R.id.etRated));
		((EditText) again.findViewById(R.id.etNote)).setText("At grandma's");
		again.findViewById(R.id.ibutSalva).performClick();
		yes();
		// The rating text is stored in the regista1 column, and reopening reads it back into the
		// rated field.
		assertEquals("PG", column(1, "regista1"));
	}

	@Test
	public void genresAutocompleteFromTheCategories() throws Exception {
		ManGestione man = Robolectric.buildActivity(ManGestione.class).setup().get();
		final ListAdapter genres = ((MultiAutoCompleteTextView) man.findViewById(R.id.etGeneri)).getAdapter();
		((android.widget.Filterable) genres).getFilter().filter("scie");
		Waits.until(() -> genres.getCount() == 1);
		assertEquals("Science Fiction", genres.getItem(0));
	}

	@Test
	public void aPosterFromTheGalleryThenBackToTheDefault() throws Exception {
		// Registers the fake gallery under the media authority, so any picked picture Uri resolves
		// to picture.png.
		Robolectric.setupContentProvider(Gallery.class, "media");
		// A solid 60 by 90 bitmap, written as a PNG where the gallery points.
		Bitmap picture = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "picture.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ManGestione man = Robolectric.buildActivity(ManGestione.class).setup().get();
		((EditText) man.findViewById(R.id.etTitle)).setText("Holiday 1998");
		ImageView poster = (ImageView) man.findViewById(R.id.ivFilm);
		// Poster menu: option 0 picks from the gallery, 1 goes back to the default poster, and 2
		// takes a camera photo, as the last test uses.
		poster.performClick();
		ElencoTest.choose(0);
		Intent pick = shadowOf(man).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(man).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/12")));
		assertNotNull(poster.getDrawable());

		// Resets the poster and then picks again, so the saved poster comes from the second pick.
		poster.performClick();
		ElencoTest.choose(1);
		poster.performClick();
		ElencoTest.choose(0);
		shadowOf(man).receiveResult(shadowOf(man).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/12")));
		man.findViewById(R.id.ibutSalva).performClick();
		yes();
		String file = column(1, "rottentomatoesimg");
		// The picked picture is copied under AllMyMovies/poster on external storage. The stored
		// path must name that folder and a non-empty file.
		assertTrue(file, file.startsWith(new File(Environment.getExternalStorageDirectory(), "AllMyMovies/poster").getPath()));
		assertTrue(new File(file).length() > 0);

		ManGestione again = Robolectric.buildActivity(ManGestione.class,
				new Intent(RuntimeEnvironment.getApplication(), ManGestione.class).putExtra("_id", 1L)).setup().get();
		again.findViewById(R.id.ivFilm).performClick();
		ElencoTest.choose(1);
		again.findViewById(R.id.ibutSalva).performClick();
		yes();
		// Resetting the poster of a saved film stores Utils.getPosterUrl again.
		assertEquals(Utils.getPosterUrl(), column(1, "rottentomatoesimg"));
	}

	@Test
	public void aLoanWithAPickedContactItsIntentsAndTheReminder() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// Telephony is declared available before the screen is built, ahead of the call and text
		// buttons used below.
		FeatureInfo telephony = new FeatureInfo();
		telephony.name = PackageManager.FEATURE_TELEPHONY;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(telephony);
		ManGestione man = Robolectric.buildActivity(ManGestione.class).setup().get();
		((EditText) man.findViewById(R.id.etTitle)).setText("Holiday 1998");
		((CheckBox) man.findViewById(R.id.cbPrestato)).performClick();
		CheckBox reminder = (CheckBox) man.findViewById(R.id.cbPromemoria);
		// Without a borrower name, the reminder box shows a message and stays unchecked.
		reminder.performClick();
		assertEquals("Type the borrower's name", message());
		assertFalse(reminder.isChecked());

		man.findViewById(R.id.ibutContatti).performClick();
		Intent pick = shadowOf(man).getNextStartedActivityForResult().intent;
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// The picked contact comes back as the contacts Uri plus id 7. The screen reads the name
		// from the fake provider.
		shadowOf(man).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Anna Rossi", text(man, R.id.etPersona));
		// Clears the intents started so far, so the next lookup returns the call.
		shadowOf(man).clearNextStartedActivities();
		man.findViewById(R.id.ibutTel).performClick();
		Intent call = shadowOf(man).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call dials the number that the phone lookup returned for contact 7.
		assertEquals("tel:555-1234", call.getDataString());
		man.findViewById(R.id.ibutSms).performClick();
		// The text message body embeds the film title typed above.
		assertEquals("Please remember to give back Holiday 1998. Thanks!", shadowOf(man).getNextStartedActivity().getStringExtra("sms_body"));
		man.findViewById(R.id.ibutMail).performClick();
		// The mail intent travels inside the started intent's EXTRA_INTENT, as a chooser carries
		// it.
		Intent mail = shadowOf(man).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("anna@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The reminder needs a return date and then a time. Each missing one gets its own message,
		// and the box stays usable for another try.
		reminder.performClick();
		assertEquals("Pick the return date", message());
		final Button date = (Button) man.findViewById(R.id.butDataScadenza);
		date.performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(2027, Calendar.MARCH, 5);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button shows day-month-year with a trailing space, the month one-based and
		// zero-padded.
		Waits.until(() -> date.getText().toString().equals("05-03-2027 "));
		reminder.performClick();
		assertEquals("Pick the time", message());
		final Button time = (Button) man.findViewById(R.id.butOreScadenza);
		time.performClick();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(18, 30);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time shows as hours:minutes with a trailing space.
		Waits.until(() -> time.getText().toString().equals("18:30 "));

		reminder.performClick();
		assertEquals("Add a reminder to the calendar?", message());
		yes();
		// Confirming starts the calendar event. Its title is the film title, a newline and the
		// loan line, and it begins at the picked date and time.
		Intent event = shadowOf(man).getNextStartedActivity();
		assertEquals("Holiday 1998\nLent to Anna Rossi", event.getStringExtra("title"));
		assertBegins(event, Calendar.MARCH, 5, 18, 30);

		// Saved and reopened, the reminder is kept, Back with no change just leaves, and the
		// reminder can be set again on the saved date and time.
		man.findViewById(R.id.ibutSalva).performClick();
		yes();
		ManGestione again = Robolectric.buildActivity(ManGestione.class,
				new Intent(RuntimeEnvironment.getApplication(), ManGestione.class).putExtra("_id", 1L)).setup().get();
		CheckBox saved = (CheckBox) again.findViewById(R.id.cbPromemoria);
		assertTrue(saved.isChecked());
		// Clears the recorded dialogs, so the null check below proves that Back asked nothing.
		ShadowAlertDialog.reset();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Unchecks and checks again. The date and time are already stored, so the box goes
		// straight to the calendar question.
		saved.performClick();
		saved.performClick();
		yes();
		assertBegins(shadowOf(again).getNextStartedActivity(), Calendar.MARCH, 5, 18, 30);
		again.findViewById(R.id.ibutSalva).performClick();
		yes();
		// The reminder is stored in the notifica column as the text "true".
		assertEquals("true", column(1, "notifica"));
	}

	@Test
	public void aCameraPhotoBecomesThePosterAfterTheScreenIsRecreated() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		ActivityController<ManGestione> controller = Robolectric.buildActivity(ManGestione.class).setup();
		controller.get().findViewById(R.id.ivFilm).performClick();
		// Option 2 starts the camera. The output file already exists under AllMyMovies/poster,
		// which is how the test finds it as the folder's first file and writes the photo there.
		ElencoTest.choose(2);
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File output = new File(Environment.getExternalStorageDirectory(), "AllMyMovies/poster").listFiles()[0];
		Bitmap photo = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(output)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result arrives only after the screen is rebuilt, so the poster becomes that file
		// only if the output path survives recreation.
		controller.recreate();
		ManGestione man = controller.get();
		shadowOf(man).receiveResult(camera, Activity.RESULT_OK, new Intent());
		((EditText) man.findViewById(R.id.etTitle)).setText("Holiday 1998");
		man.findViewById(R.id.ibutSalva).performClick();
		yes();
		// The stored poster is the camera's output path itself, not a copy.
		assertEquals(output.getPath(), column(1, "rottentomatoesimg"));
	}
}
