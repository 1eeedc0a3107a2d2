/*
 * Holds GSM SIM file identifiers as four-hex-digit strings, grouped by the directory they sit
 * under. They can be passed to ApduGSM.Select(String), which turns them into two bytes, or joined
 * into a hex path for SelectByPath. The three arrays at the end list the EFs of DF_GSM as
 * mandatory and optional, and those of DF_TELECOM as optional.
 */
package org.fenrovia.telecom.gsm;

/** 
 * GSM file identifiers.
 */
public class GsmFID 
{
    // DF
    public static final String MF = "3F00";          // master file

    /**
     * Directory ids in the 7Fxx range; they are selected from the MF before their EFs.
     */
    public static final String DF_GSM = "7F20"; 
    public static final String DF_DCS1800 = "7F21";
    public static final String DF_TELECOM = "7F10"; 
    public static final String DF_IS41 = "7F22";  
    public static final String DF_FP_CTS = "7F23";
    /**
     * Named as an EF but grouped with the DF ids; it shares the 2Fxx form of the MF-level EFs
     * below.
     */
    public static final String EF_DIR = "2F00";

    // EF on MF
    public static final String EF_ICCID = "2FE2";   
    public static final String EF_ELP = "2F05";    // extended language preferences
    /**
     * EF_PL equals EF_ELP, so code that matches by FID string cannot tell the two apart.
     */
    public static final String EF_PL = EF_ELP;     // same FID as EF_ELP
    
    
    // EF on DF_GSM
    public static final String EF_LP = "6F05";
    /**
     * Each value is a bare FID. A full path needs the parent DF in front, e.g. DF_GSM + EF_IMSI
     * gives "7F206F07".
     */
    public static final String EF_IMSI = "6F07";
    public static final String EF_Kc = "6F20";
    public static final String EF_DCK = "6F2C";
    public static final String EF_PLMNsel = "6F30";
    public static final String EF_HPPLMN = "6F31";   
    public static final String EF_CNL = "6F32";
    public static final String EF_ACMmax = "6F37";
    public static final String EF_SST = "6F38";
    public static final String EF_ACM = "6F39";
    public static final String EF_GID1 = "6F3E";
    public static final String EF_GID2 = "6F3F";
    public static final String EF_PUCT = "6F41";     // price per unit and currency
    public static final String EF_CBMI = "6F45";
    public static final String EF_SPN = "6F46";      // service provider name
    public static final String EF_CBMID = "6F48";
    public static final String EF_CBMIR = "6F50";
    /**
     * Both this group and the DF_TELECOM group use 6Fxx values but hold different numbers, e.g.
     * EF_PUCT 6F41 here and EF_MSISDN 6F40 there.
     */
    public static final String EF_NIA = "6F51";      // network’s indication of alerting
    public static final String EF_KcGPRS = "6F52";
    public static final String EF_LOCIGPRS = "6F53"; // location information for GPRS
    public static final String EF_SUME = "6F54";     // setup menu elements
    public static final String EF_PLMNwAcT = "6F60"; 
    public static final String EF_OPLMNwAcT = "6F61";
    public static final String EF_HPLMNwAcT = "6F62";
    public static final String EF_CPBCCH = "6F63";
    public static final String EF_INVSCAN = "6F64";
    public static final String EF_BCCH = "6F74";
    public static final String EF_ACC = "6F78";      // access control class
    public static final String EF_FPLMN = "6F7B";    // forbidden PLMNs
    public static final String EF_LOCI = "6F7E";     // location information (GSM)
    public static final String EF_AD = "6FAD";       // administrative data
    public static final String EF_PHASE = "6FAE";    // phase identification
    public static final String EF_VGCS = "6FB1";
    public static final String EF_VGCSS = "6FB2";
    public static final String EF_VBS = "6FB3";
    public static final String EF_VBSS = "6FB4";
    public static final String EF_eMLPP = "6FB5";
    public static final String EF_AAeM = "6FB6";
    public static final String EF_ECC = "6FB7";      // ecc codes
    public static final String EF_PNN = "6FC5";
    public static final String EF_OPL = "6FC6";      // operator PLMN list
    public static final String EF_MBDN = "6FC7";
    public static final String EF_EXT6 = "6FC8";   
    public static final String EF_MBI = "6FC9";
    public static final String EF_MWIS = "6FCA";
    public static final String EF_CFIS = "6FCB";     // call forwarding indication status
    public static final String EF_EXT7 = "6FCC";
    public static final String EF_SPDI = "6FCD";     // service provider display info
    public static final String EF_MMSN = "6FCE";
    public static final String EF_EXT8 = "6FCF";
    public static final String EF_MMSICP = "6FD0";
    public static final String EF_MMSUP = "6FD1";
    public static final String EF_MMSUCP = "6FD2";
    
    
    // EF on DF_TELECOM
    public static final String EF_ADN = "6F3A";
    public static final String EF_FDN = "6F3B";
    public static final String EF_SMS = "6F3C";
    public static final String EF_CCP = "6F3D";
    public static final String EF_MSISDN = "6F40";
    public static final String EF_SMSP = "6F42";     // sms parameters
    public static final String EF_SMSS = "6F43";     // sms status
    public static final String EF_LND = "6F44";
    public static final String EF_SMSR = "6F47";
    public static final String EF_SDN = "6F49";
    public static final String EF_EXT1 = "6F4A";
    public static final String EF_EXT2 = "6F4B";
    public static final String EF_EXT3 = "6F4C";
    public static final String EF_BDN = "6F4D";
    public static final String EF_EXT4 = "6F4E";
    public static final String EF_ECCP = "6F4F";     // extended capability configuration
    public static final String EF_CMI = "6F58";

    
    // additional sub-files
    public static final String DF_IRIDIUM = "5F30";
    public static final String DF_GLOBALSTAR = "5F31";
    public static final String DF_ICO = "5F32";
    public static final String DF_ACeS = "5F33";
    public static final String DF_MExE = "5F3C";
    public static final String DF_EIA_TIA_553 = "5F40";
    public static final String DF_CTS = "5F60";   

