/*
 * Supplies the hourly weather rows to a RecyclerView: each row is inflated from the item_hour
 * layout, its three text views are looked up once in the view holder, and onBindViewHolder fills
 * them from the HourData at that position. updateData swaps the whole list and requests a full
 * redraw.
 */
package com.lanrevo.android.wetter.model.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrevo.android.wetter.R;
import com.lanrevo.android.wetter.model.HourData;

import java.util.List;
import java.util.Locale;

public class HourAdapter extends RecyclerView.Adapter<HourAdapter.HourViewHolder> {

    private List<HourData> data;

    public HourAdapter(List<HourData> data) {
        this.data = data;
    }

    /**
     * Keeps the passed reference and redraws every row, since the new list has no relation to the
     * old one.
     */
    public void updateData(List<HourData> newData) {
        this.data = newData;
        notifyDataSetChanged();
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour, parent, false);
        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, int position) {
        HourData h = data.get(position);
        holder.textTime.setText(h.time);
        // One decimal with the device locale's separator, so 12.34 shows as 12.3 °C or 12,3 °C;
        // the rain chance rounds half up to whole percent, so 47.5 shows as 48 %.
        holder.textTemp.setText(String.format(Locale.getDefault(), "%.1f °C", h.temp));
        holder.textRain.setText(String.format(Locale.getDefault(), "%.0f %%", h.precipProb));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    static class HourViewHolder extends RecyclerView.ViewHolder {
        TextView textTime, textTemp, textRain;

        HourViewHolder(View itemView) {
            super(itemView);
            textTime = itemView.findViewById(R.id.textTime);
            textTemp = itemView.findViewById(R.id.textTemp);
            textRain = itemView.findViewById(R.id.textRain);
        }
    }
}
