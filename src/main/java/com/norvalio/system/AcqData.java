/*
 * Holds one channel's samples over a run of frames: three floats and one valid byte per frame,
 * plus unit, channel, first frame and frame count. setNumFrames must run before setData and
 * setValid, since both check their array length against it and throw CodaError on a mismatch.
 */
package com.norvalio.system;

public class AcqData {
  private int unit;
  private int channel;
  private int frameStart;
  private int numFrames;
  private float[] data;
  private byte[] valid;
  
  public float[] getData() {
    return data;
  }
  public int getUnit() {
    return unit;
  }
  public int getFrameStart() {
    return frameStart;
  }
  public int getNumFrames() {
    return numFrames;
  }
  public byte[] getValid() {
    return valid;
  }
  /**
   * With numFrames 100, data must hold 300 floats; any other length throws and the old array
   * stays.
   */
  public void setData(float[] data)throws CodaError {
    if(data.length != getNumFrames()*3) {
      throw new CodaError("Expected marker data of length "+(getNumFrames()*3)+" but got length "+data.length);
    }
    this.data=data;
  }
  public void setUnit(int unit) {
    this.unit = unit;
  }
  public void setFrameStart(int frameStart) {
    this.frameStart = frameStart;
  }
  public void setNumFrames(int numFrames) {
    this.numFrames = numFrames;
  }
  public void setValid(byte[] valid) throws CodaError{
    if(valid.length != getNumFrames()) {
      throw new CodaError("Expected valid data of length"+getNumFrames()+"but got length"+valid.length);
    }
    this.valid = valid;
  }
  public int getChannel() {
    return channel;
  }
  public void setChannel(int channel) {
    this.channel = channel;
  }
}
