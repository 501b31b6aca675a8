/*
 * Runs a host's and a client's EndPoint back to back over two crossed pairs of piped streams, with
 * each side's real Sender and Reader on threads of its own. Both NetLayers share one callback that
 * turns each event into a line in the heard queue, and the tests read those lines in order with
 * next(). The callback labels a line by comparing its sender with atHost, so connect() must set
 * both EndPoint fields before any traffic flows. The last test instead drives a started MIDlet's
 * BTMain with two joined phones whose answers are already waiting in their pipes.
 */
package bt;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.StreamConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import Game.NetGame;
import unnamed.Phone;

/**
 * A host's and a client's EndPoint joined back to back by pipes, each served by its real Reader
 * and Sender, and each NetLayer telling a recorder what arrives; and a host's BTMain with two
 * joined phones on pipes.
 */
public class LinkRulesTest {
	/** One side of the pipes. */
	static class Link implements StreamConnection {
		/**
		 * Left unconnected here; connect() joins it to the other Link's out, so whatever one side
		 * writes, the other side reads.
		 */
		final PipedInputStream in = new PipedInputStream();

		final PipedOutputStream out = new PipedOutputStream();

		public InputStream openInputStream() {
			return in;
		}

		public DataInputStream openDataInputStream() {
			return new DataInputStream(in);
		}

		public OutputStream openOutputStream() {
			return out;
		}

		public DataOutputStream openDataOutputStream() {
			return new DataOutputStream(out);
		}

		/**
		 * Set only by close(); the tests poll it to see that each end shut its connection.
		 */
		boolean closed;

		public void close() {
			closed = true;
		}
	}

	/**
	 * Each element is a String built by the callback, read in arrival order through next().
	 */
	final LinkedBlockingQueue heard = new LinkedBlockingQueue();

	NetLayer host = layer(true);

	NetLayer client = layer(false);

	EndPoint atHost;

	EndPoint atClient;

	@BeforeClass
	public static void inProcessAir() {
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryPort", "0");
	}

	NetLayer layer(final boolean isServer) {
		NetLayer layer = new NetLayer();
		layer.isServer = isServer;
		// A line holds the side, the event type and, when there is a message, its type and four
		// information bytes; "client 2 21 0 0 0 0" is the client's layer hearing event 2 with
		// message type 21 and all four bytes zero, and with a null message only side and event
		// remain, as in "client 5". The side comes from an identity check against atHost, so a
		// sender that is neither EndPoint is labelled "client".
		layer.callback = (eventType, from, m) -> heard.add((from == atHost ? "host " : "client ") + eventType
				+ (m == null ? "" : " " + m.type + " " + m.information[0] + " " + m.information[1] + " "
						+ m.information[2] + " " + m.information[3]));
		return layer;
	}

	static RemoteDevice device(String address, final String name) {
		return new RemoteDevice(address) {
			public String getFriendlyName(boolean alwaysAsk) {
				return name;
			}
		};
	}

	void connect() throws Exception {
		Link hostSide = new Link();
		Link clientSide = new Link();
		// The pipes are crossed: the host reads what the client's side writes, and the client
		// reads what the host's side writes.
		hostSide.in.connect(clientSide.out);
		clientSide.in.connect(hostSide.out);
		// Each EndPoint is given the other phone's device, so atHost.remoteName comes out as
		// "client", as the first test asserts.
		atHost = new EndPoint(host, device("0B10000000C1", "client"), hostSide);
		atClient = new EndPoint(client, device("0B10000000C2", "host"), clientSide);
		// Only the client's EndPoint is marked as facing the host.
		atClient.remoteDeviceIsHost = true;
		client.endPoints.addElement(atClient);
		host.endPoints.addElement(atHost);
		EndPoint[] ends = { atHost, atClient };
		// Four threads in all, a Sender and a Reader per side; nothing stops them when a test
		// ends.
		for (int i = 0; i < 2; i++) {
			new Thread(ends[i].sender).start();
			new Thread(ends[i].reader).start();
		}
	}

	/** What the recorder hears next, within a second: the Sender must not sleep out its 5 s. */
	String next() throws InterruptedException {
		// poll gives null after the second runs out, so a missing event fails the test's
		// assertEquals rather than hanging it.
		return (String) heard.poll(1, TimeUnit.SECONDS);
	}

