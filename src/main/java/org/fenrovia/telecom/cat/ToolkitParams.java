/*
 * Builds the toolkit parameters of a SIM (tag 'CA') or UICC (tag 'EA') as a nested BER-TLV byte
 * string. A factory fixes the variant: SIM, SIM with the 23.048 layout, or UICC. Chained setters
 * add fields and use Ex.MUST to guard against fields the variant lacks. toBin() then writes the
 * fields in a fixed order. Setters only build up state, so they may be called in any order before
 * toBin().
 */
package org.fenrovia.telecom.cat;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLV;

public class ToolkitParams
{
    private final boolean isSim;   // SIM (tag 'CA') or UICC (tag 'EA')
    private final boolean is23048; // 23.048 layout of 'CA'

    private Binary accessDomain = Binary.Bin();
    private int priority;
    private int timers;
    private int menuTextLen;
    private Binary menu = Binary.Bin();
    private int channels;
    private Binary msl = Binary.Bin();

    /**
     * Set by either channels() or msl(). Under the 23.048 layout it alone decides whether the
     * channel count and MSL are written. The other layouts always write them, with channels 0 and
     * an empty MSL by default.
     */
    private boolean hasChannelsAndMsl; 

    private Binary tars = Binary.Bin();
    private int services;
    private Binary access = Binary.Bin();
    private Binary adminAccess = Binary.Bin();

    
    /**
     * Private, so only the three factories choose the flag pair; a non-SIM object with the 23.048
     * flag cannot be built.
     */
    private ToolkitParams(boolean isSim, boolean is23048)
    {   this.isSim = isSim;
        this.is23048 = is23048;
    }
    


    public static ToolkitParams sim(String accessDomainHex)
    {   ToolkitParams tp = new ToolkitParams(true, false);
        tp.accessDomain = Binary.Bin(accessDomainHex);
        return tp;
    }

    public static ToolkitParams sim23048(String accessDomainHex)
    {   ToolkitParams tp = new ToolkitParams(true, true);
        tp.accessDomain = Binary.Bin(accessDomainHex);
        return tp;
    }

    /**
     * UICC variant: no access domain of its own; access records go through access() and
     * adminAccess() instead.
     */
    public static ToolkitParams uicc()
    {    return new ToolkitParams(false, false);
    }



    public ToolkitParams priority(int priority)
    {   this.priority = priority;
        return this;
    }

    public ToolkitParams timers(int count)
    {   timers = count;
        return this;
    }

    public ToolkitParams menuTextLen(int len)
    {   menuTextLen = len;
        return this;
    }

    /**
     * Appends a position byte and then an id; toBin() derives the entry count as menu.size() / 2.
     */
    public ToolkitParams menu(int position, int id)
    {   menu.add(position)
            .add(id);
        return this;
    }

    /**
     * Adds count placeholder entries with position and id 0, so menu(3) adds three (0,0) pairs.
     */
    public ToolkitParams menu(int count)
    {   for (int i = 0; i < count; i++) menu(0, 0);
        return this;
    }

    public ToolkitParams channels(int count)
    {   channels = count;
        hasChannelsAndMsl = true;
        return this;
    }

    public ToolkitParams msl(String mslHex)
    {   msl = Binary.Bin(mslHex);
        hasChannelsAndMsl = true;
        return this;
    }

    /**
     * TARs are joined into one Binary, and toBin() prefixes them with their total byte size, not
     * with the number of TARs.
     */
    public ToolkitParams tar(Binary tar)
    {   Ex.MUST(!is23048, "ToolkitParams: tar not in 'CA' of 23.048");
        tars.add(tar);
        return this;
    }

    public ToolkitParams services(int count)
    {   Ex.MUST(!isSim, "ToolkitParams: services not in 'CA'");
        services = count;
        return this;
    }



    /**
     * The empty AID gives the record an AID length of 0.
     */
    public ToolkitParams access(String accessDomainHex)
    {   return access(Binary.Bin(), accessDomainHex);
    }

    public ToolkitParams access(Binary adfAid, String accessDomainHex)
    {   Ex.MUST(!isSim, "ToolkitParams: access not in 'CA'");
        addRecord(access, adfAid, accessDomainHex);
        return this;
    }

    public ToolkitParams adminAccess(String accessDomainHex)
    {   return adminAccess(Binary.Bin(), accessDomainHex);
    }

    public ToolkitParams adminAccess(Binary adfAid, String accessDomainHex)
    {
        Ex.MUST(!isSim, "ToolkitParams: adminAccess not in 'CA'");
        addRecord(adminAccess, adfAid, accessDomainHex);
        return this;
    }



    /**
     * Order: priority, timers, menu text length, menu count and entries, then channels and the MSL
     * with its length, then the TARs with their length, as the layout allows. SIM wraps the
     * access-domain length, the access domain and these fields in tag 0xCA. UICC appends services
     * and wraps the result in 0x80. It then adds the access records in 0x81 and the admin-access
     * records in 0x82, each only if non-empty, and wraps everything in 0xEA.
     */
    public Binary toBin()
    {   Binary toolkit = Binary.Bin()
            .add(priority)
            .add(timers)
            .add(menuTextLen)

            .add(menu.size() / 2)
            .add(menu);

        // 23.048: 'Channels' and 'MSL' only if set
        if (!is23048 || hasChannelsAndMsl)
        
            toolkit.add(channels)

                .add(msl.size())
                .add(msl);

        // 23.048: no 'TARs'

        if (!is23048) 

            toolkit.add(tars.size())
                .add(tars);

        if (isSim) 

            return BerTLV.Tlv(0xCA, Binary.Bin()
                    
                    .add(accessDomain.size())
                    .add(accessDomain)

                    .add(toolkit));

        Binary value = BerTLV.Tlv(0x80, toolkit

                .add(services));

        if (!access.empty()) 

            value.add(BerTLV.Tlv(0x81, access));

        if (!adminAccess.empty()) 

            value.add(BerTLV.Tlv(0x82, adminAccess));

        return BerTLV.Tlv(0xEA, value);
   }



   /**
    * A record is: AID length, AID, access-domain length, access domain, and a trailing 0. Repeated
    * calls append records to the same list in call order.
    */
   private void addRecord(Binary records, Binary adfAid, String accessDomainHex)
   {   Binary accessDomain = Binary.Bin(accessDomainHex);

       records.add(adfAid.size())
           .add(adfAid)
           .add(accessDomain.size())
           .add(accessDomain)
           .add(0);
   }
}
