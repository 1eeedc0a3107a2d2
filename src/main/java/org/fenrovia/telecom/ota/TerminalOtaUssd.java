/*
 * Acts as the terminal side of USSD-based OTA: builds command packets from the shared security
 * settings, encodes them as one or several USSD strings behind a packet format indicator and wraps
 * each in a USSD download envelope. A PoR arrives either directly in the envelope response as a
 * single string (parsePor, checkPor) or as SEND USSD proactive commands fetched after the
 * envelope, which parsePorSendUssd reassembles. Every path ends in parseResponsePacket, which
 * deciphers and verifies the PoR with algorithms resolved from the overrides or the packet's
 * KIC/KID.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.smartcard.CardReader;
import org.fenrovia.smartcard.RApdu;
import org.fenrovia.telecom.cat.ProactiveCommand;
import org.fenrovia.telecom.cat.TerminalResponse;
import org.fenrovia.telecom.uicc.ApduEtsi;

/**
 * API to build command packets sent by the terminal and check responses
 */



public class TerminalOtaUssd {

	public final static int DCS_USIM_8BIT = 0b10010110;
	public final static int PFI_SINGLE    = 0b00000001;
	public final static int PFI_CONCAT    = 0b00000101;

	/**
	 * Limit in bytes for one USSD string, including the packet format indicator.
	 */
	public final static int USSD_STRING_MAX_LEN = 160;


	private final CardReader cr;


	public int spi1, spi2, kic, kid;
	public Binary tar = Binary.Bin();
	public Binary  cntr = Binary.Bin();
	public boolean isIncrementCntr; // increment CNTR after each buildPacket

	public Binary keyKic = Binary.Bin(), keyKid = Binary.Bin();
	public int    ccLen = 8;
	public Integer  cipherAlg, ccAlg, rcAlg; // override KIC/KID::Algorithm

	public int concatRef; // concat ref when command packet is split into several USSD strings



	public TerminalOtaUssd( CardReader cr ) {
		this.cr = cr;
	}



	/** setters
	 */


	public TerminalOtaUssd setSecurity( int spi1, int spi2, int kic, int kid ) {
		this.spi1 = spi1;
		this.spi2 = spi2;
		this.kic  = kic;
		this.kid  = kid;
		return this;
	}


	public TerminalOtaUssd setKeys( Binary keyKic, Binary keyKid ) {
		this.keyKic = keyKic.clone();
		this.keyKid = keyKid.clone();
		return this;
	}


	public TerminalOtaUssd setCounter( String cntrHex, boolean isIncrement ) {
		cntr = Binary.Bin(cntrHex);
		isIncrementCntr = isIncrement;
		return this;
	}



	/**
	 * command packets
	 */


	public CommandPacketUssd buildPacket( Binary securedData ) {
		CommandPacketUssd cpPkt = new CommandPacketUssd();
		cpPkt.spi1        = spi1;
		cpPkt.spi2        = spi2;
		cpPkt.kic         = kic;
		cpPkt.kid         = kid;
		// Values are copied, so the packet keeps the counter it was built with even after the
		// increment below.
		cpPkt.tar         = tar.clone();
		cpPkt.cntr        = cntr.clone();
		cpPkt.securedData = securedData.clone();
		if(isIncrementCntr) cntr.increment();
		return cpPkt;
	}


	public CommandPacketUssd buildPacket( String securedDataHex ) {
		return buildPacket(Binary.Bin(securedDataHex) );
	}


	public CommandPacketUssd buildPacket( CApdu... commands ) {
		CompactScript script = new CompactScript();
		for(CApdu cmd : commands)
			script.add(cmd);
		return buildPacket(script.toBin());
	}


