/*
 * Tests backup and restore of the film database through the activity that the settings screen's
 * Dropbox entry opens. openFromSettings reaches that activity the way a user does, by clicking the
 * preference. link presses the link button and then pauses and resumes the screen. One test backs
 * up, removes the local backup folder, adds a film and restores, expecting the added film to be
 * gone. The other checks the messages shown before linking and when no backup exists.
 */
package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;

import colu.my.videoteca.db.DbHelperFilm;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Backup and restore from the settings' Dropbox entry. */
@RunWith(RobolectricTestRunner.class)
public class DropBoxTest {

	/**
	 * onItemClick needs a position, so the loop finds the entry in the root adapter by identity.
	 * The activity is then built from the very intent the click started.
	 */
	private ActivityController<DropBoxActivity> openFromSettings() {
		Impostazioni settings = Robolectric.buildActivity(Impostazioni.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		Preference entry = screen.findPreference("dropbox");
		int position = 0;
		while (screen.getRootAdapter().getItem(position) != entry) position++;
		screen.onItemClick(null, null, position, 0);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(DropBoxActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DropBoxActivity.class, intent).setup();
	}

	private static void link(ActivityController<DropBoxActivity> controller) {
		Button link = (Button) controller.get().findViewById(R.id.butLogDb);
		link.performClick();
		// The label is read after the pause and resume that follow the click.
		controller.pause().resume();
		assertEquals("Unlink from Dropbox", link.getText().toString());
	}

	/**
	 * showedToast matches any toast shown so far, not only the latest one, so the order of several
	 * toasts is not checked.
	 */
	private static void toast(final String text) throws Exception {
		Waits.until(() -> ShadowToast.showedToast(text));
	}

	/**
	 * Counts the rows of the film table through a helper of its own, closing the cursor and the
	 * helper before returning.
	 */
	private static int films() {
		DbHelperFilm db = new DbHelperFilm(RuntimeEnvironment.getApplication());
		Cursor c = db.getAllFilmOrderByColumn("film", "titolo", false);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	@Test
	public void restoringTheBackupDropsAFilmAddedSince() throws Exception {
		ElencoTest.save("Alien", "");
		ActivityController<DropBoxActivity> controller = openFromSettings();
		DropBoxActivity dropbox = controller.get();
		link(controller);

		dropbox.findViewById(R.id.butBackupDb).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("Backup done");
		// As on a new phone, the local backup folder is gone.
		File folder = new File(Environment.getExternalStorageDirectory(), "AllMyMovies");
		// File.delete removes only an empty folder, so the files go first. The assertion then
		// checks that the folder itself is gone.
		for (File file : folder.listFiles()) file.delete();
		assertTrue(folder.delete());

		ElencoTest.save("Brazil", "");
		// Two films now against one in the backup, so a successful restore shows as the count
		// dropping back to 1.
		assertEquals(2, films());
		dropbox.findViewById(R.id.butRestoreDb).performClick();
		// Another dialog may be the latest while the choice loads. Only an AlertDialog built with
		// items has a list view.
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Exactly one backup is offered, the one made earlier in this test.
		assertEquals(1, choice.getListView().getCount());
		choice.getListView().performItemClick(null, 0, 0);
		toast("Collection restored");
		assertEquals(1, films());
	}

	@Test
	public void messagesBeforeLinkingAndWithNoBackup() throws Exception {
		ElencoTest.save("Alien", "");
		ActivityController<DropBoxActivity> controller = openFromSettings();
		DropBoxActivity dropbox = controller.get();
		// Both buttons are disabled until linked; their handlers still answer, and the backup
		// is reported as failed.
		dropbox.findViewById(R.id.butBackupDb).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed backup first reports the missing link and then the failure. Both toasts
		// are awaited, and the success toast must never have appeared.
		toast("Dropbox is not linked");
		toast("Backup failed");
		assertFalse(ShadowToast.showedToast("Backup done"));
		dropbox.findViewById(R.id.butRestoreDb).performClick();
		toast("No backup on Dropbox");

		// Clears the recorded toasts, so the next check can only pass on a toast shown after
		// linking.
		ShadowToast.reset();
		link(controller);
		dropbox.findViewById(R.id.butRestoreDb).performClick();
		// Once linked, a restore with no backup made in this test still reports that there is
		// none.
		toast("No backup on Dropbox");
	}
}
