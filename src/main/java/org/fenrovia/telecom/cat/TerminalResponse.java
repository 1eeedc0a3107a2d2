package org.fenrovia.telecom.cat;

import org.fenrovia.Binary;
import org.fenrovia.telecom.CTLVList;

/**
 * TERMINAL RESPONSE to a proactive command: command details, device identities terminal to UICC,
 * result 'performed successfully'; callers add more objects.
 */
public class TerminalResponse {
    public CTLVList objects = new CTLVList();

    public TerminalResponse(ProactiveCommand pro) {
        objects.add(0x81, pro.find(0x01).val)
            .add(0x82, "8281")
            .add(0x83, "00");
    }

    public Binary toBin() {
        return objects.toBin();
    }
}
