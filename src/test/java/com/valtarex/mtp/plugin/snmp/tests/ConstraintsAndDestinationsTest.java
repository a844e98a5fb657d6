/*
 * Checks through the host's command lines that trap constraints and destinations are validated
 * when created, and that accepted ones show up in the forwarder's caches. A TrapForwarderManager
 * built by the test answers isTrapFoundInConstraints and hasTrapDestinations from what the running
 * plug-in has loaded. One grid and host serve the whole class; the second test deletes what it
 * creates, so both domains end as they began.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.assertRejected;
import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.host.PluginHost;
import com.valtarex.taf.plugin.snmp.service.TrapForwarderManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The forwarder's caches are static, so a fresh TrapForwarderManager reads the plug-in's.
 */
public class ConstraintsAndDestinationsTest {

    /**
     * A complete, enabled UDP destination with the id d1, so the second test can delete it by that
     * id.
     */
    private static final String DESTINATION = "{\"_id\": \"d1\", \"destinationIpv4Address\": \"127.0.0.1\", \"port\": 11170, "
            + "\"protocol\": \"udp\", \"communityString\": \"public\", \"isEnabled\": true}";

    /**
     * JUnit builds one per test instance; it holds nothing the assertions depend on, they read
     * through it what the plug-in loaded.
     */
    private final TrapForwarderManager caches = new TrapForwarderManager();

    @BeforeClass
    public static void start() {
        HostSupport.start();
    }

    @AfterClass
    public static void stop() {
        HostSupport.stop();
    }

    @Test
    public void badConstraintsAndDestinationsAreRejected() throws Exception {
        // Each rejected create must answer status 400 with exactly this message, so rewording a
        // message breaks the matching line.
        assertRejected("trapconstraints {}", "A trap constraint needs an agent address or a trap type.");
        assertRejected("trapconstraints {\"agentAddress\": \"[\"}", "The constraint \"[\" is not a valid regular expression.");
        assertRejected("trapconstraints {\"trapOID\": \"1.(\"}", "The constraint 1.( is not a valid regular expression.");
        // Generic types run 0 to 6, so 7 is the first value out; specific types run 0 to 9999, so
        // 10000 is the first value out.
        assertRejected("trapconstraints {\"genericTrapType\": \"7\"}", "The trap type 7 is outside 0 to 6.");
        assertRejected("trapconstraints {\"specificTrapType\": \"10000\"}", "The trap type 10000 is outside 0 to 9999.");
        // A lone "*" is a quantifier with nothing to repeat, so a numeric field that is not a
        // number goes through the regular expression check.
        assertRejected("trapconstraints {\"specificTrapType\": \"*\"}", "The constraint \"*\" is not a valid regular expression.");
        assertRejected("trapdestinations {\"port\": 162}", "A trap destination needs an IPv4 or an IPv6 address.");
        assertRejected("trapdestinations {\"destinationIpv4Address\": \"127.0.0.1\", \"destinationIpv6Address\": \"::1\"}",
                "A trap destination takes an IPv4 or an IPv6 address, not both.");
        // After every rejection both domains are still empty, so a rejected create stores nothing.
        assertEquals(0, call("query trapconstraints").size());
        assertEquals(0, call("query trapdestinations").size());
    }

    @Test
    public void acceptedOnesReachTheCachesWhichStartLoadsAndStopClears() throws Exception {
        // The trap carries only what the constraint tests: a sourceIp for the agent pattern and
        // generic type 6, which "6|7" matches.
        JsonNode trap = HostSupport.MAPPER.readTree("{\"sourceIp\": \"127.0.0.1\", \"v1genericTrapType\": 6}");
        // Each backslash is doubled for Java and again for JSON, so the stored pattern is
        // 127\.0\.0\.1 with literal dots.
        call("create trapconstraints {\"_id\": \"c1\", \"agentAddress\": \"127\\\\.0\\\\.0\\\\.1\", \"genericTrapType\": \"6|7\"}");
        call("create trapdestinations " + DESTINATION);
        assertTrue(caches.isTrapFoundInConstraints(trap));
        assertTrue(caches.hasTrapDestinations());

        // Stopping the host empties the caches; a new PluginHost on the same grid fills them again
        // from the documents still on the grid.
        HostSupport.host.stop();
        assertFalse(caches.isTrapFoundInConstraints(trap));
        assertFalse(caches.hasTrapDestinations());
        HostSupport.host = new PluginHost(HostSupport.grid);
        assertTrue(caches.isTrapFoundInConstraints(trap));
        assertTrue(caches.hasTrapDestinations());

        // Deleting through the host removes the entries from the caches as well as from the grid.
        call("delete trapconstraints {\"_id\": \"c1\"}");
        call("delete trapdestinations {\"_id\": \"d1\"}");
        assertFalse(caches.isTrapFoundInConstraints(trap));
        assertFalse(caches.hasTrapDestinations());
        assertEquals(0, call("query trapconstraints").size());
    }
}
