/*
 * Plays a queue of episodes in a Brightcove video view while the IMA SDK inserts ads, and reports
 * playback to Firebase and to two HTTP ping endpoints. onCreate reads the queue and the resume
 * point from the intent extras, sets up IMA, then asks the Catalog for the selected episode. Each
 * DID_SET_VIDEO event sends an ads request, and each COMPLETED event advances selectedIndex and
 * loads the next episode 1.5 s later until the list runs out. IMA ad events pause and resume the
 * content and drive ad-request counting, while PROGRESS events drive watch-time and resume-point
 * reporting.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Full-screen player for a list of episodes: it plays them in order from the selected index, lets
 * IMA ad rules place ads around and inside the content, and reports views, watch time, ad requests
 * and resume points for the user number held in serialNumber.
 */
public class BCOVPlayerActivity extends BrightcovePlayer implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AudioManager.OnAudioFocusChangeListener {
    private final String TAG = this.getClass().getSimpleName();
    private EventEmitter eventEmitter;
    private AdsLoader mAdsLoader;
    private ImaSdkFactory mSdkFactory;
    private AdsManager mAdsManager;
    /**
     * Replaced in onCreate by the list from the intent extras; playback and recordHistory index
     * into it with selectedIndex.
     */
    List<Episode> episodes = new ArrayList<>();
    List<String> audioTracks = new ArrayList<>();
    String id = "";
    /**
     * Position in episodes of the episode now playing; the COMPLETED handler increments it, and
     * recordHistory reads it to pick the episode id to save.
     */
    int selectedIndex = 0;
    MainApplication mApp;
    /**
     * User number from the application; snPing, recordMinutes and recordHistory return early when
     * it has fewer than 2 characters, so an empty value turns off pings, history and watch-time
     * posts.
     */
    String serialNumber = "";
    /**
     * Document id under the user's history collection where the resume point is written.
     */
    String pid = "";
    Boolean hasHistory = false;
    /**
     * Resume point in seconds from the extras; a positive value makes only the first loaded video
     * seek there.
     */
    int historyTime = 0;

    /**
     * Program name attached to every Firebase event and watch-time post.
     */
    String parent = "";
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Playhead second at which watch time was last reported; reset to 0 on COMPLETED so the next
     * episode counts from its start.
     */
    int previousTime = 0;
    /**
     * Written by ad events and read by dispatchKeyEvent: the center key skips only while an ad is
     * shown and IMA has reported it skippable.
     */
    boolean mIsAdDisplayed = false;
    boolean mIsAdSkippable = false;

