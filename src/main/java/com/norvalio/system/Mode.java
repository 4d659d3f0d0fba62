package com.norvalio.system;

/**
 * Contains the current CODA mode information
 */
public class Mode {
    /**
     * Marker modes are indices from 0 to 4. numMarkerModes is one past the last, so a valid mode m
     * has 0 <= m < numMarkerModes.
     */
    public static final int markerMode100 = 0;
    public static final int markerMode120 = 1;
    public static final int markerMode200 = 2;
    public static final int markerMode400 = 3;
    public static final int markerMode800 = 4;
    public static final int numMarkerModes = 5;
    
    private byte activeCoda[];
    /**
     * setMarkerMode does not check the value against numMarkerModes.
     */
    private int markerMode;
    private int decimation;
    private int maxMarker;
    /**
     * @return the activeCoda
     */
    public byte[] getActiveCoda() {
        return activeCoda;
    }
    /**
     * @return the decimation
     */
    public int getDecimation() {
        return decimation;
    }
    /**
     * @return the markerMode
     */
    public int getMarkerMode() {
        return markerMode;
    }
    /**
     * @return the maxMarker
     */
    public int getMaxMarker() {
        return maxMarker;
    }
    /**
     * @param activeCoda the activeCoda to set
     */
    public void setActiveCoda(byte[] activeCoda) {
        // The array is kept by reference, and getActiveCoda returns the same array.
        this.activeCoda = activeCoda;
    }
    /**
     * @param decimation the decimation to set
     */
    public void setDecimation(int decimation) {
        this.decimation = decimation;
    }
    /**
     * @param markerMode the markerMode to set
     */
    public void setMarkerMode(int markerMode) {
        this.markerMode = markerMode;
    }
    /**
     * @param maxMarker the maxMarker to set
     */
    public void setMaxMarker(int maxMarker) {
        this.maxMarker = maxMarker;
    }

}
