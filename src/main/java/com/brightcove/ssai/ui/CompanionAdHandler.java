/*
 * Renders companion ads into a caller-supplied container in response to "startCompanion" and
 * "endCompanion" events. A map pairs the registered container with the companion it shows, where
 * null means free. On start, the first free container gets an ImageView, the companion's static
 * resource is loaded into it on a thread pool, the click-through is wired, and "renderedCompanion"
 * is emitted with the event's ad. On end, the container showing that same companion is freed,
 * hidden and cleared. addCompanionContainer has to be called before companions arrive; otherwise
 * start events are logged and ignored.
 */
package com.brightcove.ssai.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iab.vast.Companion;
import com.brightcove.player.display.tasks.LoadImageTask;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Displays a {@link Companion} ad in a {@link ViewGroup}.  The companion's static resource is
 * loaded into an {@link ImageView} inside the container, and a click opens its click-through URL.
 *
 * Only one container is kept at a time; adding a container replaces any previous one.
 */
@Emits(events = {"renderedCompanion"})
@ListensFor(events = {"startCompanion", "endCompanion", "skipAd"})
public class CompanionAdHandler extends AbstractComponent {
    private static final String TAG = CompanionAdHandler.class.getSimpleName();

    // Keyed by container, with the shown companion as value and null marking a free container;
    // addCompanionContainer keeps at most one entry.
    private Map<ViewGroup, Companion> mContainerMap = new HashMap<>();
    private Context mContext;

    public CompanionAdHandler(@NonNull Context context, @NonNull EventEmitter eventEmitter) {
        super(eventEmitter, CompanionAdHandler.class);

        Objects.requireNonNull(context, "Context cannot be null");
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        mContext = context;
        addListener("startCompanion", new StartCompanionListener());
        addListener("endCompanion", new EndCompanionListener());
    }

