/*
 * Smart card terminal with a fixed name that reports a card present and returns true from both
 * waits at once, ignoring the timeout, while connect returns null rather than a Card.
 */
package com.ixreza.scterminal;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

public class DinamoCardTerminal extends CardTerminal {

    @Override
    public Card connect(String protocol) throws CardException {
        return null;
    }

    @Override
    public String getName() {
        return "Dinamo Card Terminal";
    }

    @Override
    public boolean isCardPresent() throws CardException {
        return true;
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        return true;
    }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        return true;
    }
}
