/*
 * Parses frames from one endpoint's connection on its own thread, each a signal byte followed by
 * four payload bytes. Handshake and ready signals are answered directly through the endpoint's
 * queue. Join, ready-ack and start signals go to the callback as system messages, and game frames
 * go as position events. A terminate frame removes the endpoint and ends the loop quietly, while
 * any exception closes the connection and reports EVENT_LEAVE.
 */
package bt;

import java.io.DataInputStream;

import javax.microedition.io.InputConnection;

public class Reader  implements Runnable {

	public EndPoint endpt;
	private boolean done = false;

	public void stop()
	{
		done = true;
	}
	 
	public void run() 
	{		
		DataInputStream datain = null;
		 
		try 
		{
			// The endpoint's connection must already be set when this thread starts.
			datain = ((InputConnection) endpt.con).openDataInputStream();
 			
			while ( !done ) 
			{
				
				byte signal = datain.readByte();  
					 
				// Every handled signal must read exactly four payload bytes, so the stream stays
				// aligned with Sender's five-byte frames.
				if(  signal == NetLayer.SIGNAL_GAME_MSG ) 
				{
					byte [] m = new byte [4];
					datain.readFully( m );
	
					endpt.callback.handleAction( BTListener.EVENT_RECEIVED_POSITION_AND_ACTION, endpt, new MsgPacket(signal, m));
				}
				//////这段是对从机收到主机发来的首条信息时的处理
				else if (signal == NetLayer.SIGNAL_HANDSHAKE ) 
				{//this command is received when player runs this midlet.
					byte [] m = new byte [4];  
					datain.readFully( m ); //读取消息内容
					if (endpt.btnet.isServer) //如果自己是主机
					{
						// The host answers with another HANDSHAKE whose byte 0 is 1, never 0, so
						// the client branch below treats it as a host reply. Map, role and current
						// player count ride in bytes 1 to 3.
						m[0] = NetLayer.SIGNAL_HANDSHAKE_ACK; 
						m[1] = endpt.btnet.mapInfo;
						m[2] = endpt.btnet.roleInfo;
						m[3] = endpt.btnet.nowPlayerNumber; 
						endpt.putMessage( NetLayer.SIGNAL_HANDSHAKE, m );
					}
					else //如果自己是从机,显示可连接主机信息
					{
						// A byte 0 of 0 comes from a non-host peer, which is only acknowledged.
						if ( m[0] != 0 )
						{  //主机首次回复，发送游戏信息
							endpt.callback.handleAction( BTListener.EVENT_HOST_FOUND, endpt, new MsgPacket(signal,  m));
							endpt.remoteDeviceIsHost = true;
						}
						endpt.netPlayerRole = m[2];
						// The acknowledgement reuses the buffer: byte 0 is cleared and byte 2 is
						// replaced with this device's role, so the peer learns it from
						// HANDSHAKE_ACK.
						m[0] = 0;
						m[2] = endpt.btnet.roleInfo;
						endpt.putMessage( NetLayer.SIGNAL_HANDSHAKE_ACK, m );
					}
				}
				else if (signal == NetLayer.SIGNAL_HANDSHAKE_ACK )
				{
					byte [] m = new byte [4];  
					datain.readFully( m ); //读取消息内容
					endpt.netPlayerRole = m[2];
					endpt.btnet.netPlayerRole = m[2];
				}
				else if (signal == NetLayer.SIGNAL_PLAYER_ENTER) //******************for server only
				{
					byte [] m = new byte [4];  
					datain.readFully( m ); //读取消息内容
					byte [] ack = new byte [4];
					// Each joiner's reader checks and counts the room in turn.
					synchronized (endpt.btnet) {
						if( endpt.btnet.nowPlayerNumber==endpt.btnet.maxPlayerNumber)//如果房间已满，通知从机加入失败
						{
							ack[0] = 0;
							endpt.putMessage( NetLayer.SIGNAL_PLAYER_ENTER_ACK, ack ); 
						}
						else //发送成功加入消息（其他座位号，但分配给主机）
						{
							endpt.inRoom = true;
							endpt.btnet.nowPlayerNumber++;
							ack[0] = 1;
							ack[3] = endpt.btnet.nowPlayerNumber;
							// The callback runs while the lock is held and before the ack is
							// queued; BTMain then numbers and readies every joined player.
							endpt.callback.handleAction( BTListener.EVENT_RECEIVED_SYSTEM_MSG, endpt, new MsgPacket( signal, m));
							endpt.putMessage( NetLayer.SIGNAL_PLAYER_ENTER_ACK, ack );
						}
					}

				}
				else if (signal == NetLayer.SIGNAL_PLAYER_ENTER_ACK ) //*************for client only
				{
					byte [] m = new byte [4];  
					datain.readFully( m ); //读取消息内容
					endpt.callback.handleAction( BTListener.EVENT_RECEIVED_SYSTEM_MSG, endpt, new MsgPacket( signal, m));
				}
				else if(signal == NetLayer.SIGNAL_READY)
				{
					byte [] m = new byte [4];  
					datain.readFully( m ); //读取消息内容
					// READY assigns this client's number in byte 0 and the total player count in
					// byte 1. The client then tells the other clients its number and acknowledges
					// to the host.
					endpt.btnet.myPlayerNumber = m[0];
					endpt.btnet.actualPlayerNum = m[1];
					System.out.println(m[0] + "  " + m[1]);
					endpt.btnet.sendPlayerNetNum();
					endpt.putMessage(NetLayer.SIGNAL_READY_ACK, endpt.btnet.information);
				}
				else if(signal==NetLayer.SIGNAL_PLAYER_NET_NUMBER)
				{
					byte[] m=new byte[4];
					datain.readFully(m);
					endpt.netPlayerNumber=m[0];
				}
				else if(signal == NetLayer.SIGNAL_READY_ACK)
				{
					byte [] m = new byte [4];  
					datain.readFully( m ); //读取消息内容
					endpt.callback.handleAction( BTListener.EVENT_RECEIVED_SYSTEM_MSG, endpt, new MsgPacket( signal, m));
				}
				else if (signal == NetLayer.SIGNAL_START_PLAY) 
				{
					byte[] m = new byte[4];
					datain.readFully(m);
					// The ack echoes the payload, including the player count in byte 3, before the
					// game starts locally.
					endpt.putMessage(NetLayer.SIGNAL_START_PLAY_ACK, m);
					endpt.callback.handleAction(BTListener.EVENT_RECEIVED_SYSTEM_MSG,endpt,new MsgPacket(signal, m));
				}
				else if (signal == NetLayer.SIGNAL_START_PLAY_ACK) 
				{
					byte[] m = new byte[4];
					datain.readFully(m);
					endpt.callback.handleAction(BTListener.EVENT_RECEIVED_SYSTEM_MSG,endpt,new MsgPacket(signal, m));
				}
				else if (signal == NetLayer.SIGNAL_TERMINATE ) 
				{
					byte [] m = new byte [4];  
					datain.readFully( m ); //读取消息内容
					// Cleanup removes the endpoint and flags both its threads to stop. The loop
					// then exits and closes the stream and connection without raising EVENT_LEAVE.
					endpt.btnet.cleanupRemoteEndPoint(endpt);
					this.stop();
				}


			}
			
			datain.close();
			endpt.con.close();
		}
		catch ( Exception e ) 
		{
			// End of stream or any read failure lands here.
			e.printStackTrace();
			try {
				if (datain != null)
					datain.close();
				endpt.con.close();
			} catch (Exception ex) {
			}
			
			// The packet passed with EVENT_LEAVE is null, so handlers must not read it.
			endpt.callback.handleAction( BTListener.EVENT_LEAVE, endpt, null);
		}
		 
	}
	
}
