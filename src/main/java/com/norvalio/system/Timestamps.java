package com.norvalio.system;

/**
 * Calibration data. Details the calibration for frames. 
 */
public class Timestamps {
    /**
     * All five fields default to 0.0 until set, so an unset scale looks the same as a scale set to
     * 0.0.
     */
    private double internalTimestamp;
    private double externalTimestamp;
    private double timeNow;
    /**
     * Scale and offset are only stored; this class never applies them to any timestamp.
     */
    private double timeCalScale;
    private double timeCalOffset;

    /**
     * @return the externalTimestamp
     */
    public double getExternalTimestamp() {
        return externalTimestamp;
    }
    /**
     * @return the internalTimestamp
     */
    public double getInternalTimestamp() {
        return internalTimestamp;
    }
    /**
     * @return the timeCalOffset
     */
    public double getTimeCalOffset() {
        return timeCalOffset;
    }
    /**
     * @return the timeCalScale
     */
    public double getTimeCalScale() {
        return timeCalScale;
    }
    /**
     * @return the timeNow
     */
    public double getTimeNow() {
        return timeNow;
    }
    /**
     * @param externalTimestamp the externalTimestamp to set
     */
    public void setExternalTimestamp(double externalTimestamp) {
        // Setters accept any double, including NaN and infinities.
        this.externalTimestamp = externalTimestamp;
    }
    /**
     * @param internalTimestamp the internalTimestamp to set
     */
    public void setInternalTimestamp(double internalTimestamp) {
        this.internalTimestamp = internalTimestamp;
    }
    /**
     * @param timeCalOffset the timeCalOffset to set
     */
    public void setTimeCalOffset(double timeCalOffset) {
        this.timeCalOffset = timeCalOffset;
    }
    /**
     * @param timeCalScale the timeCalScale to set
     */
    public void setTimeCalScale(double timeCalScale) {
        this.timeCalScale = timeCalScale;
    }
    /**
     * @param timeNow the timeNow to set
     */
    public void setTimeNow(double timeNow) {
        this.timeNow = timeNow;
    }
}
