/*
 * Acts as the terminal side of SMS-based OTA: wraps secured data or APDUs into command packets,
 * turns them into SMS-DELIVER messages (split when too long) and then into SMS-PP download
 * envelopes for the card reader. The public fields hold the shared security settings, keys,
 * counter and SMS parameters that every build and parse call reads, so setters must run before
 * buildPacket. PoRs are read either from the envelope response (parsePor, checkPor) or from SEND
 * SHORT MESSAGE proactive commands fetched after the envelope (fetchSendSm, parsePorSubmit). The
 * GlobalPlatform helpers chain all of this through execute, one command per packet.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.smartcard.CardReader;
import org.fenrovia.smartcard.RApdu;
import org.fenrovia.smartcard.cap.CapFile;
import org.fenrovia.smartcard.gp.ApduGP;
import org.fenrovia.telecom.cat.CatAddress;
import org.fenrovia.telecom.cat.ProactiveCommand;
import org.fenrovia.telecom.cat.TerminalResponse;
import org.fenrovia.telecom.gsm.ApduGSM;
import org.fenrovia.telecom.sms.DCS;
import org.fenrovia.telecom.sms.SmsAddress;
import org.fenrovia.telecom.sms.SmsDeliver;
import org.fenrovia.telecom.sms.SmsSubmit;
import org.fenrovia.telecom.sms.TPUserData;
import org.fenrovia.telecom.sms.TonNpi;
import org.fenrovia.telecom.uicc.ApduEtsi;
import org.fenrovia.telecom.uicc.EtsiUtils;

/**
 * API to build command packets sent by the terminal and check responses
 */



public class TerminalOtaSms {

	/**
	 * TP-DCS used for every built SMS-DELIVER.
	 */
	public final static int DCS_8BIT_CLASS_2 = 0xf6;

	private final CardReader cr;

	public int spi1, spi2, kic, kid;
	public Binary tar = Binary.Bin();
	public Binary  cntr = Binary.Bin();
	public boolean isIncrementCntr; // increment CNTR after each buildPacket

	public Binary keyKic = Binary.Bin(), keyKid = Binary.Bin();
	public int    ccLen = 8;
	/**
	 * A null entry is passed on unchanged to the packet encoding and PoR parsing calls.
	 */
	public Integer  cipherAlg, ccAlg, rcAlg; // override KIC/KID::Algorithm

	public SmsAddress oa = new SmsAddress(false); // sender address to build SMS/PoR
	public Binary     scts = Binary.Bin();        // SMSC time to build SMS
	public int pid = SmsDeliver.PID_SIM_DATA_DOWNLOAD; // PID respectively TP-PID
	public int concatRef;                         // 8/16-bit concat ref respectively TP-UDHI concat ref
	public boolean isConcatRef16;

	public boolean isGsm;                         // o/w UICC (GSM/3GPP respectively ETSI/3GPP)

	public CatAddress scAddress; // SMSC to EnvelopeSmsPPDownload

	/**
	 * Size of each LOAD block cut from the CAP file; each block travels in its own command packet.
	 */
	public int loadBlockLen = 108; // loadPackage -> EtsiUtils::buildLoadCommands(.. loadBlockLen ..)



	public TerminalOtaSms( CardReader cr ) {
		this.cr = cr;
	}



	/**
	 * setters
	 */


	public TerminalOtaSms setSecurity( int spi1, int spi2, int kic, int kid ) {
		this.spi1 = spi1;
		this.spi2 = spi2;
		this.kic  = kic;
		this.kid  = kid;
		return this;
	}



	public TerminalOtaSms setKeys( Binary keyKic, Binary keyKid ) {
		// Copies are stored so later changes to the caller's Binary objects do not alter the keys
		// used here.
		this.keyKic = keyKic.clone();
		this.keyKid = keyKid.clone();
		return this;
	}



	public TerminalOtaSms setCounter( String cntrHex, boolean isIncrement ) {
		cntr = Binary.Bin(cntrHex);
		isIncrementCntr = isIncrement;
		return this;
	}


	public TerminalOtaSms setOriginAddress( int tonNpi, String number ) {
		oa = new SmsAddress(false, tonNpi, number);
		return this;
	}


	public TerminalOtaSms setScts( String sctsHex ) {
		scts = Binary.Bin(sctsHex);
		return this;
	}



	public TerminalOtaSms setSmsCentre( String number ) { // TON/NPI: international, ISDN
		scAddress = new CatAddress(TonNpi.INTERNATIONAL_ISDN, number);
		return this;
	}


	public TerminalOtaSms setGsm( boolean isGsm ) {
		this.isGsm = isGsm;
		return this;
	}



