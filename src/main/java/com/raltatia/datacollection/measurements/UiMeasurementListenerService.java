package com.raltatia.datacollection.measurements;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.interfaces.CellScanListener;
import com.raltatia.datacollection.measurements.interfaces.ValueSerializer;
import com.raltatia.datacollection.measurements.device.CellRecord;
import com.raltatia.datacollection.measurements.device.LocationTracker;
import com.raltatia.datacollection.report.BundleSource;
import com.raltatia.datacollection.report.CellBundle;
import com.raltatia.datacollection.report.ConnectionInfoBundle;
import com.raltatia.datacollection.report.LocatedBundle;
import com.raltatia.datacollection.report.ValueBundle;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UiMeasurementListenerService extends Service {

  private CellScanListener listener;
  /**
   * Static, so it is shared by every instance. Copy-on-write lets the send loops keep iterating
   * while clearClients removes a client.
   */
  final static Set<Messenger> clients = new CopyOnWriteArraySet<>();
  final Messenger messenger = new Messenger(new IncomingHandler());

  final class IncomingHandler extends Handler {

    @Override public final void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: // subscribe
          clients.add(msg.replyTo);
          // The scanner is started again on every subscribe.
          CellScanner.start(getOrCreateListener(clients));
          break;
        case 2: // unsubscribe
          clients.remove(msg.replyTo);
          // The scanner stops only when the last client has left.
          if (clients.size() == 0)
            CellScanner.stop(getOrCreateListener(clients));
          break;
        default:
          super.handleMessage(msg);
      }
    }

  }

  /**
   * One listener is created and kept, so start and stop always get the same instance.
   */
  private CellScanListener getOrCreateListener(final Set<Messenger> clients) {
    if (listener == null)
      listener = new CellScanListener() {
        @Override public final void onValue(ValueSerializer m) {
          for (Messenger client : clients) {
            BundleSource bundle = new LocatedBundle(new ValueBundle((MeasurementValue) m),
                LocationTracker.getInstance());
            sendMeasurement(client, 3, bundle);
          }
        }
        @Override public final void onValues(List<ValueSerializer> ms) {
          for (Messenger client : clients) {
            // 4 opens the list of cell records, 6 closes it.
            sendStatus(client, 4);
            for (ValueSerializer m : ms) {
              BundleSource bundle = new ConnectionInfoBundle(new CellBundle((CellRecord) m));
              // Each cell record goes out as its own message 5, between the 4 and the 6.
              sendMeasurement(client, 5, bundle);
            }
            sendStatus(client, 6);
          }
        }
      };
    return listener;
  }

  private void sendMeasurement(Messenger client, int what, BundleSource source) {
    Message msg = new Message();
    msg.what = what;
    msg.setData(source.toBundle());
    try {
      client.send(msg);
    } catch (RemoteException | IllegalArgumentException destinationDisconnected) {
      // A client that cannot be reached is dropped. Dropping the last one stops the scanner.
      clearClients(client);
    }
  }

  private void sendStatus(Messenger client, int what) {
    Message msg = new Message();
    msg.what = what;
    try {
      client.send(msg);
    } catch (RemoteException destinationDisconnected) {
      clearClients(client);
    }
  }

  private void clearClients(Messenger disconnected) {
    clients.remove(disconnected);
    if (clients.isEmpty())
      CellScanner.stop(getOrCreateListener(clients));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

}
