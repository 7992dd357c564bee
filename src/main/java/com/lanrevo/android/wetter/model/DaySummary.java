package com.lanrevo.android.wetter.model;

/** Holds aggregated weather for one day. */
public class DaySummary {
    /**
     * Text as returned by the service, or empty if absent.
     */
    public String sunrise;
    public String sunset;
    public double temp;
    public double precipProb;
}
