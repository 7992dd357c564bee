/*
 * Runs the app end to end with MainActivityTest's helpers in the order the app needs (launch,
 * pickDate, then load), prints the date, header, summary and each hourly row, and renders the
 * window to a PNG. It starts no server of its own, so the app talks to whatever endpoint it is
 * configured with.
 */
package com.lanrevo.android.wetter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, loads the weather for -Dplace (default Berlin) on today's date,
 * prints what the screen shows and saves it as target/wetter.png. Not part of the test run; the
 * README starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        MainActivityTest.pickDate(activity);
        MainActivityTest.load(activity, System.getProperty("place", "Berlin"));
        for (int id : new int[] {R.id.textDate, R.id.textHeader, R.id.textSummary}) {
            System.out.println(MainActivityTest.text(activity.findViewById(id)));
        }
        RecyclerView list = activity.findViewById(R.id.recyclerHourly);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder bound straight from the adapter, so every item prints,
            // including rows the RecyclerView has not laid out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            System.out.println(MainActivityTest.text(row.itemView.findViewById(R.id.textTime)) + "  "
                    + MainActivityTest.text(row.itemView.findViewById(R.id.textTemp)) + "  "
                    + MainActivityTest.text(row.itemView.findViewById(R.id.textRain)));
        }
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path needs an existing target folder in the working directory, or the
        // stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/wetter.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