	/**
	 * command packets
	 */


	public CommandPacketSms buildPacket( Binary securedData ) {
		// The packet is built from the current counter; incrementing afterwards means the next
		// buildPacket call uses the next value.
		CommandPacketSms cpPkt = new CommandPacketSms(spi1, spi2, kic, kid, tar, cntr, securedData);
		if(isIncrementCntr)
			cntr.increment();
		return cpPkt;
	}


	public CommandPacketSms buildPacket( String securedDataHex ) {
		return buildPacket(Binary.Bin(securedDataHex) );
	}


	public CommandPacketSms buildPacket( CApdu... commands ) {
		CompactScript script = new CompactScript();
		for(CApdu cmd : commands)
			script.add(cmd);
		return buildPacket(script.toBin());
	}


	public Arr<SmsDeliver> buildSms( CommandPacketSms cPkt ) {
		// SPI1 picks whether the RC or the CC algorithm override applies to the packet signature.
		Integer signAlg = SPI1.isRC(cPkt.spi1)? rcAlg : ccAlg;

		TPUserData ud = TPUserData.buildCommandPacket(cPkt.toBin(cipherAlg, keyKic, signAlg, keyKid, ccLen));

		SmsDeliver sms = new SmsDeliver(oa, pid, DCS_8BIT_CLASS_2, scts, ud);
		// concatRef and isConcatRef16 set the concatenation reference placed in each part when the
		// user data needs several SMS.
		return sms.split(concatRef, isConcatRef16);
	}



	public SmsDeliver buildSms( Binary udh, Binary sm ) { // test, not for split

		// A non-empty header is prefixed by its length byte, e.g. a 2-byte header h1 h2 gives 02
		// h1 h2 followed by sm; the flag passed to fromBin marks that a header is present.
		Binary ud = udh.empty()? sm : Binary.Bin().add(udh.size()).add(udh).add(sm);

		return new SmsDeliver(oa, pid, DCS_8BIT_CLASS_2, scts, new TPUserData().fromBin(ud, !udh.empty()) );
	}



	public CApdu buildEnvelope( SmsDeliver sms ) {
		// The SMSC address is optional and left out of the envelope when setSmsCentre was never
		// called.
		Binary sc = scAddress != null ? scAddress.toBin() : null;
		if(isGsm)
			return ApduGSM.EnvelopeSmsPPDownload(sms.toBin(), sc);

		else    return ApduEtsi.EnvelopeSmsPPDownload(sms.toBin(), sc);
	}


	public CApdu buildEnvelope( CommandPacketSms cPkt ) {
		Arr<SmsDeliver> sms = buildSms(cPkt);
		// Callers that need several parts must use buildEnvelopes instead.
		Ex.MUST(sms.size() == 1, "TerminalOtaSms: command packet longer than one SMS");
		return buildEnvelope(sms.get(0));
	}


	public CApdu buildEnvelope( Binary securedData ) {
		return buildEnvelope(buildPacket(securedData)); // build SMS, not split
	}


	public CApdu buildEnvelope( CApdu... commands ) {
		return buildEnvelope(buildPacket(commands));
	}


	public Arr<CApdu> buildEnvelopes( String securedDataHex ) { // send SMS by part
		return buildEnvelopes(buildPacket(securedDataHex));
	}


	/**
	 * One envelope per SMS part, in the order returned by split.
	 */
	public Arr<CApdu> buildEnvelopes( CommandPacketSms cPkt ) { // send SMS by part
		Arr<CApdu> env = new Arr();
		for(SmsDeliver sms : buildSms(cPkt))
			env.add(buildEnvelope(sms));
		return env;
	}


	/**
	 * responses
	 */



	public ResponsePacketSms parsePor( CommandPacketSms cPkt, Binary ud ) {
		// The response packet is taken out of the TP-UD, deciphered with cipherAlg and keyKic,
		// then its RC/CC is verified.
		Binary porBin = TPUserData.parseResponsePacket(ud).sm;

		ResponsePacketSms por = new ResponsePacketSms().fromBin(porBin, cPkt, cipherAlg, keyKic);

		// The PoR signature type follows the command packet's SPI2 b3b4, not SPI1.
		Integer signAlg = SPI2.isPorRC(cPkt.spi2)? rcAlg : ccAlg;
		Ex.MUST( por.checkSign(cPkt, signAlg, keyKic, keyKid), "TerminalOtaSms: wrong RC/CC of PoR" );

		return por;
	}


