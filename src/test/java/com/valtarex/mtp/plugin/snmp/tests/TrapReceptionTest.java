/*
 * Sends v1 and v2c traps to the host's listener and checks what the plug-in stores in snmptraps,
 * the state tasks it adds and the events that transformation rules make from traps. Class setup
 * turns on the listener with reportUnknown and creates three rules keyed by trap type: one for a
 * v2c trap OID, one for a v1 enterprise with its generic and specific codes, and an UNKNOWN_TYPE
 * rule for traps no other rule names.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.await;
import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.call;
import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.labelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrapReceptionTest {

    private static final int TRAP_PORT = 10171;

    @BeforeClass
    public static void start() throws Exception {
        HostSupport.start("taf-plugin-snmp.enable-trap-listener=true", "mtp.plugin.snmp.trap.transport.address=udp:127.0.0.1/" + TRAP_PORT,
                "mtp.plugin.snmp.trap.reportUnknown=true");
        // A v2c trap's type is its trap OID followed by :0:0.
        call("create transformationrules {\"sourcePath\": \"snmptraps\", \"type\": \"1.3.6.1.4.1.99.0.1:0:0\", \"event\": {\"kind\": \"v2c rule\"}}");
        // A v1 trap's type is enterprise:generic:specific; sendV1Trap always sends generic 6, so
        // this rule needs specific code 7.
        call("create transformationrules {\"sourcePath\": \"snmptraps\", \"type\": \"1.3.6.1.4.1.99:6:7\", \"event\": {\"kind\": \"v1 rule\"}}");
        // Catches the trap of enterprise 98, which no rule names; reportUnknown is turned on
        // above.
        call("create transformationrules {\"sourcePath\": \"snmptraps\", \"type\": \"UNKNOWN_TYPE\", \"event\": {\"kind\": \"unknown\"}}");
    }

    @AfterClass
    public static void stop() {
        HostSupport.stop();
    }

    @Test
    public void v1AndV2cTrapsAreStoredWithTheirSender() throws Exception {
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.5.0.1", "stored v2c");
        HostSupport.sendV1Trap(TRAP_PORT, "1.3.6.1.4.1.5", "0.0.0.0", 3, "stored v1");

        JsonNode v2c = await("snmptraps", 1, trap -> labelled(trap, "stored v2c")).get(0);
        assertEquals("2c", v2c.get("snmpVersion").asText());
        assertEquals("1.3.6.1.4.1.5.0.1", v2c.get("trapOid").asText());
        // One hour after the epoch, the 360000 hundredths of a second both helpers send.
        assertEquals("1970-01-01T01:00:00.000Z", v2c.get("timestamp").asText());
        assertEquals("127.0.0.1", v2c.get("sourceIp").asText());
        JsonNode v1 = await("snmptraps", 1, trap -> labelled(trap, "stored v1")).get(0);
        assertEquals("1", v1.get("snmpVersion").asText());
        assertEquals("1.3.6.1.4.1.5", v1.get("v1enterpriseOid").asText());
        // The generic type is always 6 from sendV1Trap.
        assertEquals(6, v1.get("v1genericTrapType").asInt());
        assertEquals(3, v1.get("v1specificTrapCode").asInt());
        assertEquals("1970-01-01T01:00:00.000Z", v1.get("timestamp").asText());
        assertEquals("127.0.0.1", v1.get("sourceIp").asText());
        // A v1 trap is stored without a trapOid.
        assertFalse(v1.has("trapOid"));

        // await can return fewer than asked, so the size is checked separately.
        List<JsonNode> tasks = await("statetasks", 2, task -> "Normal".equals(task.path("state").asText())
                && "127.0.0.1".equals(task.path("ipv4").asText()));
        assertTrue(tasks.size() >= 2);
    }

    @Test
    public void trapsBecomeEventsThroughTheRuleOfTheirType() throws Exception {
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.99.0.1", "known v2c");
        HostSupport.sendV1Trap(TRAP_PORT, "1.3.6.1.4.1.99", "0.0.0.0", 7, "known v1");
        // No rule names enterprise 98, so this one must fall to UNKNOWN_TYPE.
        HostSupport.sendV2cTrap(TRAP_PORT, "1.3.6.1.4.1.98.0.1", "unknown v2c");

        assertEquals("v2c rule", eventOf("known v2c").get("kind").asText());
        assertEquals("v1 rule", eventOf("known v1").get("kind").asText());
        assertEquals("unknown", eventOf("unknown v2c").get("kind").asText());
    }

    private static JsonNode eventOf(String label) throws Exception {
        // An event keeps its trap under source, so the label is searched there; exactly one event
        // must match.
        List<JsonNode> events = await("events", 1, event -> labelled(event.path("source"), label));
        assertEquals(1, events.size());
        return events.get(0);
    }
}
