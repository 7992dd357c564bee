/*
 * Lets the user type a place and pick a day, then fetches that day's weather over HTTP on a
 * background thread and shows a day summary and an hourly list. onCreate wires the views and the
 * two buttons. The date picker writes the shared selectedDate field, which the load button checks
 * before starting a WeatherTask with the location and date. The task builds the request URL, reads
 * the JSON body and parses it into its own fields, then onPostExecute writes those fields into the
 * activity's text views and the HourAdapter.
 */
package com.lanrevo.android.wetter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrevo.android.wetter.model.DaySummary;
import com.lanrevo.android.wetter.model.HourData;
import com.lanrevo.android.wetter.model.adapter.HourAdapter;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Appended as is as the key query parameter of the request URL.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    private EditText editLocation;
    private Button btnPickDate, btnLoad;
    private TextView textDate, textHeader, textSummary;
    private RecyclerView recyclerHourly;
    private HourAdapter hourAdapter;

    /**
     * Starts empty so the load button refuses to run until a date was picked; afterwards it holds
     * a four-digit year, two-digit month and two-digit day joined by dashes.
     */
    private String selectedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editLocation = findViewById(R.id.editLocation);
        btnPickDate = findViewById(R.id.btnPickDate);
        btnLoad = findViewById(R.id.btnLoad);
        textDate = findViewById(R.id.textDate);
        textSummary = findViewById(R.id.textSummary);
        textHeader = findViewById(R.id.textHeader);
        recyclerHourly = findViewById(R.id.recyclerHourly);
        recyclerHourly.setLayoutManager(new LinearLayoutManager(this));

        // Starts with an empty list, so the list shows zero rows until the first successful load
        // replaces the data.
        hourAdapter = new HourAdapter(new ArrayList<>());
        recyclerHourly.setAdapter(hourAdapter);

        btnPickDate.setOnClickListener(v -> openDatePicker());
        // The location is trimmed so input of only spaces counts as empty; on missing input the
        // summary shows the prompt and no request is made.
        btnLoad.setOnClickListener(v -> {
            String location = editLocation.getText().toString().trim();
            if (location.isEmpty() || selectedDate.isEmpty()) {
                textSummary.setText("Bitte Ort und Datum wählen.");
                return;
            }
            // A new task is needed per click because an AsyncTask instance can run only once; the
            // two values arrive as params[0] and params[1] in doInBackground.
            new WeatherTask(this).execute(location, selectedDate);
        });
    }

    private void openDatePicker() {
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Datum wählen")
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                .build();
        picker.addOnPositiveButtonClickListener(selection -> {
            // Der Picker liefert Mitternacht in UTC
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Reading the fields in a UTC calendar keeps the picked day; a local-zone calendar
            // west of UTC would turn that midnight into the previous evening and shift the date
            // back by one.
            cal.setTimeInMillis(selection);
            // Calendar.MONTH is zero-based, hence the +1, so January gives 01; Locale.US keeps the
            // digits ASCII whatever the device locale.
            selectedDate = String.format(Locale.US,
                    "%04d-%02d-%02d",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
            textDate.setText("Gewähltes Datum: " + selectedDate);
        });
        picker.show(getSupportFragmentManager(), "DATE_PICKER");
    }

    /**
     * Lädt die Wetterdaten im Hintergrund und zeigt sie danach in der Activity an.
     */
    private static class WeatherTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Held weakly so a running request does not keep a destroyed activity in memory.
         */
        private WeakReference<MainActivity> activityRef;
        /**
         * These result fields are filled by parseJson on the background thread and read only in
         * onPostExecute, which runs after doInBackground returns.
         */
        private String resolvedAddress;
        private String dayDate;
        private DaySummary daySummary;
        private List<HourData> hours = new ArrayList<>();

        public WeatherTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String location = params[0];
            String date = params[1];
            // The base URL can be overridden through the wetter.baseUrl system property; the
            // location is URL-encoded so characters such as slashes or ampersands in a place name
            // cannot break the path or query, while the date is inserted unchanged.
            try {
                // Rufe Timeline-API für Ort und Datum auf
                String urlString = System.getProperty("wetter.baseUrl", "https://weather.visualcrossing.com")
                        + "/VisualCrossingWebServices/rest/services/timeline/" +
                        URLEncoder.encode(location, "UTF-8") + "/" + date +
                        "?unitGroup=metric&key=" + API_KEY + "&contentType=json";

                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                // Any status other than 200 counts as failure without reading the body, and the
                // connection is released before returning.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return false;
                }

                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which does not change the JSON; the finally
                // block disconnects whether or not reading throws.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) sb.append(line);
                } finally {
                    conn.disconnect();
                }

                // Parsing runs here on the background thread, so a malformed body or a missing
                // days or hours array throws and ends in the catch below as a failed load.
                parseJson(sb.toString());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Only the first entry of days is read, matching the single date in the request; optString
         * and optDouble give an empty string or NaN for missing keys instead of throwing.
         */
        private void parseJson(String json) throws JSONException {
            JSONObject root = new JSONObject(json);
            resolvedAddress = root.optString("resolvedAddress");
            JSONArray days = root.getJSONArray("days");
            JSONObject day = days.getJSONObject(0);
            dayDate = day.optString("datetime");

            daySummary = new DaySummary();
            daySummary.sunrise = day.optString("sunrise");
            daySummary.sunset = day.optString("sunset");
            daySummary.temp = day.optDouble("temp");
            daySummary.precipProb = day.optDouble("precipprob");

            JSONArray hs = day.getJSONArray("hours");
            // Hours are added in the array's order, which becomes the row order of the list.
            for (int i = 0; i < hs.length(); i++) {
                JSONObject h = hs.getJSONObject(i);
                HourData hd = new HourData();
                hd.time = h.optString("datetime");
                hd.temp = h.optDouble("temp");
                hd.precipProb = h.optDouble("precipprob");
                hours.add(hd);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            MainActivity a = activityRef.get();
            // The activity may have been finished or collected during the request, in which case
            // nothing is updated.
            if (a == null || a.isFinishing()) return;
            if (success && daySummary != null) {
                a.textHeader.setText("Wetter in " + resolvedAddress + " am " + dayDate);
                String summary = "Sonnenaufgang: " + daySummary.sunrise + "\n"
                        + "Sonnenuntergang: " + daySummary.sunset + "\n"
                        + "Mittlere Temperatur: " + daySummary.temp + " °C\n"
                        + "Regenwahrscheinlichkeit: " + daySummary.precipProb + " %";
                a.textSummary.setText(summary);
                // The adapter takes this task's own list, so the rows of an earlier load are
                // replaced, not merged.
                a.hourAdapter.updateData(hours);
            } else {
                a.textSummary.setText("Fehler beim Laden der Daten.");
            }
        }
    }
}
