/*
 * Holds what one remote peer needs: its device, its connection, and a Sender and Reader that each
 * point back to it. Any thread may call putMessage to queue a packet and wake whoever waits on the
 * sender's monitor. getMessage then removes packets oldest first. hasMessage allows a check
 * without taking a packet.
 */
package bt;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.StreamConnection;

/**
 * One remote phone: its connection, the Sender and Reader that serve it, and the messages
 * queued for it.
 */
public class EndPoint {
	public NetLayer btnet;

	public RemoteDevice remoteDev;

	public StreamConnection con;

	public Sender sender;

	public Reader reader;

	public BTListener callback;

	public int transId;

	public String remoteName;

	public byte netPlayerNumber;

	public byte netPlayerRole;

	public boolean inRoom;

	public boolean remoteDeviceIsHost;

	private Vector msgs = new Vector();

	/**
	 * con may be null until the service search opens the connection.
	 */
	public EndPoint(NetLayer btnet, RemoteDevice remoteDev, StreamConnection con) {
		this.btnet = btnet;
		this.remoteDev = remoteDev;
		this.con = con;
		// The callback is copied from the NetLayer once, at construction.
		callback = btnet.callback;
		try {
			// With false, a cached name may be returned. If reading the name fails, the Bluetooth
			// address is used instead.
			remoteName = remoteDev.getFriendlyName(false);
		} catch (IOException e) {
			remoteName = remoteDev.getBluetoothAddress();
		}
		// Both get a back-reference here, but neither is started.
		sender = new Sender();
		sender.endpt = this;
		reader = new Reader();
		reader.endpt = this;
	}

	/** Queues a message and wakes the Sender. */
	public void putMessage(byte type, byte[] information) {
		msgs.addElement(new MsgPacket(type, information));
		// notifyAll requires holding the sender's monitor, hence this block.
		synchronized (sender) {
			sender.notifyAll();
		}
	}

	/** Whether a message is queued. */
	public boolean hasMessage() {
		return !msgs.isEmpty();
	}

	/** Takes the next queued message, or null. */
	public synchronized MsgPacket getMessage() {
		// Synchronized so that the empty check and the removal happen together.
		if (msgs.isEmpty()) {
			return null;
		}
		MsgPacket m = (MsgPacket) msgs.firstElement();
		msgs.removeElementAt(0);
		return m;
	}
}
