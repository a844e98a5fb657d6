/*
 * Jackson-bound holder for SNMP access settings: read community, version string and port. Each is
 * exposed through a getter/setter pair under the same JSON name, nulls are left out on output, and
 * fields serialize in the listed order.
 */
package com.valtarex.taf.plugin.snmp.collectionrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "readCommunity",
    "snmpVersion",
    "port"
})
public class Snmp {

    @JsonProperty("readCommunity")
    private String readCommunity;
    // Held as text, so a version such as "2c" fits alongside purely numeric ones.
    @JsonProperty("snmpVersion")
    private String snmpVersion;
    // Primitive int: an absent key leaves 0, and NON_NULL still writes that 0 on output.
    @JsonProperty("port")
    private int port;

    @JsonProperty("readCommunity")
    public String getReadCommunity() {
        return readCommunity;
    }

    @JsonProperty("readCommunity")
    public void setReadCommunity(String readCommunity) {
        this.readCommunity = readCommunity;
    }

    @JsonProperty("snmpVersion")
    public String getSnmpVersion() {
        return snmpVersion;
    }

    @JsonProperty("snmpVersion")
    public void setSnmpVersion(String snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    @JsonProperty("port")
    public int getPort() {
        return port;
    }

    @JsonProperty("port")
    public void setPort(int port) {
        this.port = port;
    }

}
