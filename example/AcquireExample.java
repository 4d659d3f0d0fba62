/*
 * Drives one acquisition through CODANETClient: it connects, starts up the server, sets a mode and
 * aligns, then records ten frames. It then reads three frames of one channel from the acquisition
 * buffer and prints them. The buffer is read only after acqPrepare has returned, once the
 * acquisition has ended.
 */
import com.norvalio.system.AcqData;
import com.norvalio.system.Align;
import com.norvalio.system.CODANETClient;
import com.norvalio.system.CodaError;
import com.norvalio.system.Mode;

/**
 * Acquires 10 frames from the Coda server on the host named by the argument (default localhost)
 * and prints the first frames of one channel.
 * Run: java -cp target/classes example/AcquireExample.java localhost
 */
public class AcquireExample {
  public static void main(String[] args) throws CodaError {
    CODANETClient client = new CODANETClient();
    client.connect(args.length > 0 ? args[0] : "localhost");
    client.startup(null);

    Mode mode = new Mode();
    mode.setActiveCoda(new byte[] {1});
    mode.setMarkerMode(Mode.markerMode200);
    mode.setDecimation(2);
    mode.setMaxMarker(6);
    client.modeSet(mode);

    Align align = new Align();
    align.setAlignmentMode(Align.single);
    align.setOriginMarker(0);
    align.setXAxisMarker(1);
    align.setPlaneMarker(2);
    client.align(align);

    client.acqStart(10);
    // Waits until the ten frames have been recorded, so the buffer read below finds them.
    client.acqPrepare();
    System.out.println("markers: " + client.getNumMarkers() + ", rate: " +
                       client.getRateMarker() + " Hz");

    AcqData data = new AcqData();
    data.setChannel(2);
    data.setNumFrames(3);
    client.acqGetMarker(data);
    float[] xyz = data.getData();
    // getData holds x, y, z for each frame in turn, so frame i starts at index 3 * i.
    for (int i = 0; i < data.getNumFrames(); i++) {
      System.out.println("unit " + data.getUnit() + " channel " + data.getChannel() + " frame " +
                         (data.getFrameStart() + i) + ": " + xyz[3 * i] + ", " +
                         xyz[3 * i + 1] + ", " + xyz[3 * i + 2]);
    }
    client.disconnect();
  }
}
