package com.norvalio.system;

/**
 * Data from a portion of a frame. The object can contain Active, Analog and Marker data
 */
public class FrameData {
    /**
     * Holds the values for a run of channels on one unit in one frame. The fields are plain
     * holders with no checks.
     */
    private int unit;
    private int channelStart;
    private int numChannels;
    private int frame;
    /**
     * Nothing here ties the lengths of data or valid to numChannels, or to each other.
     */
    private float data[];
    private byte valid[];

    /**
     * @return the channelStart
     */
    public int getChannelStart() {
        return channelStart;
    }
    /**
     * @return the data
     */
    public float[] getData() {
        return data;
    }
    /**
     * @return the frame
     */
    public int getFrame() {
        return frame;
    }
    /**
     * @return the numChannels
     */
    public int getNumChannels() {
        return numChannels;
    }
    /**
     * @return the unit
     */
    public int getUnit() {
        return unit;
    }
    /**
     * @return the valid
     */
    public byte[] getValid() {
        return valid;
    }
    /**
     * @param channelStart the channelStart to set
     */
    public void setChannelStart(int channelStart) {
        this.channelStart = channelStart;
    }
    /**
     * @param data the data to set
     */
    public void setData(float[] data) {
        // The array is stored by reference, not copied, and getData returns that same array.
        this.data = data;
    }
    /**
     * @param frame the frame to set
     */
    public void setFrame(int frame) {
        this.frame = frame;
    }
    /**
     * @param numChannels the numChannels to set
     */
    public void setNumChannels(int numChannels) {
        this.numChannels = numChannels;
    }
    /**
     * @param unit the unit to set
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }
    /**
     * @param valid the valid to set
     */
    public void setValid(byte[] valid) {
        this.valid = valid;
    }
}
