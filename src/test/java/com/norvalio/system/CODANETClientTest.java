/*
 * Checks each CODANETClient call against an in-process CodaServer, reading both the client's
 * replies and the server's public fields to see what reached it. The server keeps one system state
 * for all connections, so a mode, acquisition or setting left by one test is seen by the next, and
 * tests stop what they start. Expected positions follow the server's rule x = 100 x channel, y =
 * 100 x unit, z = frame.
 */
package com.norvalio.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import codaserver.CodaServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Every job of CODANETClient against the stand-in Coda server, started in-process. connect sleeps
 * a second, so the tests share one connection; each sets the mode it needs. The status test runs
 * first, while the system is not started, and the shutdown test last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CODANETClientTest {
  /**
   * Kept so that the last test can join it once shutdown has closed the listener.
   */
  private static Thread serverThread;
  /**
   * Its public fields are read directly to check what a setting sent.
   */
  private static CodaServer server;
  private static CODANETClient client;

  @BeforeAll
  static void start() throws Throwable {
    server = new CodaServer();
    serverThread = new Thread(server::run);
    serverThread.start();
    // The server binds its port in its constructor, so connecting right after starting the thread
    // cannot miss it.
    client = connected();
  }

  @AfterAll
  static void stop() throws CodaError {
    client.disconnect();
  }

  private static CODANETClient connected() throws CodaError {
    CODANETClient newClient = new CODANETClient();
    newClient.connect("localhost");
    return newClient;
  }

  /** Units 1 and 3 active, 200 Hz decimated by 2, 6 markers. */
  private static void setMode() throws CodaError {
    Mode mode = new Mode();
    mode.setActiveCoda(new byte[] {0, 1, 0, 1});
    mode.setMarkerMode(Mode.markerMode200);
    mode.setDecimation(2);
    mode.setMaxMarker(6);
    client.modeSet(mode);
  }

  /** Checks item i of data against the stand-in's positions. */
  private static void assertMarker(float[] data, int i, int unit, int channel, int frame) {
    // Item i starts at index 3 * i; for unit 3, channel 2, frame 7 the expected triple is {200,
    // 300, 7}.
    assertArrayEquals(new float[] {100 * channel, 100 * unit, frame},
                      new float[] {data[3 * i], data[3 * i + 1], data[3 * i + 2]});
  }

  @Test
  @Order(1)
  void systemStatusFollowsStartupAndAlignment() throws CodaError {
    // Before startup the server answers not working; after startup but before an alignment it
    // answers no alignment.
    assertEquals(Constants.CODA_NOT_WORKING, client.getSystemStatus());
    client.startup(null);
    assertEquals(Constants.CODA_NO_ALIGNMENT, client.getSystemStatus());
    // The server refuses an alignment while no mode is set, so the mode comes first.
    setMode();
    Align align = new Align();
    align.setOriginMarker(0);
    align.setXAxisMarker(1);
    align.setPlaneMarker(2);
    client.align(align);
    assertEquals(Constants.CODA_OK, client.getSystemStatus());
  }

  @Test
  void connectAndDisconnect() throws CodaError {
    CODANETClient other = connected();
    // Both connections see one server state, so their statuses match.
    assertEquals(client.getSystemStatus(), other.getSystemStatus());
    other.disconnect();
  }

  @Test
  void modeSetGivesMarkersAndRate() throws CodaError {
    setMode();
    assertEquals(6, client.getNumMarkers());
    // Marker mode 200 gives 200 Hz, and dividing by decimation 2 gives 100 Hz.
    assertEquals(100.0f, client.getRateMarker());
  }

  @Test
  void alignAndClear() throws CodaError {
    setMode();
    Align align = new Align();
    align.setAlignmentMode(Align.single);
    // Markers 3, 4 and 5 pass the server's check: they are distinct and below the 6 markers that
    // setMode allows.
    align.setOriginMarker(3);
    align.setXAxisMarker(4);
    align.setPlaneMarker(5);
    client.align(align);
    assertTrue(client.isAligned());
    client.alignmentClear();
    assertFalse(client.isAligned());
  }

  @Test
  void transformComesBackAsSet() throws CodaError {
    Transform sent = new Transform();
    sent.setUnit(3);
    sent.setOffset(new float[] {1.5f, -2f, 30f});
    // The matrix is not symmetric, so reading it back in another order would fail the comparison.
    sent.setTransform(new float[] {0, 1, 0, -1, 0, 0, 0, 0, 1});
    client.setTransform(sent);
    Transform read = new Transform();
    read.setUnit(3);
    // Sized as the server's reply, which carries 3 offset values and 9 matrix values after the
    // unit.
    read.setOffset(new float[3]);
    read.setTransform(new float[9]);
    client.getTransform(read);
    assertEquals(3, read.getUnit());
    assertArrayEquals(sent.getOffset(), read.getOffset());
    assertArrayEquals(sent.getTransform(), read.getTransform());
    client.setTransformActive(true);
    assertEquals(1, server.transformActive);
  }

  @Test
  void autoGrabLeavesTransformActiveAlone() throws CodaError {
    client.setTransformActive(true);
    client.autoGrab(true);
    assertEquals(1, server.autoGrab);
    client.autoGrab(false);
    assertEquals(0, server.autoGrab);
    // transformActive is still 1 from the line above, which shows the autoGrab calls did not
    // change it.
    assertEquals(1, server.transformActive);
  }

  @Test
  void interestReachesTheServerAndTheNextCallAnswers() throws CodaError {
    setMode();
    client.setInterest(new boolean[] {true, false, true});
    // A correct count here shows the setInterest reply was read in full, leaving the stream in
    // step.
    assertEquals(6, client.getNumMarkers());
    // Three flags went in, yet the server holds ten bytes: the client is expected to send one byte
    // per unit, with zero past the given ones.
    assertArrayEquals(new byte[] {1, 0, 1, 0, 0, 0, 0, 0, 0, 0}, server.interest);
  }

  @Test
  void framePollingGivesTheNewestFrame() throws CodaError {
    setMode();
    // framePrepare waits for a frame newer than the last one this connection was given;
    // frameGetMarker then gets the newest live frame, whatever frame was asked for.
    client.framePrepare();
    client.frameGrab();
    FrameData frame = new FrameData();
    frame.setUnit(3);
    frame.setChannelStart(2);
    frame.setNumChannels(3);
    client.frameGetMarker(frame);
    assertEquals(3, frame.getNumChannels());
    for (int i = 0; i < 3; i++) {
      // These are channels 2 to 4 of unit 3, each at the frame that the reply names.
      assertMarker(frame.getData(), i, 3, 2 + i, frame.getFrame());
    }
    // One valid byte for each channel.
    assertArrayEquals(new byte[] {1, 1, 1}, frame.getValid());
  }

  @Test
  void unavailableChannelRangeGivesNoChannels() throws CodaError {
    setMode();
    FrameData frame = new FrameData();
    frame.setUnit(1);
    frame.setChannelStart(5);
    frame.setNumChannels(3);
    // Channels 5 to 7 run past the 6 markers, so the server replies with an error and no channels;
    // the test expects the result emptied as well as the exception.
    assertThrows(CodaError.class, () -> client.frameGetMarker(frame));
    assertEquals(0, frame.getNumChannels());
    assertEquals(0, frame.getData().length);
  }

  @Test
  void waitingGivesSuccessiveFramesOfTheLowestActiveUnit() throws CodaError {
    setMode();
    FrameData first = new FrameData();
    // No unit or channels are set, so the server answers for the lowest active unit, which is 1
    // under setMode, and all 6 channels. The second call waits for a frame newer than the first,
    // so its frame number is higher.
    client.waitFrameGetMarker(first);
    FrameData second = new FrameData();
    client.waitFrameGetMarker(second);
    assertTrue(second.getFrame() > first.getFrame());
    for (FrameData frame : new FrameData[] {first, second}) {
      assertEquals(1, frame.getUnit());
      assertEquals(6, frame.getNumChannels());
      for (int channel = 0; channel < 6; channel++) {
        assertMarker(frame.getData(), channel, 1, channel, frame.getFrame());
      }
    }
  }

  @Test
  void acquisitionControl() throws CodaError {
    setMode();
    client.acqSetSaveMode(Constants.CODA_ACQ_SAVE_DISK);
    assertEquals(Constants.CODA_ACQ_SAVE_DISK, server.saveMode);
    // A count of 0 sets no frame limit, so the acquisition runs until acqStop.
    client.acqStart(0);
    assertTrue(client.acqInProgress());
    client.acqStop();
    assertFalse(client.acqInProgress());
    client.acqStart(10);
    // acqPrepare waits until the 10 frames are in, about 0.1 s at 100 Hz.
    client.acqPrepare();
    assertFalse(client.acqInProgress());
    assertEquals(10, client.acqGetNumFramesMarker());
    client.acqStart(5);
    // waitAcqStop returns once the 5-frame acquisition has ended by itself.
    client.waitAcqStop();
    assertEquals(5, client.acqGetNumFramesMarker());
  }

  @Test
  void acquisitionOnAnotherConnectionReleasesWaitAcqStart() throws Throwable {
    setMode();
    CODANETClient other = connected();
    Thread waiting = new Thread(() -> {
      try {
        // Blocks until an acquisition starts on any connection.
        client.waitAcqStart();
      }
      catch (CodaError e) {
        // The thread ends at once, and the test fails below on the acquisition it did not see.
      }
    });
    waiting.start();
    // After 200 ms with no acquisition, the thread must still be waiting.
    Thread.sleep(200);
    assertTrue(waiting.isAlive());
    other.acqStart(5);
    waiting.join(5000);
    assertFalse(waiting.isAlive());
    // Waits out the 5 frames, since the server refuses acqStart while an acquisition runs and
    // later tests start their own.
    other.acqPrepare();
    other.disconnect();
  }

  @Test
  void acquiredDataFollowsTheFrames() throws CodaError {
    setMode();
    client.acqStart(10);
    client.acqPrepare();
    AcqData data = new AcqData();
    data.setUnit(1);
    data.setChannel(4);
    // Frames 2 to 6 lie within the 10-frame buffer, so item i is frame 2 + i.
    data.setFrameStart(2);
    data.setNumFrames(5);
    client.acqGetMarker(data);
    assertEquals(5, data.getNumFrames());
    for (int i = 0; i < 5; i++) {
      assertMarker(data.getData(), i, 1, 4, 2 + i);
    }
    AcqDataMulti multi = new AcqDataMulti();
    multi.setUnit(3);
    multi.setChannelStart(1);
    multi.setNumChannels(2);
    multi.setNumFrames(10);
    client.acqGetMultiMarker(multi);
    // Data runs channel by channel over all 10 frames, so channel c, frame f is item 10 * c + f;
    // one valid byte for each gives 2 x 10 = 20.
    assertEquals(10, multi.getBufferFrames());
    assertEquals(20, multi.getValid().length);
    for (int channel = 0; channel < 2; channel++) {
      for (int frame = 0; frame < 10; frame++) {
        assertMarker(multi.getData(), 10 * channel + frame, 3, 1 + channel, frame);
      }
    }
  }

  @Test
  void bufferHoldsOnlyUpdatedFrames() throws Throwable {
    setMode();
    // With no frame limit, the buffer stays empty until acqBufferUpdate, so the read of 3 frames
    // fails even though at least 3 were acquired.
    client.acqStart(0);
    while (client.acqGetNumFramesMarker() < 3) {
      Thread.sleep(10);
    }
    AcqData data = new AcqData();
    data.setUnit(1);
    data.setNumFrames(3);
    assertThrows(CodaError.class, () -> client.acqGetMarker(data));
    assertEquals(0, data.getNumFrames());
    // The buffer now holds every frame acquired so far, which is at least 3.
    client.acqBufferUpdate();
    data.setNumFrames(3);
    client.acqGetMarker(data);
    // The channel is left unset here, and the third item is expected from channel 0, frame 2.
    assertMarker(data.getData(), 2, 1, 0, 2);
    // Stopped so that later tests can start an acquisition.
    client.acqStop();
  }

  @Test
  void externalSyncGivesTheExternalTimestamp() throws CodaError {
    setMode();
    client.setExternalSync(true);
    client.setExternalSyncActiveHigh(true);
    assertEquals(1, server.externalSync);
    assertEquals(1, server.activeHigh);
    client.setTimestamping(true);
    Timestamps stamps = new Timestamps();
    client.getTimestamps(stamps);
    // With external sync on, the server reports the external timestamp as equal to the internal
    // one.
    assertEquals(stamps.getInternalTimestamp(), stamps.getExternalTimestamp());
    // Turned off because the server state carries over, and the timestamp test expects an external
    // timestamp of 0.
    client.setExternalSync(false);
  }

  @Test
  void timestampsFollowTheLiveFrames() throws Throwable {
    setMode();
    client.setExternalSync(false);
    client.setTimestamping(true);
    // setMode restarted the live frames at 0; after 50 ms at 100 Hz about 5 frames have come, so
    // the internal time is near 0.05 s, above the 0.04 checked.
    Thread.sleep(50);
    client.timestampPrepare();
    Timestamps stamps = new Timestamps();
    client.getTimestamps(stamps);
    assertTrue(stamps.getInternalTimestamp() >= 0.04, "internal " + stamps.getInternalTimestamp());
    assertEquals(0, stamps.getExternalTimestamp());
    // timeNow counts from when timestamping was turned on, which was before the sleep.
    assertTrue(stamps.getTimeNow() >= 0.04, "now " + stamps.getTimeNow());
    client.setTimestamping(false);
    // With timestamping off, getTimestamps gives an error.
    assertThrows(CodaError.class, () -> client.getTimestamps(new Timestamps()));
  }

  @Test
  void serverErrorCarriesItsTextAndTheConnectionGoesOn() throws CodaError {
    setMode();
    Mode mode = new Mode();
    mode.setActiveCoda(new byte[] {1});
    // numMarkerModes is one past the last valid marker mode, so the server refuses it and keeps
    // the previous mode.
    mode.setMarkerMode(Mode.numMarkerModes);
    CodaError error = assertThrows(CodaError.class, () -> client.modeSet(mode));
    // The message is the server's own text, fetched after the error status.
    assertEquals("Marker mode 5 is not a valid marker mode", error.getMessage());
    // 6 markers show that the earlier setMode still holds and that the stream is still in step.
    assertEquals(6, client.getNumMarkers());
  }

  @Test
  @Order(Integer.MAX_VALUE)
  void startupKeepsTheDirectoryAndShutdownStopsTheServer() throws Throwable {
    // This test runs last, because shutdown ends the server for good.
    client.startup("C:\\coda\\system");
    assertEquals("C:\\coda\\system", server.directory);
    // A null directory reaches the server as an empty string.
    client.startup(null);
    assertEquals("", server.directory);
    client.shutdown();
    serverThread.join(5000);
    // Shutdown closed the listener, so a new connection fails.
    assertThrows(CodaError.class, () -> new CODANETClient().connect("localhost"));
  }
}