    /**
     * Shared client used by recordMinutes; snPing builds its own client for each ping.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Count of ad requests reported for each mid-roll break; overwritten from the application in
     * onCreate.
     */
    int numOfPod = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the view hierarchy already exists while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_bcov);
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must be set here, because onStart calls requestAudioFocus, which logs an error and
        // returns false when the manager is null.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mApp = (MainApplication) getApplicationContext();
        serialNumber = mApp.getNumber();
        if (serialNumber.length() > 2){
            mFirebaseAnalytics.setUserId(serialNumber);
        }
        // Ad tag URL used by every ads request; it has to be set before the first DID_SET_VIDEO
        // event calls requestAds.
        adRulesURL = mApp.getVideoAdRule();
        numOfPod  = mApp.getNumOfAdsInPod();

        // Counts a view for the first episode; playThisVideo sends one for each later episode.
        snPing(serialNumber,"views");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            pid = bundle.getString("pid");
            episodes = (List<Episode>) bundle.getSerializable("episodes");
            parent = bundle.getString("parent");
            selectedIndex = bundle.getInt("selectedIndex");
            hasHistory  = bundle.getBoolean("hasHistory");
            historyTime = bundle.getInt("historyTime");
        }
        // Set up a BrightcoveExoPlayerVideoView
        brightcoveVideoView = findViewById(R.id.brightcove_video_view);
        initMediaController(brightcoveVideoView);
        // Use the BrightcoveExoPlayerVideoView's EventEmitter.
        eventEmitter = brightcoveVideoView.getEventEmitter();
        // Runs after eventEmitter is assigned, since it registers the AUDIO_TRACKS listener on it,
        // and before the catalog lookup, so mAdsLoader exists when DID_SET_VIDEO calls requestAds.
        setupIMA();

        Catalog catalog = new Catalog(eventEmitter,
                getString(R.string.bcov_account_id),
                getString(R.string.bcov_policy_id));

        // The lookup answers asynchronously; adding the video to the view is what fires
        // DID_SET_VIDEO and so the ads request.
        catalog.findVideoByID(episodes.get(selectedIndex).getId(), new VideoListener() {
            @Override
            public void onVideo(Video video) {
                brightcoveVideoView.add(video);
                brightcoveVideoView.start();
                if (historyTime > 0) {
                    Log.d("RecordHistory", "Time - " + historyTime);
                    // historyTime is in seconds and seekTo takes milliseconds, so a resume point
                    // of 125 seeks to 125000.
                    brightcoveVideoView.seekTo(historyTime * 1000);
                }
            }
        });
        // Record

        Bundle b1 = new Bundle();
        b1.putString("name",parent);
        Log.d("Analytics","Program View - " + parent);
        mFirebaseAnalytics.logEvent("ProgramViews", b1);


        eventEmitter.on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                previousTime = 0;
                // Incremented before the delayed call; playThisVideo finishes the activity once
                // the index passes the last episode.
                selectedIndex = selectedIndex + 1;
                if (mAdsLoader != null) {
                    // Tells IMA the content has ended so that ad rules can place a post-roll
                    // before the next episode loads.
                    mAdsLoader.contentComplete();
                }
                // PLAY NEXT VIDEO
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playThisVideo(selectedIndex);
                    }
                }, 1500);

            }
        });

        eventEmitter.on(EventType.PROGRESS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Both values arrive in milliseconds.
                int currentTime = Integer.parseInt(event.properties.get("playheadPosition").toString());
                int duration = Integer.parseInt(event.properties.get("duration").toString());
                // RECORD EVERY 30 SECONDS
                int currentSecond = currentTime/1000;
                // Watch time is reported in 30-second units. With previousTime 0, the report fires
                // at second 30 and the mark moves to 30; the next report comes at 60. After a
                // backward seek the difference is negative, so nothing is reported until the
                // playhead passes the old mark by 30 s again.
                if (previousTime != currentSecond) {
                    if ((currentSecond - previousTime) > 29) {
                        recordMinutes();
                        previousTime = currentSecond;
                    }
                }

                // HISTORY
                if (currentTime > 60000 && duration > 900000 && currentTime%180000 < 1000 && serialNumber.length() > 2){

                        recordHistory(currentTime/1000);
                }
            }
        });

        eventEmitter.on(EventType.DID_SET_VIDEO, new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Runs for every video set on the view, so each episode gets its own ad rules
                // request.
                requestAds();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ads manager is paused and destroyed only if one still exists; ALL_ADS_COMPLETED may
        // already have set it to null.
        if (brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }
        if (mAdsManager != null) {
            mAdsManager.pause();
            mAdsManager.destroy();
            mAdsManager = null;
            brightcoveVideoView.stopPlayback();
        }
    }

    /**
     * Attaches the IMA ad display container to the video view and creates the loader; when ads
     * load, the manager gets this activity as event and error listener and is initialised, and
     * onAdEvent starts it on LOADED or AD_BREAK_READY.
     */
    private void setupIMA() {
        Log.d("TestIMA", "Setup IMA");
        mSdkFactory = ImaSdkFactory.getInstance();
        AdDisplayContainer mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setAdContainer(brightcoveVideoView);

        ImaSdkSettings imaSdkSettings = mSdkFactory.createImaSdkSettings();
        mAdsLoader = mSdkFactory.createAdsLoader(this, imaSdkSettings, mAdDisplayContainer);
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.d("TestIMA", "Ads Loader AdError");
            }
        });

        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

                // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                // events for ad playback and errors.
                Log.d("TestIMA", "Ads Manager Loaded");
                mAdsManager = adsManagerLoadedEvent.getAdsManager();

                // Attach event and error event listeners.
                mAdsManager.addAdErrorListener(BCOVPlayerActivity.this);
                mAdsManager.addAdEventListener(BCOVPlayerActivity.this);
                AdsRenderingSettings adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
                // Puts focus on the skip button when it appears, for D-pad navigation.
                adsRenderingSettings.setFocusSkipButtonWhenAvailable(true);

                mAdsManager.init(adsRenderingSettings);
            }
        });

        eventEmitter.on(EventType.AUDIO_TRACKS, new EventListener() {

            @SuppressWarnings("unchecked")
            @Override
            @Default
            public void processEvent(Event event) {
                try {
                    final List<String> tracks = (List<String>) event.properties.get("tracks");
                    audioTracks = tracks;
                    // Go through all tracks and find the one you want then create map
                    // of properties and emit custom event with said properties
                    for (int i = 0; i < tracks.size(); i++) {
                        // Every track named "yue" makes the player emit a selectAudioTrack event
                        // for it; other tracks are left alone.
                        if (tracks.get(i).equals("yue")) {
                            Map<String, Object> properties = new HashMap<String, Object>();
                            properties.put("track", tracks.get(i));
                            eventEmitter.emit("selectAudioTrack", properties);
                        }
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "Wrong type of TRACKS in AudioTracks event", e);
                }
            }
        });

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("TESTIMMMA", event.toString());
        // BACK finishes the activity and the center key skips a skippable ad; either way the event
        // still goes on to the base class.
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.d("TESTIMMA", "PRESSED KEYPAD - " + mIsAdDisplayed);
                if (mIsAdDisplayed && mIsAdSkippable && mAdsManager != null) {
                    mAdsManager.skip();
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public void initMediaController(BaseVideoView videoView) {
        // The TV layout for the controller is used only in TV mode; otherwise no controller is set
        // here.
        if (BrightcoveMediaController.checkTvMode(this)) {
            videoView.setMediaController(new BrightcoveMediaController(videoView, R.layout.tv_media_controller));
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.d("TestIMA", "Ad Error Event - " + adErrorEvent.getError().getMessage());
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d("TESTIMMA", adEvent.toString());
        switch (adEvent.getType()) {
            case LOADED : // Called when the ad has been loaded.
                Log.d("TestIMA", "Ad Event Loaded - " + adEvent.getAd().toString());
                // LOADED and AD_BREAK_READY both call start, so IMA begins each ad or break as
                // soon as it is ready.
                mAdsManager.start();
                break;

            case AD_BREAK_READY :
                Log.d("TestIMA", "Ad Request - " + brightcoveVideoView.getCurrentPosition());
                mAdsManager.start();
                break;

            case CONTENT_PAUSE_REQUESTED :
                Log.d("TestIMA", "Content Pause Requested");
                mIsAdDisplayed = true;
                brightcoveVideoView.pause();
                // Counts ad requests at the moment content is paused, using the playhead to tell a
                // pre-roll from a mid-roll.
                recordAR(brightcoveVideoView.getCurrentPosition(), brightcoveVideoView.getDuration());
                break;

            case CONTENT_RESUME_REQUESTED :
                Log.d("TestIMA", "Content Resume Requested");
                mIsAdDisplayed = false;
                mIsAdSkippable = false;
                brightcoveVideoView.start();

                break;

            case ALL_ADS_COMPLETED :
                Log.d("TestIMA", "All Ads Completed");
                // All ads have finished playing, so clean up things
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    // Nulled after destroy; dispatchKeyEvent and onDestroy check for null before
                    // touching it.
                    mAdsManager = null;
                }
                break;

            case SKIPPABLE_STATE_CHANGED:
                Log.d("TestIMA", "Skip State Change");
                // Set on any skippable-state change and cleared only when content resumes.
                mIsAdSkippable = true;
                break;
            case SKIPPED:
                Log.d("TestIMA", "Skipped");
                break;
            case STARTED :
                Log.d("TestIMA", "Ad Started");

                Bundle b1 = new Bundle();
                b1.putString("name",parent);

                mFirebaseAnalytics.logEvent("AdImpression", b1);

                break;
        }

    }

    public void playThisVideo(int index) {
        Log.d("TestIMA","Play This Video");
        Log.d("BCOV.","Play This Video - " + index );
        Log.d("BCOV.","Max # Video - " + episodes.size());
        // With 3 episodes, index 3 is greater than 2, so the activity finishes; indexes 0 to 2
        // load the episode.
        if (index > episodes.size()-1) {
            Log.d("BCOV.","Finish Now" );
            finish();
        } else {
            snPing(serialNumber,"views");
            Catalog catalog = new Catalog(eventEmitter,
                    getString(R.string.bcov_account_id),
                    getString(R.string.bcov_policy_id));

            catalog.findVideoByID(episodes.get(index).getId(), new VideoListener() {
                @Override
                public void onVideo(Video video) {
                    // The previous episode is cleared first so the view holds only the new video;
                    // later episodes start from 0 with no resume seek.
                    brightcoveVideoView.clear();
                    brightcoveVideoView.add(video);
                    brightcoveVideoView.start();
                }
            });

            // Record

            Bundle b1 = new Bundle();
            b1.putString("name",parent);
            Log.d("Analytics","Program View - " + parent);
            mFirebaseAnalytics.logEvent("ProgramViews", b1);
        }
    }

    private void requestAds() {
        Log.d("TestIMA", "Request Ads");

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adRulesURL);
        // IMA polls this provider for the content position and duration, which it needs to time
        // mid-rolls placed by ad rules.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return new VideoProgressUpdate(brightcoveVideoView.getCurrentPosition(), brightcoveVideoView.getDuration());
            }
        });

        mAdsLoader.requestAds(request);
    }

    //<editor-fold desc="Audio Focus Methods">

    private AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;

    enum AudioFocusState {
        Focused,
        NoFocusNoDuck,
        NoFocusCanDuck
    }

    private AudioManager mAudioManager;


    @Override
    protected void onStart() {
        super.onStart();
        // Focus is requested on each start and given up on each stop, matching the activity's
        // visible lifetime.
        requestAudioFocus();
    }
    @Override
    protected void onStop() {
        super.onStop();
        abandonAudioFocus();
    }

    private boolean requestAudioFocus() {
        if (null == mAudioManager) {
            Log.e(TAG, "mAudionManager is null in requestAudioFocus");
            return false;
        }

        // Request full focus by default.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Returns true only when focus is granted; on refusal the state is left as it was.
        boolean focusGranted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;

        if (focusGranted) {
            mAudioFocusState = AudioFocusState.Focused;
        }
        return focusGranted;
    }

    private boolean abandonAudioFocus() {
        if (null == mAudioManager) {
            Log.e(TAG, "mAudionManager is null in abandonAudioFocus");
            return false;
        }

        int result = mAudioManager.abandonAudioFocus(this);

        // The state becomes NoFocusNoDuck only when the system confirms the release.
        boolean focusAbandoned = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;

        if (focusAbandoned) {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }
        return focusAbandoned;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange() focusChange? " + focusChange);

        // Full and transient loss map to the same state; focus codes not listed leave the state
        // unchanged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocusState = AudioFocusState.Focused;
                break;
        }
    }

    //</editor-fold>



    public void recordAR(int current, int duration) {
        // Percentage is guarded against a zero duration, which would otherwise divide by zero.
        Log.d("TestIMA","Time - " + current + " ; Duration - " + duration + "; Percentage - " + (duration > 0 ? (current * 100)/duration : 0) );
        // A break within the first 10 s counts as a pre-roll with one request; later breaks count
        // numOfPod, so with 3 a break at 600000 ms sends 3 pings and 3 AdRequest events.
        if ( current < 10000) {
            Log.d("TestIMA","Preroll - " + current/1000);
            snPing(serialNumber,"AR");
            Bundle b1 = new Bundle();
            b1.putString("name",parent);
            mFirebaseAnalytics.logEvent("AdRequest", b1);
        }else {
            for (int i = 0; i < numOfPod; i++) {
                Log.d("TestIMA","Midroll - " + current/1000);
                snPing(serialNumber,"AR");
                Bundle b1 = new Bundle();
                b1.putString("name",parent);
                mFirebaseAnalytics.logEvent("AdRequest", b1);
            }
        }
    }

    /**
     * Writes {id, time} to user/<serialNumber>/history/<pid>; set replaces the document, so each
     * program keeps a single resume point, the latest saved.
     */
    public void recordHistory(int time) {
        if (serialNumber.length() < 2)
            return;
        Log.d("RecordHistory","Time - " + time);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> obj = new HashMap<>();
        obj.put("id",episodes.get(selectedIndex).getId());
        obj.put("time",time);

        db.collection("user").document(serialNumber).collection("history").document(pid).set(obj);
    }


    public void recordMinutes() {
        if (serialNumber.length() < 2)
            return;
        // quote escapes the name and number so they stay valid JSON strings; t is always 30, one
        // 30-second unit per call.
        String json = "{\"p\":" + JSONObject.quote(parent) + ",\"sn\":" + JSONObject.quote(serialNumber) + ",\"t\":30}";

        MediaType JSON = MediaType.get("application/json; charset=utf-8");


        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.time_ping_url))
                .post(body)
                .build();
        // The post is sent asynchronously; a network failure is only printed, and playback is not
        // affected.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }



    /**
     * Posts the user number and an event type, "views" for an episode start or "AR" for an ad
     * request, to the ping endpoint, skipping numbers with fewer than 2 characters.
     */
    public void snPing(String sn, String type) {
        if (sn.length() < 2)
            return;
        String json = "{\"sn\":" + JSONObject.quote(sn) + ",\"t\":" + JSONObject.quote(type) + "}";

        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.get("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.ping_url))
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });

    }

    /**
     * Starts empty at construction and is filled from the application in onCreate.
     */
    private String adRulesURL = "";



}
