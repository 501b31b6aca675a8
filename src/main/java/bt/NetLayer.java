/*
 * Manages Bluetooth discovery, connections and message fan-out for one device, whether host or
 * client. init stores the callback and starts run on a thread, which publishes an RFCOMM service
 * and accepts incoming links. query starts a device inquiry. DoServiceDiscovery then searches the
 * found devices for the same service one at a time, and serviceSearchCompleted connects to them.
 * Both paths create one EndPoint per remote device, start its sender and reader threads and add it
 * to endPoints, and the send methods queue messages on those endpoints.
 */
package bt;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class NetLayer implements Runnable {

	//信号类型
	public static final byte 
	    SIGNAL_HANDSHAKE          = 0, 
	    SIGNAL_HANDSHAKE_ACK      = 1,
	    SIGNAL_PLAYER_ENTER       = 20,
	    SIGNAL_PLAYER_ENTER_ACK   = 21,
	    SIGNAL_PLAYER_LEAVE       = 22,
	    SIGNAL_PLAYER_LEAVE_ACK   = 23,
	    SIGNAL_READY              = 30,
	    SIGNAL_PLAYER_NET_NUMBER  = 31,
	    SIGNAL_READY_ACK          = 32,
	    SIGNAL_START_PLAY         = 33,
	    SIGNAL_START_PLAY_ACK     = 34,
		SIGNAL_GAME_MSG           = 4,
		SIGNAL_TERMINATE          = 7,
		SIGNAL_TERMINATE_ACK      = 8,
	SIGNAL_PLAYER_INFO_ACK=21,//用于从机告知主机自身是否成功加入游戏
	SIGNAL_HOST_INFO=22,//用于主机对从机告知自身信息
	SIGNAL_SYSTEM_MSG=3;

		//UUID for this midlet
	private static final UUID uuid = new UUID("102030405060708090A0B0C0D0E0F010", false);
	
	/**
	 * This is the telephony bit of the major service class in the Bluetooth class of device; run
	 * applies it to the published record.
	 */
	private static final int SERVICE_TELEPHONY = 0x00400000;
	
	/**
	 * The accept loop in run ends once this is set.
	 */
	public boolean done = false;
	public boolean isServer = false;
	
	public byte myPlayerNumber   = -1;//本机角色号，1为主机，2以上为客户机
	byte nowPlayerNumber = -1; // 当前游戏玩家数目（包含主机）
	byte maxPlayerNumber = 3; // 游戏玩家数目上限
	public byte actualPlayerNum  = -1; // 实际游戏玩家数目
	byte readyPlayerNum  = -1; // 实际准备游戏玩家数目
	byte mapInfo         = -1; // 地图信息 
	byte roleInfo        = -1; // 角色信息 
	public byte netPlayerRole = -1;//对方角色
	public byte netPlayer2Role = 0;
	
	/**
	 * Shared payload for messages that carry no content of their own, such as join, ready-ack and
	 * terminate.
	 */
	byte [] information = new byte [4];
	
	LocalDevice localDevice = null;
	DiscoveryAgent agent = null;
	
	StreamConnectionNotifier server;
	
	/**
	 * Receives every event raised by this layer's Reader threads; it is set in init.
	 */
	BTListener callback = null;
	 
	String localName = "";
	
	Vector endPoints = new Vector();//保存正在进行通讯的远程设备
	Vector pendingEndPoints = new Vector();//保存已找到的可连接远程设备，服务还未发现，非线程安全
	
	Hashtable serviceRecordToEndPoint = new Hashtable();//服务发现时，互应表

	/**
	 * DoServiceDiscovery waits on this monitor after starting each service search, and
	 * serviceSearchCompleted notifies it, so the searches run one at a time.
	 */
	Object lock = new Object();
	
	/**
	 * Runs DoServiceDiscovery 100 ms after an inquiry completes.
	 */
	Timer timer = new Timer();
	
	
	
	/**
	 * Purpose: Stops servicing connections!
	 */
	public void stopSearch()
	{ 
		// Closing the notifier makes a blocked acceptAndOpen fail, so run sees done and exits.
		// Endpoints that are already connected stay up.
		done = true;
		try {
			if (server != null)
				server.close();
		} catch ( IOException e ) {
		}
	}
	 /*****************************************
	 * Method Name: disconnect
	 * 
	 * Purpose: Disconnects endpoints that connect to it
	 *****************************************/
	public void disconnect()
	{
		done = true;
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		
		// Each endpoint is queued a TERMINATE, then both its threads are flagged to stop;
		// endPoints itself is not emptied here.
		for (int i = 0; i < endPoints.size(); i++) {
			EndPoint endpt = (EndPoint)endPoints.elementAt(i);			
			endpt.putMessage(SIGNAL_TERMINATE, information);
			endpt.sender.stop();
			endpt.reader.stop();
		}
	} 
	 /*****************************************
	 * Method Name: query
	 * 
	 * Purpose: Searches for devices in its vicinity
	 *****************************************/	
	public void query()
	{
		// Relies on agent, which init sets; inquiry results arrive on a new Listener.
		try 
		{
			// Start an inquiry using the general inquiry access code.
			agent.startInquiry(DiscoveryAgent.GIAC, new Listener());
		}
		catch (BluetoothStateException e)
		{ 
			e.printStackTrace();
		}		
	}	 

	public void setGameInformation()
	{
		
	}
	/**
	 * Init netlayer & start listening port
	 * @param eventcontainer
	 */	
	public void init(BTListener eventcontainer)
	{
		// The host counts itself, so it is player 1 and the player, ready and actual counts all
		// start at 1.
		if (isServer) 
		{
			nowPlayerNumber = 1;
			myPlayerNumber = 1;
			actualPlayerNum = 1;
			readyPlayerNum = 1;
		}
		
		try
		{
			callback = eventcontainer;
			localDevice = LocalDevice.getLocalDevice(); //取得本地蓝牙设备
			localName = localDevice.getFriendlyName(); //取得本地蓝牙设备的名字
			// Making the device discoverable lets peers' inquiries find it. Host and client both
			// do this, so either side may open the link.
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);			
			agent = localDevice.getDiscoveryAgent(); //取得agent用于搜索其他远程蓝牙设备
			// The accept loop in run uses localDevice, so it starts only after the fields above
			// are set.
			new Thread(this).start();
		}		
		catch (BluetoothStateException e) 
		{
			e.printStackTrace();
		}
	}

	public EndPoint findEndPointByRemoteDevice(RemoteDevice rdev)
	{
		for (int i = 0; i < endPoints.size(); i++) {
			EndPoint endpt = (EndPoint)endPoints.elementAt(i);			
			// Compares devices by Bluetooth address through RemoteDevice.equals.
			if (endpt.remoteDev.equals( rdev)) {
				return endpt;
			}
		}	
		return null;
	}

	public EndPoint findEndPointByTransId(int id)
	{
		// Only pending endpoints carry service-search transaction IDs, so only that list is
		// scanned; returns null when nothing matches.
		for (int i = 0; i < pendingEndPoints.size(); i++) {
			EndPoint endpt = (EndPoint)pendingEndPoints.elementAt(i);			
			if (endpt.transId == id) {
				return endpt;
			}
		}	
		return null;
	}
	
	public void sendJoinMsg(byte signal)
	{
		for (int i = 0; i < endPoints.size(); i++) {
			EndPoint endpt = (EndPoint)endPoints.elementAt(i);

			// Only the first endpoint that sent a host handshake gets the message.
			if ( endpt.remoteDeviceIsHost ) {
				 
				endpt.putMessage(signal, information);
				break;
			}
		}
		

	}
	
	public void sendPlayerNetNum()
	{
		// Byte 0 carries this client's number and the other bytes stay zero. Each non-host peer
		// stores it as that endpoint's netPlayerNumber.
		byte[] netNumber=new byte [4];
		netNumber[0]=myPlayerNumber;

		System.out.println("!@!@!@!@"+myPlayerNumber);
		for(int i=0;i<endPoints.size();i++)
		{
			EndPoint endpt=(EndPoint)endPoints.elementAt(i);
			if(!endpt.remoteDeviceIsHost)
				endpt.putMessage(NetLayer.SIGNAL_PLAYER_NET_NUMBER,netNumber);
		}
	}
	
	public void sendBeReadyMsg(){
		// Numbers joined endpoints 2, 3, and so on in endPoints order, telling each its number and
		// the total. For example, two joined clients get (2, 3) and (3, 3).
		byte  playerNum=2;
		for (int i = 0; i < endPoints.size(); i++) {
			EndPoint endpt = (EndPoint)endPoints.elementAt(i);			
			if (endpt.inRoom) 
			{
				byte[] s= new byte[4];
				endpt.netPlayerNumber = playerNum;
				s[0] = playerNum;
				playerNum++;
				s[1] = nowPlayerNumber;
				endpt.putMessage(SIGNAL_READY, s);
			}
		}
	}
	
	public void sendPlayMsg(){
		for (int i = 0; i < endPoints.size(); i++) {
			EndPoint endpt = (EndPoint)endPoints.elementAt(i);			
			if (endpt.inRoom) {
				byte[] s= new byte[4];
				// Only byte 3 is set: the final player count the client uses when building its
				// game.
				s[3] = actualPlayerNum;
				endpt.putMessage(SIGNAL_START_PLAY, s);
			}
		}
	}

	public void sendPosition(byte position[]) 
	{
		for (int i = 0; i < endPoints.size(); i++) {
			EndPoint endpt = (EndPoint)endPoints.elementAt(i);			
			// Goes to every connected endpoint, joined or not. position needs at least four bytes,
			// since MsgPacket copies four.
			endpt.putMessage(SIGNAL_GAME_MSG, position);
		} 
	}
	
	public void cleanupRemoteEndPoint(EndPoint endpt)
	{
		endpt.reader.stop();
		endpt.sender.stop();
		endPoints.removeElement(endpt);	
	}

	public void run()
	{ 
		StreamConnection c = null;
		
		try
		{
			// Publishes a serial-port service under the shared UUID, the same UUID that
			// DoServiceDiscovery searches for on peers.
			server = (StreamConnectionNotifier)Connector.open("btspp://localhost:" +
						uuid.toString() + ";name=DreamBubbleApp");

			ServiceRecord rec = localDevice.getRecord(server);
			// Attribute 0x0008 is the SDP service-availability field, and 0xff marks the service
			// as fully available.
			rec.setAttributeValue(0x0008, new DataElement(DataElement.U_INT_1, 0xff));
			rec.setDeviceServiceClasses(SERVICE_TELEPHONY);
		}
		catch ( Exception e )
		{ 
			e.printStackTrace();
			// Without a notifier this device cannot accept links, though outgoing connections made
			// after query still work.
			return;
		}
		
		while(! done )
		{
			try 
			{
				c = null;
				c = server.acceptAndOpen();
				// 根据accept()返回的Connection对象，得到对应的BTDevice对象
				RemoteDevice rdev = RemoteDevice.getRemoteDevice(c);
				// 创建一个新的终端节点（EndPoint）对象，用以保存和远程设备的新连接
				EndPoint endpt = findEndPointByRemoteDevice(rdev);
				// A second link from a device that is already connected is closed, keeping one
				// endpoint per device.
				if ( endpt == null ) 
				{
					endpt = new EndPoint(this, rdev, c);
					new Thread(endpt.sender).start();
					new Thread(endpt.reader).start();
					endPoints.addElement(endpt);
					
					byte [] handshake = new byte [4];
					// The accepting side speaks first. A host sends 1 with its map, role and
					// player count, while a client sends 0 with only its role; the peer's Reader
					// replies to match.
					if (this.isServer)
					{	
						handshake[0] = 1;
						handshake[1] = mapInfo;
						handshake[2] = roleInfo;
						handshake[3] = nowPlayerNumber;
					}
					else 
					{
						handshake[0] = 0;
						handshake[2] = roleInfo;
					}
					
					endpt.putMessage(SIGNAL_HANDSHAKE, handshake);
				}
				else
					c.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				if ( c != null )
				{
					// close the current new connection
					try {
						c.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	} 
	
	class Listener implements DiscoveryListener
	{ 
		//** 发现一个公开设备 *
		public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
		{ 
				try {
					// The connection stays null until serviceSearchCompleted opens one; until then
					// the endpoint waits in pendingEndPoints for its service search.
					EndPoint endpt = new EndPoint(NetLayer.this, remoteDevice, null);
					pendingEndPoints.addElement(endpt);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	//** elapsed, now it's time to do service discovery.		
		public void inquiryCompleted(int transId )
		{ 
			// DoServiceDiscovery blocks on lock for each device, so it runs on the timer thread
			// instead of inside this callback.
			timer.schedule(new DoServiceDiscovery(NetLayer.this), 100);
		}
					
	//** service discovery is done.  connect to services
		public void serviceSearchCompleted(int transId, int repCode)
		{ 
			Enumeration records = serviceRecordToEndPoint.keys();
			while ( records.hasMoreElements() )
			{ 
				try 
				{
					ServiceRecord rec = (ServiceRecord)records.nextElement();
					// Opens an unauthenticated, unencrypted connection to each found service.
					String url = rec.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
					StreamConnection con = (StreamConnection)Connector.open(url);
					// 根据连接、远程设备及一个本地保存的终端节点对象，创建线程，完成消息的收发。
					EndPoint endpt = (EndPoint)serviceRecordToEndPoint.get(rec);
					// A device that already has an endpoint gets no second one.
					if (endpt != null && findEndPointByRemoteDevice(endpt.remoteDev) == null) {
						// The pending endpoint built at discovery receives this connection and
						// goes live here.
						endpt.con = con;
						new Thread(endpt.sender).start();
						new Thread(endpt.reader).start();
						
						endPoints.addElement(endpt);
					}
					else
						con.close();
				}
				catch ( Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			// 清除serviceRecordToEndPoint，准备下一轮的服务搜索
			serviceRecordToEndPoint.clear();
			
			//通知查询完毕
			synchronized( lock ) 
			{
				// Wakes DoServiceDiscovery so it can search the next pending device.
				lock.notifyAll();
			}
				
		}
		
	//** when the service records is found, attach to endpoint that starts 
	//** this service serch.
		public void servicesDiscovered(int transId, ServiceRecord[] svcRec)
		{ 
			try
			{
				for (int i = 0; i < svcRec.length; i++) 
				{
					// Each record is mapped to the pending endpoint whose search has this transId.
					// If none matches, the null value makes Hashtable.put throw, and the catch
					// below handles it.
					EndPoint endpt = findEndPointByTransId(transId);
					serviceRecordToEndPoint.put(svcRec[i], endpt);
				}
			}
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
		}
	}
	
	static class DoServiceDiscovery extends TimerTask {
		final NetLayer netLayer;
		
		DoServiceDiscovery(NetLayer layer) {
			netLayer = layer;
		}
		
		public void run() 
		{ 
			// Searches the pending devices one by one, in discovery order.
			for (int i = 0; i < netLayer.pendingEndPoints.size(); i++) {
				EndPoint endpt = (EndPoint)netLayer.pendingEndPoints.elementAt(i);
				try {
					// The lock is taken before the search, so its completion cannot notify before
					// this thread waits.
					synchronized (netLayer.lock) {
						endpt.transId = netLayer.agent.searchServices(null, new UUID[]{uuid},
														endpt.remoteDev, netLayer.new Listener());
						//等待查询完毕
						try {
							netLayer.lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}				
					}					
				}
				catch (BluetoothStateException ex) {
					ex.printStackTrace();
				}
			}
			// All pending entries are dropped after the pass, whether or not a service was found.
			// A search that fails to start skips its device without waiting.
			netLayer.pendingEndPoints.removeAllElements();
		}
		
	}
}