	public Arr<Binary> buildUssdStrings( CommandPacketUssd cPkt ) {

		// Overrides win; otherwise the algorithm comes from the packet's KIC and KID bytes.
		int    cipher  = cipherAlg != null ?  cipherAlg : KIC.getAlg(cPkt.kic);
		Integer signAlg = SPI1.isRC(cPkt.spi1)? rcAlg : ccAlg;
		int    sign    = signAlg != null ? signAlg : KID.getAlg(cPkt.kid);

		Binary um = cPkt.toBin(cipher, keyKic, sign, keyKid, ccLen);

		Arr<Binary> strings = new Arr();
		// A packet fits a single string when the one PFI byte plus the packet stays within 160
		// bytes.
		if(1 + um.size() <= USSD_STRING_MAX_LEN)
			strings.add(Binary.Bin().add(PFI_SINGLE).add(um));

		else {
			// Each concatenated string spends 4 bytes on PFI, reference, count and sequence,
			// leaving 156 data bytes.
			final int MAX_LEN = USSD_STRING_MAX_LEN -2 -2; // - PFI - Concat ref - Count - Seq

			// Example: a 400-byte packet gives (400 + 155) / 156 = 3 strings carrying 156, 156 and
			// 88 bytes.
			int count = (um.size() + MAX_LEN - 1) / MAX_LEN; // ceil
			// The part count must fit the single count byte.
			Ex.MUST(count <= 255, "TerminalOtaUssd: command packet longer than 255 USSD strings");

			for(int i=0; i<count; i++) {
				int offs = i*MAX_LEN;
				Binary part = um.slice(offs, Math.min(MAX_LEN, um.size() - offs));
				strings.add(Binary.Bin().add(PFI_CONCAT).add(concatRef)
				                        .add(count).add(i+1)
				                        .add(part));
			}
		}
		return strings;
	}



	public CApdu buildEnvelope( int dcs, Binary ussdString ) {
		return ApduEtsi.EnvelopeUssdDownload(dcs, ussdString);
	}


	public CApdu buildEnvelope( CommandPacketUssd cPkt ) {
		Arr<Binary> strings = buildUssdStrings(cPkt);
		Ex.MUST(strings.size() == 1, "TerminalOtaUssd: command packet longer than one USSD string");
		return buildEnvelope(DCS_USIM_8BIT, strings.get(0));
	}


	public Arr<CApdu> buildEnvelopes( CommandPacketUssd cPkt ) {
		Arr<CApdu> env = new Arr();
		for(Binary ussdString : buildUssdStrings(cPkt))
			env.add(buildEnvelope(DCS_USIM_8BIT, ussdString));
		return env;
	}


	/**
	 * responses
	 */


	public ResponsePacketUssd parsePor( CommandPacketUssd cPkt, Binary resp ) { // source Envelope response
		return parsePor(cPkt, resp, cPkt.spi2);
	}


	public ResponsePacketUssd parsePor( CommandPacketUssd cPkt, Binary resp, int porSpi2 ) { // PoR with given SPI2
		// A PoR in the envelope response must be a single string; the bytes after the PFI are the
		// response packet.
		Ex.MUST(resp.size() >= 1 && resp.get(0) == PFI_SINGLE, "TerminalOtaUssd: wrong PFI of PoR");

		return parseResponsePacket(cPkt, resp.slice(1, resp.size()-1), porSpi2);
	}


	public void checkPor( CommandPacketUssd cPkt, Binary resp, int status, Binary data ) { // checking with source Envelope response
		ResponsePacketUssd por = parsePor(cPkt, resp);
		por.checkHeader(cPkt, status);
		Ex.MUST(por.data.equals(data), "TerminalOtaUssd: wrong data of PoR");
	}


	public void checkPor( CommandPacketUssd cPkt, Binary resp, int status, String dataMaskHex ) { // data mask e.g. "9ff?????"
		ResponsePacketUssd por = parsePor(cPkt, resp);
		por.checkHeader(cPkt, status);
		Ex.MUST(por.data.equalsMasked(dataMaskHex), "TerminalOtaUssd: wrong data of PoR");
	}


