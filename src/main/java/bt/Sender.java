/*
 * Drains one endpoint's outgoing queue on its own thread, writing each MsgPacket as a five-byte
 * frame to the connection's data stream. It stops when flagged or after it sends a terminate
 * message.
 */
package bt;

import java.io.DataOutputStream;

import javax.microedition.io.OutputConnection;

public class Sender implements Runnable {

	public EndPoint endpt;
	private boolean done = false;
	
	public void stop() 
	{
		done = true;
	}

	public void run() {
			DataOutputStream dataout = null;
			try {
				dataout = ((OutputConnection)endpt.con).openDataOutputStream();
				
				while (!done) {
					//如果该端口没有待发信息，则等待5秒
					if (!endpt.hasMessage())
					{
						// Waits at most five seconds, so an empty queue is rechecked even without
						// a notify. getMessage may still return null, which is skipped.
						synchronized(this) {
							wait(5000);
						}
					}						
					
					//得到一条消息
					MsgPacket m =  endpt.getMessage();
					
					if(m != null)
					{
						//send string information to the other endpoint
						dataout.write( m.getInformationMsg() );	
						dataout.flush();
						// A terminate is the last frame this sender writes; only the output stream
						// is closed here.
						if ( m.type == NetLayer.SIGNAL_TERMINATE ) {
							stop();
						}
					}
					
				}
				dataout.close();
			}
			catch ( Exception e) {
				e.printStackTrace();
				try {
					if (dataout != null)
						dataout.close();
				} catch (Exception ex) {
				}
            }
	}//end run
}
