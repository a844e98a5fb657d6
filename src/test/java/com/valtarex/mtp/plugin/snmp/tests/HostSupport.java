/*
 * Test harness that starts a grid and a PluginHost on it, sends text command lines to the host and
 * parses its JSON answers, polls a domain until documents appear, and sends SNMP v1 and v2c traps
 * over UDP. All state is static, so a class calls start before any request and stop after its
 * last, and only one host runs at a time. Settings given to start become system properties for the
 * life of that host and are cleared again by stop, so the next class starts without them.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static org.junit.Assert.assertEquals;

import com.valtarex.mtp.host.PluginHost;
import com.valtarex.taf.plugin.snmp.constants.SnmpPluginConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Starts the stand-in host with the plug-in for a test class, sends it requests and traps.
 */
final class HostSupport {

    /**
     * One mapper parses every answer; the test classes also use it to build JSON trees.
     */
    static final ObjectMapper MAPPER = new ObjectMapper();

    /** Every test trap carries its label under sysName. */
    static final String LABEL_OID = SnmpPluginConstants.SNMP_SYSNAME_OID;

    /**
     * Tests use the grid directly to restart the host on it, write its maps and read its clients.
     */
    static HazelcastInstance grid;

    /**
     * Not final: tests replace it with a new host on the same grid to check loading at start.
     */
    static PluginHost host;

    /**
     * Names of the properties start set, so stop clears exactly those and no others.
     */
    private static final List<String> SETTINGS = new ArrayList<>();

    private HostSupport() {
    }

    /** Starts the grid and the plug-in with settings given as "name=value". */
    static void start(String... settings) {
        for (String setting : settings) {
            // Splits at the first "=" only, so a value may contain "="; a setting with no "="
            // throws ArrayIndexOutOfBoundsException at pair[1].
            String[] pair = setting.split("=", 2);
            // Set before the grid and host start, so they are already in place while the host
            // starts.
            System.setProperty(pair[0], pair[1]);
            SETTINGS.add(pair[0]);
        }
        grid = PluginHost.startGrid();
        host = new PluginHost(grid);
    }

    static void stop() {
        // The host stops before the grid it runs on shuts down.
        host.stop();
        grid.shutdown();
        SETTINGS.forEach(System::clearProperty);
        SETTINGS.clear();
    }

    static JsonNode call(String line) throws IOException {
        // Parses the host's answer text; an answer that is not JSON throws a Jackson exception,
        // which is an IOException.
        return MAPPER.readTree(host.handle(line));
    }

    /** Creates "DOMAIN JSON" and checks that the host answers 400 with the message. */
    static void assertRejected(String request, String message) throws Exception {
        JsonNode answer = call("create " + request);
        // The request is the assertion message, so a failure names which request was accepted or
        // answered wrongly.
        assertEquals(request, 400, answer.path("status").asInt());
        assertEquals(request, message, answer.path("message").asText());
    }

    /** Waits up to ten seconds for the domain to hold count documents that pass the test. */
    static List<JsonNode> await(String domain, int count, Predicate<JsonNode> test) throws Exception {
        List<JsonNode> found = new ArrayList<>();
        // At most 100 rounds of 100 ms, about ten seconds. The list is rebuilt from a fresh query
        // each round, so it holds the current matches; it may hold fewer than count when time runs
        // out, or more, and callers check its size.
        for (int attempt = 0; attempt < 100 && found.size() < count; attempt++) {
            // The sleep comes before the first query, so even a match already stored costs 100 ms.
            Thread.sleep(100);
            found.clear();
            call("query " + domain).forEach(document -> {
                if (test.test(document)) {
                    found.add(document);
                }
            });
        }
        return found;
    }

    static boolean labelled(JsonNode trap, String label) {
        // findValuesAsText collects every "value" at any depth under variableBindings; a node
        // without variableBindings gives an empty list and so false.
        return trap.path("variableBindings").findValuesAsText("value").contains(label);
    }

    static void sendV2cTrap(int port, String trapOid, String label) throws IOException {
        PDU pdu = new PDU();
        pdu.setType(PDU.TRAP);
        // 360000 hundredths of a second is one hour of uptime.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(360000)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
        // The label goes under sysName so labelled and the receiver in TrapForwardingTest can find
        // it.
        pdu.add(new VariableBinding(new OID(LABEL_OID), new OctetString(label)));
        send(port, pdu, SnmpConstants.version2c);
    }

    static void sendV1Trap(int port, String enterprise, String agentAddress, int specific, String label) throws IOException {
        PDUv1 pdu = new PDUv1();
        pdu.setEnterprise(new OID(enterprise));
        pdu.setAgentAddress(new IpAddress(agentAddress));
        // Generic type 6, enterprise specific, so the specific code passed in tells traps apart.
        pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
        pdu.setSpecificTrap(specific);
        pdu.setTimestamp(360000);
        pdu.add(new VariableBinding(new OID(LABEL_OID), new OctetString(label)));
        send(port, pdu, SnmpConstants.version1);
    }

    private static void send(int port, PDU pdu, int version) throws IOException {
        CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + port), new OctetString("public"));
        target.setVersion(version);
        // A new Snmp per trap, closed in finally so its UDP transport is released even when send
        // throws; it never listens, since a trap gets no answer.
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        try {
            snmp.send(pdu, target);
        } finally {
            snmp.close();
        }
    }
}