    private void emitRenderedCompanion(Ad ad) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("ssaiAd", ad);
        eventEmitter.emit("renderedCompanion", properties);
    }

    // Returns null both for a missing property and for one of the wrong type, logging each case
    // differently, so callers only need a null check.
    private Companion getCompanion(Event event) {
        Companion companion = null;
        Object object = event.properties.get("vastCompanion");

        if (object instanceof Companion) {
            companion = (Companion) object;
        } else if (object != null) {
            Log.e(TAG, "Was expecting a Companion object and found the type: "
                    + object.getClass().getSimpleName());
        } else {
            Log.e(TAG, "Found a null companion ad!");
        }

        return companion;
    }

    // Returns the first ImageView among the direct children, so a container reused across
    // companions keeps one image view instead of gaining another.
    private ImageView getImageView(@NonNull ViewGroup container) {
        if (container.getChildCount() > 0) {
            for (int index = 0; index < container.getChildCount(); ++index) {
                View child = container.getChildAt(index);
                if (child instanceof ImageView) {
                    return (ImageView) child;
                }
            }
        }

        return null;
    }

    @Nullable
    private URI getStaticResource(Companion companion) {
        // Null when the companion has no static resource, in which case loadCompanionResource
        // starts no load.
        return (companion.getStaticResource() != null) ? companion.getStaticResource().getTextAsUri() : null;
    }

    // Reports only whether a load was started, not whether it succeeded; the image arrives
    // asynchronously and the task handles its own result.
    private boolean loadCompanionResource(ImageView imageView, Companion companion, EventEmitter eventEmitter) {
        boolean startedTask = false;
        LoadImageTask loadImageTask = new LoadImageTask(imageView, eventEmitter);
        URI staticResource = getStaticResource(companion);

        if (staticResource != null) {
            startedTask = true;
            // THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks instead of
            // queueing on the default serial executor.
            loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, staticResource);
        }

        return startedTask;
    }

    private void setupClickThroughHandler(Companion companion, ImageView imageView) {
        // With no click-through URL the reused view's earlier listener is cleared.
        if (companion.getCompanionClickThrough() != null) {
            imageView.setOnClickListener(new CompanionClickHandler(companion));
        } else {
            imageView.setOnClickListener(null);
        }
    }

    private void setupCompanion(Event event, EventEmitter eventEmitter) {
        Companion companion = null;
        ImageView imageView = null;

        boolean foundFreeContainer = false;
        // Only the first free container is used; both the failure path and the success path break
        // out after it.
        for (ViewGroup container : mContainerMap.keySet()) {
            if (mContainerMap.get(container) == null) {
                foundFreeContainer = true;
                companion = getCompanion(event);
                imageView = getImageView(container);

                if (imageView == null) {
                    imageView = new ImageView(mContext);
                    // The new image view fills the container in both directions.
                    container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // On failure the container stays free and its visibility is unchanged, so a later
                // startCompanion can use it again; an image view added just now stays in place.
                if (companion == null || !loadCompanionResource(imageView, companion, eventEmitter)) {
                    Log.e(TAG, "Either no suitable companion ad exists or it could not be loaded." +
                            " Ignoring.");
                    break;
                }

                // Show the image and handle click throughs if possible.
                setupClickThroughHandler(companion, imageView);
                container.setVisibility(View.VISIBLE);
                // Marks the container busy with this exact Companion object, which
                // EndCompanionListener later matches by reference.
                mContainerMap.put(container, companion);

                // The companion is shown even without an "ssaiAd" property; only the
                // renderedCompanion event is skipped then.
                Ad ad = event.getProperty("ssaiAd", Ad.class);
                if (ad != null) {
                    emitRenderedCompanion(ad);
                }
                break;
            }
        }

        // Also reached when no container has been registered at all.
        if (!foundFreeContainer) {
            Log.w(TAG, "All containers are being used.  Ignoring.");
        }

    }

    // Any earlier container, busy or not, is dropped from the map without being hidden or cleared.
    public void addCompanionContainer(ViewGroup viewGroup) {
        if (!mContainerMap.isEmpty()) {
            clearCompanionContainers();
        }
        mContainerMap.put(viewGroup, null);
    }

    // Only forgets the containers; their views keep whatever they currently show.
    public void clearCompanionContainers() {
        mContainerMap.clear();
    }

    private class CompanionClickHandler implements View.OnClickListener {
        private final String TAG = getClass().getSimpleName();
        private Companion companion;

        CompanionClickHandler(Companion companion) {
            this.companion = companion;
        }

        @Override
        public void onClick(View view) {
            try {
                Intent companionLink = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(companion.getCompanionClickThrough()));
                // NEW_TASK is required because mContext may not be an Activity, and Android
                // refuses to start an activity from a non-activity context without it.
                companionLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(companionLink);
            } catch (Exception e) {
                String identifier = (companion.getId() != null) ? companion.getId() : "<none>";
                String companionClickThrough = (companion.getCompanionClickThrough() != null)
                        ? companion.getCompanionClickThrough() : "<none>";
                String message =
                        String.format("Could not start the browser on URL: %s, for <CompanionClickThrough>" +
                                        " with identifier '%s'.",
                                companionClickThrough,
                                identifier);
                Log.e(TAG, message, e);
            }
        }
    }

    private class EndCompanionListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            Companion companion = getCompanion(event);
            if (companion != null) {
                Iterator<ViewGroup> iterator = mContainerMap.keySet().iterator();
                while (iterator.hasNext()) {
                    ViewGroup container = iterator.next();
                    // Reference equality, so the end event has to carry the same Companion object
                    // that the start event stored.
                    if (mContainerMap.get(container) == companion) {
                        mContainerMap.put(container, null);
                        // INVISIBLE keeps the container's space in the layout. Clearing the bitmap
                        // stops the old image from showing when the container is reused.
                        container.setVisibility(View.INVISIBLE);
                        ImageView imageView = getImageView(container);
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                        break;
                    }
                }
            }
        }
    }

    private class StartCompanionListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            setupCompanion(event, eventEmitter);
        }
    }
}
