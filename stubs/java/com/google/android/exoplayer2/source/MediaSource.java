// Stand-in for the media player library: a source of media a player can be prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
