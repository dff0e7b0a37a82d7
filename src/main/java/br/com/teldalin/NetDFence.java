/*
 * Subclass of Dinamo that adds no members of its own.
 */
package br.com.teldalin;

import com.ixreza.Dinamo;

public class NetDFence extends Dinamo {
}
