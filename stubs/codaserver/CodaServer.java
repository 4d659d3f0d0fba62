/*
 * A stand-in for the Coda server, which drives Coda motion-capture units and can't be had here.
 * It is written from what CODANETClient sends and reads, and nothing else: no hardware is driven.
 * It listens on TCP 4545 and serves each connection on its own thread; all connections share one
 * system state. A marker's position is made up from its unit, channel and frame:
 * x = 100 x channel, y = 100 x unit, z = frame.
 * Run it on its own with: java -cp target/classes stubs/codaserver/CodaServer.java
 */
package codaserver;

import com.norvalio.system.CommandID;
import com.norvalio.system.Constants;
import com.norvalio.system.Mode;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class CodaServer {
  public static final int PORT = 4545;
  /** Frame rate in Hz of each marker mode, indexed as in Mode. */
  private static final int[] MODE_RATES = {100, 120, 200, 400, 800};
  /** What a unit whose transform was never set answers: zero offset, identity matrix. */
  private static final float[] NO_TRANSFORM = {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1};

  private final ServerSocket listener;
  private final List<Socket> connections = new ArrayList<>();

  // The system state that every connection shares, guarded by this object.
  public volatile String directory;
  public volatile int transformActive, autoGrab, externalSync, activeHigh, saveMode;
  public volatile byte[] interest = new byte[10];
  private boolean started, aligned, acquiring, timestamping;
  private byte[] activeUnits = new byte[10];
  private int maxMarkers, modeSerial;
  private float rate; // 0 while no mode is set
  private long modeSetAt, acqStartedAt, timerStartedAt;
  private int acqMaxFrames, acqFrames, acqSerial, bufferFrames;
  private final Map<Integer, float[]> transforms = new HashMap<>();

  /** What one connection keeps: its last error text and the last live frame it was given. */
  private static class Session {
    String lastError;
    int givenSerial = -1;
    int givenFrame;
  }

  public static void main(String[] args) throws IOException {
    CodaServer server = new CodaServer();
    System.out.println("Stand-in Coda server listening on port " + PORT);
    server.run();
  }

  /** Binds the port at once, so a client may connect as soon as this returns. */
  public CodaServer() throws IOException {
    listener = new ServerSocket();
    listener.setReuseAddress(true);
    listener.bind(new InetSocketAddress(PORT));
  }

  /** Accepts connections until shutdown (command 2) closes the listener. */
  public void run() {
    try {
      while (true) {
        Socket socket = listener.accept();
        synchronized (this) {
          connections.add(socket);
        }
        Thread thread = new Thread(() -> serve(socket));
        thread.setDaemon(true);
        thread.start();
      }
    }
    catch (IOException e) {
      // The listener was closed: the server ends.
    }
  }

  private void serve(Socket socket) {
    Session session = new Session();
    try (socket) {
      socket.setTcpNoDelay(true);
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      boolean more = true;
      while (more) {
        more = handle(in.readInt(), in, out, session);
        out.flush();
      }
      shutdown();
    }
    catch (EOFException | SocketException e) {
      // The client went away, or the server shut down.
    }
    catch (IOException | InterruptedException e) {
      System.out.println("Connection ended: " + e);
    }
  }

  private synchronized void shutdown() throws IOException {
    System.out.println("shut down");
    listener.close();
    for (Socket socket : connections) {
      socket.close();
    }
  }

  /** Reads the rest of one request and writes its whole reply. Returns false after shutdown. */
  private synchronized boolean handle(int command, DataInputStream in, DataOutputStream out,
                                      Session s) throws IOException, InterruptedException {
    tick();
    switch (command) {
      case CommandID.CODA_START_UP: {
        byte[] field = new byte[512];
        in.readFully(field);
        directory = text(field);
        started = true;
        System.out.println("startup directory: " + directory);
        status(out, s, null);
        break;
      }
      case CommandID.CODA_SHUT_DOWN:
        status(out, s, null);
        return false;
      case CommandID.CODA_GET_ERROR_MESSAGE: {
        byte[] field = new byte[Constants.CODA_ERROR_MESSAGE_LENGTH];
        if (s.lastError != null) {
          byte[] message = s.lastError.getBytes(StandardCharsets.UTF_8);
          System.arraycopy(message, 0, field, 0, Math.min(message.length, field.length - 1));
        }
        out.writeInt(s.lastError == null ? Constants.CODA_ERROR : Constants.CODA_OK);
        out.write(field);
        break;
      }
      case CommandID.CODA_GET_SYSTEM_STATUS:
        out.writeInt(!started ? Constants.CODA_NOT_WORKING
                     : aligned ? Constants.CODA_OK : Constants.CODA_NO_ALIGNMENT);
        break;
      case CommandID.CODA_ALIGNMENT_CLEAR:
        aligned = false;
        System.out.println("alignment cleared");
        status(out, s, null);
        break;
      case CommandID.CODA_IS_ALIGNED:
        out.writeInt(aligned ? 1 : 0);
        break;
      case CommandID.CODA_GET_NUM_MARKERS:
        out.writeInt(rate > 0 && !acquiring ? maxMarkers : 0);
        break;
      case CommandID.CODA_GET_RATE_MARKER:
        status(out, s, null);
        out.writeFloat(rate);
        break;
      case CommandID.CODA_FRAME_PREPARE:
        if (status(out, s, noMode())) {
          await(() -> isNew(s, liveFrame()));
        }
        break;
      case CommandID.CODA_FRAME_GRAB:
        status(out, s, noMode());
        break;
      case CommandID.CODA_ACQ_IN_PROGRESS:
        out.writeInt(acquiring ? 1 : 0);
        break;
      case CommandID.CODA_ACQ_PREPARE:
      case CommandID.CODA_NET_WAIT_ACQ_STOP:
        await(() -> !acquiring);
        status(out, s, null);
        break;
      case CommandID.CODA_ACQ_START: {
        int maxFrames = in.readInt();
        String error = acquiring ? "An acquisition is already running" : noMode();
        if (error == null) {
          acquiring = true;
          acqStartedAt = System.nanoTime();
          acqMaxFrames = maxFrames;
          bufferFrames = 0;
          acqSerial++;
          notifyAll();
        }
        status(out, s, error);
        break;
      }
      case CommandID.CODA_ACQ_STOP:
        if (status(out, s, acquiring ? null : "No acquisition is running")) {
          endAcquisition();
        }
        break;
      case CommandID.CODA_ACQ_SET_SAVE_MODE: {
        int mode = in.readInt();
        boolean valid = mode >= Constants.CODA_ACQ_SAVE_RAM && mode <= Constants.CODA_ACQ_SAVE_NONE;
        if (valid) {
          saveMode = mode;
          System.out.println("save mode: " + mode);
        }
        status(out, s, valid ? null : "Save mode " + mode + " is not a valid save mode");
        break;
      }
      case CommandID.CODA_ACQ_BUFFER_UPDATE:
        if (status(out, s, acquiring ? null : "No acquisition is running")) {
          bufferFrames = acquired();
        }
        break;
      case CommandID.CODA_FRAME_GET_MARKER: {
        int unit = in.readInt(), channelStart = in.readInt(), numChannels = in.readInt();
        in.readInt(); // the frame asked for; the newest one is always given
        writeFrame(out, s, unit, channelStart, numChannels);
        break;
      }
      case CommandID.CODA_ACQ_GET_NUM_FRAMES_MARKER:
        out.writeInt(acquired());
        break;
      case CommandID.CODA_ACQ_GET_MARKER: {
        int unit = in.readInt(), channel = in.readInt();
        int frameStart = in.readInt(), numFrames = in.readInt();
        boolean ok = status(out, s, unavailable(unit, channel, 1, frameStart, numFrames));
        out.writeInt(unit);
        out.writeInt(channel);
        out.writeInt(frameStart);
        out.writeInt(ok ? numFrames : 0);
        if (ok) {
          writeMarkers(out, unit, channel, 1, frameStart, numFrames);
        }
        break;
      }
      case CommandID.CODA_NET_WAIT_FRAME_GET_MARKER: {
        await(() -> rate > 0 && isNew(s, liveFrame()));
        int unit = 0;
        while (unit < activeUnits.length && activeUnits[unit] == 0) {
          unit++;
        }
        writeFrame(out, s, unit, 0, maxMarkers);
        break;
      }
      case CommandID.CODA_NET_WAIT_ACQ_START: {
        int serial = acqSerial;
        await(() -> acqSerial != serial);
        status(out, s, null);
        break;
      }
      case CommandID.CODA_MODE_SET: {
        byte[] units = new byte[activeUnits.length];
        in.readFully(units);
        int markerMode = in.readInt(), decimation = in.readInt(), markers = in.readInt();
        boolean valid = markerMode >= 0 && markerMode < Mode.numMarkerModes;
        if (valid) {
          activeUnits = units;
          maxMarkers = markers;
          rate = (float) MODE_RATES[markerMode] / (decimation > 1 ? decimation : 1);
          modeSetAt = System.nanoTime();
          modeSerial++;
          notifyAll();
          System.out.println("mode: active units " + Arrays.toString(units) + ", marker mode "
                             + markerMode + ", decimation " + decimation + ", max markers " + markers);
        }
        status(out, s, valid ? null : "Marker mode " + markerMode + " is not a valid marker mode");
        break;
      }
      case CommandID.CODA_ALIGN: {
        int alignmentMode = in.readInt();
        int origin = in.readInt(), xAxis = in.readInt(), plane = in.readInt();
        in.readInt(); // the second marker set and the separation are not used here
        in.readInt();
        in.readInt();
        in.readFloat();
        String error = noMode();
        if (error == null && (origin == xAxis || origin == plane || xAxis == plane
            || !isMarker(origin) || !isMarker(xAxis) || !isMarker(plane))) {
          error = "Alignment markers must be distinct and below " + maxMarkers;
        }
        if (error == null) {
          aligned = true;
          System.out.println("alignment: mode " + alignmentMode + ", origin " + origin
                             + ", x axis " + xAxis + ", plane " + plane);
        }
        status(out, s, error);
        break;
      }
      case CommandID.CODA_GET_TRANSFORM: {
        int unit = in.readInt();
        readFloats(in, NO_TRANSFORM.length);
        status(out, s, null);
        out.writeInt(unit);
        for (float value : transforms.getOrDefault(unit, NO_TRANSFORM)) {
          out.writeFloat(value);
        }
        break;
      }
      case CommandID.CODA_SET_TRANSFORM_ACTIVE:
        transformActive = setting(in, out, s, "transform active");
        break;
      case CommandID.CODA_AUTO_GRAB:
        autoGrab = setting(in, out, s, "auto grab");
        break;
      case CommandID.CODA_SET_INTEREST: {
        byte[] units = new byte[activeUnits.length];
        in.readFully(units);
        interest = units;
        System.out.println("interest: " + Arrays.toString(units));
        status(out, s, null);
        break;
      }
      case CommandID.CODA_SET_TRANSFORM: {
        int unit = in.readInt();
        float[] transform = readFloats(in, NO_TRANSFORM.length);
        transforms.put(unit, transform);
        System.out.println("transform of unit " + unit + ": " + Arrays.toString(transform));
        status(out, s, null);
        break;
      }
      case CommandID.CODA_ACQ_GET_MULTI_MARKER: {
        int autoBufferUpdate = in.readInt(), unit = in.readInt();
        int channelStart = in.readInt(), numChannels = in.readInt();
        in.readInt(); // bufferFrames is a reply field
        int frameStart = in.readInt(), numFrames = in.readInt();
        if (autoBufferUpdate != 0 && acquiring) {
          bufferFrames = acquired();
        }
        boolean ok = status(out, s, unavailable(unit, channelStart, numChannels, frameStart, numFrames));
        out.writeInt(autoBufferUpdate);
        out.writeInt(unit);
        out.writeInt(channelStart);
        out.writeInt(ok ? numChannels : 0);
        out.writeInt(bufferFrames);
        out.writeInt(frameStart);
        out.writeInt(ok ? numFrames : 0);
        if (ok) {
          writeMarkers(out, unit, channelStart, numChannels, frameStart, numFrames);
        }
        break;
      }
      case CommandID.CODA_SET_EXT_SYNC_IN:
        externalSync = setting(in, out, s, "external sync");
        break;
      case CommandID.CODA_SET_EXT_SYNC_ACTIVE_HIGH:
        activeHigh = setting(in, out, s, "external sync active high");
        break;
      case CommandID.CODA_SET_TIMESTAMPING:
        timestamping = setting(in, out, s, "timestamping") != 0;
        if (timestamping) {
          timerStartedAt = System.nanoTime();
        }
        break;
      case CommandID.CODA_GET_TIMESTAMPS:
        if (status(out, s, timestamping ? null : "Timestamping is off")) {
          double internal = rate > 0 ? liveFrame() / rate : 0;
          out.writeDouble(internal);
          out.writeDouble(externalSync != 0 ? internal : 0);
          out.writeDouble((System.nanoTime() - timerStartedAt) / 1e9);
        }
        break;
      case CommandID.CODA_TIMESTAMP_PREPARE:
        out.writeInt(timestamping ? 1 : 0);
        break;
      default:
        status(out, s, "Unknown command " + command);
    }
    return true;
  }

  /** Writes the status: 0, or CODA_ERROR with the text kept for command 3. True when 0. */
  private static boolean status(DataOutputStream out, Session s, String error) throws IOException {
    if (error != null) {
      s.lastError = error;
    }
    out.writeInt(error == null ? Constants.CODA_OK : Constants.CODA_ERROR);
    return error == null;
  }

  /** Takes one int setting, prints it and replies 0. */
  private static int setting(DataInputStream in, DataOutputStream out, Session s, String name)
      throws IOException {
    int value = in.readInt();
    System.out.println(name + ": " + value);
    status(out, s, null);
    return value;
  }

  private static String text(byte[] field) {
    int end = 0;
    while (end < field.length && field[end] != 0) {
      end++;
    }
    return new String(field, 0, end, StandardCharsets.US_ASCII);
  }

  private static float[] readFloats(DataInputStream in, int count) throws IOException {
    float[] values = new float[count];
    for (int i = 0; i < count; i++) {
      values[i] = in.readFloat();
    }
    return values;
  }

  private String noMode() {
    return rate > 0 ? null : "No mode is set";
  }

  private boolean isMarker(int marker) {
    return marker >= 0 && marker < maxMarkers;
  }

  /** The newest live frame: frames restart at 0 when a mode is set and come at the rate. */
  private int liveFrame() {
    return (int) ((System.nanoTime() - modeSetAt) * (double) rate / 1e9);
  }

  private boolean isNew(Session s, int frame) {
    return s.givenSerial != modeSerial || frame > s.givenFrame;
  }

  /** Frames acquired by the latest acquisition so far. */
  private int acquired() {
    if (!acquiring) {
      return acqFrames;
    }
    int frames = (int) ((System.nanoTime() - acqStartedAt) * (double) rate / 1e9);
    return acqMaxFrames > 0 ? Math.min(frames, acqMaxFrames) : frames;
  }

  private void endAcquisition() {
    acqFrames = acquired();
    bufferFrames = acqFrames;
    acquiring = false;
    notifyAll();
  }

  /** Ends an acquisition that has reached its frame count. */
  private void tick() {
    if (acquiring && acqMaxFrames > 0 && acquired() >= acqMaxFrames) {
      endAcquisition();
    }
  }

  /** Waits, letting other connections in, until the condition holds. */
  private void await(BooleanSupplier condition) throws InterruptedException {
    while (!condition.getAsBoolean()) {
      wait(2);
      tick();
    }
  }

  /** The error text when a channel range is not available, or null when it is. */
  private String unavailable(int unit, int channelStart, int numChannels) {
    boolean ok = unit >= 0 && unit < activeUnits.length && activeUnits[unit] != 0
        && channelStart >= 0 && numChannels >= 0 && channelStart + numChannels <= maxMarkers;
    return ok ? null : "Channels " + channelStart + " to " + (channelStart + numChannels - 1)
        + " of unit " + unit + " are not available";
  }

  /** As above, and the frames must lie in the acquisition buffer. */
  private String unavailable(int unit, int channelStart, int numChannels, int frameStart,
                             int numFrames) {
    String error = unavailable(unit, channelStart, numChannels);
    if (error == null && (frameStart < 0 || numFrames < 0 || frameStart + numFrames > bufferFrames)) {
      error = "Frames " + frameStart + " to " + (frameStart + numFrames - 1)
          + " are not in the buffer of " + bufferFrames + " frames";
    }
    return error;
  }

  /** Replies with the newest live frame of a channel range, as 448 and 806 do. */
  private void writeFrame(DataOutputStream out, Session s, int unit, int channelStart,
                          int numChannels) throws IOException {
    int frame = rate > 0 ? liveFrame() : 0;
    boolean ok = status(out, s, unavailable(unit, channelStart, numChannels));
    if (ok) {
      s.givenSerial = modeSerial;
      s.givenFrame = frame;
    }
    out.writeInt(unit);
    out.writeInt(channelStart);
    out.writeInt(ok ? numChannels : 0);
    out.writeInt(frame);
    if (ok) {
      writeMarkers(out, unit, channelStart, numChannels, frame, 1);
    }
  }

  /** Positions channel by channel, each over the frames, then one valid byte for each. */
  private static void writeMarkers(DataOutputStream out, int unit, int channelStart,
                                   int numChannels, int frameStart, int numFrames)
      throws IOException {
    for (int channel = channelStart; channel < channelStart + numChannels; channel++) {
      for (int frame = frameStart; frame < frameStart + numFrames; frame++) {
        out.writeFloat(100 * channel);
        out.writeFloat(100 * unit);
        out.writeFloat(frame);
      }
    }
    for (int i = 0; i < numChannels * numFrames; i++) {
      out.writeByte(1);
    }
  }
}