	@Test
	public void aFullRoomRefusesAndARoomWithSpaceTakesThePlayer() throws Exception {
		connect();
		assertEquals("client", atHost.remoteName);
		// With the count at 3 the join is refused: the client gets a reply with all four bytes
		// zero, the host's EndPoint stays out of the room and the count is unchanged.
		host.nowPlayerNumber = 3;
		// Gives the four threads a moment to start before the first message is sent.
		Thread.sleep(100);
		client.sendJoinMsg(NetLayer.SIGNAL_PLAYER_ENTER);
		assertEquals("client 2 21 0 0 0 0", next());
		assertFalse(atHost.inRoom);
		assertEquals(3, host.nowPlayerNumber);

		// At 2 the same request succeeds: the host hears the join, the client's reply carries 1 0
		// 0 3, and the count rises to 3.
		host.nowPlayerNumber = 2;
		client.sendJoinMsg(NetLayer.SIGNAL_PLAYER_ENTER);
		assertEquals("host 2 20 0 0 0 0", next());
		assertEquals("client 2 21 1 0 0 3", next());
		assertTrue(atHost.inRoom);
		assertEquals(3, host.nowPlayerNumber);
	}

	@Test
	public void positionsCrossTheLinkBothWays() throws Exception {
		connect();
		Thread.sleep(100);
		client.sendPosition(new byte[] { 3, -125, 0, -5 });
		assertEquals("host 3 4 3 -125 0 -5", next());
		host.sendPosition(new byte[] { Game.Game.FIRE, 95, 25, 5 });
		assertEquals("client 3 4 4 95 25 5", next());
		// a message that the air delivers in two pieces
		OutputStream toHost = atClient.con.openOutputStream();
		// Only three of the message's five bytes are sent here, so the host must hold them until
		// the rest arrive and then report one whole message.
		toHost.write(new byte[] { NetLayer.SIGNAL_GAME_MSG, 2, 5 });
		toHost.flush();
		Thread.sleep(100);
		toHost.write(new byte[] { 12, 7 });
		assertEquals("host 3 4 2 5 12 7", next());
	}

	@Test
	public void aLinkThatEndsIsClosedAtBothEnds() throws Exception {
		connect();
		Thread.sleep(100);
		// Once both connections are closed, the host has dropped its EndPoint and the recorder
		// holds a bare event 5 from the client's side.
		client.disconnect();
		// the host reads TERMINATE; the client's read fails when the host's Sender stops
		Phone.waitFor(10000, () -> ((Link) atHost.con).closed && ((Link) atClient.con).closed);
		assertTrue(host.endPoints.isEmpty());
		assertEquals("client 5", next());
	}

	@Test
	public void aPhoneFoundAgainGetsNoSecondEndPoint() throws Exception {
		connect();
		// Bound to a free port so that the connection URL below points at something that accepts.
		ServerSocket peer = new ServerSocket(0);
		final String url = "socket://localhost:" + peer.getLocalPort();
		// the client's service, found by the host's search after the client has connected to it
		ServiceRecord record = (ServiceRecord) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServiceRecord.class }, (proxy, method, args) -> method.getName().equals(
						"getConnectionURL") ? url : method.getName().equals("equals") ? args[0] == proxy : 1);
		// A second EndPoint for the client's address, with no connection, as if the search had
		// just found it.
		host.serviceRecordToEndPoint.put(record, new EndPoint(host, device("0B10000000C1", "client"), null));
		host.new Listener().serviceSearchCompleted(0, DiscoveryListener.SERVICE_SEARCH_COMPLETED);
		// The address is already connected, so finishing the search must leave the list at one
		// EndPoint.
		assertEquals(1, host.endPoints.size());
		peer.close();
	}

	@Test
	public void aHostWithTwoJoinedPhonesOpensOneGame() throws Exception {
		Phone.start();
		Phone.waitForMenu();
		BTMain main = new BTMain(Phone.midlet, null);
		main.startSearch(true, (byte) 0, (byte) 0);
		// Set after startSearch; the test then waits until btnet's server exists before adding
		// phones.
		main.btnet.netPlayerRole = 1;
		Phone.waitFor(10000, () -> main.btnet.server != null);
		for (int i = 0; i < 2; i++) {
			Link link = new Link();
			EndPoint joined = new EndPoint(main.btnet, device("0B10000000C" + (3 + i), "client"), link);
			joined.inRoom = true;
			main.btnet.endPoints.addElement(joined);
			// Every phone is added by hand as joined, so the count goes up once per phone here.
			main.btnet.nowPlayerNumber++;
			// each has answered START_PLAY before the host reads either answer
			new PipedOutputStream(link.in).write(new byte[] { NetLayer.SIGNAL_START_PLAY_ACK, 0, 0, 0, 0 });
		}
		main.startGame();
		for (int i = 0; i < 2; i++) {
			// The Readers start only after startGame, so both acks are read after the game has
			// been opened.
			new Thread(((EndPoint) main.btnet.endPoints.elementAt(i)).reader).start();
		}
		Phone.waitFor(10000, () -> Phone.current() instanceof NetGame);
		// time for the second ack too; each running game is a thread in Game.run
		Thread.sleep(2000);
		// Both acks have arrived by now, yet only one thread may be running Game.run.
		assertEquals(1, Phone.threadsIn("Game.Game.run"));
		assertSame(main.game, Phone.current());
	}
}
