// Stand-in for a SIM/UICC card in its reader: a card is a device and is not rebuilt here.
// It keeps every command it is sent and answers each one through the responder its caller supplies.
package stub;

import java.util.function.Function;

import org.fenrovia.Arr;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.smartcard.CardReader;
import org.fenrovia.smartcard.RApdu;

public class ScriptedCardReader implements CardReader {

    public final Arr<CApdu> sent = new Arr<>();
    private final Function<CApdu, RApdu> responder;

    public ScriptedCardReader(Function<CApdu, RApdu> responder) {
        this.responder = responder;
    }

    @Override
    public RApdu Cmd(CApdu cmd) {
        sent.add(cmd);
        return responder.apply(cmd);
    }

    @Override
    public RApdu Cmd(CApdu cmd, int option) {
        return Cmd(cmd);
    }
}
