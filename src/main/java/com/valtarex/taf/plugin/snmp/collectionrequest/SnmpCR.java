/*
 * Jackson-bound holder for the SNMP part of a collection rule: a target OID string plus two
 * bulk-request counts, each behind a getter/setter pair with a matching JSON name. A null oid is
 * omitted on output, while the two counts are primitives and are always written.
 */
package com.valtarex.taf.plugin.snmp.collectionrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "oid",
    "maxBulkRepetitionsCount",
    "nonBulkRepeatersCount"
})
public class SnmpCR {

    // Stored as a plain string, and no OID syntax is checked here.
    @JsonProperty("oid")
    private String oid;
    // Both counts default to 0 when their keys are absent from the input JSON.
    @JsonProperty("maxBulkRepetitionsCount")
    private int maxBulkRepetitionsCount;
    @JsonProperty("nonBulkRepeatersCount")
    private int nonBulkRepeatersCount;

    @JsonProperty("oid")
    public String getOid() {
        return oid;
    }

    @JsonProperty("oid")
    public void setOid(String oid) {
        this.oid = oid;
    }

    @JsonProperty("maxBulkRepetitionsCount")
    public int getMaxBulkRepetitionsCount() {
        return maxBulkRepetitionsCount;
    }

    @JsonProperty("maxBulkRepetitionsCount")
    public void setMaxBulkRepetitionsCount(int maxBulkRepetitionsCount) {
        this.maxBulkRepetitionsCount = maxBulkRepetitionsCount;
    }

    @JsonProperty("nonBulkRepeatersCount")
    public int getNonBulkRepeatersCount() {
        return nonBulkRepeatersCount;
    }

    @JsonProperty("nonBulkRepeatersCount")
    public void setNonBulkRepeatersCount(int nonBulkRepeatersCount) {
        this.nonBulkRepeatersCount = nonBulkRepeatersCount;
    }

}
