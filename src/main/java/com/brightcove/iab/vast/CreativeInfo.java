/*
 * Holds a creative's id, its ad id and one duration kept in two units that differ by a factor of
 * 1000. Whichever unit the constructor receives, the other is derived from it.
 */
package com.brightcove.iab.vast;

public class CreativeInfo
{
    private static final long MILLIS_IN_MICROSECONDS = 1000L;
    
    private final String adId;
    private final int    duration;
    private final long   durationUs;
    private final String id;
    
    public CreativeInfo(String id, String adId, int duration)
    {
        this.id = id;
        this.adId = adId;
        this.duration = duration;
        // The multiplication is done in long, so a duration of 30000 gives 30,000,000 without int
        // overflow.
        this.durationUs = duration * MILLIS_IN_MICROSECONDS;
    }
    
    public CreativeInfo(String id, String adId, long durationUs)
    {
        this.id = id;
        this.adId = adId;
        this.durationUs = durationUs;
        // Integer division truncates, so 2,500,999 gives 2500.
        this.duration = (int) (durationUs / MILLIS_IN_MICROSECONDS);
    }

    public String getAdId()
    {
        return adId;
    }

    public int getDuration()
    {
        return duration;
    }
    
    public long getDurationUs()
    {
        return durationUs;
    }
    
    public String getId()
    {
        return id;
    }
}
