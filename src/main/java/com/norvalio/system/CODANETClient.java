package com.norvalio.system;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * This class provides an oject orientated network based interface to the Coda Datastream
 */
public class CODANETClient {
  /**
   * Every public call is synchronized, so one request and its whole reply are never interleaved
   * with another thread's traffic. The protocol is strictly one request followed by its reply.
   */
  Socket clientSocket;
  DataInputStream input;
  DataOutputStream output;
  BufferedOutputStream outputBuffer;

  /**
   * The server is reached on this fixed TCP port; connect takes only the host.
   */
  private final static short portNumber = 4545;



  /**
   * Connects to the Coda server.
   * @param server address of the machine that the server runs on.
   * @throws CodaError
   */
  public synchronized void connect(String server) throws CodaError {
    try {
      clientSocket = new Socket(server, portNumber);
      input = new DataInputStream(new BufferedInputStream(clientSocket.
          getInputStream(), 16384));
      // Writes sit in this 16 KB buffer until outputBuffer.flush. Every request must therefore
      // flush before reading its reply, or both ends wait.
      outputBuffer = new BufferedOutputStream(clientSocket.getOutputStream(),
                                              16384);
      output = new DataOutputStream(outputBuffer);
      // Sends each small command as soon as it is flushed instead of holding it back to coalesce.
      clientSocket.setTcpNoDelay(true);
      clientSocket.setSoTimeout(0); //The server tends to pause for long periods,
      // so set this to wait indefinatly
      Thread.sleep(1000); //Wait about a sec for data to flow. Otherwise the program can race ahead too fast.
    }
    catch (IOException e) {
      throw new CodaError("Unable to connect to ActiveHub because:" +
                          e.getMessage());
    } catch (InterruptedException e) {
      throw new CodaError("Interrupted while waiting for sockets to settel.");
    }
  }


  /**
   * Disconnects from the Coda server.
   * @throws CodaError
   */
  public synchronized void disconnect() throws CodaError {
    // Must follow a successful connect. With null fields this throws NullPointerException, not
    // CodaError. Afterwards connect is needed again.
    try {
      input.close();
      output.close();
      clientSocket.close();
      clientSocket = null;
      input = null;
      output = null;
    }
    catch (IOException e) {
      throw new CodaError("Unable to disconnect from ActiveHub because:" +
                          e.getMessage());
    }
  }

