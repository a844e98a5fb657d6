package com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Jackson binding for one expected variable binding of a trap definition: the oid, the value sent
 * or expected, and the test applied to it ("EQ").
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "oid",
        "value",
        "test"
})
public class VariableBinding {

    @JsonProperty("oid")
    private String oid;
    @JsonProperty("value")
    private String value;
    @JsonProperty("test")
    private String test;

    /**
     * 
     * @return
     *     The oid
     */
    @JsonProperty("oid")
    public String getOid() {
        return oid;
    }

    /**
     * 
     * @return
     *     The value
     */
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    /**
     * 
     * @return
     *     The test
     */
    @JsonProperty("test")
    public String getTest() {
        return test;
    }

}
