/*
 * Terminal factory SPI whose engineTerminals returns new DinamoCardTerminals; its constructor
 * accepts and ignores the parameters object.
 */
package com.ixreza.scterminal;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public class DinamoTerminalFactory extends TerminalFactorySpi {

    public DinamoTerminalFactory(Object parms) {}

    @Override
    protected CardTerminals engineTerminals() {
        return new DinamoCardTerminals();
    }
}
