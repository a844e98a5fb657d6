/*
 * Jackson-bound holder for one collection rule: a name, a correlation id, an interval, free-form
 * request data, an asset id and a nested SnmpCR block. Each field is read and written through a
 * getter/setter pair that carries the same JSON name. On output null values are left out, and
 * properties follow the fixed order listed below rather than the order the fields are declared in.
 */
package com.valtarex.taf.plugin.snmp.collectionrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;

import javax.validation.Valid;

/**
 * NON_NULL drops the null strings, JsonNode and SnmpCR from output, but collectionInterval is a
 * primitive int, so it is always written, as 0 if it was never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "programmaticName",
    "correlationId",
    "collectionInterval",
    "requestData",
    "assetId",
    "snmp"
})
public class CollectionRule {

    @JsonProperty("programmaticName")
    private String programmaticName;
    @JsonProperty("correlationId")
    private String correlationId;
    // An absent key leaves this at the int default of 0, because a primitive cannot hold a missing
    // value.
    @JsonProperty("collectionInterval")
    private int collectionInterval;
    // Kept as an untyped JsonNode tree, so whatever JSON shape arrives passes through without
    // binding to a class.
    @JsonProperty("requestData")
    @Valid
    private JsonNode requestData;
    // @Valid lets a bean validator descend into the nested SnmpCR when this object is validated.
    @JsonProperty("snmp")
    @Valid
    private SnmpCR snmp;
    @JsonProperty("assetId")
    @Valid
    private String assetId;
    @JsonProperty("assetId")
    public String getAssetId() {
        return assetId;
    }
    @JsonProperty("assetId")  
    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }


    @JsonProperty("programmaticName")
    public String getProgrammaticName() {
        return programmaticName;
    }

    @JsonProperty("programmaticName")
    public void setProgrammaticName(String programmaticName) {
        this.programmaticName = programmaticName;
    }

    @JsonProperty("correlationId")
    public String getCorrelationId() {
        return correlationId;
    }

    @JsonProperty("correlationId")
    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    @JsonProperty("collectionInterval")
    public int getCollectionInterval() {
        return collectionInterval;
    }

    @JsonProperty("collectionInterval")
    public void setCollectionInterval(int collectionInterval) {
        this.collectionInterval = collectionInterval;
    }

    @JsonProperty("requestData")
    public JsonNode getRequestData() {
        return requestData;
    }

    @JsonProperty("requestData")
    public void setRequestData(JsonNode requestData) {
        this.requestData = requestData;
    }

    @JsonProperty("snmp")
    public SnmpCR getSnmp() {
        return snmp;
    }

    @JsonProperty("snmp")
    public void setSnmp(SnmpCR snmp) {
        this.snmp = snmp;
    }
}
