/*
 * Models one element of a Trap's trapDefinitions list as a JSON-bound object. It has nine String
 * fields such as destinationIp, trapOid and snmpVersion, five int fields such as destinationPort,
 * pduType and timeout, and a nested list of VariableBinding. Reading and writing go through the
 * annotated getters and setters, and unmapped keys are kept in additionalProperties and written
 * back flat. Some facts appear twice: pduType beside pduTypeString, errorStatus beside
 * errorStatusText, and varBindingSize beside variableBindings. Each pair is stored independently,
 * and nothing here keeps the two sides in step. Chained with* calls change and return the same
 * instance.
 */
package com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * NON_NULL omits only null Strings or a null list. The five int fields are always written, as 0
 * when unset. Keys are written in the order listed, and extra properties follow them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "requestId",
        "destinationIp",
        "sourceIp",
        "destinationPort",
        "securityName",
        "timestamp",
        "pduType",
        "pduTypeString",
        "errorStatus",
        "errorStatusText",
        "trapOid",
        "timeout",
        "snmpVersion",
        "varBindingSize",
        "variableBindings"
})
public class TrapDefinition {

    // Held as text, so it is compared and hashed as a string: "7" and "07" give different
    // definitions.
    @JsonProperty("requestId")
    private String requestId;
    @JsonProperty("destinationIp")
    private String destinationIp;
    @JsonProperty("sourceIp")
    private String sourceIp;
    // Primitive int with no check here, so a missing key reads as 0 and any int value is stored as
    // given.
    @JsonProperty("destinationPort")
    private int destinationPort;
    @JsonProperty("securityName")
    private String securityName;
    // Kept as a String. This class does no date parsing or format check, and equality depends on
    // the exact text.
    @JsonProperty("timestamp")
    private String timestamp;
    // Stored separately from pduTypeString. Setting one never updates the other, so a caller must
    // set both for them to agree.
    @JsonProperty("pduType")
    private int pduType;
    @JsonProperty("pduTypeString")
    private String pduTypeString;
    // Paired with errorStatusText the same way as pduType. Neither value is derived from the other
    // here.
    @JsonProperty("errorStatus")
    private int errorStatus;
    @JsonProperty("errorStatusText")
    private String errorStatusText;
    @JsonProperty("trapOid")
    private String trapOid;
    // Defaults to 0 when the key is missing. No unit or lower bound is enforced in this class.
    @JsonProperty("timeout")
    private int timeout;
    @JsonProperty("snmpVersion")
    private String snmpVersion;
    // A separately stored count, not computed from variableBindings. A definition read with
    // varBindingSize 3 and two bindings keeps both values as given, and setVariableBindings leaves
    // this field unchanged.
    @JsonProperty("varBindingSize")
    private int varBindingSize;
    // @Valid makes Bean Validation descend into each VariableBinding. The field starts as an empty
    // list, so the getter returns non-null until setVariableBindings(null) is called, and an empty
    // list is still written as [].
    @JsonProperty("variableBindings")
    @Valid
    private List<VariableBinding> variableBindings = new ArrayList<VariableBinding>();
    // Collects JSON keys that match no field. @JsonIgnore stops the map itself from being written
    // as a nested key, since the any-getter writes its entries flat.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The requestId
     */
    @JsonProperty("requestId")
    public String getRequestId() {
        return requestId;
    }

    /**
     * 
     * @param requestId
     *     The requestId
     */
    @JsonProperty("requestId")
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    // Assigns on this instance and returns it, not a copy. So new
    // TrapDefinition().withRequestId("1").withTimeout(5) builds one object, and every with* method
    // in this class works the same way.
    public TrapDefinition withRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    /**
     * 
     * @return
     *     The destinationIp
     */
    @JsonProperty("destinationIp")
    public String getDestinationIp() {
        return destinationIp;
    }

