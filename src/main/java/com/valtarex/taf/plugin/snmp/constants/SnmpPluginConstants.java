/*
 * Shared string constants for the plugin: JSON field names, fixed values, and service, topic and
 * command names used for configurations, discovery, get-data requests and trap settings. Several
 * constants hold the same text: SNMP_PORT and PORT are both "port", OBJECT_NAME and VARIABLE_NAME
 * are both "name", and VARIABLE_STATUS_NO_ERROR and NO_VALUE are both "NoError". Changing one of
 * these texts therefore has to be weighed against every constant that shares it.
 */
package com.valtarex.taf.plugin.snmp.constants;

public class SnmpPluginConstants {
    /**
     * "snmp" is also the key CollectionRule uses for its nested SnmpCR block.
     */
    public static final String SNMP = "snmp";
    public static final String SNMP_ADDRESS = "address";
    public static final String SNMP_PORT = "port";
    public static final String SNMP_READ_COMMUNITY = "readCommunity";
    public static final String SNMP_WRITE_COMMUNITY = "writeCommunity";
    public static final String SNMP_VERSION = "snmpVersion";
    /**
     * Version values are strings, not numbers, and "2c" in particular cannot be parsed as an
     * integer.
     */
    public static final String SNMP_VERSION_1 = "1";
    public static final String SNMP_VERSION_2C = "2c";
    public static final String SNMP_VERSION_3 = "3";

    // version3 configuration
    public static final String SNMP_V3_CONFIGURATION = "version3Configuration";
    public static final String SNMP_V3_USERNAME = "username";
    public static final String SNMP_V3_SECURITY_LEVEL = "securityLevel";
    /**
     * The three security level values describe how a v3 user authenticates and encrypts: neither,
     * authentication only, or both.
     */
    public static final String SNMP_V3_SEC_LEVEL_NOAUTH_NOPRIV = "noAuthNoPriv";
    public static final String SNMP_V3_SEC_LEVEL_AUTH_NOPRIV = "authNoPriv";
    public static final String SNMP_V3_SEC_LEVEL_AUTH_PRIV = "authPriv";
    public static final String SNMP_V3_AUTH_ALGORITHM = "authAlgorithm";
    public static final String SNMP_V3_AUTH_PASSWORD = "authPassword";
    public static final String SNMP_V3_PRIVACY_ALGORITHM = "privacyAlgorithm";
    public static final String SNMP_V3_PRIVACY_PASSWORD = "privacyPassword";
    public static final String SNMP_V3_ENGINE_ID = "engineId";
    public static final String SNMP_V3_CONTEXT_NAME = "contextName";
    public static final String SNMP_V3_CONTEXT_ID = "contextId";
    /**
     * NoAuth and NoPriv match none of SecurityProtocols' keys, so getSecurityProtocol returns null
     * for either value.
     */
    public static final String SNMP_V3_NO_AUTH = "NoAuth";
    public static final String SNMP_V3_NO_PRIVACY = "NoPriv";

    // Network Identification
    public static final String SNMP_IPV4 = "ipv4";
    public static final String SNMP_IPV6 = "ipv6";
    public static final String SNMP_HOSTNAME = "hostname";

    // Discovery
    public static final String SNMP_DISCOVERY_SERVICE = "snmpdiscoveryrequests";
    public static final String DISCOVERED_INFORMATION = "discoveredInformation";
    public static final String PROTOCOL_CONFIGURATION = "protocolConfiguration";
    public static final String SNMP_DISCOVERY = "discovery";
    public static final String DISCOVERED_PROPERTY = "discovered";
    public static final String SNMP_SYSNAME_OID = "1.3.6.1.2.1.1.5.0";
    public static final String SNMP_SYSOBJECTID_OID = "1.3.6.1.2.1.1.2.0";
    public static final String MESSAGE_VARIABLES = "variables";
    public static final String VARIABLE_NAME = "name";
    public static final String VARIABLE_VALUE = "value";
    public static final String VARIABLE_STATUS = "status";
    public static final String OBJECT_STATUS = "objectStatus";
    public static final String OBJECT_NAME = "name";
    public static final String OBJECT_SYSOBJECTID = "sysObjectId";
    public static final String PROPERTY_NOT_FOUND = "PropertyNotFound";
    public static final String VARIABLE_STATUS_NO_ERROR = "NoError";
    public static final String VARIABLE_STATUS_NOT_FOUND = "NotFound";
    public static final String VARIABLE_STATUS_END_OF_VIEW = "EndOfView";
    public static final String VALUE_TYPE = "valueType";

    // Trap Destinations Constraints
    public static final String DESTINATION_IPV4 = "destinationIpv4Address";
    public static final String DESTINATION_IPV6 = "destinationIpv6Address";
    public static final String AGENT_ADDRESS = "agentAddress";
    public static final String ENTERPRISE_OID = "enterpriseOID";
    public static final String GENERIC_TRAP_TYPE = "genericTrapType";
    public static final String SPECIFIC_TRAP_TYPE = "specificTrapType";
    public static final String TRAP_OID = "trapOID";

