/*
 * Checks that the plug-in forwards each received trap to every enabled destination over UDP and
 * TCP, that disabled or deleted destinations get nothing, that destinations stored while the host
 * was down are loaded at start, and that a trap a constraint matches is stored but not forwarded.
 * The host listens on TRAP_PORT; an snmp4j receiver in the test listens on RECEIVER_PORT for both
 * protocols and records each arrival in RECEIVED. Before each test two enabled destinations, udp
 * and tcp, point at the receiver; after it both are deleted.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.await;
import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.call;
import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.labelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.host.PluginHost;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class TrapForwardingTest {

    private static final int TRAP_PORT = 10172;

    private static final int RECEIVER_PORT = 10173;

    /** What the receiver got, as "udp label" or "tcp label". */
    private static final Set<String> RECEIVED = ConcurrentHashMap.newKeySet();

    private static Snmp receiver;

    @BeforeClass
    public static void start() throws Exception {
        HostSupport.start("taf-plugin-snmp.enable-trap-listener=true", "mtp.plugin.snmp.trap.transport.address=udp:127.0.0.1/" + TRAP_PORT);
        // UDP and TCP bind the same port number, which both protocols allow side by side.
        receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + RECEIVER_PORT)));
        receiver.addTransportMapping(new DefaultTcpTransportMapping(new TcpAddress("127.0.0.1/" + RECEIVER_PORT)));
        receiver.addCommandResponder((CommandResponderEvent event) -> {
            // A PDU with no label binding would be recorded as "null".
            Variable label = event.getPDU().getVariable(new OID(HostSupport.LABEL_OID));
            // The peer address type tells which transport the trap came through.
            String protocol = event.getPeerAddress() instanceof TcpAddress ? "tcp " : "udp ";
            RECEIVED.add(protocol + label);
        });
        // The receiver listens before any test sends.
        receiver.listen();
    }

    @AfterClass
    public static void stop() throws Exception {
        receiver.close();
        HostSupport.stop();
    }

    @Before
    public void storeDestinations() throws Exception {
        // Ids match the protocol names, so deleteDestinations can remove both by name.
        call("create trapdestinations " + destination("udp", "udp", true));
        call("create trapdestinations " + destination("tcp", "tcp", true));
    }

    @After
    public void deleteDestinations() throws Exception {
        // Runs even when the test has already deleted a destination; the answers are not checked.
        call("delete trapdestinations {\"_id\": \"udp\"}");
        call("delete trapdestinations {\"_id\": \"tcp\"}");
    }

    @Test
    public void receivedTrapsGoToEveryEnabledDestination() throws Exception {
        // One at a time: snmp4j loses TCP messages sent at once on a connection not yet open.
        HostSupport.sendV1Trap(TRAP_PORT, "1.3.6.1.4.1.5", "0.0.0.0", 1, "forwarded v1");
        // Waits for both copies before the next send.
        assertReceived("udp forwarded v1", "tcp forwarded v1");
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.5.0.1", "forwarded v2c");
        assertReceived("udp forwarded v2c", "tcp forwarded v2c");

        // After disabling udp and deleting tcp no enabled destination is left.
        call("update trapdestinations " + destination("udp", "udp", false));
        call("delete trapdestinations {\"_id\": \"tcp\"}");
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.5.0.1", "after disable");
        // Waiting until the trap is stored shows the listener processed it; the extra 500 ms gives
        // a forward time to arrive before asserting none did.
        await("snmptraps", 1, trap -> labelled(trap, "after disable"));
        Thread.sleep(500);
        assertFalse(RECEIVED.contains("udp after disable") || RECEIVED.contains("tcp after disable"));

        // Writes the destination straight into the grid map while no host runs, so only loading at
        // start can put it in the new host's caches.
        HostSupport.host.stop();
        HostSupport.grid.getMap("trapdestinations").set("udp", HostSupport.MAPPER.readTree(destination("udp", "udp", true)));
        HostSupport.host = new PluginHost(HostSupport.grid);
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.5.0.1", "loaded at start");
        // Only udp is expected, since tcp was deleted above.
        assertReceived("udp loaded at start");
    }

    @Test
    public void aTrapThatAConstraintMatchesIsStoredButNotForwarded() throws Exception {
        // Each constraint is tried with a matching and a non-matching trap; the non-matching one
        // must still be forwarded.
        call("create trapconstraints {\"_id\": \"agent\", \"agentAddress\": \"192\\\\.0\\\\.2\\\\.1\"}");
        HostSupport.sendV1Trap(TRAP_PORT, "1.3.6.1.4.1.5", "192.0.2.1", 1, "by agent");
        HostSupport.sendV1Trap(TRAP_PORT, "1.3.6.1.4.1.5", "0.0.0.0", 1, "other agent");
        assertKeptBack("by agent", "other agent");
        call("delete trapconstraints {\"_id\": \"agent\"}");

        // The pattern matches 1.3.6.1.4.1.77 and anything under it, but not 1.3.6.1.4.1.78.
        call("create trapconstraints {\"_id\": \"enterprise\", \"enterpriseOID\": \"1\\\\.3\\\\.6\\\\.1\\\\.4\\\\.1\\\\.77(\\\\..*)?\"}");
        HostSupport.sendV1Trap(TRAP_PORT, "1.3.6.1.4.1.77", "0.0.0.0", 1, "by enterprise");
        HostSupport.sendV1Trap(TRAP_PORT, "1.3.6.1.4.1.78", "0.0.0.0", 1, "other enterprise");
        assertKeptBack("by enterprise", "other enterprise");
        call("delete trapconstraints {\"_id\": \"enterprise\"}");

        // The trap OID pattern matches .0.1 exactly, so .0.2 is forwarded.
        call("create trapconstraints {\"_id\": \"oid\", \"trapOID\": \"1\\\\.3\\\\.6\\\\.1\\\\.4\\\\.1\\\\.77\\\\.0\\\\.1\"}");
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.77.0.1", "by trap oid");
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.77.0.2", "other trap oid");
        assertKeptBack("by trap oid", "other trap oid");
        call("delete trapconstraints {\"_id\": \"oid\"}");
    }

    private static String destination(String id, String protocol, boolean enabled) {
        return "{\"_id\": \"" + id + "\", \"destinationIpv4Address\": \"127.0.0.1\", \"port\": " + RECEIVER_PORT + ", \"protocol\": \""
                + protocol + "\", \"communityString\": \"public\", \"isEnabled\": " + enabled + "}";
    }

    private static void assertReceived(String... expected) throws Exception {
        // Up to 100 rounds of 100 ms, about ten seconds, for every expected entry.
        for (int attempt = 0; attempt < 100 && !RECEIVED.containsAll(Set.of(expected)); attempt++) {
            Thread.sleep(100);
        }
        // The message shows everything received so far.
        assertTrue(RECEIVED + " lacks some of " + Set.of(expected), RECEIVED.containsAll(Set.of(expected)));
    }

    private static void assertKeptBack(String matched, String other) throws Exception {
        // The other trap's arrival on both transports shows forwarding is running; then the
        // matched one must be stored exactly once, and 300 ms more must pass without it reaching
        // the receiver.
        assertReceived("udp " + other, "tcp " + other);
        assertEquals(1, await("snmptraps", 1, trap -> labelled(trap, matched)).size());
        Thread.sleep(300);
        assertFalse(RECEIVED.contains("udp " + matched) || RECEIVED.contains("tcp " + matched));
    }
}
