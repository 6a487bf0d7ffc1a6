package colu.my.videoteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The slips mended: quick search with an apostrophe, the reminder date and time, the shake on films and on people. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

	@Test
	public void quickSearchFindsATitleWithAnApostrophe() throws Exception {
		ElencoTest.save("L'uomo di marmo", "");
		ElencoTest.save("Alien", "");
		final Elenco elenco = Robolectric.buildActivity(Elenco.class).setup().get();
		final ListView list = (ListView) elenco.findViewById(R.id.listFilm);
		Waits.until(() -> list.getCount() == 2);
		EditText search = (EditText) elenco.findViewById(R.id.etQuickSearch);
		search.setText("L'uomo");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Waits.until(() -> list.getCount() == 1);
		assertEquals("L'uomo di marmo", ((HashMap<?, ?>) list.getItemAtPosition(0)).get("titolo"));
	}

	@Test
	public void reminderKeepsThePickedDateAndTime() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NewGestione.class)
				.putExtra("_id", 0L).putExtra("rottentomatoesid", "603");
		final NewGestione film = Robolectric.buildActivity(NewGestione.class, start).setup().get();
		Waits.until(() -> ((EditText) film.findViewById(R.id.etTitle)).getText().toString().equals("The Matrix"));
		((CheckBox) film.findViewById(R.id.cbPrestato)).performClick();
		((EditText) film.findViewById(R.id.etPersona)).setText("Anna");

		final Button date = (Button) film.findViewById(R.id.butDataScadenza);
		date.performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(2027, Calendar.MARCH, 5);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> date.getText().toString().equals("05-03-2027 "));
		final Button time = (Button) film.findViewById(R.id.butOreScadenza);
		time.performClick();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(20, 5);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> time.getText().toString().equals("20:5 "));
		// Opening the poster menu afterwards keeps both.
		film.findViewById(R.id.ivFilm).performClick();
		ShadowDialog.getLatestDialog().dismiss();

		((CheckBox) film.findViewById(R.id.cbPromemoria)).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> shadowOf(film).peekNextStartedActivity() != null);
		Intent event = shadowOf(film).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		ManGestioneTest.assertBegins(event, Calendar.MARCH, 5, 20, 5);
	}

	@Test
	public void shakingOpensEitherOfTwoFilms() throws Exception {
		long first = ElencoTest.save("Alien", "");
		long second = ElencoTest.save("Brazil", "");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		final Elenco elenco = Robolectric.buildActivity(Elenco.class).setup().get();
		Waits.until(() -> ((ListView) elenco.findViewById(R.id.listFilm)).getCount() == 2);
		Set<Long> opened = new HashSet<>();
		for (int shake = 0; shake < 40; shake++) {
			for (int rest = 0; rest < 40; rest++) sense(sensors, accelerometer, SensorManager.GRAVITY_EARTH);
			sense(sensors, accelerometer, 60);
			Intent intent = shadowOf(elenco).getNextStartedActivity();
			assertEquals(NewGestione.class.getName(), intent.getComponent().getClassName());
			opened.add(intent.getLongExtra("_id", -1));
		}
		assertTrue(opened.contains(first) && opened.contains(second));
	}

	@Test
	public void shakingOnPersonResultsOpensNothing() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Cerca cerca = Robolectric.buildActivity(Cerca.class).setup().get();
		((EditText) cerca.findViewById(R.id.txtSearchCast)).setText("fishburne");
		cerca.findViewById(R.id.butSearchCast).performClick();
		final EsitoRicercaActivity result = OnlineTest.follow(cerca, EsitoRicercaActivity.class);
		Waits.until(() -> ((ListView) result.findViewById(R.id.listEsito)).getCount() == 1);
		sense(sensors, accelerometer, 60);
		assertEquals(null, shadowOf(result).getNextStartedActivity());
	}

	private static void sense(SensorManager sensors, Sensor sensor, float z) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 0, z }).build());
	}
}
