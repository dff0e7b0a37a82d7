/*
 * JCA provider registering DinamoTerminalFactory as TerminalFactory type "DinamoTerminalProvider",
 * so TerminalFactory.getInstance can look it up by that name.
 */
package com.ixreza.scterminal;

import java.security.Provider;

public class DinamoTerminalProvider extends Provider {
    public DinamoTerminalProvider() {
        super("DinamoTerminalProvider", 1.0, "Dinamo Smart Card Provider");
        put("TerminalFactory.DinamoTerminalProvider", "com.ixreza.scterminal.DinamoTerminalFactory");
    }
}
