package org.fenrovia.telecom.uicc;

/**
 * File identifiers as four hex digits. A FID only has to be unique inside its parent DF, so
 * several names here share one value (4F01 appears in the ProSe, ACDC, MCPTT and EAP groups). A
 * bare FID does not say which file is meant: the right DF or application must be selected first,
 * and mapping a value back to a name cannot tell such names apart.
 */
public class EtsiFID {
    // 3GPP DF File Identifiers
    public static final String MF = "3F00";
    /**
     * In a path, 7FFF stands for the ADF of the currently selected application, so paths under it
     * follow whichever application is active.
     */
    public static final String CUR_ADF = "7FFF";

    public static final String DF_TELECOM = "7F10";
    public static final String DF_CD = "7F11"       /** CD - CardHolder Device */;

    public static final String DF_GSM = "7F20";
    public static final String DF_DCS1800 = "7F21";
    public static final String DF_IS41 = "7F22";
    public static final String DF_FP_CTS = "7F23" /** FP-CTS - Fixed part of a Cordless Telephony System */;
    public static final String DF_TIA_EIA_136 = "7F24";
    public static final String DF_TIA_EIA_95 = "7F25";
    public static final String DF_IDEN = "7F31" /** iDEN - integrated Digital Enhanced Network (Motorola) */;
    public static final String DF_PDC = "7F80" /** PDC - Pacific Digital Cellular */;
    public static final String DF_TETRA = "7F90";

