/*
 * Robolectric tests that drive MainActivity only through its widgets: launch it from the
 * manifest's launcher intent, confirm a date in the picker, type a place, press Load, then read
 * the texts and the hourly list. Tests that load first start a loopback HTTP server, either the
 * WeatherService stub or a fixed-JSON one, and publish its port, and stopServer shuts down the
 * last one. Launch reuses the static helpers.
 */
package com.lanrevo.android.wetter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Taken in UTC, the zone the Material date picker counts its days in, so near midnight the
     * expected day still matches the one the picker preselects.
     */
    private static final String TODAY = LocalDate.now(ZoneOffset.UTC).toString();
    /**
     * JUnit builds a new instance for every test, so each test starts from its own freshly
     * launched activity with no date picked.
     */
    private final MainActivity activity = launch();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    /** Starts the manifest's launcher activity, as Android does. */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanrevo.android.wetter");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the date picker and confirms the day that it preselects. */
    static void pickDate(MainActivity activity) {
        activity.findViewById(R.id.btnPickDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        assertEquals("Datum wählen", text(picker.getDialog().findViewById(com.google.android.material.R.id.mtrl_picker_title_text)));
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the place, presses Load and waits, bounded, until the answer reaches the summary. */
    static void load(MainActivity activity, String place) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editLocation)).setText(place);
        TextView summary = activity.findViewById(R.id.textSummary);
        // Cleared first so that text left by an earlier load cannot end the wait at once.
        summary.setText("");
        activity.findViewById(R.id.btnLoad).performClick();
        // Polls up to 400 times at 25 ms, about 10 seconds, and runs main-looper tasks each round
        // so that results from background work get posted; on timeout it just returns and the
        // caller's assertion fails.
        for (int i = 0; i < 400 && summary.length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(int id) {
        return text(activity.findViewById(id));
    }

    private void pointAt(HttpServer server) {
        this.server = server;
        // Also remembers the server for stopServer; the property is JVM-wide and outlives the
        // test, so each test that loads points it at its own server first.
        System.setProperty("wetter.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** A service that answers every request with 200 and the given JSON, and counts them. */
    private void serve(String json) throws Exception {
        pointAt(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        // The root context matches every path, so any place, date or key gets the same JSON with
        // status 200.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            WeatherService.send(exchange, 200, json);
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void startShowsTheScreenInTheAppTheme() throws Exception {
        for (int id : new int[] {R.id.editLocation, R.id.btnPickDate, R.id.btnLoad, R.id.textDate,
                R.id.textHeader, R.id.textSummary, R.id.recyclerHourly}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(R.style.Theme_Wetter,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource());
        assertEquals("Wetter", activity.getSupportActionBar().getTitle());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerHourly)).getAdapter().getItemCount());
    }

    @Test
    public void pickingADateShowsIt() {
        pickDate(activity);
        assertEquals("Gewähltes Datum: " + TODAY, text(R.id.textDate));
    }

    @Test
    public void loadShowsThePickedDaysWeatherOnEveryClick() throws Exception {
        pointAt(WeatherService.start(0));
        pickDate(activity);
        load(activity, "Berlin");
        assertEquals("Wetter in Berlin, Deutschland am " + TODAY, text(R.id.textHeader));
        // Expects, for example, "Sonnenaufgang: 07:41:03" and "Regenwahrscheinlichkeit: 73.0 %":
        // clock times with seconds, a signed decimal mean, and a whole-number rain chance printed
        // with .0.
        assertTrue(text(R.id.textSummary).matches("Sonnenaufgang: \\d\\d:\\d\\d:\\d\\d\nSonnenuntergang: \\d\\d:\\d\\d:\\d\\d\n"
                + "Mittlere Temperatur: -?\\d+\\.\\d+ °C\nRegenwahrscheinlichkeit: \\d+\\.0 %"));
        RecyclerView list = activity.findViewById(R.id.recyclerHourly);
        assertEquals(24, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("00:00:00", text(row.findViewById(R.id.textTime)));
        assertTrue(text(row.findViewById(R.id.textTemp)).matches("-?\\d+\\.\\d °C"));
        assertTrue(text(row.findViewById(R.id.textRain)).matches("\\d+ %"));
        // Typed in lower case, yet the header shows "Hamburg, Deutschland", so the header uses the
        // service's resolved address and not the input.
        load(activity, "hamburg");
        assertEquals("Wetter in Hamburg, Deutschland am " + TODAY, text(R.id.textHeader));
        // Changes the JVM-wide default locale; the header must still end in the ASCII ISO date, so
        // the date text cannot depend on locale-formatted digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        pickDate(activity);
        load(activity, "Berlin");
        assertEquals("Wetter in Berlin, Deutschland am " + TODAY, text(R.id.textHeader));
    }

    @Test
    public void loadNeedsAPlaceAndADate() throws Exception {
        // No date is picked yet, so even with a reachable server Load must show the prompt.
        serve("{}");
        load(activity, "Berlin");
        assertEquals("Bitte Ort und Datum wählen.", text(R.id.textSummary));
        pickDate(activity);
        // After a date is picked, an empty place and a blank place both still count as missing.
        for (String place : new String[] {"", "   "}) {
            load(activity, place);
            assertEquals("Bitte Ort und Datum wählen.", text(R.id.textSummary));
        }
    }

    @Test
    public void loadFailureShowsTheError() throws Exception {
        pickDate(activity);
        pointAt(WeatherService.start(0));
        load(activity, "Atlantis");
        assertEquals("Fehler beim Laden der Daten.", text(R.id.textSummary));
        server.stop(0);
        load(activity, "Berlin");
        assertEquals("Fehler beim Laden der Daten.", text(R.id.textSummary));
        serve("{\"resolvedAddress\":\"Berlin\"}");
        load(activity, "Berlin");
        assertEquals("Fehler beim Laden der Daten.", text(R.id.textSummary));
        // Only the last load reached the counting server; the earlier loads went to the stub,
        // which keeps no count.
        assertEquals(1, requests.get());
    }
}
