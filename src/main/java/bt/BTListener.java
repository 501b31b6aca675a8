/*
 * Defines the event codes that Reader threads pass to a single handleAction callback, together
 * with the sending endpoint and the decoded packet.
 */
package bt;

public interface BTListener {
	static final byte EVENT_PLAYER_FOUND = 0;
	static final byte EVENT_HOST_FOUND = 1;
	static final byte EVENT_PLAYER_INFO = 10;
	static final byte EVENT_HOST_INFO = 11;
	static final byte EVENT_RECEIVED_SYSTEM_MSG = 2;
	static final byte EVENT_RECEIVED_POSITION_AND_ACTION = 3;
	static final byte EVENT_RECEIVED_READY_INFO = 4;
	static final byte EVENT_LEAVE = 5;

	void handleAction(byte eventType, EndPoint fromEndPt, MsgPacket m);
}
