package com.brightcove.ssai;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.BrightcoveTokenAuthorizer;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.data.source.VMAPHttpDataSource;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.exception.NoVMAPSourceFoundException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * Fetches a VMAP document and converts it into a {@link SSAIWrapper} and {@link Timeline} pair,
 * either from the VMAP property of a {@link Video}'s selected {@link Source} or from a VMAP URL.
 */
class SSAIProxy {

    /**
     * Returns the Brightcove SSAI content URI of the VMAP, or throws an {@link InvalidVMAPException}
     * if it cannot be found.
     *
     * @param vmap Object representing the VMAP definitions.
     */
    @NonNull
    private String getBrightcoveContentUri(@NonNull VMAP vmap) throws InvalidVMAPException {
        // A missing Extensions block, a missing Brightcove SSAI extension and a missing content
        // URI all end in the same InvalidVMAPException, so a non-null result is guaranteed.
        String contentUri = null;
        Extensions extensions = vmap.getExtensions();
        BrightcoveSSAI brightcoveSSAI = null;
        if (extensions != null) {
            brightcoveSSAI = extensions.getBrightcoveSSAI();
        }
        if (brightcoveSSAI != null) {
            contentUri = brightcoveSSAI.getContentUri();
        }
        if (contentUri == null) {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP." +
                    "Unable to find the content URI");
        }
        return contentUri;
    }

    /**
     * From the current {@link SourceSelector} and {@link Video}, create a {@link SSAIWrapper} and
     * {@link Timeline}. The selected {@link Source} must have a "vmap" property; the VMAP it points
     * to is downloaded and its content URI replaces the source URL when they differ.
     * If the selected source has no VMAP property, a {@link NoVMAPSourceFoundException} is passed
     * to the callback.
     *
     * @param original       The video object that will be processed for the SSAI integration.
     * @param sourceSelector The strategy to choose which is the current Source.
     * @param callback       The callback for success and error handling.
     */
    void requestSSAI(@NonNull final Video original,
                     @NonNull SourceSelector sourceSelector,
                     @NonNull final SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        try {
            // Throws NoSourceFoundException when no source can be chosen; it is caught below and
            // passed to the callback.
            final Source currentSource = sourceSelector.selectSource(original);
            Object vmapUri = currentSource
                    .getProperties().get("vmap");

            if (vmapUri == null) {
                throw new NoVMAPSourceFoundException("No VMAP property was found in the Source object");
            }

            // The property may hold any object; its string form is parsed, and a
            // URISyntaxException is reported through the callback.
            final URI uri = new URI(vmapUri.toString());
            VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();

            vmapHttpDataSource.getVMAP(uri, new SSAICallback<VMAP>() {
                @Override
                public void onSuccess(@NonNull VMAP vmap) {
                    try {
                        // Everything inside this try, including callback.onSuccess itself, is
                        // covered by the catch, so an exception thrown by the success handler is
                        // also passed to onError.
                        String contentUriFromVMAP = getBrightcoveContentUri(vmap);
                        final BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                        // The token is read from the original video before the source URL is
                        // replaced, and configure is applied afterwards only when a token was
                        // found.
                        final String auth = brightcoveTokenAuthorizer.findAuthorizationToken(original);

                        String originContentUri = currentSource.getUrl();
                        // The VMAP's content URI is never null here, so a null source URL simply counts
                        // as different and gets replaced.
                        if (!contentUriFromVMAP.equals(originContentUri)) {
                            // Changes the caller's Source in place, so the original Video now
                            // plays the content URI taken from the VMAP.
                            currentSource.getProperties().put("url", contentUriFromVMAP);
                        }

                        if (auth != null) {
                            brightcoveTokenAuthorizer.configure(original, auth);
                        }

                        SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, original);
                        Pair<SSAIWrapper, Timeline> ssaiPair = Pair.create(ssaiWrapper, TimelineFactory.create(ssaiWrapper));
                        callback.onSuccess(ssaiPair);
                    } catch (Exception ex) {
                        callback.onError(ex);
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    callback.onError(throwable);
                }
            });
        } catch (NoSourceFoundException | URISyntaxException e) {
            callback.onError(e);
        }
    }

    /**
     * Downloads the VMAP at the given URL and creates a {@link Video} from its content URI, adding
     * the VMAP URL as the "vmap" property of every source. The result is passed to the callback as
     * a {@link SSAIWrapper} and {@link Timeline} pair.
     *
     * @param vmapURL  The external VMAP url from the SSAI partner
     * @param callback The callback for success and error handling.
     */
    void requestSSAI(@NonNull final URI vmapURL,
                     @NonNull final SSAICallback<Pair<SSAIWrapper, Timeline>> callback) {
        VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();
        vmapHttpDataSource.getVMAP(vmapURL, new SSAICallback<VMAP>() {
            @Override
            public void onSuccess(@NonNull VMAP vmap) {
                try {
                    String contentUriFromVMAP = getBrightcoveContentUri(vmap);
                    // The video is built only from the content URI; the VMAP URL is attached to it
                    // through source properties below.
                    Video video = Video.createVideo(contentUriFromVMAP);
                    for (SourceCollection sourceCollection : video.getSourceCollections().values()) {
                        for (Source source : sourceCollection.getSources()) {
                            // Every source in every collection gets the property, so the "vmap"
                            // lookup made by the Video overload succeeds whichever source is
                            // selected.
                            source.getProperties().put("vmap", vmapURL.toString());
                        }
                    }
                    SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                    Pair<SSAIWrapper, Timeline> ssaiPair = Pair.create(ssaiWrapper,
                            TimelineFactory.create(ssaiWrapper));
                    callback.onSuccess(ssaiPair);
                } catch (Exception ex) {
                    // As in the other overload, an exception thrown by callback.onSuccess also
                    // ends up here.
                    callback.onError(ex);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }
}
