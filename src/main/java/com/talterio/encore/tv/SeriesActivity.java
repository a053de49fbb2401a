/*
 * Shows one programme's detail screen and its episodes. onCreate reads the programme id and the
 * serial number, then ProgramTask downloads the programme record. requestContent fills in the text
 * and background image and hands the playlist id to requestBCOV. requestBCOV fetches the playlist
 * from the Brightcove catalog, builds episodeList and adds an EpisodeFragment. After the last
 * episode is parsed, it reveals the play button and calls checkHistory, which looks up saved
 * progress in Firestore and, through getEpisodePos, offers a resume button. Both buttons start
 * BCOVPlayerActivity with the shared episodeList.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.PlaylistListener;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Video;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesActivity extends FragmentActivity {

    Button playButton;
    Button historyButton;

    /**
     * These hold the list position and playback time found by checkHistory, and the history button
     * sends both to the player. Both stay 0 until a history record is found.
     */
    int historyIndex = 0;
    int historyTime = 0;

    List<Episode> episodeList = new ArrayList<>();
    /**
     * pid is the programme id from the launching intent, and it keys both the API request and the
     * history document. requestContent fills title and secondary_title, which are passed on to the
     * player and to the episode fragment.
     */
    String bcov_id = "", pid = "", serialNumber = "", title = "", secondary_title = "", legacy_id = "";
    String playlist_id = "";

    Boolean isUpdating = false;
    Boolean isValid = true;

    /**
     * Reads the document user/{serialNumber}/history/{pid} from Firestore. Its only caller,
     * requestBCOV, runs it after episodeList is filled, which getEpisodePos needs. A failed task
     * or a missing document leaves the history button untouched.
     */
    public void checkHistory() {

        // check history
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        Log.d("RecordHistory", "SN - " + serialNumber);

        // No lookup is made without a serial number of at least two characters, so a null, empty
        // or one-character value never builds a document path.
        if (serialNumber == null) return;

        if (serialNumber.length() < 2) return;

        db.collection("user").document(serialNumber).collection("history").document(pid).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();

                            if (document.exists()) {
                                Log.d("RecordHistory", "History Exists");

                                // The record keeps the saved position under time and the episode
                                // id under id, and the id is then mapped back to a list position.
                                historyTime = document.getLong("time").intValue();
                                getEpisodePos(document.getString("id"));
                            } else {
                                Log.d("RecordHistory", "History Not Exists");
                            }
                        }
                    }
                });
    }

    /**
     * Searches the list in order for the episode whose id matches. If none does, historyIndex
     * keeps its earlier value (0 on first use), so the button then names that episode.
     */
    public void getEpisodePos(String id) {
        for (int i = 0; i < episodeList.size(); i++) {
            if (episodeList.get(i).getId().equals(id)) {
                historyIndex = i;
                break;
            }
        }

        Log.d("RecordHistory", "This Ep is called - " + episodeList.get(historyIndex).getName());
        historyButton.setText("繼續觀看至" + episodeList.get(historyIndex).getName());
        historyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);

        MainApplication globalVariable = (MainApplication) getApplicationContext();

        // The programme id arrives as the intent extra id. Without extras, pid stays empty and the
        // API URL is just the base.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pid = extras.getString("id");
        }

        serialNumber = globalVariable.getNumber();

        playButton = findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the player at the first episode with no resume position. The whole
                // episodeList goes along as a Serializable extra.
                Intent intent = new Intent(getApplicationContext(), BCOVPlayerActivity.class);
                intent.putExtra("id", episodeList.get(0).getId());
                intent.putExtra("episodes", (Serializable)episodeList);
                intent.putExtra("selectedIndex", 0);
                intent.putExtra("pid", pid);
                intent.putExtra("parent", title);
                intent.putExtra("hasHistory", false);
                intent.putExtra("historyTime", 0);
                startActivity(intent);
            }
        });

        historyButton = findViewById(R.id.historyBtn);
        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BCOVPlayerActivity.class);
                // Same launch as the play button, but with selectedIndex and historyTime from
                // checkHistory and hasHistory set to true. The id extra still holds the first
                // episode's id.
                intent.putExtra("id", episodeList.get(0).getId());
                intent.putExtra("episodes", (Serializable)episodeList);
                intent.putExtra("selectedIndex", historyIndex);
                intent.putExtra("parent", title);
                intent.putExtra("pid", pid);
                intent.putExtra("hasHistory", true);
                intent.putExtra("historyTime", historyTime);
                startActivity(intent);
            }
        });

        new ProgramTask().execute();

    }

    /**
     * Asks the catalog for up to 100 videos of the playlist through the limit parameter. The
     * account and policy ids come from string resources.
     */
    public void requestBCOV(final String playlist_id) {
        EventEmitterImpl eventEmitter = new EventEmitterImpl();
        String accountId = getResources().getString(R.string.bcov_account_id);
        String policyId = getResources().getString(R.string.bcov_policy_id);
        Catalog catalog = new Catalog(eventEmitter, accountId, policyId);
        Map<String, String> params = new HashMap<>();
        params.put("limit", "100");
        catalog.findPlaylistByID(playlist_id, null, params, new PlaylistListener() {
            @Override
            public void onError(String s) {
                // retry after a delay
                final Handler handler = new Handler();
                // Retries after 2500 ms (1500*5/3 in integer math), using the bcov_id field, which
                // matches the id passed in from requestContent. Each failure schedules another
                // attempt until the screen is destroyed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("VVV", "Request Error - Run Again");
                        if (!isDestroyed()) requestBCOV(bcov_id);
                    }
                }, 1500*5/3);
            }

            @Override
            public void onPlaylist(Playlist playlist) {
                // Each video's properties map is turned into JSON, and its customFields entry,
                // read as a string, is parsed again. Name and description come from the keys named
                // in resources and default to a single space when absent.
                for(int count = 0; count < playlist.getCount(); count++) {
                    try {
                        Video video = playlist.getVideos().get(count);
                        JSONObject metadata = new JSONObject(video.getProperties());
                        JSONObject customFields = new JSONObject(metadata.getString("customFields"));

                        String name = customFields.optString(getResources().getString(R.string.bcov_title), " ");
                        String description = customFields.optString(getResources().getString(R.string.bcov_description), " ");
                        String imageURL = video.getThumbnail().toString();
                        String id = video.getId();
                        Episode ep = new Episode(name, description, imageURL, id);
                        episodeList.add(ep);

                        // This block runs only when the last video parses. If that video throws
                        // JSONException, or the playlist is empty, the play button stays as it was
                        // and checkHistory is not called. For example, with 12 videos it runs at
                        // count 11.
                        if (count == playlist.getCount()-1) {
                            playButton.setVisibility(View.VISIBLE);
                            // check history
                            checkHistory();
                        }

                        Log.d("Series", "count - " + count + "; size - " + playlist.getCount());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The fragment is added even for an empty list. commitAllowingStateLoss lets the
                // transaction go through if the callback arrives after the activity has saved its
                // state.
                EpisodeFragment episodeFragment = new EpisodeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("pid", pid);
                bundle.putSerializable("episodes", (Serializable)episodeList);
                bundle.putString("title", title);
                bundle.putString("secondary_title", secondary_title);
                episodeFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, episodeFragment, "BrowseFragment")
                        .commitAllowingStateLoss();
            }
        });
    }

    public class ProgramTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread. It fetches api_url plus pid with a blocking OkHttp call
            // and returns the body text, and any exception, including a missing body, yields null.
            try {
                OkHttpClient client = new OkHttpClient();

                String base = getResources().getString(R.string.api_url);
                String URL = base + pid;

                Request request = new Request.Builder()
                        .url(URL)
                        .build();

                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            requestContent(s);
        }
    }

    public void requestContent(String json) {
        // request failed
        if (json == null) return;

        try {
            // The record is a map of fields, and each field wraps its value in a stringValue
            // object. getJSONObject throws when a field is missing, which skips every later step,
            // including the BCOV request.
            JSONObject data = new JSONObject(json);

            JSONObject fields = data.getJSONObject("fields");

            // isUpdating becomes true only for a stringValue equal to true, ignoring case. A field
            // without a stringValue counts as false.
            if (fields.getJSONObject("isUpdating").optString("stringValue", "false").toLowerCase().equals("true")) {
                isUpdating = true;
            } else {
                isUpdating = false;
            }

            // The default runs the other way here: a missing stringValue counts as available, and
            // only another value, such as no, makes isValid false.
            if (fields.getJSONObject("isAvailable").optString("stringValue", "true").toLowerCase().equals("true")) {
                isValid = true;
            } else {
                isValid = false;
            }

            // check legacy id
            if (fields.getJSONObject("legacy_id").optString("stringValue").length() < 4) {
                // A legacy_id shorter than 4 characters, including an absent one read as empty,
                // falls back to drama_id. For example, 123 falls back to drama_id, while 1234 is
                // kept.
                legacy_id = fields.getJSONObject("drama_id").optString("stringValue");
            } else {
                legacy_id = fields.getJSONObject("legacy_id").optString("stringValue");
            }

            TextView programTitle = findViewById(R.id.dramaTitle);
            TextView programSecondTitle = findViewById(R.id.dramaSecondTitle);
            TextView programInfo = findViewById(R.id.dramaInfo);
            TextView programDescription = findViewById(R.id.dramaDescription);
            ImageView backgroundImage = findViewById(R.id.background_image);

            // Joins genre, status and cast with a spaced bar, as in "Drama | Ended | A B". Missing
            // stringValues leave empty segments.
            String info = fields.getJSONObject("genre").optString("stringValue") + " | " + fields.getJSONObject("status").optString("stringValue") + " | " + fields.getJSONObject("cast").optString("stringValue");

            title = fields.getJSONObject("chinese").optString("stringValue");
            secondary_title = fields.getJSONObject("english").optString("stringValue");

            programTitle.setText(title);
            programSecondTitle.setText(secondary_title);
            programInfo.setText(info);
            programDescription.setText(fields.getJSONObject("description").optString("stringValue"));

            // load image
            Glide.with(getApplicationContext()).load(fields.getJSONObject("large").optString("stringValue")).into(backgroundImage);

            // The stored bcov_id is the playlist id, and the retry in onError reuses it.
            bcov_id = fields.getJSONObject("bcov_id").optString("stringValue");

            requestBCOV(bcov_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