	public void checkPor( CommandPacketSms cPkt, Binary ud, int status, Binary data ) { // TP-UD of Envelope response
		ResponsePacketSms por = parsePor(cPkt, ud);
		por.checkHeader(cPkt, status);
		Ex.MUST(por.data.equals(data), "TerminalOtaSms: wrong data of PoR");
	}


	public void checkPor( CommandPacketSms cPkt, Binary ud, int status, String dataMaskHex ) { // data mask e.g. "9ff?????"
		ResponsePacketSms por = parsePor(cPkt, ud);
		por.checkHeader(cPkt, status);
		Ex.MUST(por.data.equalsMasked(dataMaskHex), "TerminalOtaSms: wrong data of PoR");
	}


	/**
	 * SMS POR Submit
	 * 
	 */


	public Arr<Binary> fetchSendSm( RApdu envelopeResp, boolean isSkipOther ) {
		Arr<Binary> sendSms = new Arr();

		RApdu rapdu = envelopeResp;
		// SW2 of each response gives the length used for the next FETCH.
		while( rapdu.sw1() == 0x91 ) { // proactive command pending
			CApdu fetch = isGsm ? ApduGSM.Fetch(rapdu.sw2()) : ApduEtsi.Fetch(rapdu.sw2());
			Binary smPdu = cr.Cmd(fetch).response;

			ProactiveCommand pro = new ProactiveCommand(smPdu);
			boolean isSendSm = (pro.typeOfCommand == 0x13); // SEND SHORT MESSAGE

			// With isSkipOther false, the first command that is not SEND SHORT MESSAGE stops
			// processing.
			Ex.MUST(isSendSm || isSkipOther, "TerminalOtaSms: not SEND SHORT MESSAGE"); // other commands allowed only if skipped

			if(isSendSm)
				sendSms.add(smPdu);

			// Every fetched command is answered, collected or skipped, so the card can raise the
			// next one.
			TerminalResponse tr = new TerminalResponse(pro);
			CApdu trApdu = isGsm ? ApduGSM.TerminalResponse(tr) : ApduEtsi.TerminalResponse(tr);

			rapdu = cr.Cmd(trApdu, 3);

			Ex.MUST(rapdu.sw1() == 0x91 || rapdu.status == 0x9000, "TerminalOtaSms: TERMINAL RESPONSE rejected"); // continue or success
		}
		return sendSms;
	}


	public Arr<Binary> fetchSendSm( RApdu envelopeResp ) { // fetch all SEND SM
		return fetchSendSm(envelopeResp, false);
	}


	public void checkPorSubmit( CommandPacketSms cPkt, Arr<Binary> sendSms, int status, Binary data ) {

		ResponsePacketSms por = parsePorSubmit(cPkt, sendSms);

		por.checkHeader(cPkt, status);

		Ex.MUST(por.data.equals(data), "TerminalOtaSms: wrong data of PoR");
	}


	public void checkPorSubmit( CommandPacketSms cPkt, Arr<Binary> sendSms, int status, String dataMaskHex ) {

		ResponsePacketSms por = parsePorSubmit(cPkt, sendSms);

		por.checkHeader(cPkt, status);

		Ex.MUST(por.data.equalsMasked(dataMaskHex), "TerminalOtaSms: wrong data of PoR");
	}


