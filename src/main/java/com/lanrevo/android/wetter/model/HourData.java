package com.lanrevo.android.wetter.model;

/** Holds weather for one hour (as UI model). */
public class HourData {
    /**
     * Hour as service text. Temperature in °C, probability in percent.
     */
    public String time;
    public double temp;
    public double precipProb;
}
