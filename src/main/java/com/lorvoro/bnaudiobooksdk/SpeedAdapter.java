/*
 * Lists seven playback speeds from 0.5x to 3.5x in 0.5x steps and highlights the row matching the
 * current speed. A click stores that row's speed, rebinds every row so the highlight moves, and
 * then passes the clicked view to the outside listener.
 */
package com.lorvoro.bnaudiobooksdk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;

public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder> {

    private Activity activity;
    private float speed;
    private View.OnClickListener clickListener;
    /**
     * Selection is compared on formatted text, so a speed of 1.0 and row 1 both print as 1 and
     * match, while a speed such as 1.25 matches no row.
     */
    private final DecimalFormat format = new DecimalFormat("#.##");

    public SpeedAdapter(Activity activity, float speed, View.OnClickListener listener) {
        this.activity = activity;
        this.speed = speed;
        this.clickListener = listener;
    }

    private void onSpeedItemClicked(int position, View v) {
        float newSpeed = position * 0.5f + 0.5f; // positions map to speeds in 0.5x steps starting at 0.5x
        setSpeed(newSpeed);
        // Rebinding every row clears the old highlight and marks the new one before the listener
        // runs.
        notifyDataSetChanged();
        if (clickListener != null)
            clickListener.onClick(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
        // Without an activity, no text, colour or click handler is set on the row.
        if (activity != null) {
            String currentSpeed = activity.getString(ResourceIds.speed_setting,
                    format.format((float) (position * 0.5 + 0.5)));
            String selectedSpeed = activity.getString(ResourceIds.speed_setting,
                    format.format(speed));
            holder.speedText.setText(currentSpeed);
            // Both strings use the same resource and format, so equal text means this row is the
            // current speed; that row gets the selected state and white text, and the others get
            // black.
            if (currentSpeed.equals(selectedSpeed)) {
                holder.speedText.setSelected(true);
                holder.speedText.setTextColor(ContextCompat.getColor(activity, ColorRes.white));
            } else {
                holder.speedText.setSelected(false);
                holder.speedText.setTextColor(ContextCompat.getColor(activity, ColorRes.black));
            }
            // The lambda keeps the position from bind time; the notifyDataSetChanged after each
            // click rebinds every row.
            holder.itemView.setOnClickListener(v -> onSpeedItemClicked(position, v));
        }
    }

    @NonNull
    @Override
    public SpeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(LayoutRes2.player_speed_listitem, parent, false);
        return new SpeedViewHolder(rootView);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public int getItemCount() {
        // Seven rows give speeds 0.5x to 3.5x through position * 0.5 + 0.5.
        return 7;
    }

    public static class SpeedViewHolder extends RecyclerView.ViewHolder {
        public TextView speedText;

        public SpeedViewHolder(View view) {
            super(view);
            speedText = view.findViewById(AudiobookViewIds.speedTextView);
        }
    }
}
