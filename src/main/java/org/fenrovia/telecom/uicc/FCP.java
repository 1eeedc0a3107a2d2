package org.fenrovia.telecom.uicc;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLV;
import org.fenrovia.format.BerTLVList;

//! An interface to query #FCP. 
public class FCP
{
    //*** Types used in FCP ***

    // File Control Information tags
    public final static int CRC_WITH_BODY=1; // Inc CRC with BDY
    public final static int NO_INCREASE=4; // Read Only
    public final static int USABLE_DEACTIVATED=0x40; //Deactivated
    public final static int HIGH_UPDATE=0x80; // update by cmd available
    public final static int NOT_SHAREABLE=0x08; // usable is selected
    public final static int INTERNAL_EF=0x10; // safe
    public final static int TAG_STATUS_BYTE=0xC0;
    public final static int TAG_FILL_PATTERN=0xC1;
    public final static int TAG_REPEAT_PATTERN=0xC2;
    public final static int TAG_LINK=0xDE;

    // Tags reserved
    public final static int TAG_FILE_DETAILS=0x84;
    public final static int TAG_MAX_FILE_SIZE=0x86;

    /**
     * FD_ bits and structure values apply to the first File Descriptor byte from
     * getFileDescriptorByte.
     */
    public final static int FD_SHAREABLE=0x40; // file descriptor tag
    public final static int FD_INTERNAL_EF=0x8;
    // structures CURRENTLY known
    public final static int FD_DF=0x38;
    public final static int FD_EF_TR=0x01; // EF transparent structure
    public final static int FD_EF_LF=0x02; // EF linear fixed structure
    public final static int FD_EF_CYCLIC=0x06; // EF cyclic structure
    public final static int FD_EF_BER=0x39; // EF BER structure id
    public final static int DATA_CODING_BYTE=0x21; // Data coding Byte

    // Life cycle status values
    public final static int LC_CREATION=1;
    public final static int LC_INITIALIZATION=3;
    public final static int LC_ACTIVATED=5;
    public final static int LC_DEACTIVATED=4;
    public final static int LC_TERMINATION=0x0C;

    public BerTLV tlv;

    /**
     * Only a template with outer tag 0x62 is accepted; any other outer tag throws instead of
     * giving an FCP object.
     */
    public FCP(Binary fcp)
    {
	tlv=new BerTLV(fcp);
	Ex.MUST(tlv.tag==0x62,"Wrong FCP tag");
    }
    public FCP(String fcpHex)
    {
	tlv=new BerTLV(fcpHex);
	Ex.MUST(tlv.tag==0x62,"Wrong FCP tag");
    }

    //! Returns file size from tag 80
    public int getFileSize()
    {
	// An absent tag 80 comes back with an empty value, which the check below turns into an
	// exception.
	BerTLV t=tlv.find(0x80);
	Ex.MUST(!t.value.empty(),"Missing tag 80 in FCP");
	return (int)t.value.asNum();
    }

    //! Returns value from tag 0x82 FileDescriptor. Length must be 2 or 5 bytes.
    public Binary getFileDescriptor()
    {
	BerTLV t=tlv.find(0x82);
	// Only the 5-byte form carries the record length and count read by getRecLen and
	// getNumberOfRecords.
	Ex.MUST(t.value.size()==2||t.value.size()==5,"Wrong File Descriptor len");
	Ex.MUST(t.value.get(1)==DATA_CODING_BYTE,"Wrong 'Data codyng byte' in 'File Descriptor'");
	return t.value;
    }

    //! Returns the first byte from File Descriptor
    public int getFileDescriptorByte()
    {
	return getFileDescriptor().get(0);
    }

    public int getRecLen()
    {
	Binary b=getFileDescriptor();
	Ex.MUST(b.size()==5,"Expected File Descriptor len = 5");
	// Record length takes bytes 2 and 3 as one 16-bit value, yet only 1..255 is accepted.
	int recLen=b.getU16(2);
	Ex.MUST(recLen>=1&&recLen<=255,"Wrong 'Record length' in 'File Descriptor'");
	return recLen;
    }

    public int getNumberOfRecords()
    {
	Binary b=getFileDescriptor();
	Ex.MUST(b.size()==5,"Expected File Descriptor len = 5");
	// Byte 4 is the record count, accepted only in 1..254.
	int recNum=b.get(4);
	Ex.MUST(recNum>=1&&recNum<=254,"Wrong 'Number of records' in 'File Descriptor'");
	return recNum;
    }

    //! Returns file ID from tag 0x83 or empty if tag not found.
    public Binary getFileID()
    {
	return tlv.find(0x83).value;
    }

    //! Returns 'Short File Identifier' (SFI) or 0 if tag 88 is empty. SFI is taken from tag 88 or extracted from file ID.
    public int getSFI()
    {
	BerTLV t=tlv.find(0x88);
	// Tag 0 means 0x88 is absent, unlike a present but empty 0x88, which means no SFI.
	if(t.tag==0) // No tag 0x88 in FCP
	{
	    Binary fid=getFileID();
	    Ex.MUST(fid.size()==2,"FileID absent inf FCP");
	    // For example, file ID 6F07 gives 0x07 & 0x1F = 7.
	    return fid.get(1)&0x1F; // lower 5 bits of file ID
	}
	// Tag 0x88 exists
	if(t.value.empty())
	    return 0; // no SFI
	Ex.MUST(t.value.size()==1,"Wrong len of tag 88 (SFI)");
	// For example, value 0x38 shifted right by 3 gives SFI 7.
	return t.value.get(0)>>3; // SFI is upper 5 bits
    }

    //! Returns AID from FCP. Must be 1 to 16 bytes long
    public Binary getAID()
    {
	Binary aid=tlv.find(0x84).value;
	Ex.MUST(aid.size()>=1&&aid.size()<=16,"Wrong AID len in FCP");
	return aid;
    }

    //! Returns a tag with a security context among 8B, 8C and AB if found. Ex if missing.
    public BerTLV getSecurityAttributes()
    {
	// When several are present, 8B wins over 8C, and 8C over AB.
	BerTLV t=tlv.find(0x8B);
	if(t.exists())
	    return t;
	t=tlv.find(0x8C);
	if(t.exists())
	    return t;
	t=tlv.find(0xAB);
	Ex.MUST(t.exists(),"Missing security attributes");
	return t;
    }


    //! Returns PS Template object. Ex if not found.
    public BerTLVList getPSTemplate()
    {
	BerTLV psTlv=tlv.find(0xC6);
	Ex.MUST(psTlv.exists(),"Missing PS Template");
	return new BerTLVList(psTlv.value);
    }

    //! Returns value of tag 8A from FCP.
    public int getLCStatus()
    {
	BerTLV t=tlv.find(0x8A);
	// One check covers both a missing tag and a value that is not exactly one byte.
	Ex.MUST(t.value.size()==1,"Wrong or absent 8A in FCP");
	return t.value.get(0);
    }

    //! Returns A5 Template object. No-throw if not found.
    public BerTLVList getA5Template()
    {
	BerTLV a5Tlv=tlv.find(0xA5);
	return new BerTLVList(a5Tlv.value);
    }

    //! Returns UICC characactistics byte. Ex if A5 Template or this tag is not found.
    public int getUICCCharacteristics()
    {
	// A missing A5 and a missing 80 inside it both end at the size check below.
	Binary val=getA5Template().find(0x80).value;
	Ex.MUST(val.size()==1,"Wrong or absent A5/80 in FCP");
	return val.get(0);
    }
}
