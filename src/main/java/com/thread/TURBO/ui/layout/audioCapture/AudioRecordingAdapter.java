/*
 * Lists recorded audio clips and plays at most one at a time with a MediaPlayer that the adapter
 * creates and releases itself. A tap goes through toggle, which always stops the current clip
 * first and then starts the tapped clip unless it was the one playing. stop tells the listener
 * that the clip ended and forgets its position, and every change redraws the list so the play or
 * pause icon follows the playing clip.
 */
package com.thread.TURBO.ui.layout.audioCapture;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.R;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.ui.layout.videoCapture.VideoActionListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The clips recorded for an audio question. A tap plays a clip (or stops it); the listener is
 * told when playing starts and stops, with the clip's position as its tag.
 */
public class AudioRecordingAdapter extends RecyclerView.Adapter<AudioRecordingAdapter.ClipHolder> {
    private final Context context;
    private final ArrayList<AudioModel> recordings;
    private final VideoActionListener listener;
    /**
     * A player exists only while a clip plays; playing holds that clip's position, or -1 when
     * nothing plays.
     */
    private MediaPlayer player;
    private int playing = -1;

    public AudioRecordingAdapter(Context context, ArrayList<AudioModel> recordings, VideoActionListener listener) {
        this.context = context;
        this.recordings = recordings;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ClipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClipHolder(LayoutInflater.from(context).inflate(R.layout.item_audio_recording, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClipHolder holder, int position) {
        AudioModel clip = recordings.get(position);
        holder.name.setText(clip.getName());
        holder.play.setImageResource(position == playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The position is read at tap time so it follows items that moved after binding; an
        // unbound holder gives -1, which toggle rejects after stopping playback.
        holder.itemView.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
    }

    private void toggle(int position) {
        // This is read before stop() because stop resets playing; a tap on the playing clip
        // therefore only stops it.
        boolean wasPlaying = position == playing;
        stop();
        if (!wasPlaying && position >= 0 && position < recordings.size()) {
            player = new MediaPlayer();
            try {
                // prepare is synchronous; a missing file or a player error lands in the catch, and
                // because playing is still -1 there, the listener is never told that the clip
                // started.
                player.setDataSource(recordings.get(position).getPath());
                // At the end of a clip the player is released and the icons are redrawn, just as
                // after a tap.
                player.setOnCompletionListener(mp -> {
                    stop();
                    notifyDataSetChanged();
                });
                player.prepare();
                player.start();
                playing = position;
                listener.setPreviewState(position, true);
            } catch (IOException | RuntimeException e) {
                stop();
            }
        }
        // The whole list is redrawn because both the old and the new clip change icons.
        notifyDataSetChanged();
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The listener hears about the stop before the position is reset, so it gets the clip that
        // was playing.
        if (playing >= 0) {
            listener.setPreviewState(playing, false);
            playing = -1;
        }
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    static class ClipHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView play;

        ClipHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvRecordingName);
            play = itemView.findViewById(R.id.ivPlay);
        }
    }
}