	/**
	 * USSD POR Send and Fetch
	 * 
	 */


	public Arr<Binary> fetchSendUssd( RApdu envelopeResp ) { // fetch all SEND USSD
		Arr<Binary> sendUssd = new Arr();

		RApdu rapdu = envelopeResp;
		while( rapdu.sw1() == 0x91 ) { // proactive command pending
			Binary ussdStringTlv = cr.Cmd(ApduEtsi.Fetch(rapdu.sw2())).response; // SEND USSD, send PoR

			ProactiveCommand pro = new ProactiveCommand(ussdStringTlv);
			Ex.MUST(pro.typeOfCommand == 0x12, "TerminalOtaUssd: not SEND USSD"); // only SEND USSD allowed

			sendUssd.add(ussdStringTlv);

			TerminalResponse tr = new TerminalResponse(pro);
			// The terminal response carries an empty text string object.
			tr.objects.add(0x8D, Binary.Bin()); // empty text string

			rapdu = cr.Cmd(ApduEtsi.TerminalResponse(tr), 3);

			Ex.MUST(rapdu.sw1() == 0x91 || rapdu.status == 0x9000, "TerminalOtaUssd: TERMINAL RESPONSE rejected"); // continue or success
		}
		return sendUssd;
	}



	public ResponsePacketUssd parsePorSendUssd( CommandPacketUssd cPkt, Arr<Binary> sendUssd ) {

		Binary um = Binary.Bin();

		int ref=0;
		for(int i=0; i<sendUssd.size(); i++) {

			ProactiveCommand pro = new ProactiveCommand(sendUssd.get(i));
			Ex.MUST(pro.typeOfCommand == 0x12, "TerminalOtaUssd: not SEND USSD");

			Ex.MUST(pro.find(0x02).val.equals("8183"), // Device identities: UICC -> network
			        "TerminalOtaUssd: not UICC -> network");

			Binary str = pro.find(0x0A).val; // USSD string
			// Each string is laid out as DCS, PFI, reference, count, sequence, then data, so more
			// than 5 bytes means at least one data byte.
			Ex.MUST(str.size() > 5 && str.get(0) == DCS_USIM_8BIT, "TerminalOtaUssd: wrong DCS of PoR part");
			Ex.MUST(str.get(1) == PFI_CONCAT, "TerminalOtaUssd: wrong PFI of PoR part");

			// The reference is taken from the first part; every part must repeat it, state the
			// number of fetched parts as its count and carry sequence i+1.
			if(i==0) ref = str.get(2);
			boolean isCcfOk = str.get(2) == ref && str.get(3) == sendUssd.size() && str.get(4) == i+1;
			Ex.MUST(isCcfOk, "TerminalOtaUssd: wrong CCF of PoR part");

			// Only the data after the 5-byte header is appended, in fetch order.
			um.add(str.slice(5, str.size() - 5));
		}
		return parseResponsePacket(cPkt, um, cPkt.spi2);
	}



	/**
	 * porSpi2 may differ from the command packet's SPI2; it alone selects the PoR format and
	 * whether RC or CC applies.
	 */
	private ResponsePacketUssd parseResponsePacket( CommandPacketUssd cPkt, Binary bin, int porSpi2 ) {

		int cipher = cipherAlg != null ? cipherAlg : KIC.getAlg(cPkt.kic);

		ResponsePacketUssd por = new ResponsePacketUssd();
		por.fromBin(bin, porSpi2, cipher, keyKic);

		Integer signAlg = SPI2.isPorRC(porSpi2)? rcAlg : ccAlg;
		int sign = signAlg != null ? signAlg : KID.getAlg(cPkt.kid);

		Ex.MUST(por.checkSign(porSpi2, sign, keyKic, keyKid), "TerminalOtaUssd: wrong RC/CC of PoR");

		return por;
	}


}
