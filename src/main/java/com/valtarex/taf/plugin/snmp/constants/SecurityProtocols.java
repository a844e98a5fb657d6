/*
 * Maps auth and privacy algorithm names to snmp4j protocol OIDs, ignoring case, and returns null
 * for an unknown or null name.
 */
package com.valtarex.taf.plugin.snmp.constants;

import org.apache.commons.lang.StringUtils;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.OID;

public enum SecurityProtocols {
    MD5_AUTH("MD5Auth", AuthMD5.ID),
    SHA1_AUTH("SHA1Auth", AuthSHA.ID),
    DES_PRIV("DESPriv", PrivDES.ID),
    AES_PRIV("AESPriv", PrivAES128.ID),
    /**
     * AESPriv and AES128Priv both resolve to the same PrivAES128 OID.
     */
    AES128_PRIV("AES128Priv", PrivAES128.ID);

    private String key;
    private OID oid;

    private SecurityProtocols(String key, OID oid) {
        this.oid = oid;
        this.key = key;
    }

    public static OID getSecurityProtocol(String key) {
        for (SecurityProtocols protocol : SecurityProtocols.values()) {
            // The lookup is a linear scan over the constants, and the first key that matches wins.
            if (StringUtils.equalsIgnoreCase(protocol.key, key)) {
                return protocol.oid;
            }
        }
        return null;
    }

}