  /**
   * Blocks until an acquisition has been started by the user, or the dislay
   * launches an acquition on its own.
   * @throws CodaError
   */
  public synchronized void waitAcqStart() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_NET_WAIT_ACQ_START);
  }

  /**
   * Blocks until the CODA display stops an acquisition. This may be cancled manually by the user or there may be a stop condition.
   * @throws CodaError
   */
  public synchronized void waitAcqStop() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_NET_WAIT_ACQ_STOP);
  }

  /**
   * Blocks until data for a new frame is available then returns that data.
   * Data only becomes available when the mode state is changed.
   * If there is a disconnect or fatal error this always blocks.
   * @param frame FrameData object that gets filled in. If the number of channels has changed, getData and getValid will return null and the object should not be used until it is correctly filled again. If necesary the object can be deleted and a new one created.
   * @throws CodaError
   */
  public synchronized void waitFrameGetMarker(FrameData frame) throws
      CodaError {
    try {
      output.writeInt(CommandID.CODA_NET_WAIT_FRAME_GET_MARKER);
      outputBuffer.flush();
      // The reply is status, unit, channelStart, numChannels and frame, then 3 floats per channel,
      // then one valid byte per channel.
      int returnCode = input.readInt();

      frame.setUnit(input.readInt());
      frame.setChannelStart(input.readInt());
      frame.setNumChannels(input.readInt());
      frame.setFrame(input.readInt());
      // The count comes from the server. Negative values or products beyond int range are rejected
      // before anything is allocated.
      int numChannels = checkedCount(frame.getNumChannels(), 1);
      frame.setData(readFloats(checkedCount(numChannels, 3)));

      frame.setValid(readBytes(numChannels));

      // The whole payload is consumed before errorFactory sends its own request, so the stream
      // stays aligned with the next reply.
      if (returnCode != Constants.CODA_OK) {
        errorFactory();
      }
    }
    catch (IOException e) {
      throw new CodaError("Netowrk Problem because:" + e.getMessage());
    }
  }

  /**
   * Basic start up commands for the display.
   * @param systemDirectory Sets the location of the coda_system.sys file on the Coda Control computer. If null the default local directory is left unchanged.
   * @throws CodaError
   */
  public synchronized void startup(String systemDirectory) throws CodaError {
    try {
      int systemDirectoryLength = 0;
      // Command 1 is followed by a fixed 512-byte field: path bytes, a zero terminator, then zero
      // padding. A 10-character path writes 11 bytes and 501 zeros, and null writes 512 zeros. The
      // field fits at most 511 path characters.
      output.writeInt(CommandID.CODA_START_UP);
      if (systemDirectory == null) {
        systemDirectoryLength = 0;
      }
      else {
        systemDirectoryLength = systemDirectory.length() + 1;
        output.writeBytes(systemDirectory); //writeBytes keeps only the low byte of each char. We assume pathnames are plain ascii.
        output.writeByte(0);
      }
      for (int i = 0; i < 512 - systemDirectoryLength; i++) {
        output.writeByte(0);
      }
      outputBuffer.flush();
      readStandardReturnCode();
    }
    catch (IOException e) {
      throw new CodaError(e.getMessage());
    }
  }

  /**
   * Exits the CODA display software and terminates the Analog Control Interface Host service. This function does not clearly disconnect the network, so disconnect() should be called.
   * @throws CodaError
   */
  public synchronized void shutdown() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_SHUT_DOWN);
  }

  /**
   * Returns the current status of the system.
   * @return
   * @throws CodaError
   */
  public synchronized int getSystemStatus() throws CodaError {
    // The reply is one raw int taken as the value. No status code precedes it and none is checked.
    return simpleIDWithReturnValue(CommandID.CODA_GET_SYSTEM_STATUS);
  }

  /**
   * Clears the current alignment.
   * @throws CodaError
   */
  public synchronized void alignmentClear() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_ALIGNMENT_CLEAR);
  }

  /**
   * Retuns true if the system is currently aligned, false otherwise.
   * @return
   * @throws CodaError
   */
  public synchronized boolean isAligned() throws CodaError {
    // Any nonzero reply counts as aligned.
    if (simpleIDWithReturnValue(CommandID.CODA_IS_ALIGNED) != 0) {
      return true;
    }
    else {
      return false;
    }

  }

  /**
   * Returns the current number of active markers if the mode is set and not capturing .
   * Returns zero otherwise.
   * @return
   * @throws CodaError
   */
  public synchronized int getNumMarkers() throws CodaError {
    return simpleIDWithReturnValue(CommandID.CODA_GET_NUM_MARKERS);
  }

  /**
   * Returns the frame rate for a given mode, or zero otherwise.
   * @return
   * @throws CodaError
   */
  public synchronized float getRateMarker() throws CodaError {
    try {
      output.writeInt(CommandID.CODA_GET_RATE_MARKER);
      outputBuffer.flush();
      // The reply is a status int followed by the rate as a float. Both are read before errorFactory
      // sends its own request, so the stream stays aligned with the next reply.
      int returnCode = input.readInt();
      float rate = input.readFloat();
      if (returnCode != Constants.CODA_OK) {
        errorFactory();
      }
      return rate;
    }
    catch (IOException e) {
      throw new CodaError("Network problem because:" + e.getMessage());
    }

  }

  /**
   * Blocks until a Marker frame is available.
   * This is not a good way to get frame data, though if want to force the upacking of newly available frames then it
   * could be usefull. It could also be usefull if you want to start acquition and not have it signal to the control display.
   * @throws CodaError
   */
  public synchronized void framePrepare() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_FRAME_PREPARE);
  }

  /**
   * Forces the display to poll the network to see if a new marker frame is available.
   * It is good way to invoke the new frame data to be unpacked but doesn't mean a new fram is actually made available.
   * @throws CodaError
   */
  public synchronized void frameGrab() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_FRAME_GRAB);
  }

  /**
   * Returns true if an acquisition is in process, false otherwise.
   * @return
   * @throws CodaError
   */
  public synchronized boolean acqInProgress() throws CodaError {
    // Any nonzero reply counts as in progress.
    if (simpleIDWithReturnValue(CommandID.CODA_ACQ_IN_PROGRESS) != 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Blocks until all the acquisition data is available.
   * This is not a good way to acquire frame data as it doesn't do anything with the newly available data.
   * @throws CodaError
   */
  public synchronized void acqPrepare() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_ACQ_PREPARE);
  }

  /**
   * To start an acquisition. This unblocks if an acquisition is not being triggered by the user.
   * Also, the acquisition will stop if the specified number of frames is reached and that number of
   * frames is non-zero.
   * @param maxFrames
   * @throws CodaError
   */
  public synchronized void acqStart(int maxFrames) throws CodaError {
    simpleIDWithParam(CommandID.CODA_ACQ_START, maxFrames);
  }


  /**
   * To manually stop an acquisition.
   * @throws CodaError
   */
  public synchronized void acqStop() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_ACQ_STOP);
  }

  /**
   * Specify the buffer mode. @see Mode
   * @param saveMode
   * @throws CodaError
   */
  public synchronized void acqSetSaveMode(int saveMode) throws CodaError {
    simpleIDWithParam(CommandID.CODA_ACQ_SET_SAVE_MODE, saveMode);
  }

  /**
   * Update marker buffer with new marker data from the Coda display for when the save mode is continuous or set is public.
   * The acquisition must be in progress. This must be called before using acqGetMarker.
   * @throws CodaError
   */
  public synchronized void acqBufferUpdate() throws CodaError {
    simpleIDWithErrorCode(CommandID.CODA_ACQ_BUFFER_UPDATE);
  }

  /**
   * Will poll the network and return any new data that is available but not block to see if new data might become available.
   * If channelStart or numCHannels exceeds what is available an error is generated but valid data is unchanged and numChannels is set to zero.
   * If abort is returned the object shoul not be used until it is correctly filled. You may delete the object.
   * @param frame
   * @throws CodaError
   */
  public synchronized void frameGetMarker(FrameData frame) throws CodaError {
    try {
      // The frame object is both the request and the result. Its current unit, channelStart,
      // numChannels and frame are sent, and the reply overwrites all four.
      output.writeInt(CommandID.CODA_FRAME_GET_MARKER);
      output.writeInt(frame.getUnit());
      output.writeInt(frame.getChannelStart());
      output.writeInt(frame.getNumChannels());
      output.writeInt(frame.getFrame());
      outputBuffer.flush();
      int returnCode = input.readInt();
      frame.setUnit(input.readInt());
      frame.setChannelStart(input.readInt());
      frame.setNumChannels(input.readInt());
      frame.setFrame(input.readInt());
      int numChannels = checkedCount(frame.getNumChannels(), 1);
      frame.setData(readFloats(checkedCount(numChannels, 3)));

      frame.setValid(readBytes(numChannels));

      if (returnCode != Constants.CODA_OK) {
        errorFactory();
      }
    }
    catch (IOException e) {
      throw new CodaError("Netowrk Problem because:" + e.getMessage());
    }

  }

  /**
   * This functin returns the number of frames for the moste recent aquisition.
   * If no system available, or no frames captured returns zero.
   * You can call this in the middle of an acquisition to determine the number of frames so far.
   * @return returns number of Framse
   * @throws CodaError
   */

  public synchronized int acqGetNumFramesMarker() throws CodaError {
    return simpleIDWithReturnValue(CommandID.CODA_ACQ_GET_NUM_FRAMES_MARKER);
  }

  /**
   * Get the latest marker data from the acqusition buffer. @see acqBufferUpdate();
   * @param data  AcqData contaning marker data.
   * @throws CodaError
   */
  public synchronized void acqGetMarker(AcqData data) throws CodaError {
    try {
      // The reply echoes the four request fields. setNumFrames must run before setData and
      // setValid, because they check array lengths against it.
      output.writeInt(CommandID.CODA_ACQ_GET_MARKER);
      output.writeInt(data.getUnit());
      output.writeInt(data.getChannel());
      output.writeInt(data.getFrameStart());
      output.writeInt(data.getNumFrames());
      outputBuffer.flush();
      int returnCode = input.readInt();
      data.setUnit(input.readInt());
      data.setChannel(input.readInt());
      data.setFrameStart(input.readInt());
      data.setNumFrames(input.readInt());
      int numFrames = checkedCount(data.getNumFrames(), 1);
      data.setData(readFloats(checkedCount(numFrames, 3)));
      data.setValid(readBytes(numFrames));
      if (returnCode != Constants.CODA_OK) {
        errorFactory();
      }
    }
    catch (IOException e) {
      throw new CodaError("Network problem because:" + e.getMessage());
    }
  }


  /**
   * Gets marker data for a range of channels over a range of frames.
   * @param data AcqDataMulti that is sent as the request and filled in with the reply.
   * @throws CodaError
   */
  public synchronized void acqGetMultiMarker(AcqDataMulti data) throws
      CodaError {
    try {
      // Seven ints follow the command, and the reply echoes all seven after the status in the same
      // order.
      output.writeInt(CommandID.CODA_ACQ_GET_MULTI_MARKER);
      output.writeInt(data.getAutoBufferUpdate());
      output.writeInt(data.getUnit());
      output.writeInt(data.getChannelStart());
      output.writeInt(data.getNumChannels());
      output.writeInt(data.getBufferFrames());
      output.writeInt(data.getFrameStart());
      output.writeInt(data.getNumFrames());

      outputBuffer.flush();
      int returnCode = input.readInt();
      data.setAutoBufferUpdate(input.readInt());
      data.setUnit(input.readInt());
      data.setChannelStart(input.readInt());
      data.setNumChannels(input.readInt());
      data.setBufferFrames(input.readInt());
      data.setFrameStart(input.readInt());
      data.setNumFrames(input.readInt());
      // Checked in two steps so that neither channels × frames nor the ×3 can overflow. For
      // example, 4 × 100 gives 400 items, then 1200 floats.
      int numItems = checkedCount(data.getNumChannels(), data.getNumFrames());
      data.setData(readFloats(checkedCount(numItems, 3)));
      data.setValid(readBytes(numItems));
      if (returnCode != Constants.CODA_OK) {
        errorFactory();
      }
    }
    catch (IOException e) {
      throw new CodaError("Network problem because:" + e.getMessage());
    }
  }

  /**
   * Sets the mode of operation for the Coda system.
   * Resets the system, so channel numbers can change and corditues may restart at zero.
   * @param newMode
   * @throws CodaError
   */
  public synchronized void modeSet(Mode newMode) throws CodaError {
    try {
      output.writeInt(CommandID.CODA_MODE_SET);
      // Always exactly 10 bytes: entries past the tenth are dropped and missing ones are sent as
      // zero.
      for (int count = 0; count < Constants.CODA_MAX_UNITS; count++) {
        byte[] activeCoda = newMode.getActiveCoda();
        if (count < activeCoda.length) {
          output.writeByte(activeCoda[count]);
        }
        else {
          output.writeByte(0);
        }
      }
      output.writeInt(newMode.getMarkerMode());
      output.writeInt(newMode.getDecimation());
      output.writeInt(newMode.getMaxMarker());
      outputBuffer.flush();
      readStandardReturnCode();
    }
    catch (IOException e) {
      throw new CodaError("Network Problem because:" + e.getMessage());
    }
  }

  /**
   *
   * Note if the seperation value is not defined for that alignmentMode it's value is ignored.
   * @param newAlignment
   * @throws CodaError
   */
  public synchronized void align(Align newAlignment) throws CodaError {
    try {
      // The wire order is fixed by these writes; the separation is always sent last, even when it
      // is unused.
      output.writeInt(CommandID.CODA_ALIGN);
      output.writeInt(newAlignment.getAlignmentMode());
      output.writeInt(newAlignment.getOriginMarker());
      output.writeInt(newAlignment.getXAxisMarker());
      output.writeInt(newAlignment.getPlaneMarker());
      output.writeInt(newAlignment.getOriginMarker2());
      output.writeInt(newAlignment.getXAxisMarker2());
      output.writeInt(newAlignment.getPlaneMarker2());
      output.writeFloat(newAlignment.getSeperation());
      outputBuffer.flush();

      readStandardReturnCode();
    }
    catch (IOException e) {
      throw new CodaError("Network problem because" + e.getMessage());
    }
  }

  /**
   * Returns the align transform (ACI unit 64-(64+15)) that contains the system transform and the origin offset.
   * @param newTransform
   * @throws CodaError
   */
  public synchronized void getTransform(Transform newTransform) throws
      CodaError {
    try {
      // The request carries as many floats as the object's arrays hold. The reply always has 3
      // offset floats and 9 matrix floats, which replace the arrays.
      output.writeInt(CommandID.CODA_GET_TRANSFORM);
      output.writeInt(newTransform.getUnit());
      for (int i = 0; i < newTransform.getOffset().length; i++) {
        output.writeFloat(newTransform.getOffset()[i]);
      }
      for (int i = 0; i < newTransform.getTransform().length; i++) {
        output.writeFloat(newTransform.getTransform()[i]);
      }
      outputBuffer.flush();

      int returnCode = input.readInt();
      newTransform.setUnit(input.readInt());
      float[] newOffset = new float[3];
      for (int i = 0; i < 3; i++) {
        newOffset[i] = input.readFloat();
      }
      newTransform.setOffset(newOffset);
      float[] newMatrix = new float[9];
      for (int i = 0; i < 9; i++) {
        newMatrix[i] = input.readFloat();
      }
      newTransform.setTransform(newMatrix);

      if (returnCode != Constants.CODA_OK) {
        errorFactory();
      }
    }
    catch (IOException e) {
      throw new CodaError("Netowrk problem because:" + e.getMessage());
    }
  }

  /**
   * Turns the default alignment on or off.
   * @param active
   * @throws CodaError
   */
  public synchronized void setTransformActive(boolean active) throws CodaError {
    simpleIDWithParam(CommandID.CODA_SET_TRANSFORM_ACTIVE, active ? 1 : 0);
  }

  /**
   * Turns the default autograb on or off.
   * @param enabled
   * @throws CodaError
   */
  public synchronized void autoGrab(boolean enabled) throws CodaError {
    simpleIDWithParam(CommandID.CODA_AUTO_GRAB, enabled ? 1 : 0);
  }

  /**
   * Indicate which markers should be updated for a given ACI Unit
   * @param interest
   * @throws CodaError
   */
  public synchronized void setInterest(boolean[] interest) throws CodaError {
    try {
      output.writeInt(CommandID.CODA_SET_INTEREST);
      // Always exactly 10 bytes: entries past the tenth are dropped and missing ones are sent as
      // 0.
      for (int i = 0; i < 10; i++) {
        if (i < interest.length) {
          output.writeByte(interest[i] ? 1 : 0);
        }
        else {
          output.writeByte(0);
        }
      }
      outputBuffer.flush();
      readStandardReturnCode();
    }
    catch (IOException e) {
      throw new CodaError("Network problem because:" + e.getMessage());
    }
  }

  /**
   * Assigns an alignment transform to the given ACI unit.
   * @param newTransform
   * @throws CodaError
   */
  public synchronized void setTransform(Transform newTransform) throws
      CodaError {
    try {
      output.writeInt(CommandID.CODA_SET_TRANSFORM);
      output.writeInt(newTransform.getUnit());
      // Offset first, then matrix, the same order getTransform reads back.
      for (int i = 0; i < newTransform.getOffset().length; i++) {
        output.writeFloat(newTransform.getOffset()[i]);
      }
      for (int i = 0; i < newTransform.getTransform().length; i++) {
        output.writeFloat(newTransform.getTransform()[i]);
      }
      outputBuffer.flush();
      readStandardReturnCode();
    }
    catch (IOException e) {
      throw new CodaError("Network problem because:" + e.getMessage());
    }
  }

  /**
   *  Sets EXTERNAL SYNC
   * @param enabled
   * @throws CodaError
   */
  public synchronized void setExternalSync(boolean enabled) throws CodaError {
    simpleIDWithParam(CommandID.CODA_SET_EXT_SYNC_IN, enabled ? 1 : 0);
  }

  /**
   * States if DETERMINE ACTIVE indicates active
   * @param activeHigh
   * @throws CodaError
   */
  public synchronized void setExternalSyncActiveHigh(boolean activeHigh) throws
      CodaError {
    simpleIDWithParam(CommandID.CODA_SET_EXT_SYNC_ACTIVE_HIGH, activeHigh ? 1 : 0);
  }

  /**
   * Starts the hardware timer necessary to gather time-stamp data
   * company with marker data.
   * @param enabled
   * @throws CodaError
   */
  public synchronized void setTimestamping(boolean enabled) throws CodaError {
    simpleIDWithParam(CommandID.CODA_SET_TIMESTAMPING, enabled ? 1 : 0);
  }

  /**
   * Returns the recent time-stamping setPublic values.
   * @param newTimeStamps
   * @throws CodaError
   */
  public synchronized void getTimestamps(Timestamps newTimeStamps) throws
      CodaError {
    try {
      output.writeInt(CommandID.CODA_GET_TIMESTAMPS);

      outputBuffer.flush();
      // After a zero status, three doubles follow: internal, external, then current time.
      readStandardReturnCode();
      newTimeStamps.setInternalTimestamp(input.readDouble());
      newTimeStamps.setExternalTimestamp(input.readDouble());
      newTimeStamps.setTimeNow(input.readDouble());
    }
    catch (IOException e) {
      throw new CodaError("Network Problem because:" + e.getMessage());
    }
  }

  /**
   * Determines if the system is ready to unpack the data necessary for time-stamping.
   * @throws CodaError
   */
  public synchronized void timestampPrepare() throws CodaError {
    simpleIDWithReturnValue(CommandID.CODA_TIMESTAMP_PREPARE);
  }


  /**
   * The request is the command int alone, and the reply is a status int alone.
   */
  private void simpleIDWithErrorCode(int ID) throws CodaError {
    try {
      output.writeInt(ID);
      outputBuffer.flush();
      readStandardReturnCode();
    }
    catch (IOException e) {
      throw new CodaError("Network error because:" + e.getMessage());
    }

  }

  /**
   * The reply int is returned as is. Nonzero here is data, not an error, so errorFactory is never
   * called.
   */
  private int simpleIDWithReturnValue(int ID) throws CodaError {
    try {
      output.writeInt(ID);
      outputBuffer.flush();
      return input.readInt();
    }
    catch (IOException e) {
      throw new CodaError("Netowrk problem because:" + e.getMessage());
    }
  }

  /**
   * Multiplies in long so the test sees the true product. For example, 1,000,000,000 × 3 =
   * 3,000,000,000 exceeds Integer.MAX_VALUE and is rejected instead of wrapping negative.
   */
  private static int checkedCount(int count, int multiplier) throws CodaError {
    long total = (long) count * multiplier;
    if (count < 0 || multiplier < 0 || total > Integer.MAX_VALUE) {
      throw new CodaError("Invalid item count received from server: " + count +
                          " x " + multiplier);
    }
    return (int) total;
  }

  /**
   * Starts at no more than 4096 slots and doubles as values arrive, so a large count allocates
   * only as data actually comes. For a count of 10000 the sizes go 4096, 8192, 10000. The result
   * is always exactly count long, and a count of 0 gives an empty array.
   */
  private float[] readFloats(int count) throws IOException {
    float[] values = new float[Math.min(count, 4096)];
    for (int i = 0; i < count; i++) {
      if (i == values.length) {
        float[] larger = new float[(int) Math.min(count, 2L * values.length)];
        System.arraycopy(values, 0, larger, 0, i);
        values = larger;
      }
      values[i] = input.readFloat();
    }
    return values;
  }

  /**
   * Grows the same way as readFloats, one byte per item.
   */
  private byte[] readBytes(int count) throws IOException {
    byte[] values = new byte[Math.min(count, 4096)];
    for (int i = 0; i < count; i++) {
      if (i == values.length) {
        byte[] larger = new byte[(int) Math.min(count, 2L * values.length)];
        System.arraycopy(values, 0, larger, 0, i);
        values = larger;
      }
      values[i] = input.readByte();
    }
    return values;
  }

  private void readStandardReturnCode() throws CodaError {
    try {
      int returnCode = input.readInt();
      if (returnCode != Constants.CODA_OK) {
        errorFactory();
      }
    }
    catch (IOException e) {
      throw new CodaError("Network problem because:" + e.getMessage());
    }
  }

  private void simpleIDWithParam(int ID, int param) throws CodaError {
    try {
      output.writeInt(ID);
      output.writeInt(param);
      outputBuffer.flush();
      readStandardReturnCode();
    }
    catch (IOException e) {
      throw new CodaError("Network problem because:" + e.getMessage());
    }
  }

  /**
   * Asks the server for the text of the last error and always throws it as a CodaError.
   */
  private synchronized String errorFactory() throws CodaError {
    // Never returns normally; the String result is unused. Command 3 replies with a status and
    // then a fixed 512-byte field. All 512 bytes are read before inspection so the stream stays
    // aligned.
    try {
      output.writeInt(CommandID.CODA_GET_ERROR_MESSAGE);
      outputBuffer.flush();
      byte[] errorMessageRaw = new byte[Constants.CODA_ERROR_MESSAGE_LENGTH];
      int returnCode = input.readInt();
      for (int i = 0; i < errorMessageRaw.length; i++) {
        errorMessageRaw[i] = input.readByte();
      }
      int errorMessageLength = 0;
      // The message ends at the first zero byte, or covers all 512 bytes if there is none.
      for (int j = 0; j < errorMessageRaw.length && errorMessageRaw[j] != 0;
           j++) {
        errorMessageLength++;
      }
      // Decoded with the platform default charset.
      String errorMessage = new String(errorMessageRaw, 0, errorMessageLength);
      // A nonzero status here means the error text itself could not be fetched.
      if (returnCode != Constants.CODA_OK) {
        throw new CodaError(
            "Error trying to establish CODA error. Sorry, I relaise how annoying that must be.");
      }
      else {
        throw new CodaError(errorMessage);
      }
    }
    catch (IOException e) {
      throw new CodaError("Netwrok problem establishing CODA error:" +
                          e.getMessage());
    }
  }

}