    public static final String DF_SoLSA = "5F70";
    
    // GSM graphics
    public static final String DF_GRAPHICS = "5F50";
    
    // GSM SoLSA
    public static final String EF_SAI = "4F30";
    public static final String EF_SLL = "4F31";

    // GSM MExE
    public static final String EF_MExE_ST = "4F40";
    public static final String EF_ORPK = "4F41";
    public static final String EF_ARPK = "4F42";
    public static final String EF_TPRPK = "4F43";

    // GSM Graphics
    public static final String EF_IMG = "4F20";

    // EF on DF_IS41
    public static final String EF_SID = "4F80";
    public static final String EF_GPI = "4F81";
    public static final String EF_IPC = "4F82";
    public static final String EF_COUNT = "4F83";
    public static final String EF_NSID = "4F84";
    public static final String EF_PSID = "4F85";
    public static final String EF_NETSEL = "4F86";
    public static final String EF_SPL = "4F87";
    public static final String EF_MIN = "4F88";
    public static final String EF_ACCOLC = "4F89";
    public static final String EF_FC1 = "4F8A";
    public static final String EF_S_ESN = "4F8B";
    public static final String EF_CSID = "4F8C";
    public static final String EF_REG_THRESH = "4F8D";
    public static final String EF_CCCH = "4F8E";
    public static final String EF_LDCC = "4F8F";
    public static final String EF_GSM_RECON = "4F90";
    public static final String EF_AMPS_2_GSM = "4F91";
    public static final String EF_AMPS_UI = "4F93";


    
    /**
     * Eleven DF_GSM EFs. Together with DF_GSM_OPTIONAL, the two arrays hold every constant of the
     * DF_GSM block exactly once: 11 here and 42 there.
     */
    public static final String[] DF_GSM_MANDATORY = 
    {   EF_LP, EF_IMSI, EF_Kc, EF_HPPLMN, EF_SST, EF_BCCH, EF_ACC,
        EF_FPLMN, EF_LOCI, EF_AD, EF_PHASE};
    
    /**
     * All other DF_GSM EFs, in the order they are declared above.
     */
    public static final String[] DF_GSM_OPTIONAL = 
    {   EF_DCK, EF_PLMNsel, EF_CNL, EF_ACMmax, EF_ACM, EF_GID1, EF_GID2, EF_PUCT,
        EF_CBMI, EF_SPN, EF_CBMID, EF_CBMIR, EF_NIA, EF_KcGPRS, EF_LOCIGPRS, EF_SUME,
        EF_PLMNwAcT, EF_OPLMNwAcT, EF_HPLMNwAcT, EF_CPBCCH, EF_INVSCAN,  
        EF_VGCS, EF_VGCSS, EF_VBS, EF_VBSS, EF_eMLPP, EF_AAeM, EF_ECC,
        EF_PNN, EF_OPL, EF_MBDN, EF_EXT6, EF_MBI, EF_MWIS,
        EF_CFIS, EF_EXT7, EF_SPDI, EF_MMSN, EF_EXT8, EF_MMSICP, EF_MMSUP, EF_MMSUCP};
                
    /**
     * All 17 DF_TELECOM EFs, in declaration order; DF_TELECOM has no mandatory list here.
     */
    public static final String[] DF_TELECOM_OPTIONAL = 
    {   EF_ADN, EF_FDN, EF_SMS, EF_CCP, EF_MSISDN, EF_SMSP, EF_SMSS,
        EF_LND, EF_SMSR, EF_SDN, EF_EXT1, EF_EXT2, EF_EXT3, EF_BDN, EF_EXT4, EF_ECCP,
        EF_CMI};
}
