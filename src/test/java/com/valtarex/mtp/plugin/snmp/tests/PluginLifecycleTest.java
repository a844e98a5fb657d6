/*
 * Tells whether the trap listener holds its configured UDP port by binding the same address from
 * the test: a BindException means the listener has it. Each test starts and stops its own host
 * with its own settings, so the class has no shared setup.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static org.junit.Assert.fail;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.Test;

public class PluginLifecycleTest {

    private static final int TRAP_PORT = 10170;

    @Test
    public void trapListenerListensFromStartUntilStop() throws Exception {
        // Enables the listener and points it at TRAP_PORT on the loopback address.
        HostSupport.start("taf-plugin-snmp.enable-trap-listener=true", "mtp.plugin.snmp.trap.transport.address=udp:127.0.0.1/" + TRAP_PORT);
        try {
            bind().close();
            fail("the trap listener does not hold its port");
        } catch (BindException expected) {
            // held by the listener
        } finally {
            HostSupport.stop();
        }
        // Outside the try: once the host has stopped the bind must succeed, showing the port was
        // released.
        bind().close();
    }

    @Test
    public void trapListenerIsOffByDefault() throws Exception {
        // Only the address is set, so the port must stay free.
        HostSupport.start("mtp.plugin.snmp.trap.transport.address=udp:127.0.0.1/" + TRAP_PORT);
        try {
            bind().close();
        } finally {
            HostSupport.stop();
        }
    }

    private static DatagramSocket bind() throws Exception {
        return new DatagramSocket(new InetSocketAddress("127.0.0.1", TRAP_PORT));
    }
}
