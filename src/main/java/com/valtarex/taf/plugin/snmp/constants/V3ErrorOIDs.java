/*
 * Recognizes SNMPv3 report OIDs in response bindings and turns the first one found into a
 * bad-request exception. A static map, filled once when the enum loads, keys each constant by its
 * dotted OID string. checkForErrors looks up each binding's OID in that map and throws on the
 * first hit, passing the constant's readable name as the message argument.
 */
package com.valtarex.taf.plugin.snmp.constants;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.smi.VariableBinding;
import org.springframework.http.HttpStatus;

public enum V3ErrorOIDs {

    UNSUPPORTED_SECURITY_LEVEL("1.3.6.1.6.3.15.1.1.1.0", "Unsupported Security Level"), NOT_IN_TIME_WINDOW(
        "1.3.6.1.6.3.15.1.1.2.0", "Not In Time Window"), UNKNOWN_USER_NAME("1.3.6.1.6.3.15.1.1.3.0",
            "Unknown User name"), UNKNOWN_ENGINE_ID(
                "1.3.6.1.6.3.15.1.1.4.0", "Unknown Engine ID"), WRONG_DIGEST("1.3.6.1.6.3.15.1.1.5.0",
                    "Wrong Digest"), DECRYPTION_ERROR("1.3.6.1.6.3.15.1.1.6.0", "Decryption Error"), SPIN_LOCK(
                        "1.3.6.1.6.3.15.1.2.1.0", "Spin Lock");

    private String oid;
    private String errorKey;

    /**
     * The map is only read after the static block fills it, so lookups are exact matches on the
     * whole dotted string.
     */
    private static final Map<String, V3ErrorOIDs> mappings;

    static {
        // Size argument hints the initial capacity.
        mappings = new HashMap<String, V3ErrorOIDs>(V3ErrorOIDs.values().length);
        for (V3ErrorOIDs errorOid : values()) {
            mappings.put(errorOid.oid, errorOid);
        }
    }

    private V3ErrorOIDs(String oid, String errorKey) {
        this.oid = oid;
        this.errorKey = errorKey;
    }

    /**
     * An empty list returns normally, bindings whose OID is not in the map are skipped, and an
     * exception is thrown only when a listed OID appears.
     */
    public static void checkForErrors(List<? extends VariableBinding> bindings) {
        for (VariableBinding binding : bindings) {
            V3ErrorOIDs errorOID = mappings.get(binding.getOid().toDottedString());
            if (errorOID != null) {
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.V3_GET_RETURNED_ERROR,
                    new Object[] { errorOID.errorKey });
            }
        }
    }
}
