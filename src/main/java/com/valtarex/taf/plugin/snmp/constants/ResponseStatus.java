/*
 * The three outcomes a response can have: answered, no answer, or failed.
 */
package com.valtarex.taf.plugin.snmp.constants;

public enum ResponseStatus {
    OK,
    NOT_RESPONDED,
    FAILED;
}
