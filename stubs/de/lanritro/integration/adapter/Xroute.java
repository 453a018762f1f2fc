/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.adapter;

/** Only its name is used here: the logger category of the command interface. */
public class Xroute {
}
