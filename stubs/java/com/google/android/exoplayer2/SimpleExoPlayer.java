// Stand-in for the media player library: a player that renders nothing. prepare() reads an HLS
// source's playlist over HTTP off the main thread (a master playlist's first variant too, for the
// segment durations) and reports, on the main thread, the audio languages it offers and its length
// (none for a live playlist, one without #EXT-X-ENDLIST).
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExoPlayer implements ExoPlayer {

    /** Gets what prepare() learnt, on the main thread. */
    public interface PlaylistListener {
        /** durationMs: the sum of the segment durations, -1 for a live playlist or one that lists none. */
        void onPlaylistLoaded(List<String> audioLanguages, long durationMs);

        void onPlaylistError(Exception error);
    }

    private static final ExecutorService LOADER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "playlist-loader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Pattern LANGUAGE = Pattern.compile("LANGUAGE=\"([^\"]*)\"");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlaylistListener listener;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    /** Counts prepare/stop calls, so the result of an abandoned load is dropped. */
    private int generation;

    public SimpleExoPlayer(PlaylistListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        final int loadGeneration = ++generation;
        final HlsMediaSource source = (HlsMediaSource) mediaSource;
        LOADER.execute(() -> {
            final List<String> languages = new ArrayList<>();
            long duration;
            Exception failure = null;
            try {
                duration = load(source.getDataSourceFactory().createDataSource(), source.getUri().toString(), languages);
            } catch (IOException | RuntimeException e) {
                duration = -1;
                failure = e;
            }
            final long durationMs = duration;
            final Exception error = failure;
            mainHandler.post(() -> {
                if (loadGeneration != generation) {
                    return;
                }
                if (error == null) {
                    listener.onPlaylistLoaded(languages, durationMs);
                } else {
                    listener.onPlaylistError(error);
                }
            });
        });
    }

    /** Adds the playlist's audio languages; returns the sum of its segment durations in ms, or -1 (live or none). */
    private static long load(DataSource dataSource, String url, List<String> languages) throws IOException {
        double seconds = 0;
        boolean hasSegments = false;
        boolean ended = false;
        boolean variantNext = false;
        String firstVariant = null;
        for (String line : dataSource.read(Uri.parse(url)).split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                Matcher matcher = LANGUAGE.matcher(line);
                if (matcher.find() && !languages.contains(matcher.group(1))) {
                    languages.add(matcher.group(1));
                }
            } else if (line.startsWith("#EXTINF:")) {
                hasSegments = true;
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
            } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                variantNext = false;
                if (firstVariant == null) {
                    firstVariant = URI.create(url).resolve(line).toString();
                }
            }
        }
        if (!hasSegments && firstVariant != null) {
            return load(dataSource, firstVariant, new ArrayList<String>());
        }
        return hasSegments && ended ? Math.round(seconds * 1000) : -1;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** The source of the last prepare(), null when stopped. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** Drops the prepared source and any load still running for it. */
    public void stop() {
        mediaSource = null;
        generation++;
    }
}
