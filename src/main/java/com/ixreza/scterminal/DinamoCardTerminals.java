/*
 * Terminal list that ignores the requested state and returns a new list holding one fresh
 * DinamoCardTerminal; waitForChange returns true immediately.
 */
package com.ixreza.scterminal;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

public class DinamoCardTerminals extends CardTerminals {

    @Override
    public List<CardTerminal> list(State state) throws CardException {
        List<CardTerminal> vTerminals = new ArrayList<CardTerminal>();
        vTerminals.add(0, new DinamoCardTerminal());
        return vTerminals;
    }

    @Override
    public boolean waitForChange(long timeout) throws CardException {
        return true;
    }
}
