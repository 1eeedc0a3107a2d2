package org.fenrovia.vrcp;

import org.fenrovia.Binary;

//! A VRCP Unit.
/** Represents a request or response on VRCP.
    The UNIT can carry arbitrary opaque data.
 */
public class VRCU 
{
    static public final int ENUM_COMMANDS=0xC0000001;
    static public final int STOP_SERVER=0xC0FFFFFF;

    public int index;	//!< Index of this UNIT. Matches requests and responses.
    public int commandCode; //!< Command code of the stuff in data.
    public Binary data=new Binary(); //!< The opaque data carried by the UNIT

    public VRCU()
    {
    }

    public VRCU(int pIndex, int pCommandCode, Binary pData)
    {
	index=pIndex;
	commandCode=pCommandCode;
	data=pData.clone();
    }


    /**
     * \brief Extracts index, command code and data from a frame.
     * \param bin A correct VRCP protocol frame.
     * \return true if the frame was successfully parsed, false if it's wrong. \e data becomes empty in the latter case.
     */
    public boolean decode(Binary bin) 
    {
	// Clearing first makes every false return leave data empty.
	data.clear();
	int size=bin.size();
	// Frame layout: a 12-byte header of three big-endian ints (index, command, length), then the
	// data.
	if(size<12) return false;
	index=bin.getIntBE(0);
	commandCode=bin.getIntBE(4);
	int length=bin.getIntBE(8);
	// A 20-byte frame needs length 8; index and commandCode are already overwritten if this
	// rejects.
	if(length!=size-12)
	    return false;		// Incorrect packet
	// Zero length leaves data empty without calling assign.
	if(length!=0)
	    data.assign(bin,12,length);
	return true;
    }

    //! Encodes the UNIT into a string suitable for TCP packet.
    public void encode(Binary bin)
    {
	encode(index,commandCode,data,bin);
    }

    //! Encodes provided parameters into a message suitable for VRCP over TCP.
    static public void encode(int index, int commandCode, Binary data, Binary bin)
    {
	bin.clear();
	int length=data.size();
	// Frame size is 12 plus the data size, so 5 data bytes give 17.
	bin.resize(12+length);
	bin.setIntBE(0, index);
	bin.setIntBE(4, commandCode);
	bin.setIntBE(8, length);
	bin.set(12,data,0,length);
    }
}