	/**
	 * Checks each fetched SEND SHORT MESSAGE as one part of a possibly concatenated PoR, then
	 * joins their user data and parses it as a single response packet.
	 */
	public ResponsePacketSms parsePorSubmit( CommandPacketSms cPkt, Arr<Binary> sendSms ) {

		Arr<TPUserData> parts = new Arr();

		for(int i=0; i<sendSms.size(); i++) {

			ProactiveCommand pro = new ProactiveCommand(sendSms.get(i));
			Ex.MUST(pro.typeOfCommand == 0x13, "TerminalOtaSms: not SEND SHORT MESSAGE");
			Ex.MUST(pro.commandQualifier == 0,  "TerminalOtaSms: wrong qualifier of SEND SHORT MESSAGE");


			Ex.MUST(pro.find(0x02).val.equals("8183"), // Device identities: UICC -> network
			        "TerminalOtaSms: not UICC -> network");

			SmsSubmit sms = new SmsSubmit().fromBin(pro.find(0x0B).val); // SMS TPDU

			// The PoR must be addressed back to the originating address used to build the command
			// SMS.
			Ex.MUST(sms.da.toBin().equals(oa.toBin()),      "TerminalOtaSms: TP-DA is not TP-OA");
			Ex.MUST(DCS.is8bit(sms.dcs), "TerminalOtaSms: TP-DCS is not 8 bit data");

			Binary concat8 = sms.ud.findElement(TPUserData.IEI_CONCAT_8); // concat UDH
			Binary concat  = concat8 != null ? concat8 : sms.ud.findElement(TPUserData.IEI_CONCAT_16); // + concat UDH for 16-bit ref
			// The first part must carry an empty Response Packet Indicator element and, if the PoR
			// is split, a concat element too, so exactly 2 or 1 header elements.
			if(i == 0) {
				Binary rpi = sms.ud.findElement(TPUserData.IEI_RESPONSE_PACKET); // Response Packet Indicator
				int udhCount = concat != null ? 2 : 1;

				boolean isRpiOk = rpi != null && rpi.empty();

				Ex.MUST(isRpiOk && sms.ud.header.size() == udhCount, "TerminalOtaSms: wrong UDH of PoR");
			}
			else {
				// Later parts may carry only the concat element.
				Ex.MUST(concat != null && sms.ud.header.size() == 1, "TerminalOtaSms: wrong UDH of PoR part");
			}
			// The last byte of the concat element is the 1-based sequence number, e.g. the part at
			// index 2 must carry 3.
			boolean isOrderOk = (concat == null) || (concat.get(concat.size()-1) == i+1); // sequence number must match part index

			Ex.MUST(isOrderOk, "TerminalOtaSms: wrong order of PoR parts");

			parts.add(sms.ud);
		}
		// Parts are joined in the order they were fetched, which the check above ties to their
		// sequence numbers.
		return parsePor( cPkt, TPUserData.join(parts).toBin() );
	}



	/**
	 * GlobalPlatform commands sent in command packets
	 * 
	 */


	public void loadPackage( CapFile cap, Binary loadParams ) {
		// INSTALL [for load] goes first with two empty fields; the CAP bytes are then cut into
		// LOAD commands, each sent through execute in order.
		execute(ApduGP.InstallForLoad(cap.packageAID, Binary.Bin(), Binary.Bin(), loadParams), "INSTALL [for load]");

		Arr<CApdu> loads = EtsiUtils.buildLoadCommands(cap.toBinary(false), loadBlockLen, Binary.Bin());

		for(CApdu load : loads)
			execute(load, "LOAD");

	}


	public void loadPackage( CapFile cap, int requiredNVM ) {
		Ex.MUST(Int.isU16(requiredNVM), "TerminalOtaSms: requiredNVM must be U16");

		// Example: requiredNVM 4096 gives load parameters EF 04 C6 02 10 00.
		loadPackage(cap, BerTLV.Tlv(0xef, BerTLV.Tlv(0xc6, Binary.Bin().addU16(requiredNVM))) );
	}


	public void install( Binary pkgAid, Binary classAid, Binary instAid, int privileges, Binary appParams, Binary systemParams ) {
		CApdu cmd = ApduGP.InstallForInstall(true, pkgAid, classAid, instAid, privileges, appParams, systemParams, Binary.Bin());
		execute(cmd, "INSTALL [for install]");
	}


	public void install( CapFile cap, int appletClassIndex, Binary instAid, int privileges, Binary appParams, Binary systemParams ) {
		// appletClassIndex selects the class AID from the CAP file's class AID list.
		install(cap.packageAID, cap.classAIDs.get(appletClassIndex), instAid, privileges, appParams, systemParams);
	}


	public void delete(Binary aid ) {
		execute(ApduGP.Delete(aid, 0), "DELETE");
	}


	/**
	 * Sends one command in a packet, then checks only the response to the last envelope.
	 */
	private void execute( CApdu cmd, String cmdName ) {

		CommandPacketSms cp = buildPacket(cmd);

		RApdu rapdu = null;
		for(CApdu env : buildEnvelopes(cp))
			rapdu = cr.Cmd(env);

		// An empty response is accepted unless SPI2 b1b2 asks for a PoR on every packet;
		// PoR-on-error settings accept it.
		if(rapdu.response.empty())
			Ex.MUST(! SPI2.isPor(spi2), "TerminalOtaSms: " + cmdName + ": no PoR");
		else {
			ResponsePacketSms por = parsePor(cp, rapdu.response);

			Ex.MUST(por.status == ResponsePacket.POR_OK, "TerminalOtaSms: " + cmdName + ": PoR status " + Integer.toHexString(por.status));
			CompactResponse resp = new CompactResponse().fromBin(por.data);

			// Success means one command response with 9000 or a 61xx status.
			boolean isOk = resp.sw == 0x9000 || resp.sw>>8 == 0x61;
			Ex.MUST(resp.count == 1 && isOk, "TerminalOtaSms: " + cmdName + ": " + Integer.toHexString(resp.sw));
		}
	}


}
