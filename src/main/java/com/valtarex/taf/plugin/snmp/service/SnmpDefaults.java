/*
 * Reads SNMP settings from a JSON configuration record and falls back to fixed defaults when a
 * value is absent. The port, retries, timeout and transport getters look under
 * discovery.communicationProperties first and then under a top-level communicationProperties.
 * path() is used so that a missing intermediate object yields a MissingNode instead of null, which
 * keeps the chained lookups free of null checks. SnmpGet calls these getters while it builds
 * request targets.
 */
package com.valtarex.taf.plugin.snmp.service;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang.StringUtils;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;

public class SnmpDefaults {
    private static final String UDP_TRANSPORT="UDP";

    /**
     * Get the SNMP Version
     *
     * @param configuration System.Configuration
     * @return int
     */
    public int getSnmpVersion(JsonNode configuration) {
        // A null configuration or an unrecognised version returns SnmpConstants.version1.
        if (configuration == null) return SnmpConstants.version1;
        // A missing snmpVersion, or any other text such as "2", lands in the default branch and
        // gives version1.
        switch (configuration.path("snmp").path("snmpVersion").asText()) {
            case "3":
                return SnmpConstants.version3;
            case "2c":
                return SnmpConstants.version2c;
            case "1":
                return SnmpConstants.version1;
            default:
                return SnmpConstants.version1;
        }
    }

    /**
     * Get the SNMP Port
     *
     * @param configuration System.Configuration
     * @return int
     */
    public int getSnmpPort(JsonNode configuration) {
        if (configuration == null) return SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT;

        JsonNode portNode = configuration.path("discovery").path("communicationProperties").path("port");
        // A discovery port that is present but not numeric gives 0 from asInt(), not the default.
        // Only a missing node moves on to the second location.
        if (!portNode.isMissingNode())
            return portNode.asInt();

        // asInt with a default covers both a missing and a non-numeric top-level port.
        return configuration.path("communicationProperties").path("port").asInt(SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT);
    }

    /**
     * Get the SNMP Read Community String
     *
     * @param configuration System.Configuration
     * @return String
     */
    public String getSnmpReadCommunity(JsonNode configuration) {
        if (configuration != null) {
            // findValue searches the whole tree at any depth and returns the first field named
            // readCommunity, so the field need not sit under snmp or communicationProperties.
            JsonNode readCommunityNode = configuration.findValue("readCommunity");
            if (readCommunityNode != null) {
                return readCommunityNode.asText();
            }
        }
        return "public";
    }

    /**
     * Get the SNMP Retry Count
     *
     * @param configuration System.Configuration
     * @return int
     */
    public int getSnmpRetries(JsonNode configuration) {
        if (configuration != null) {
            JsonNode retries = configuration.path("discovery").path("communicationProperties").path("retries");
            // Same two-step lookup as the port: a present discovery value wins even if it is not
            // numeric, and the fallback defaults to 3 retries.
            if (!retries.isMissingNode())
                return retries.asInt();

            return configuration.path("communicationProperties").path("retries").asInt(3);
        }
        return 3;
    }

    /**
     * Get the SNMP response timeout.
     *
     * @param configuration System.Configuration
     * @return int milliseconds
     */
    public int getSnmpTimeout(JsonNode configuration) {
        if (configuration != null) {
            JsonNode timeout = configuration.path("discovery").path("communicationProperties").path("timeout");
            if (!timeout.isMissingNode())
                return timeout.asInt() * 1000;

            return configuration.path("communicationProperties").path("timeout").asInt(5) * 1000;
        }
        return 5 * 1000;
    }


    public String getTransport(JsonNode configuration) {
        // configuration is used here without a null check. A blank discovery transport (missing or
        // whitespace) falls back to the top-level transport, then to UDP.
        String transport = configuration.path("discovery").path("communicationProperties").path("transport").asText();
        if (StringUtils.isBlank(transport))
            transport = configuration.path("communicationProperties").path("transport").asText(UDP_TRANSPORT);
        return transport;
    }

    public int getSecurityLevel(JsonNode configuration) {
        String securityLevel = configuration.path("snmp").path("version3Configuration").path("securityLevel").asText();
        // Names are matched case-sensitively. Any other value, including a missing one, maps to
        // NOAUTH_NOPRIV.
        switch (securityLevel) {
            case "noAuthNoPriv":
                return SecurityLevel.NOAUTH_NOPRIV;
            case "authNoPriv":
                return SecurityLevel.AUTH_NOPRIV;
            case "authPriv":
                return SecurityLevel.AUTH_PRIV;
            default:
                return SecurityLevel.NOAUTH_NOPRIV;
        }
    }
}
