/*
 * Loads a channel description from the URL passed in the intent extras, then plays its Brightcove
 * video as an HLS stream tagged with the device advertising id. Control runs onCreate, then
 * ChannelTask, then UuidTask, then playThisChannel, and each step hands its result to the next.
 * The fields videoId, ad_config_value, uuid and channelUrl are written by earlier steps and read
 * by later ones. During playback the activity holds audio focus between onStart and onStop, pauses
 * and restarts the player after errors, and posts a live-time ping for each elapsed minute of
 * playhead.
 */
package com.talterio.encore.tv;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.view.BrightcovePlayer;
import com.brightcove.ssai.SSAIComponent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class BCOVLivePlayerActivity extends BrightcovePlayer implements AudioManager.OnAudioFocusChangeListener {

    private final String TAG = this.getClass().getSimpleName();
    String id = "";
    String url = "";
    String serialNumber = "";
    String videoId = "";
    /**
     * Filled from the channel's "firetv" field and sent to the catalog as the ad_config_id query
     * parameter.
     */
    String ad_config_value = "";
    /**
     * The advertising id, or empty when ad tracking is limited, appended to the stream URL.
     */
    String uuid = "";
    String thumb = "";
    /**
     * Assigned in the catalog's onVideo callback and read by the DID_SET_VIDEO listener to build
     * the HLS source.
     */
    String channelUrl = "";
    String advertisingID = "";
    /**
     * Playhead second at which the last live minute was recorded; starts at 0.
     */
    int previousTime = 0;
    /**
     * Shared by recordLiveMinutes, whereas snPing builds its own client on each call.
     */
    OkHttpClient client = new OkHttpClient();


    private AudioManager mAudioManager;
    /**
     * Written by requestAudioFocus, abandonAudioFocus and onAudioFocusChange.
     */
    private AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;

    enum AudioFocusState {
        Focused,
        NoFocusNoDuck,
        NoFocusCanDuck
    }

    MainApplication mApp;

    private EventEmitter eventEmitter;

    private SSAIComponent plugin;
    FirebaseAnalytics mFirebaseAnalytics;


    private String adRulesURL = "";


    /**
     * Returns true only when the AudioManager grants the release; the state resets to
     * NoFocusNoDuck only in that case. Returns false when no AudioManager was obtained.
     */
    private boolean abandonAudioFocus() {
        if (null == mAudioManager) {
            Log.e(TAG, "mAudionManager is null in abandonAudioFocus");
            return false;
        }

        boolean abandonSuccess =
                (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this));

        if (abandonSuccess) {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }

        return abandonSuccess;
    }

    /**
     * Listens on the plain "error" event name and only logs it; it is registered at the end of
     * playThisChannel.
     */
    private void registerErrorEventHandler() {
        brightcoveVideoView.getEventEmitter().on("error", event -> {
            Log.e(TAG, event.getType() + " ; " + event.toString());
        });
    }

    /**
     * Requests permanent focus on the music stream with this activity as listener, so later focus
     * changes arrive through onAudioFocusChange.
     */
    private boolean requestAudioFocus() {
        if (null == mAudioManager) {
            Log.e(TAG, "mAudionManager is null in requestAudioFocus");
            return false;
        }

        boolean focusSuccess =
                (AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN));

        if (focusSuccess) {
            mAudioFocusState = AudioFocusState.Focused;
        }

        return focusSuccess;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange() focusChange? " + focusChange);

        // Permanent and transient losses both map to NoFocusNoDuck; focus change values not listed
        // here leave the state unchanged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocusState = AudioFocusState.Focused;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bcov);
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        mApp = ((MainApplication) getApplicationContext());
        serialNumber = mApp.getNumber();
        // A serial of exactly two characters is not set as the analytics user id, yet the pings,
        // which only reject lengths below 2, still send it.
        if (serialNumber.length() > 2) mFirebaseAnalytics.setUserId(serialNumber);

        brightcoveVideoView = findViewById(R.id.brightcove_video_view);
        eventEmitter = brightcoveVideoView.getEventEmitter();

        // Without extras url stays empty, the request in ChannelTask then fails and is caught, and
        // playback never starts.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            Log.d(TAG, url);
        }


        Log.d("Live", url);

        // Starts the asynchronous chain that ends in playThisChannel.
        new ChannelTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and consumes the key; every other key is logged and passed to
        // the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }
        Log.d("KEYUP", event.toString());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // acquire audio focus
        requestAudioFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // lose audio focus
        abandonAudioFocus();
    }

    /**
     * Receives the advertising id from UuidTask, looks up videoId in the catalog using the account
     * and policy ids from resources, and registers the error, video-set and progress listeners.
     */
    public void playThisChannel(String result) {

        uuid = result;
        Log.d("VideoId", "Video Id - " + videoId);

        brightcoveVideoView = findViewById(R.id.brightcove_video_view);
        eventEmitter = brightcoveVideoView.getEventEmitter();

        HttpRequestConfig requestConfig = new HttpRequestConfig.Builder()
                .addQueryParameter ("ad_config_id", ad_config_value)
                .build ();

        Catalog catalog = new Catalog (eventEmitter, getString (R.string.bcov_account_id), getString (R.string.bcov_policy_id));
        catalog.findVideoByID (videoId, requestConfig, new VideoListener () {

            @Override
            public void onError (String message) {
                Log.d("BCOVLive", "Error - " + message);
            }

            @Override
            public void onVideo (Video video) {

                // Expects the video to carry at least one HLS source and takes the first one.
                Source hlsSource = video.getSourceCollectionByDeliveryType (
                        DeliveryType.HLS).getSources().iterator().next();

                // the advertising id is passed to the stream as uuid
                channelUrl = hlsSource.getUrl() +"?uuid="+uuid;

                // Adding the video fires DID_SET_VIDEO; channelUrl is assigned just before, so the
                // listener finds the uuid-tagged URL.
                brightcoveVideoView.add(video);
                brightcoveVideoView.start();
            }

        });


        // Pauses on error and calls start again 1500 ms later through a Handler on the current
        // thread; the "After" log runs before that restart.
        eventEmitter.on(EventType.ERROR, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("BCOVLive", "Event Error - " + event.toString());

                Log.d("BCOVLive", "Event Error - Before - " + brightcoveVideoView.isPlaying());
                brightcoveVideoView.pause();
                Log.d("BCOVLive", "Event Error - Between - " + brightcoveVideoView.isPlaying());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        brightcoveVideoView.start();
                    }
                }, 1500);

                Log.d("BCOVLive", "Event Error - After - " + brightcoveVideoView.isPlaying());
            }
        });



        // Only when the display is ExoPlayer-based with a SimpleExoPlayer is the media replaced by
        // an HLS source built from channelUrl, using the system http.agent as user agent;
        // otherwise nothing is replaced.
        eventEmitter.on(EventType.DID_SET_VIDEO, new EventListener() {
            @Override
            public void processEvent(Event event) {

                VideoDisplayComponent videoDisplayComponent = brightcoveVideoView.getVideoDisplay();
                ExoPlayer exoPlayer;
                if (videoDisplayComponent instanceof ExoPlayerVideoDisplayComponent) {
                    exoPlayer = ((ExoPlayerVideoDisplayComponent) videoDisplayComponent).getExoPlayer();

                    if (exoPlayer instanceof SimpleExoPlayer) {
                        SimpleExoPlayer simpleExoPlayer = (SimpleExoPlayer) exoPlayer;

                        Log.v(TAG, "READY TO PLAY - 2");
                        String defaultUserAgent = System.getProperty("http.agent");
                        Log.d("SSAI-UA", defaultUserAgent);

                        MediaSource mediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(defaultUserAgent)).createMediaSource(Uri.parse(channelUrl));
                        simpleExoPlayer.prepare(mediaSource);
                        // The ExoPlayer is prepared without autoplay; playback is then started
                        // through the Brightcove view, which also enters full screen.
                        simpleExoPlayer.setPlayWhenReady(false);

                        if (brightcoveVideoView != null) {
                            brightcoveVideoView.start();

                            brightcoveVideoView.getEventEmitter().emit(EventType.ENTER_FULL_SCREEN);

                        }

                    }
                }

            }
        });


        eventEmitter.on(EventType.PROGRESS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                String strTime = event.properties.get("playheadPosition").toString();
                // playheadPosition is in milliseconds, so 61500 becomes second 61.
                int curPosition = Integer.parseInt(strTime) / 1000;
                // report watched live time once per minute of playback
                if (previousTime != curPosition) {
                    // A minute counts only when at least 60 seconds have passed since the last
                    // record: with previousTime 0, second 60 records and sets previousTime to 60.
                    // After a seek backwards the difference is negative, so nothing is recorded
                    // until the playhead passes the stored second plus 59.
                    if (curPosition - previousTime > 59) {
                        recordLiveMinutes();
                        Log.d("RecordTime", "Record - " + curPosition);
                        previousTime = curPosition;
                    }
                }
            }
        });


        registerErrorEventHandler();


        // The catalog lookup is asynchronous, so this may log channelUrl before onVideo has
        // assigned it.
        Log.d("SSAI-Channel", channelUrl);
    }

    /**
     * Sends a "views" ping for the serial number; the index is only logged.
     */
    public void playThisVideo(int index){

        snPing(serialNumber, "views");

        Log.d("TestIMA", "Play This Video");

        Log.d("BCOV.", "Play This Video - " + index);

    }


    /**
     * Each call reports a fixed 60 seconds of live viewing for the serial; JSONObject.quote
     * escapes the serial inside the JSON text. Serials shorter than 2 characters send nothing.
     */
    public void recordLiveMinutes(){
        if (serialNumber.length() < 2) return;

        String json = "{\"p\":\"live\",\"sn\":" + JSONObject.quote(serialNumber) + ",\"t\":" + 60 + "}";

        final MediaType JSON = MediaType.get("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.fire_tv_live_time_ping_url))
                .post(body)
                .build();
        // Runs on OkHttp's background threads; failures are printed, and a non-success status
        // throws from the callback after the response is closed.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });

    }

    /**
     * Posts the serial and an event type, both quoted, to the general ping URL; serials shorter
     * than 2 characters are skipped.
     */
    public void snPing(String sn, String type){

        if(sn.length() < 2) return;

        String json = "{\"sn\":"+JSONObject.quote(sn)+",\"t\":"+JSONObject.quote(type)+"}";

        OkHttpClient client = new OkHttpClient();
        final MediaType JSON
                = MediaType.get("application/json; charset=utf-8");


        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.fire_tv_ping_url))
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });

    }

    /**
     * Reads the secure settings for ad tracking: 0 means tracking is allowed and the advertising
     * id is read, any other value clears it.
     */
    public class UuidTask extends AsyncTask< Void, Void, String > {

        @Override
        protected String doInBackground(Void... params) {

            try {
                ContentResolver cr = getContentResolver();

                int lat = Settings.Secure.getInt(cr, "limit_ad_tracking");

                if(lat == 0){
                    advertisingID = Settings.Secure.getString(cr,
                            "advertising_id");
                }else{
                    advertisingID = "";
                }


            } catch (Settings.SettingNotFoundException e) {
                // setting missing: keep the current advertising id
            }

            // If a setting is missing, the previous advertisingID is returned, initially empty.
            return advertisingID;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so playThisChannel can touch the video view.
            playThisChannel(result);
            Log.d("ChannelDebug", "Done UUID Task");

        }
    }

    /**
     * Fetches the channel URL synchronously on a background thread and reads the stringValue of
     * the banner, firetv and videoId fields. A missing field object, bad JSON or a network error
     * all return null, while a missing stringValue becomes empty.
     */
    public class ChannelTask extends AsyncTask< String, Void, String > {

        @Override
        protected String doInBackground(String... params) {

            try {

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = client.newCall(request).execute();
                String jsonData = response.body().string();
                JSONObject data = new JSONObject(jsonData);
                JSONObject fields = data.getJSONObject("fields");

                JSONObject bannerField = fields.getJSONObject("banner");
                thumb = bannerField.optString("stringValue", "");

                JSONObject firetv = fields.getJSONObject("firetv");
                ad_config_value = firetv.optString("stringValue", "");

                JSONObject videoIdField = fields.getJSONObject("videoId");
                videoId = videoIdField.optString("stringValue", "");


                return videoId;

            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("ChannelDebug", "Done Channel Task");
            // request failed: no channel to play
            if (result == null) return;
            new UuidTask().execute();
        }
    }


}
