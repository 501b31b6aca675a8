/*
 * Holds one message, a type byte plus a fixed four-byte payload, and turns it into the five-byte
 * frame, type first, that Reader parses back.
 */
package bt;

public class MsgPacket { 
    public byte type; 
    public byte information[];

    public MsgPacket(byte type,byte[] information)
	{
	    // Only the first four bytes are copied, and a shorter array throws
	    // ArrayIndexOutOfBoundsException.
	    this.information=new byte[4];
    	this.type = type;
    	this.information[0] = information[0];
    	this.information[1] = information[1];
    	this.information[2] = information[2];
    	this.information[3] = information[3];
	}
    public byte[] getInformationMsg()
    {
    	byte s[] = new byte[5];
    	s[0] = this.type;
    	s[1] = this.information[0];
    	s[2] = this.information[1];
    	s[3] = this.information[2];
    	s[4] = this.information[3];
    	return s;
    }
    
    
}