    public static final String DF_PHONEBOOK = "5F3A";
    /**
     * DF_GSM_ACCESS and DF_MULTIMEDIA share 5F3B, and DF_MEXE and DF_MMSS share 5F3C. Each pair
     * differs only by the parent it is created or selected under.
     */
    public static final String DF_GSM_ACCESS = "5F3B";
    public static final String DF_MULTIMEDIA = "5F3B";
    public static final String DF_MEXE = "5F3C";
    public static final String DF_MMSS = "5F3C";
    public static final String DF_MCPTT = "5F3D"    /** MCPTT - Mission Critical Push To Talk over LTE */;
    public static final String DF_WLAN = "5F40";
    /**
     * DF_HNB and DF_GRAPHICS both use 5F50.
     */
    public static final String DF_HNB = "5F50";
    public static final String DF_GRAPHICS = "5F50"   /** GRAPHICS - Graphics Icon nodes */;
    public static final String DF_SOLSA = "5F70"      /** SoLSA - Support of Local Service Area */;
    public static final String DF_BCAST = "5F80"      /** BCST - Mobile digital broadcast */;
    public static final String DF_PROSE = "5F90"      /** ProSe - Proximity-based Services */;
    public static final String DF_ACDC = "5FA0"       /** ACDC - Application Specific Congestion control for Data Communication */;


// Application EFs
    public static final String EF_ARR = "6F06"     /** ARR - Access Rule Reference */;
    public static final String EF_PSC = "4F22"       /** Phonebook Synchronization Counter */;
    public static final String EF_CC = "4F23"           /** Change Counter */;
    public static final String EF_PUID = "4F24"        /** Previous Unique Identifier */;
    /**
     * EF_PBR shares 4F30 with EF_SAI in the SoLSA group.
     */
    public static final String EF_PBR = "4F30"         /** Phone Book Reference file */;
    /**
     * Records of this file are what EtsiUtils.parseEfDirRecord reads.
     */
    public static final String EF_DIR = "2F00";
    public static final String EF_ATR = "2F01"      /** ATR (Answer To Reset) information */;
    /**
     * EF_ELP and EF_PL are two names for the same FID 2F05.
     */
    public static final String EF_ELP = "2F05";
    public static final String EF_PL = "2F05"       /** PL - Preferred Languages */;
    /**
     * EF_MF_ARR sits with the other 2Fxx EFs such as EF_DIR and EF_ICCID. EF_ARR at 6F06 is a
     * separate value, used among the application EFs.
     */
    public static final String EF_MF_ARR = "2F06"     /** ARR - Access Rule Reference */;
    public static final String EF_ENV_CLASSES = "2F07" /** Environment classes */;
    public static final String EF_UMPC = "2F08";   /** UICC Maximum Power Consumption */
    public static final String EF_ICCID = "2FE2"     /** ICC identification */;
    public static final String EF_ADN = "6F3A";
    public static final String EF_FDN = "6F3B";
    public static final String EF_SMS = "6F3C";
    public static final String EF_EXT1 = "6F4A";
    /**
     * EF_ECCP and EF_CCP2 share 6F4F; which file it names depends on the DF it is found in.
     */
    public static final String EF_ECCP = "6F4F"     /** Extended Capability Configuration Parameters */;
    public static final String EF_RMA = "6F53";
    public static final String EF_SUME = "6F54"     /** SetUpMenuElements */;
    public static final String EF_ICE_DN = "6FE0"     /** ICE_DN - ICE Detailed Navigation records containing ICE graphics object location */;
    public static final String EF_ICE_FF = "6FE1"      /** ICE_FF - ICE Flat Files containing the ICE graphics data */;
    public static final String EF_PSISMSC = "6FE5"      /** PSISMSC - Public Service Identity of the SM-SC */;

// GSM DF EFs
    public static final String EF_LI = "6F05";
    /**
     * EF_IMSI shares 6F07 with EF_IST in the IMS group.
     */
    public static final String EF_IMSI = "6F07"     /** IMSI - International Mobile Subscriber Identity */;
    public static final String EF_KEYS = "6F08";
    /**
     * EF_KEYS_PS shares 6F09 with EF_P_CSCF in the IMS group.
     */
    public static final String EF_KEYS_PS = "6F09";
    public static final String EF_DCK = "6F2C";
    public static final String EF_HPPLMN = "6F31";
    public static final String EF_CNL = "6F32";
    public static final String EF_ACMmax = "6F37";
    public static final String EF_UST = "6F38"      /** UST - USIM Service Table */;
    public static final String EF_ACM = "6F39"       /** ACM - Accumulated call Meter */;
    public static final String EF_GID1 = "6F3E"     /** GID1 - Group Identifier Level 1 */;
    public static final String EF_GID2 = "6F3F"     /** GID2 - Group Identifier Level 2 */;
    public static final String EF_MSISDN = "6F40";
    public static final String EF_PUCT = "6F41";
    public static final String EF_SMSP = "6F42"      /** SMSP - Short Message Parameters */;
    public static final String EF_SMSS = "6F43"      /** SMSS - SMS status */;
    public static final String EF_CBMI = "6F45"      /** CBMI - Cell Broadcast Message Identifier */;
    public static final String EF_SPN = "6F46"       /** SPN - Service Provider Name */;
    public static final String EF_SMSR = "6F47"     /** SMS Reports */;
    public static final String EF_CBMID = "6F48"      /** CBMID - Cell Broadcast Message Identifier for Data Download */;
    public static final String EF_SDN = "6F49";
    public static final String EF_EXT2 = "6F4B";
    public static final String EF_EXT3 = "6F4C";
    public static final String EF_BDN = "6F4D";
    public static final String EF_EXT5 = "6F4E";
    public static final String EF_CBMIR = "6F50"    /** CBMIR - Cell Broadcast Message Identifier Range selection */;
    public static final String EF_EXT4 = "6F55";
    public static final String EF_EST = "6F56"       /** EST - Enable Service Table */;
    public static final String EF_ACL = "6F57"       /** access point name control list */;
    public static final String EF_CMI = "6F58";
    public static final String EF_START_HFN = "6F5B";
    public static final String EF_THRESHOLD = "6F5C";
    public static final String EF_PLMNwAcT = "6F60";
    public static final String EF_OPLMNwAcT = "6F61"  /** OPLMN selection with access Technology */;
    public static final String EF_HPLMNwAcT = "6F62";
    public static final String EF_PSLOCI = "6F73"   /** Packet Switched Location Information */;
    public static final String EF_ACC = "6F78"       /** Access Control Class */;
    public static final String EF_FPLMN = "6F7B";
    public static final String EF_LOCI = "6F7E"      /** LOCI - Location Information */;
    public static final String EF_ICI = "6F80"       /** ICI - Incoming Call Information */;
    public static final String EF_OCI = "6F81"       /** OCI - Outgoing Call Information */;
    public static final String EF_ICT = "6F82"       /** ICT - Incoming Call Timer */;
    public static final String EF_OCT = "6F83"       /** OCT - Outgoing Call Timer */;
    public static final String EF_AD = "6FAD"        /** AD - Administrative Data */;
    public static final String EF_eMLPP = "6FB5"    /** enhanced Multi Level Pre-emption and Priority */;
    public static final String EF_AaeM = "6FB6"      /** AAeM - Automatic Answer for eMLPP */;
    public static final String EF_ECC = "6FB7"      /** Emergency Call Codes */;
    public static final String EF_Hiddenkey = "6FC3" /** Key for hidden phone book entries */;
    public static final String EF_NETPAR = "6FC4"    /** NETPAR - Network Parameters */;
    public static final String EF_PNN = "6FC5"       /** PNN - PLMN Network Name */;
    public static final String EF_OPL = "6FC6"       /** OPL - Operator PLMN List */;
    public static final String EF_MBDN = "6FC7"     /** Mailbox Dialling Numbers */;
    public static final String EF_EXT6 = "6FC8"      /** Extension Record 6 - ECC and MBDN */;
    public static final String EF_MBI = "6FC9"        /** Mailbox Identifier */;
    public static final String EF_MWIS = "6FCA"      /** Message Waiting Indication Status */;
    public static final String EF_CFIS = "6FCB"       /** Call forward indication status */;
    public static final String EF_EXT7 = "6FCC"      /** Extension Record 7 - PNN and OPL */;
    public static final String EF_SPDI = "6FCD"      /** SPDI - Service Provider Display Information */;
    public static final String EF_MMSN = "6FCE"      /** Multimedia Messages Number */;
    public static final String EF_EXT8 = "6FCF"      /** Extension Record 8 - MMSN */;
    public static final String EF_MMSICP = "6FD0"     /** Multimedia Messages Issuer Connectivity Parameters */;
    public static final String EF_MMSUP = "6FD1"     /** Multimedia Messages User Preferences */;
    public static final String EF_MMSUCP = "6FD2"    /** Multimedia Messages User Connectivity Parameters */;
    public static final String EF_NIA = "6FD3";
    public static final String EF_CCP2 = "6F4F"      /** CCP2 - Capability Configuration Parameters 2 */;
    public static final String EF_VGCS = "6FB1"        /** Voice Group Call Service */;
    public static final String EF_VGCSS = "6FB2"      /** Voice Group Call Service Status */;
    public static final String EF_VBS = "6FB3"   /** Voice Broadcast Service */;
    public static final String EF_VBSS = "6FB4"       /** Voice Broadcast Service Status */;
    public static final String EF_VGCSCA = "6FD4"      /** Voice Group Call Service ciphering algorithm */;
    public static final String EF_VBSCA = "6FD5"      /** Voice Broadcast Service Ciphering Algorithm */;
    public static final String EF_GBABP = "6FD6"       /** GBA Bootstrapping parameters */;
    public static final String EF_MSK = "6FD7"         /** MBMS service Keys list */;
    public static final String EF_MUK = "6FD8";
    public static final String EF_EHPLMN = "6FD9"    /** EHPLMN / ePLMN - Equivalent Home Public Land Mobile Network */;
    public static final String EF_GBANL = "6FDA"        /** GBA NAF List */;
    public static final String EF_EHPLMNPI = "6FDB";
    public static final String EF_LRPLMNSI = "6FDC"  /** LRPLMN Selection Indicator */;
    public static final String EF_NAFKCA = "6FDD"    /** NAF Key Centre Address */;
    public static final String EF_SPNI = "6FDE"       /** SPNI - Service Provider Name Icon */;
    public static final String EF_PNNI = "6FDF"        /** PLMN Network Name Icon */;
    public static final String EF_NCP_IP = "6FE2"     /** Network Connectivity Parameters for USIM IP connections */;
    public static final String EF_EPSLOCI = "6FE3"   /** EPS Location Information */;
    public static final String EF_EPSNSC = "6FE4"    /** EPS NAS Security Context */;
    public static final String EF_UFC = "6FE6";
    public static final String EF_UICCIARI = "6FE7";
    public static final String EF_NASCONFIG = "6FE8"  /** NAS Configuration */;
    public static final String EF_PWS = "6FEC"     /** Public Warning System */;
    public static final String EF_FDNURI = "6FED";
    public static final String EF_BDNURI = "6FEE";
    public static final String EF_SDNURI = "6FEF";
    public static final String EF_IWL = "6FF0";
    public static final String EF_IPS = "6FF1";
    public static final String EF_IPD = "6FF2"       /** IPD - IMEI(SV) Pairing Data */;
    public static final String EF_ePDGId = "6FF3"   /** ePDG Identifier */;
    public static final String EF_ePDGSelection = "6FF4";
    public static final String EF_ePDGIdEm = "6FF5";
    public static final String EF_ePDGSelectionEm = "6FF6";
    public static final String EF_CERT = "6FE9";
    public static final String EF_RNid = "6FEA";
    public static final String EF_SCCmax = "6FEB"   /** Maximum Signature Counter */;
    /**
     * EF_Kc shares 4F20 with EF_IMG and EF_EAP_CURID. The 4Fxx values from here on only identify a
     * file together with their DF.
     */
    public static final String EF_Kc = "4F20";
    public static final String EF_KcGPRS = "4F52";
    public static final String EF_CPBCCH = "4F63";
    public static final String EF_invSCAN = "4F64";
    public static final String EF_ACSGL = "4F81";
    public static final String EF_CSGT = "4F82";
    public static final String EF_HNBN = "4F83";
    public static final String EF_OCSGL = "4F84";
    public static final String EF_OCSGT = "4F85";
    public static final String EF_OHNBN = "4F86";

// SoLSA DF EFs
    public static final String EF_SAI = "4F30"           /** SAI - SoLSA Access Indicator */;
    public static final String EF_SLL = "4F31"           /** SLL - SoLSA LSA List */;

// MExE DF EFs
    public static final String EF_MEXE_ST = "4F40"     /** MExE Service table */;
    /**
     * EF_ORPK, EF_ARPK and EF_TPRPK use 4F41 to 4F43, the same values as EF_PSEUDO, EF_UPLMNWLAN
     * and EF_OPLMNWLAN in the WLAN group.
     */
    public static final String EF_ORPK = "4F41";
    public static final String EF_ARPK = "4F42"      /** public cryptographic element of a RPK pair */;
    public static final String EF_TPRPK = "4F43"   /** public cryptographic element of a RPK pair */;


// WLAN DF EFs
    public static final String EF_PSEUDO = "4F41"                                                         /** PSEUDO - pseudonym */;
    public static final String EF_UPLMNWLAN = "4F42";
    public static final String EF_OPLMNWLAN = "4F43";
    public static final String EF_UWSIDL = "4F44"
    /** User controlled WLAN Specific Identifier List */;
    public static final String EF_OWSIDL = "4F45"     /** OWSID List */;
    public static final String EF_WRI = "4F46";
    public static final String EF_HWSIDL = "4F47"     /** HWSID List */;
    public static final String EF_WEHPLMNPI = "4F48";
    public static final String EF_WHPI = "4F49"      /** WHPI - WLAN Home Identifier Priority Indication */ ;
    public static final String EF_WLRPLMN = "4F4A";
    public static final String EF_HPLMNDAI = "4F4B";

// ProSe DF EFs
    public static final String EF_PROSE_MON = "4F01";                                                /** Proximity services monitoring */
    public static final String EF_PROSE_ANN = "4F02";                                               /** Proximity services announcing */
    public static final String EF_PROSEFUNC = "4F03";                                            /** Proximity Service Function */
    public static final String EF_PROSE_RADIO_COM = "4F04";                              /** Radio parameters for ProSe direct communication */
    public static final String EF_PROSE_RADIO_MON = "4F05";                              /** Radio parameters for ProSe Direct Discovery monitoring */
    public static final String EF_PROSE_RADIO_ANN = "4F06";                              /** Radio parameters for ProSe Direct Discovery announcing */
    public static final String EF_PROSE_POLICY = "4F07";                                             /** ProSe policy */
    public static final String EF_PROSE_PLMN = "4F08";                                                /** PLMN related parameters */
    public static final String EF_PROSE_GC = "4F09";                                                  /** ProSe group counter */
    public static final String EF_PST = "4F10";                                                       /** ProSe services table */
    public static final String EF_PROSE_UIRC = "4F11";                                              /** List of ProSe UIRC */
    public static final String EF_PROSE_GM_DISCOVERY = "4F12";                          /** ProSe group member discovery parameters */
    public static final String EF_PROSE_RELAY = "4F13";                                         /** ProSe direct communication relay parameters */
    public static final String EF_PROSE_RELAY_DISCOVERY = "4F14";              /** ProSe direct discovery of 5G ProSe UE-to-network relay parameters */

// ACDC DF EFs
    public static final String EF_ACDC_LIST = "4F01";                                                  /** List of supported ACDC categories */

// Icon Elements DF EFs
    public static final String EF_IMG = "4F20";
        /**
         * EF_ICE_GRAPHICS shares 4F21 with EF_EAP_REID.
         */
        public static final String EF_ICE_GRAPHICS = "4F21"    /** ICE Graphics */;

// MMSS DF EFs
    public static final String EF_MML = "4F47";
    /**
     * EF_MML and EF_MMDF reuse 4F47 and 4F48, which are also EF_HWSIDL and EF_WEHPLMNPI in the
     * WLAN group.
     */
    public static final String EF_MMDF = "4F48";

// MCPTT related DF EFs
    public static final String EF_MST = "4F01";                                                       /** MCPTT Service Table */
    /**
     * EF_MCPTT_CONFIG shares 4F02 with EF_PROSE_ANN and EF_EAPSTATUS, and EF_MST shares 4F01 with
     * EF_PROSE_MON, EF_ACDC_LIST and EF_EAPKEYS.
     */
    public static final String EF_MCPTT_CONFIG = "4F02";                                        /** Mission critical push to talk service configuration data */


// IMS specific EFs
    public static final String EF_LAUNCH_PAD = "6F01";
    public static final String EF_IMPI = "6F02";                                                     /** IMS private user identity */
    public static final String EF_DOMAIN = "6F03";                                                   /** Home Network Domain Name */
    public static final String EF_IMPU = "6F04";
    /**
     * EF_IST and EF_IMSI have the same value and differ only by the application selected.
     */
    public static final String EF_IST = "6F07";                                                         /** IMS Service Table */
    public static final String EF_P_CSCF = "6F09";                                                    /** P-CSCF (IMS) address */

// UICC related ISIM EFs
    public static final String EF_ISIM_GBABP = "6FD5";                         /** ISIM GBA Bootstrapping parameters */
    public static final String EF_ISIM_GBANL = "6FD7";                            /** GBA NAF List */

// Smart card for web DF EFs
    public static final String EF_EAPKEYS = "4F01";                                 /** EAP keys */
    /**
     * The EAP EFs repeat values used in other groups. EF_EAP_REALM and EF_PSC are both 4F22, and
     * 4F01 to 4F04 match the first ProSe EFs.
     */
    public static final String EF_EAPSTATUS = "4F02";                             /** EAP status */
    public static final String EF_EAP_PUID = "4F03";                                /** EAP PLMN User Identity */
    public static final String EF_EAP_PS = "4F04";                                    /** EAP Parameter Store */
    public static final String EF_EAP_CURID = "4F20";                             /** EAP Current Identity */
    public static final String EF_EAP_REID = "4F21";                               /** EAP Re-Identity */
    public static final String EF_EAP_REALM = "4F22";                                /** EAP Network Realm Name */
}
