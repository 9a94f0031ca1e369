/*
 * Lists playback-speed presets in steps of 0.5 starting at 0.5, kept in step with a speed SeekBar
 * whose progress p means a speed of 0.5 + 0.1 * p. Binding highlights the preset whose formatted
 * text equals the SeekBar's current speed. Tapping a preset moves the SeekBar, has the
 * PlayerFragment apply that speed and rebinds every row so the highlight follows. The preset count
 * comes from the SeekBar's maximum, so the SeekBar must be configured before the list is shown.
 */
package com.lorvoro.bnaudiobooksdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;

public class PlaybackSpeedPresetAdapter extends RecyclerView.Adapter<PlaybackSpeedPresetAdapter.PresetViewHolder> {
    private Activity activity;
    private DecimalFormat speedFormat;
    private PlayerFragment playerFragment;
    private RecyclerView presetList;
    private final float stepSize;
    private SeekBar speedSeekBar;

    public PlaybackSpeedPresetAdapter(PlayerFragment fragment, RecyclerView recyclerView, SeekBar seekBar) {
        this.stepSize = 0.5f;
        this.speedFormat = new DecimalFormat("#.##");
        this.playerFragment = fragment;
        this.speedSeekBar = seekBar;
        this.presetList = recyclerView;
        if (fragment != null) {
            this.activity = fragment.getActivity();
        }
    }

    /**
     * These static accessors serve the anonymous click listener.
     */
    static PlayerFragment getPlayerFragment(PlaybackSpeedPresetAdapter adapter) {
        return adapter.playerFragment;
    }

    static RecyclerView getPresetList(PlaybackSpeedPresetAdapter adapter) {
        return adapter.presetList;
    }

    static SeekBar getSeekBar(PlaybackSpeedPresetAdapter adapter) {
        return adapter.speedSeekBar;
    }

    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        public TextView presetText;

        public PresetViewHolder(View itemView) {
            super(itemView);
            this.presetText = itemView.findViewById(AudiobookViewIds.preset_text);
        }
    }

    @Override
    @NonNull
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(LayoutResources.player_speed_presets_adapter_layout, parent, false);
        PresetViewHolder viewHolder = new PresetViewHolder(view);
        // One shared listener serves every row; the row is identified by its layout position at
        // the time of the click.
        view.setOnClickListener(this.presetClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
        if (this.activity != null) {
            // The preset at position p reads 0.5 * p + 0.5, so position 0 is 0.5 and position 3 is
            // 2. The pattern "#.##" drops trailing zeros, so 1.0 prints as 1.
            String itemText = this.activity.getString(ResourceIds.speed_setting, new Object[]{this.speedFormat.format(((double) (((float) position) * 0.5f)) + 0.5d)});
            // The SeekBar speed is formatted the same way so the two strings can be compared.
            // Progress 10 gives 1.5 and matches position 2; progress 12 gives 1.7, matches no
            // preset and leaves none highlighted.
            String currentPlaybackSpeedInText = this.activity.getString(ResourceIds.speed_setting, new Object[]{this.speedFormat.format(((double) ((float) this.speedSeekBar.getProgress())) * 0.1d + 0.5d)});
            holder.presetText.setText(itemText);
            if (itemText.equalsIgnoreCase(currentPlaybackSpeedInText)) {
                holder.presetText.setBackgroundResource(DrawableIds.blue_rounded_corners_less_radius);
                holder.presetText.setTextColor(ContextCompat.getColor(this.playerFragment.getActivity(), ColorResources.white));
                return;
            }
            holder.presetText.setBackgroundResource(DrawableIds.non_select_rounded_corners_less_radius);
            holder.presetText.setTextColor(ContextCompat.getColor(this.playerFragment.getActivity(), ColorResources.preset_text_color));
        }
    }

    @Override
    public int getItemCount() {
        // There is one preset per five progress steps plus one for the start: a maximum of 25
        // gives six presets, 0.5 to 3.0. Integer division drops any remainder, so a maximum of 27
        // also gives six.
        return (this.speedSeekBar.getMax() / 5) + 1;
    }

    private final View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemPosition = PlaybackSpeedPresetAdapter.getPresetList(PlaybackSpeedPresetAdapter.this).getChildLayoutPosition(v);
            // Setting progress to p * 5 gives 0.5 + 0.5 * p, the same speed the tapped row shows.
            getSeekBar(PlaybackSpeedPresetAdapter.this).setProgress(itemPosition * 5);
            getPlayerFragment(PlaybackSpeedPresetAdapter.this).applyPlaybackSpeed((float) ((((double) ((float) getSeekBar(PlaybackSpeedPresetAdapter.this).getProgress())) * 0.1d) + 0.5d));
            PlaybackSpeedPresetAdapter.this.notifyDataSetChanged();
        }
    };
}