    /**
     * Service names are single lowercase words, like SNMP_DISCOVERY_SERVICE and
     * SNMP_PROTOCOL_CONFIGURATIONS.
     */
    public static final String TRAP_CONSTRAINTS_SERVICE = "trapconstraints";
    public static final String TRAP_DESTINATIONS_SERVICE = "trapdestinations";
    public static final String IS_ENABLED = "isEnabled";

    // Protocol configurations
    public static final String PORT = "port";
    public static final String COMMUNITY_STRING = "communityString";
    public static final String DESTINATION_PROTOCOL = "protocol";
    public static final String NETWORK_IDENTIFICATION = "networkIdentification";
    /**
     * This constant and PROTOCOL_CONFIGURATION above both hold "protocolConfiguration", and
     * PROTOCOL_COMMUNICATION_PROPS holds the same text as COMMUNICATION_PROPERTIES.
     */
    public static final String PROTOCOL_DISCOVERY_CREDENTIALS = "protocolConfiguration";
    public static final String VARIABLES = "variables";
    /**
     * These are camel-case text values, separate from the ResponseStatus enum constants, which
     * print in upper case with underscores.
     */
    public static final String RESPONDED = "Responded";
    public static final String NOT_RESPONDING = "NotResponding";
    public static final String TYPE = "type";
    public static final String SNMP_IPV4_ENUM = "IPv4";
    public static final String SNMP_IPV6_ENUM = "IPv6";
    public static final String NOT_AVAILABLE = "NotAvailable";
    public static final String NO_VALUE = "NoError";
    public static final String ADDRESS = "address";
    public static final String CONFIGURATION = "configuration";
    public static final String ASSET = "asset";

    /**
     * The plural "protocolConfigurations" differs from the singular key by a single letter, which
     * makes the two easy to mix up when editing.
     */
    public static final String PROTOCOL_CONFIGURATIONS = "protocolConfigurations";
    public static final String PRIMARY_ADDRESS = "primaryAddress";
    public static final String INTERROGATION_PROPERTIES = "interrogationProperties";
    public static final String REGISTRY = "registry";
    public static final String PROGRAMMATIC_NAME = "programmaticName";
    public static final String EXTRA_PROPERTIES = "extraProperties";
    public static final String PROTOCOL_PROGRAMMATIC_NAME = "protocolProgrammaticName";
    public static final String PROTOCOL_COMMUNICATION_PROPS = "communicationProperties";

    // Variables for performgetdata command
    public static final String AGENT = "agent";
    public static final String DATA = "data";
    public static final String ALIAS = "alias";
    public static final String COMMUNICATION_PROPERTIES = "communicationProperties";
    public static final String IDENTIFICATION = "identification";
    public static final String RETRIES = "retries";
    public static final String TIMEOUT = "timeout";
    public static final String CONFIGURATIONS = "configurations";
    public static final String TRANSPORT = "transport";

    /**
     * The command name starts with the same "taf-plugin-snmp" text that PLUGIN_ID holds.
     */
    public static final String GET_DATA_COMMAND = "taf-plugin-snmp.performGetData";
    public static final String RUN_MODE = "runMode";
    /**
     * runMode takes one of two values, sync or async.
     */
    public static final String RUN_MODE_SYNC = "sync";
    public static final String RUN_MODE_ASYNC = "async";
    public static final String PARAMETER_DATA = "parameterData";
    public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
    public static final String JOB_STATE = "state";
    public static final String JOB_STATE_EXCEPTIONED = "Exception";
    public static final String JOB_RESULTS = "results";
    public static final String JOB_OUTCOME = "outcome";
    public static final String RETURNED_DATA = "returnedData";

    // Constants for protocolConfiguration
    public static final String OBJECT_ID = "_id";
    public static final String PROTOCOL_CONFIGURATION_NAME = "name";

    // Set up Snmp protocol configuration
    public static final String SNMP_PROTOCOL_CONFIGURATIONS = "snmpprotocolconfigurations";
    /**
     * Topic messages carry two fields, action and payload, named by the constants that follow.
     */
    public static final String SNMP_CONFIGURATION_TOPIC = "SnmpConfigurationsTopic";
    public static final String PLUGIN_ID = "taf-plugin-snmp";
    public static final String TOPIC_ACTION = "action";
    public static final String TOPIC_PAYLOAD = "payload";
    public static final String CREDENTIAL_SUMMARY = "credentialSummary";

    /**
     * Credential format entries are split by version family: one covers v1 and v2c together, the
     * other covers v3.
     */
    public static final String CREDENTIALS_FORMAT_V1V2 = "taf-plugin-snmp.credentials.format.v1v2";
    public static final String CREDENTIALS_FORMAT_V3 = "taf-plugin-snmp.credentials.format.v3";

    /**
     * The private constructor stops the class from being instantiated, so only its static fields
     * are used.
     */
    private SnmpPluginConstants() {

    }

}