    /**
     * 
     * @param destinationIp
     *     The destinationIp
     */
    @JsonProperty("destinationIp")
    public void setDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
    }

    public TrapDefinition withDestinationIp(String destinationIp) {
        this.destinationIp = destinationIp;
        return this;
    }

    /**
     * 
     * @return
     *     The sourceIp
     */
    @JsonProperty("sourceIp")
    public String getSourceIp() {
        return sourceIp;
    }

    /**
     * 
     * @param sourceIp
     *     The sourceIp
     */
    @JsonProperty("sourceIp")
    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    public TrapDefinition withSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
        return this;
    }

    /**
     * 
     * @return
     *     The destinationPort
     */
    @JsonProperty("destinationPort")
    public int getDestinationPort() {
        return destinationPort;
    }

    /**
     * 
     * @param destinationPort
     *     The destinationPort
     */
    @JsonProperty("destinationPort")
    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
    }

    public TrapDefinition withDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
        return this;
    }

    /**
     * 
     * @return
     *     The securityName
     */
    @JsonProperty("securityName")
    public String getSecurityName() {
        return securityName;
    }

    /**
     * 
     * @param securityName
     *     The securityName
     */
    @JsonProperty("securityName")
    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public TrapDefinition withSecurityName(String securityName) {
        this.securityName = securityName;
        return this;
    }

    /**
     * 
     * @return
     *     The timestamp
     */
    @JsonProperty("timestamp")
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * 
     * @param timestamp
     *     The timestamp
     */
    @JsonProperty("timestamp")
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public TrapDefinition withTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * 
     * @return
     *     The pduType
     */
    @JsonProperty("pduType")
    public int getPduType() {
        return pduType;
    }

    /**
     * 
     * @param pduType
     *     The pduType
     */
    @JsonProperty("pduType")
    public void setPduType(int pduType) {
        this.pduType = pduType;
    }

    public TrapDefinition withPduType(int pduType) {
        this.pduType = pduType;
        return this;
    }

    /**
     * 
     * @return
     *     The pduTypeString
     */
    @JsonProperty("pduTypeString")
    public String getPduTypeString() {
        return pduTypeString;
    }

    /**
     * 
     * @param pduTypeString
     *     The pduTypeString
     */
    @JsonProperty("pduTypeString")
    public void setPduTypeString(String pduTypeString) {
        this.pduTypeString = pduTypeString;
    }

    public TrapDefinition withPduTypeString(String pduTypeString) {
        this.pduTypeString = pduTypeString;
        return this;
    }

    /**
     * 
     * @return
     *     The errorStatus
     */
    @JsonProperty("errorStatus")
    public int getErrorStatus() {
        return errorStatus;
    }

    /**
     * 
     * @param errorStatus
     *     The errorStatus
     */
    @JsonProperty("errorStatus")
    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public TrapDefinition withErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
        return this;
    }

    /**
     * 
     * @return
     *     The errorStatusText
     */
    @JsonProperty("errorStatusText")
    public String getErrorStatusText() {
        return errorStatusText;
    }

    /**
     * 
     * @param errorStatusText
     *     The errorStatusText
     */
    @JsonProperty("errorStatusText")
    public void setErrorStatusText(String errorStatusText) {
        this.errorStatusText = errorStatusText;
    }

    public TrapDefinition withErrorStatusText(String errorStatusText) {
        this.errorStatusText = errorStatusText;
        return this;
    }

    /**
     * 
     * @return
     *     The trapOid
     */
    @JsonProperty("trapOid")
    public String getTrapOid() {
        return trapOid;
    }

    /**
     * 
     * @param trapOid
     *     The trapOid
     */
    @JsonProperty("trapOid")
    public void setTrapOid(String trapOid) {
        this.trapOid = trapOid;
    }

    public TrapDefinition withTrapOid(String trapOid) {
        this.trapOid = trapOid;
        return this;
    }

    /**
     * 
     * @return
     *     The timeout
     */
    @JsonProperty("timeout")
    public int getTimeout() {
        return timeout;
    }

    /**
     * 
     * @param timeout
     *     The timeout
     */
    @JsonProperty("timeout")
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public TrapDefinition withTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * 
     * @return
     *     The snmpVersion
     */
    @JsonProperty("snmpVersion")
    public String getSnmpVersion() {
        return snmpVersion;
    }

    /**
     * 
     * @param snmpVersion
     *     The snmpVersion
     */
    @JsonProperty("snmpVersion")
    public void setSnmpVersion(String snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public TrapDefinition withSnmpVersion(String snmpVersion) {
        this.snmpVersion = snmpVersion;
        return this;
    }

    /**
     * 
     * @return
     *     The varBindingSize
     */
    @JsonProperty("varBindingSize")
    public int getVarBindingSize() {
        return varBindingSize;
    }

    /**
     * 
     * @param varBindingSize
     *     The varBindingSize
     */
    @JsonProperty("varBindingSize")
    public void setVarBindingSize(int varBindingSize) {
        this.varBindingSize = varBindingSize;
    }

    public TrapDefinition withVarBindingSize(int varBindingSize) {
        this.varBindingSize = varBindingSize;
        return this;
    }

    /**
     * 
     * @return
     *     The variableBindings
     */
    @JsonProperty("variableBindings")
    public List<VariableBinding> getVariableBindings() {
        // Returns the live list, so changes made through it alter this definition's equals and
        // hashCode results, while varBindingSize stays as it was.
        return variableBindings;
    }

    /**
     * 
     * @param variableBindings
     *     The variableBindings
     */
    @JsonProperty("variableBindings")
    public void setVariableBindings(List<VariableBinding> variableBindings) {
        // Keeps the caller's list reference as it is, so later changes on either side are shared.
        // Passing null makes the key disappear on write.
        this.variableBindings = variableBindings;
    }

    public TrapDefinition withVariableBindings(List<VariableBinding> variableBindings) {
        this.variableBindings = variableBindings;
        return this;
    }

    @Override
    public String toString() {
        // reflectionToString lists every field by reflection, including the map and the nested
        // list as rendered by the list's own toString.
        return ToStringBuilder.reflectionToString(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Jackson writes each entry here as a top-level key after the named ones. The live map is
        // returned, so entries added through it are written too.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Called once per unmapped key. A repeated name replaces the earlier value, so the last
        // value read wins.
        this.additionalProperties.put(name, value);
    }

    public TrapDefinition withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public int hashCode() {
        // Covers the same sixteen fields as equals, in the same order, which keeps equal
        // definitions hashing alike. Because every field is mutable, the hash changes whenever any
        // of them, a list element or an extra property changes.
        return new HashCodeBuilder().append(requestId).append(destinationIp).append(sourceIp).append(destinationPort).append(securityName).append(timestamp).append(pduType).append(pduTypeString).append(errorStatus).append(errorStatusText).append(trapOid).append(timeout).append(snmpVersion).append(varBindingSize).append(variableBindings).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if ((other instanceof TrapDefinition) == false) {
            return false;
        }
        TrapDefinition rhs = ((TrapDefinition) other);
        // Null-aware comparison of each field in turn. The binding list compares in order, so
        // reordered bindings make two definitions unequal, as do differing extra properties.
        return new EqualsBuilder().append(requestId, rhs.requestId).append(destinationIp, rhs.destinationIp).append(sourceIp, rhs.sourceIp).append(destinationPort, rhs.destinationPort).append(securityName, rhs.securityName).append(timestamp, rhs.timestamp).append(pduType, rhs.pduType).append(pduTypeString, rhs.pduTypeString).append(errorStatus, rhs.errorStatus).append(errorStatusText, rhs.errorStatusText).append(trapOid, rhs.trapOid).append(timeout, rhs.timeout).append(snmpVersion, rhs.snmpVersion).append(varBindingSize, rhs.varBindingSize).append(variableBindings, rhs.variableBindings).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

}
