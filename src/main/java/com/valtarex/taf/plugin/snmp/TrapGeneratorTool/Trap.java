/*
 * Jackson-bound model of the trap generator's JSON configuration: a description, timing and limit
 * settings, host and path fields, and the list of TrapDefinition entries. Keys that match no
 * declared property go into additionalProperties through the any-setter and are written back out
 * by the any-getter, so a read-then-write round trip keeps them. On output, null fields are
 * omitted and the declared properties appear in the listed order. Each property has a getter, a
 * setter and a with-method that sets the field and returns this for chaining. equals and hashCode
 * cover all ten fields, including the extra-properties map.
 */
package com.valtarex.taf.plugin.snmp.TrapGeneratorTool;

import com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.TrapDefinition;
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
 * NON_NULL drops null String and list values when writing, but trapsWaitPeriod is a primitive int
 * and is always written, as 0 when it was never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "description",
    "trapsDelay",
    "trapBatchSizeBeforeDelay",
    "trapsInBetweenDelay",
    "trapsCountLimit",
    "integrationServerIp",
    "gridPathName",
    "trapsWaitPeriod",
    "trapDefinitions"
})
public class Trap {

    @JsonProperty("description")
    private String description;
    // The delays, batch size and count limit are held as strings, not numbers, so callers must
    // parse them before doing arithmetic.
    @JsonProperty("trapsDelay")
    private String trapsDelay;
    @JsonProperty("trapBatchSizeBeforeDelay")
    private String trapBatchSizeBeforeDelay;
    @JsonProperty("trapsInBetweenDelay")
    private String trapsInBetweenDelay;
    @JsonProperty("trapsCountLimit")
    private String trapsCountLimit;
    @JsonProperty("integrationServerIp")
    private String integrationServerIp;
    @JsonProperty("gridPathName")
    private String gridPathName;
    // Unlike the other settings this one is an int, and it stays 0 when the key is absent from the
    // document.
    @JsonProperty("trapsWaitPeriod")
    private int trapsWaitPeriod;
    // @Valid makes bean validation of a Trap cascade into each TrapDefinition in the list. The
    // list starts empty rather than null, so a document without this key still gives an iterable
    // list.
    @JsonProperty("trapDefinitions")
    @Valid
    private List<TrapDefinition> trapDefinitions = new ArrayList<TrapDefinition>();
    // Kept out of normal property binding; it is filled and read only through the any-setter and
    // any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    public Trap withDescription(String description) {
        this.description = description;
        return this;
    }

    @JsonProperty("trapsDelay")
    public String getTrapsDelay() {
        return trapsDelay;
    }

    @JsonProperty("trapsDelay")
    public void setTrapsDelay(String trapsDelay) {
        this.trapsDelay = trapsDelay;
    }

    public Trap withTrapsDelay(String trapsDelay) {
        this.trapsDelay = trapsDelay;
        return this;
    }

    @JsonProperty("trapBatchSizeBeforeDelay")
    public String getTrapBatchSizeBeforeDelay() {
        return trapBatchSizeBeforeDelay;
    }

    @JsonProperty("trapBatchSizeBeforeDelay")
    public void setTrapBatchSizeBeforeDelay(String trapBatchSizeBeforeDelay) {
        this.trapBatchSizeBeforeDelay = trapBatchSizeBeforeDelay;
    }

    public Trap withTrapBatchSizeBeforeDelay(String trapBatchSizeBeforeDelay) {
        this.trapBatchSizeBeforeDelay = trapBatchSizeBeforeDelay;
        return this;
    }

    @JsonProperty("trapsInBetweenDelay")
    public String getTrapsInBetweenDelay() {
        return trapsInBetweenDelay;
    }

    @JsonProperty("trapsInBetweenDelay")
    public void setTrapsInBetweenDelay(String trapsInBetweenDelay) {
        this.trapsInBetweenDelay = trapsInBetweenDelay;
    }

    public Trap withTrapsInBetweenDelay(String trapsInBetweenDelay) {
        this.trapsInBetweenDelay = trapsInBetweenDelay;
        return this;
    }

    @JsonProperty("trapsCountLimit")
    public String getTrapsCountLimit() {
        return trapsCountLimit;
    }

    @JsonProperty("trapsCountLimit")
    public void setTrapsCountLimit(String trapsCountLimit) {
        this.trapsCountLimit = trapsCountLimit;
    }

    public Trap withTrapsCountLimit(String trapsCountLimit) {
        this.trapsCountLimit = trapsCountLimit;
        return this;
    }

    @JsonProperty("integrationServerIp")
    public String getIntegrationServerIp() {
        return integrationServerIp;
    }

    @JsonProperty("integrationServerIp")
    public void setIntegrationServerIp(String integrationServerIp) {
        this.integrationServerIp = integrationServerIp;
    }

    public Trap withIntegrationServerIp(String integrationServerIp) {
        this.integrationServerIp = integrationServerIp;
        return this;
    }

    @JsonProperty("gridPathName")
    public String getGridPathName() {
        return gridPathName;
    }

    @JsonProperty("gridPathName")
    public void setGridPathName(String gridPathName) {
        this.gridPathName = gridPathName;
    }

    public Trap withGridPathName(String gridPathName) {
        this.gridPathName = gridPathName;
        return this;
    }

    @JsonProperty("trapsWaitPeriod")
    public int getTrapsWaitPeriod() {
        return trapsWaitPeriod;
    }

    @JsonProperty("trapsWaitPeriod")
    public void setTrapsWaitPeriod(int trapsWaitPeriod) {
        this.trapsWaitPeriod = trapsWaitPeriod;
    }

    public Trap withTrapsWaitPeriod(int trapsWaitPeriod) {
        this.trapsWaitPeriod = trapsWaitPeriod;
        return this;
    }

    @JsonProperty("trapDefinitions")
    public List<TrapDefinition> getTrapDefinitions() {
        return trapDefinitions;
    }

    @JsonProperty("trapDefinitions")
    public void setTrapDefinitions(List<TrapDefinition> trapDefinitions) {
        // Stores the given list itself; passing null replaces the empty default, and
        // getTrapDefinitions then returns null.
        this.trapDefinitions = trapDefinitions;
    }

    public Trap withTrapDefinitions(List<TrapDefinition> trapDefinitions) {
        this.trapDefinitions = trapDefinitions;
        return this;
    }

    @Override
    public String toString() {
        // Reflects over every declared field, so a newly added field appears in the output without
        // any change here.
        return ToStringBuilder.reflectionToString(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so a caller's changes alter this object and its equality and hash
        // code.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A later value for the same name replaces the earlier one, as HashMap.put does.
        this.additionalProperties.put(name, value);
    }

    public Trap withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public int hashCode() {
        // Appends the same fields in the same order as equals, so equal objects give equal hash
        // codes; both lists must be kept in step when a field is added.
        return new HashCodeBuilder().append(description).append(trapsDelay).append(trapBatchSizeBeforeDelay).append(trapsInBetweenDelay).append(trapsCountLimit).append(integrationServerIp).append(gridPathName).append(trapsWaitPeriod).append(trapDefinitions).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Rejects null and any non-Trap object; an instance of a subclass passes this check.
        if ((other instanceof Trap) == false) {
            return false;
        }
        Trap rhs = ((Trap) other);
        // Compares field by field with null-aware equality; the definition lists are equal only
        // when their elements match in the same order.
        return new EqualsBuilder().append(description, rhs.description).append(trapsDelay, rhs.trapsDelay).append(trapBatchSizeBeforeDelay, rhs.trapBatchSizeBeforeDelay).append(trapsInBetweenDelay, rhs.trapsInBetweenDelay).append(trapsCountLimit, rhs.trapsCountLimit).append(integrationServerIp, rhs.integrationServerIp).append(gridPathName, rhs.gridPathName).append(trapsWaitPeriod, rhs.trapsWaitPeriod).append(trapDefinitions, rhs.trapDefinitions).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

}
