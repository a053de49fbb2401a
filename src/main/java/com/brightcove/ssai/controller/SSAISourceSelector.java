/*
 * Chooses the playback source for a video, trying DASH first. If that fails it tries HLS with
 * ext_x_version "5", then "4", then any version. Each pass accepts only sources whose properties
 * include a vmap entry. Within a pass, the first such source is kept unless a later one has an
 * https URL, which replaces it and ends the scan. When every pass finds nothing, or the video has
 * no source collections, NoSourceFoundException is thrown.
 */
package com.brightcove.ssai.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.Map;
import java.util.Set;

public class SSAISourceSelector implements SourceSelector {

    public SSAISourceSelector() {
    }

    @Nullable
    private Source findSourceByType(@Nullable SourceCollection sourceCollection,
                                    @NonNull DeliveryType deliveryType,
                                    @Nullable String hlsVersion) {
        // A delivery type missing from the video's map arrives here as null and simply yields no
        // match.
        if (sourceCollection == null) {
            return null;
        }
        Source resultSource = null;
        // A null hlsVersion turns the version filter off, and the filter only applies to HLS.
        boolean filterByManifestVersion = hlsVersion != null;
        Set<Source> sourceSet = sourceCollection.getSources();
        if (sourceSet != null) {
            for (Source source : sourceSet) {
                Map<String, Object> sourceProperties = source.getProperties();
                if (filterByManifestVersion && deliveryType == DeliveryType.HLS) {
                    Object hlsExtVersion = sourceProperties.get("ext_x_version");
                    // The property must equal the requested version string, so sources lacking
                    // ext_x_version are skipped in a versioned pass.
                    if (hlsExtVersion == null || !hlsExtVersion.equals(hlsVersion)) {
                        continue;
                    }
                }
                // Sources without a vmap property are never selected.
                if (sourceProperties.get("vmap") != null) {
                    // "First" follows the Set's iteration order. A later https source overrides
                    // it, but a later non-https source does not.
                    if (resultSource == null) {
                        resultSource = source;
                    } else if (source.getUrl().startsWith("https")) {
                        // possibly a secure source that matches additional criteria
                        // (vmap property and protocol) may be preferable
                        resultSource = source;
                        break;
                    }
                }
            }
        }
        return resultSource;
    }

    @Override
    @NonNull
    public Source selectSource(Video video) throws NoSourceFoundException {
        // A null video is a caller error, so it raises IllegalArgumentException rather than
        // NoSourceFoundException.
        if (video == null) {
            throw new IllegalArgumentException(ErrorUtil.getMessage("videoRequired"));
        }

        Map<DeliveryType, SourceCollection> sourceCollectionMap;
        Source preferredSource = null;
        sourceCollectionMap = video.getSourceCollections();
        // A null or empty source map fails immediately, before any lookup.
        if (sourceCollectionMap != null && sourceCollectionMap.size() != 0) {
            SourceCollection sourceCollection = sourceCollectionMap.get(DeliveryType.DASH);
            // DASH is searched without any version filter.
            preferredSource = findSourceByType(sourceCollection, DeliveryType.DASH, null);
            if (preferredSource == null) {
                sourceCollection = sourceCollectionMap.get(DeliveryType.HLS);
                {
                    // Example: HLS sources with vmap and ext_x_version "4" and "5" both qualify,
                    // but the "5" pass runs first and returns that one.
                    preferredSource = findSourceByType(sourceCollection, DeliveryType.HLS, "5");
                    if (preferredSource == null) {
                        preferredSource = findSourceByType(sourceCollection, DeliveryType.HLS, "4");
                    }
                    if (preferredSource == null) {
                        // The last pass drops the version filter, so HLS sources without
                        // ext_x_version can be chosen here.
                        preferredSource = findSourceByType(sourceCollection, DeliveryType.HLS, null);
                    }
                }
            }
        } else {
            throw new NoSourceFoundException();
        }
        // Reached when DASH and all three HLS passes found nothing.
        if (preferredSource == null) {
            throw new NoSourceFoundException();
        } else {
            return preferredSource;
        }
    }
}
