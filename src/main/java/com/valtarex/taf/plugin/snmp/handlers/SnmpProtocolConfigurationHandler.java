/*
 * Adjusts SNMP protocol configurations as they pass through generic create, update and query
 * hooks. Before create or update, it sets protocolProgrammaticName to snmp and validates the
 * configuration, throwing a BAD_REQUEST MtpRuntimeException when the snmp object is missing or a
 * version 3 setup is inconsistent. It then fills in port 161 when no port is given. After a query,
 * it writes a credentialSummary text into each returned configuration, built from localized format
 * strings. Every change is made in place on the incoming node.
 */
package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class SnmpProtocolConfigurationHandler implements OnBeforeCreate, OnBeforeUpdate, OnAfterQuery {

    /**
     * Applied only when communicationProperties.port is absent; 161 is the standard SNMP agent
     * port.
     */
    private static final int DEFAULT_PORT = 161;

    @Autowired
    TafI18n tafI18n;

    /**
     * Handles the configuration before update.
     *
     * Marks the configuration as snmp, validates it and adds the default port when none is given.
     *
     * @param configuration the incoming configuration
     * @return the configuration as received.
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode configuration) {
        ((ObjectNode) configuration).set("protocolProgrammaticName", new TextNode("snmp"));
        // The name was just set to snmp, so the name check inside validation passes here;
        // validation can still fail on a missing snmp object or on the v3 rules, and it runs
        // before the port default is added.
        validateConfigurationForCommand(configuration);
        generateDefaultPortIfNeeded(configuration);
        return configuration;
    }

    /**
     * Handles the configuration before create.
     *
     * Marks the configuration as snmp, validates it and adds the default port when none is given.
     *
     * @param configuration the incoming configuration
     * @return the configuration as received.
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode configuration) {
        ((ObjectNode) configuration).set("protocolProgrammaticName", new TextNode("snmp"));
        // Same order as onBeforeUpdate: set the name, validate, then default the port. The cast
        // above requires the body to be a JSON object.
        validateConfigurationForCommand(configuration);
        generateDefaultPortIfNeeded(configuration);
        return configuration;
    }

    /**
     * Adds credential summary information to each queried configuration.
     *
     * @param dataIn the query output
     * @return the same configuration
     */
    @Override
    public JsonNode onAfterQuery(JsonNode dataIn) {
        // Query output is either a list of configurations or a single one, and every element must
        // be an object node or the cast fails. Nodes are changed in place, so the returned
        // reference is the input.
        if (dataIn.isArray()) {
            for (JsonNode configuration : dataIn) {
                processSingleNode((ObjectNode) configuration);
            }
        } else {
            processSingleNode((ObjectNode) dataIn);
        }
        return dataIn;
    }

    protected void processSingleNode(ObjectNode configuration) {
        // Both formats are looked up for every node; the v3 format receives five arguments and the
        // v1/v2 format two, in the order passed below.
        String snmpv1v2Format = tafI18n.getString("taf-plugin-snmp.credentials.format.v1v2");
        String snmpv3Format = tafI18n.getString("taf-plugin-snmp.credentials.format.v3");
        JsonNode snmpNode = configuration.path("snmp");
        String version = snmpNode.path("snmpVersion").asText();
        String credentialSummary = "";
        // snmpVersion is compared as text, so numeric 3 and string "3" both select v3. Any other
        // value, including a missing snmp object (which yields an empty string), falls to the
        // community format.
        if (version.equals("3")) {
            String securityLevel = snmpNode.path("version3Configuration").path("securityLevel").asText("");
            String authAlgorithm = snmpNode.path("version3Configuration").path("authAlgorithm").asText("");
            String authPassword = snmpNode.path("version3Configuration").path("authPassword").asText("");
            String privacyAlgorithm = snmpNode.path("version3Configuration").path("privacyAlgorithm").asText("");
            String privacyPassword = snmpNode.path("version3Configuration").path("privacyPassword").asText("");
            credentialSummary = String.format(snmpv3Format, securityLevel, authAlgorithm, authPassword, privacyAlgorithm,
                    privacyPassword);
        } else {
            // Missing communities become empty strings, so the format never receives null.
            String readCommunity = snmpNode.path("readCommunity").asText("");
            String writeCommunity = snmpNode.path("writeCommunity").asText("");
            credentialSummary = String.format(snmpv1v2Format, readCommunity, writeCommunity);
        }
        // Replaces any credentialSummary already present on the node.
        configuration.set("credentialSummary", new TextNode(credentialSummary));
    }

    private void validateSnmpv3Configuration(JsonNode protocolConfiguration) {
        JsonNode jsonNode = protocolConfiguration.path("snmp");

        String version = jsonNode.path("snmpVersion").asText();

        // Only version 3 gets structural checks; other versions pass once the snmp object exists.
        if (version.equals("3")) {
            //securityLevel, authAlgorithm, authPassword, privacyAlgorithm, privacyPassword
            JsonNode v3Config = validateExistence(jsonNode, "version3Configuration", "taf-plugin-snmp.protocol-configuration.invalid-v3-configuration");
            // validateExistence treats only an absent key as missing, so an explicit JSON null
            // still passes.
            validateExistence(v3Config, "securityLevel", "taf-plugin-snmp.protocol-configuration.invalid-v3-configuration");

            // Each call acts only when securityLevel equals its level, so at most one applies; a
            // level value other than these three passes without algorithm checks.
            validateSecurityLevel(v3Config, "noAuthNoPriv", false, false);
            validateSecurityLevel(v3Config, "authNoPriv", true, false);
            validateSecurityLevel(v3Config, "authPriv", true, true);

        }
    }

    /**
     * Comparing isMissingNode with the expected presence flag rejects both directions. For
     * authNoPriv, a missing authAlgorithm throws (true == true), and a present privacyAlgorithm
     * throws (false == false). Only the algorithm keys are checked, not the passwords.
     */
    private void validateSecurityLevel(JsonNode v3Config, String expectedValue, boolean authPresent, boolean privPresent) {
        if (v3Config.path("securityLevel").asText().equals(expectedValue)) {
            if (v3Config.path("authAlgorithm").isMissingNode() == authPresent) {
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.protocol-configuration.invalid-v3-configuration");
            }
            if (v3Config.path("privacyAlgorithm").isMissingNode() == privPresent) {
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.protocol-configuration.invalid-v3-configuration");
            }
        }
    }

    private JsonNode validateExistence(JsonNode node, String path, String exceptionKey) {
        JsonNode foundNode = node.path(path);
        if (foundNode.isMissingNode()) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, exceptionKey);
        }
        return foundNode;
    }

    /**
     * Rejects a null configuration, a name other than snmp, or an absent snmp object, then applies
     * the version 3 rules.
     */
    public void validateConfigurationForCommand(JsonNode protocolConfiguration) {

        if (protocolConfiguration == null || !protocolConfiguration.path("protocolProgrammaticName").asText().equals("snmp") || protocolConfiguration.path("snmp")
                .isMissingNode()) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.protocol-configuration.invalid-configuration");
        }
        validateSnmpv3Configuration(protocolConfiguration);
    }
    
    /**
     * Sets the default port 161 if no port is provided
     * 
     * @param configuration the incoming configuration
     */
    private void generateDefaultPortIfNeeded(JsonNode configuration) {
        JsonNode port = configuration.path("communicationProperties").path("port");
        // Only an absent port is defaulted, so an explicit null or 0 is kept. with creates
        // communicationProperties when it is absent, so {} becomes
        // {"communicationProperties":{"port":161}}.
        if (port.isMissingNode()) {
            ((ObjectNode) configuration).with("communicationProperties").put("port", DEFAULT_PORT);
        }
    }

}
