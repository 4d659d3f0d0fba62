/*
 * Holds one block of samples across several channels and frames: seven ints describe the block,
 * while data and valid hold its values. Unlike AcqData, no setter checks anything, so the array
 * lengths need not match numChannels and numFrames.
 */
package com.norvalio.system;

public class AcqDataMulti {
  
  private int autoBufferUpdate, unit, channelStart, numChannels, bufferFrames, frameStart, numFrames;
  private float[] data;
  private byte[] valid;
  public int getAutoBufferUpdate() {
    return autoBufferUpdate;
  }
  public int getBufferFrames() {
    return bufferFrames;
  }
  public int getChannelStart() {
    return channelStart;
  }
  public float[] getData() {
    return data;
  }
  public int getFrameStart() {
    return frameStart;
  }
  public int getNumChannels() {
    return numChannels;
  }
  public int getNumFrames() {
    return numFrames;
  }
  public int getUnit() {
    return unit;
  }
  public byte[] getValid() {
    return valid;
  }
  public void setAutoBufferUpdate(int autoBufferUpdate) {
    this.autoBufferUpdate = autoBufferUpdate;
  }
  public void setBufferFrames(int bufferFrames) {
    this.bufferFrames = bufferFrames;
  }
  public void setChannelStart(int channelStart) {
    this.channelStart = channelStart;
  }
  /**
   * Whatever is stored is kept as given, so code that indexes data by channel and frame has to
   * check its length first.
   */
  public void setData(float[] data) {
    this.data = data;
  }
  public void setFrameStart(int frameStart) {
    this.frameStart = frameStart;
  }
  public void setNumChannels(int numChannels) {
    this.numChannels = numChannels;
  }
  public void setNumFrames(int numFrames) {
    this.numFrames = numFrames;
  }
  public void setUnit(int unit) {
    this.unit = unit;
  }
  public void setValid(byte[] valid) {
    this.valid = valid;
  }
}
