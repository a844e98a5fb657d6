/*
 * Checks the snmpprotocolconfigurations domain through the host: creates and updates get
 * protocolProgrammaticName set to snmp and a default port of 161, incomplete or inconsistent
 * configurations are rejected with one of two messages, and both queries and the after-query
 * action add a credentialSummary. One host serves the class, so stored configurations accumulate
 * across its tests.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.call;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProtocolConfigurationTest {

    /**
     * The answer when the snmp part is missing.
     */
    private static final String INVALID = "The protocol configuration is not a valid SNMP configuration.";

    /**
     * The answer when a version 3 configuration does not fit its security level.
     */
    private static final String INVALID_V3 = "The SNMP v3 configuration is not valid.";

    /**
     * A complete authPriv configuration, used as a create body and as the action's parameter.
     */
    private static final String V3 = "{\"snmp\": {\"snmpVersion\": \"3\", \"version3Configuration\": {\"username\": \"user\", "
            + "\"securityLevel\": \"authPriv\", \"authAlgorithm\": \"SHA1Auth\", \"authPassword\": \"secret1\", "
            + "\"privacyAlgorithm\": \"AESPriv\", \"privacyPassword\": \"secret2\"}}}";

    @BeforeClass
    public static void start() {
        HostSupport.start();
    }

    @AfterClass
    public static void stop() {
        HostSupport.stop();
    }

    @Test
    public void createAndUpdateMarkTheConfigurationSnmpWithTheDefaultPort() throws Exception {
        // No communicationProperties are given, yet the answer carries port 161.
        JsonNode created = call("create snmpprotocolconfigurations {\"snmp\": {\"snmpVersion\": \"2c\"}}");
        assertEquals("snmp", created.get("protocolProgrammaticName").asText());
        assertEquals(161, created.path("communicationProperties").path("port").asInt());

        // The update tries to rename the protocol and moves the port; the answer keeps snmp but
        // takes 1161.
        JsonNode updated = call("update snmpprotocolconfigurations {\"_id\": \"" + created.get("_id").asText()
                + "\", \"protocolProgrammaticName\": \"other\", \"snmp\": {}, \"communicationProperties\": {\"port\": 1161}}");
        assertEquals("snmp", updated.get("protocolProgrammaticName").asText());
        assertEquals(1161, updated.path("communicationProperties").path("port").asInt());
    }

    @Test
    public void badConfigurationsAreRejected() throws Exception {
        assertRejected("{\"communicationProperties\": {}}", INVALID);
        // Version 3 with no version3Configuration, or an empty one, is rejected.
        assertRejected("{\"snmp\": {\"snmpVersion\": \"3\"}}", INVALID_V3);
        assertRejected("{\"snmp\": {\"snmpVersion\": \"3\", \"version3Configuration\": {}}}", INVALID_V3);
        // Each case pairs a security level with settings that do not fit it: noAuthNoPriv with an
        // authentication algorithm, authNoPriv with privacy settings, authPriv without any.
        assertRejected(v3("noAuthNoPriv", "\"authAlgorithm\": \"SHA1Auth\""), INVALID_V3);
        assertRejected(v3("authNoPriv", "\"privacyPassword\": \"p\""), INVALID_V3);
        assertRejected(v3("authNoPriv", "\"authAlgorithm\": \"SHA1Auth\", \"privacyAlgorithm\": \"AESPriv\""), INVALID_V3);
        assertRejected(v3("authPriv", "\"authAlgorithm\": \"SHA1Auth\""), INVALID_V3);
        // An update carrying only an id answers 400; its message is not checked.
        JsonNode update = call("update snmpprotocolconfigurations {\"_id\": \"x\"}");
        assertEquals(400, update.get("status").asInt());
    }

    @Test
    public void queryAndActionAddTheCredentialSummary() throws Exception {
        call("create snmpprotocolconfigurations {\"_id\": \"v2\", \"snmp\": {\"snmpVersion\": \"2c\", \"readCommunity\": \"public\", "
                + "\"writeCommunity\": \"private\"}}");
        // substring(1) drops V3's opening brace so the id lands inside the same object.
        call("create snmpprotocolconfigurations {\"_id\": \"v3\", " + V3.substring(1));
        String v3Summary = "Security level: authPriv, Authentication: SHA1Auth secret1, Privacy: AESPriv secret2";

        // Configurations stored by the other tests may also come back; only v2 and v3 are checked.
        for (JsonNode configuration : call("query snmpprotocolconfigurations")) {
            String id = configuration.get("_id").asText();
            if (id.equals("v2")) {
                assertEquals("Read community: public, Write community: private", configuration.get("credentialSummary").asText());
            } else if (id.equals("v3")) {
                assertEquals(v3Summary, configuration.get("credentialSummary").asText());
            }
        }
        // The action takes the configuration under "parameter" and answers with it, summary added.
        JsonNode adjusted = call("action protocolConfigurationAfterQueryAdjustments {\"parameter\": " + V3 + "}");
        assertEquals(v3Summary, adjusted.get("credentialSummary").asText());
    }

    /**
     * Builds a version 3 configuration with no username or passwords: only the level and the
     * algorithm fields given.
     */
    private static String v3(String securityLevel, String algorithms) {
        return "{\"snmp\": {\"snmpVersion\": \"3\", \"version3Configuration\": {\"securityLevel\": \"" + securityLevel + "\", " + algorithms
                + "}}}";
    }

    /**
     * Adds the domain name in front of the body.
     */
    private static void assertRejected(String configuration, String message) throws Exception {
        HostSupport.assertRejected("snmpprotocolconfigurations " + configuration, message);
    }
}
