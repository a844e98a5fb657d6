/*
 * String keys that name plugin error conditions, all under the taf-plugin-snmp prefix. Code passes
 * the key around rather than message text, as V3ErrorOIDs does when it hands V3_GET_RETURNED_ERROR
 * to an exception.
 */
package com.valtarex.taf.plugin.snmp.constants;

public class ErrorMessages {

    // Error keys
    public static final String CONSTRAINT_NO_ADDRESS_OR_TRAPS_SPECIFIED = "taf-plugin-snmp.error.constraint.missing.address.or.traps";

    /**
     * These two destination keys cover opposite address cases: no address given, or both given at
     * once.
     */
    public static final String DESTINATION_NO_ADDRESS_SPECIFIED = "taf-plugin-snmp.error.destination.missing.address";

    public static final String DESTINATION_BOTH_ADDRESSES_SPECIFIED = "taf-plugin-snmp.error.destination.both.addresses.specified";

    public static final String COLLECTION_TASK_TIMED_OUT = "taf-plugin-snmp.error.collection.task.timeout";

    public static final String UNSUPPORTED_PROTOCOL = "taf-plugin-snmp.error.destination.unsupported.protocol";

    public static final String CONSTRAINT_INVALID_REGEX = "taf-plugin-snmp.constraint.invalid-regex";

    public static final String CONSTRAINT_TRAP_TYPE_OUT_OF_RANGE = "taf-plugin-snmp.constraint.trap-type.out-of-range";

    public static final String IP_NOTSUPPORTED = "taf-plugin-snmp.error.ip.notsupported";

    public static final String HOST_ADDRESS_NOT_PROVIDED = "taf-plugin-snmp.ping.host.address.not.provided";

    public static final String UNKNOWN_HOST_ERROR = "taf-plugin-snmp.ping.unknown.host.error";

    public static final String NO_COMPATIBLE_CONFIGURATIONS = "taf-plugin-snmp.ping.no.configurations.compatible";

    public static final String SNMP_GET_DATA_REQUEST_FAILED = "taf-plugin-snmp.get-data.request.failed";

    /**
     * There is one key for a generally invalid configuration and a separate one for invalid
     * version 3 settings.
     */
    public static final String INVALID_SNMP_CONFIGURATION = "taf-plugin-snmp.protocol-configuration.invalid-configuration";

    public static final String INVALID_SNMP_V3_CONFIGURATION = "taf-plugin-snmp.protocol-configuration.invalid-v3-configuration";

    public static final String SEED_DATA_NOT_SAVED_SUCCESSFULLY = "taf-plugin-snmp.error.snmp.seed-data-not-saved-successfully";

    /**
     * V3ErrorOIDs.checkForErrors passes this key with exactly one argument, the readable name of
     * the matched error, which the message can insert into its text.
     */
    public static final String V3_GET_RETURNED_ERROR = "taf-plugin-snmp.v3.get.returned.error";

    private ErrorMessages() {
        // Base constructor to prevent implicit creation of an object of this
        // class
    }

}
