/*
 * Holds one JSON-bound settings block: a description, six more values kept as raw strings, an int
 * trapsWaitPeriod and a list of TrapDefinition entries. Jackson fills it through the annotated
 * setters when reading and reads it back through the getters when writing. Any JSON key that
 * matches no field goes into additionalProperties through the any-setter and is written back
 * through the any-getter, so unknown keys survive a round trip. The with* methods change this
 * instance and return it, so calls can be chained. equals, hashCode and toString all cover every
 * field, the extra-property map included.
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
 * NON_NULL drops null String fields and a null list from the output. The int trapsWaitPeriod can
 * never be null, so it is always written, as 0 when never set. JsonPropertyOrder fixes the written
 * key order to the list below.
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
    // Kept as a String, like the three fields after it. No parsing or range check happens in this
    // class, so any text from the JSON is accepted as given, and a caller that needs a number must
    // convert it.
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
    // Primitive int, so a missing key leaves it at 0, which cannot be told apart from an explicit
    // 0.
    @JsonProperty("trapsWaitPeriod")
    private int trapsWaitPeriod;
    // @Valid makes Bean Validation descend into each TrapDefinition when a Trap is validated. The
    // field starts as an empty list, so the getter returns an empty list rather than null unless a
    // setter passes null. An empty list is still written as [] because NON_NULL skips only null.
    @JsonProperty("trapDefinitions")
    @Valid
    private List<TrapDefinition> trapDefinitions = new ArrayList<TrapDefinition>();
    // Catch-all for JSON keys that match no field above. @JsonIgnore keeps the map from being
    // written as a nested additionalProperties key, since its entries are written flat through the
    // any-getter instead.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The description
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param description
     *     The description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    // Assigns on this instance and returns it, with no copy made. So new
    // Trap().withDescription("a").withTrapsWaitPeriod(5) yields one object holding both values,
    // and every with* method here follows the same pattern.
    public Trap withDescription(String description) {
        this.description = description;
        return this;
    }
    
    /**
     * 
     * @return
     *     The TrapsDelay
     */
    @JsonProperty("trapsDelay")
    public String getTrapsDelay() {
        return trapsDelay;
    }

    /**
     * 
     * @param trapsDelay
     *     The trapsDelay
     */
    @JsonProperty("trapsDelay")
    public void setTrapsDelay(String trapsDelay) {
        this.trapsDelay = trapsDelay;
    }

    public Trap withTrapsDelay(String trapsDelay) {
        this.trapsDelay = trapsDelay;
        return this;
    }
    
    /**
     * 
     * @return
     *     The TrapBatchSizeBeforeDelay
     */
    @JsonProperty("trapBatchSizeBeforeDelay")
    public String getTrapBatchSizeBeforeDelay() {
        return trapBatchSizeBeforeDelay;
    }

    /**
     * 
     * @param trapBatchSizeBeforeDelay
     *     The trapBatchSizeBeforeDelay
     */
    @JsonProperty("trapBatchSizeBeforeDelay")
    public void setTrapBatchSizeBeforeDelay(String trapBatchSizeBeforeDelay) {
        this.trapBatchSizeBeforeDelay = trapBatchSizeBeforeDelay;
    }

    public Trap withTrapBatchSizeBeforeDelay(String trapBatchSizeBeforeDelay) {
        this.trapBatchSizeBeforeDelay = trapBatchSizeBeforeDelay;
        return this;
    }
    
    /**
     * 
     * @return
     *     The TrapsInBetweenDelay
     */
    @JsonProperty("trapsInBetweenDelay")
    public String getTrapsInBetweenDelay() {
        return trapsInBetweenDelay;
    }

    /**
     * 
     * @param trapsInBetweenDelay
     *     The trapsInBetweenDelay
     */
    @JsonProperty("trapsInBetweenDelay")
    public void setTrapsInBetweenDelay(String trapsInBetweenDelay) {
        this.trapsInBetweenDelay = trapsInBetweenDelay;
    }

    public Trap withTrapsInBetweenDelay(String trapsInBetweenDelay) {
        this.trapsInBetweenDelay = trapsInBetweenDelay;
        return this;
    }
    
    /**
     * 
     * @return
     *     The TrapsCountLimit
     */
    @JsonProperty("trapsCountLimit")
    public String getTrapsCountLimit() {
        return trapsCountLimit;
    }

    /**
     * 
     * @param trapsCountLimit
     *     The trapsCountLimit
     */
    @JsonProperty("trapsCountLimit")
    public void setTrapsCountLimit(String trapsCountLimit) {
        this.trapsCountLimit = trapsCountLimit;
    }

    public Trap withTrapsCountLimit(String trapsCountLimit) {
        this.trapsCountLimit = trapsCountLimit;
        return this;
    }
    
    /**
     * 
     * @return
     *     The IntegrationServerIp
     */
    @JsonProperty("integrationServerIp")
    public String getIntegrationServerIp() {
        return integrationServerIp;
    }

    /**
     * 
     * @param integrationServerIp
     *     The integrationServerIp
     */
    @JsonProperty("integrationServerIp")
    public void setIntegrationServerIp(String integrationServerIp) {
        this.integrationServerIp = integrationServerIp;
    }

    public Trap withIntegrationServerIp(String integrationServerIp) {
        this.integrationServerIp = integrationServerIp;
        return this;
    }
    
    /**
     * 
     * @return
     *     The GridPathName
     */
    @JsonProperty("gridPathName")
    public String getGridPathName() {
        return gridPathName;
    }

    /**
     * 
     * @param gridPathName
     *     The gridPathName
     */
    @JsonProperty("gridPathName")
    public void setGridPathName(String gridPathName) {
        this.gridPathName = gridPathName;
    }

    public Trap withGridPathName(String gridPathName) {
        this.gridPathName = gridPathName;
        return this;
    }
    
    /**
     * 
     * @return
     *     The TrapsWaitPeriod
     */
    @JsonProperty("trapsWaitPeriod")
    public int getTrapsWaitPeriod() {
        return trapsWaitPeriod;
    }

    /**
     * 
     * @param trapsWaitPeriod
     *     The trapsWaitPeriod
     */
    @JsonProperty("trapsWaitPeriod")
    public void setTrapsWaitPeriod(int trapsWaitPeriod) {
        this.trapsWaitPeriod = trapsWaitPeriod;
    }

    public Trap withTrapsWaitPeriod(int trapsWaitPeriod) {
        this.trapsWaitPeriod = trapsWaitPeriod;
        return this;
    }
    
    /**
     * 
     * @return
     *     The trapDefinitions
     */
    @JsonProperty("trapDefinitions")
    public List<TrapDefinition> getTrapDefinitions() {
        // Returns the live list, so adding to it changes this Trap and its equals and hashCode
        // results.
        return trapDefinitions;
    }

    /**
     * 
     * @param trapDefinitions
     *     The trapDefinitions
     */
    @JsonProperty("trapDefinitions")
    public void setTrapDefinitions(List<TrapDefinition> trapDefinitions) {
        // Stores the caller's list reference as it is, so later changes by the caller show through
        // here. Passing null makes the getter return null and drops the key on write.
        this.trapDefinitions = trapDefinitions;
    }

    public Trap withTrapDefinitions(List<TrapDefinition> trapDefinitions) {
        this.trapDefinitions = trapDefinitions;
        return this;
    }

    @Override
    public String toString() {
        // reflectionToString lists every field by reflection, the extra-property map included.
        return ToStringBuilder.reflectionToString(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Jackson writes each entry as a top-level key after the named properties. For example, an
        // unmapped "extra":5 read in is written back out as "extra":5. The live map is returned.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Jackson calls this once per unmapped key. A repeated name overwrites the earlier value,
        // so the last value read wins.
        this.additionalProperties.put(name, value);
    }

    public Trap withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, in the same order, so equal Traps hash alike. All
        // fields are mutable, so a Trap must not be changed while it is a HashSet element or a
        // HashMap key.
        return new HashCodeBuilder().append(description).append(trapsDelay).append(trapBatchSizeBeforeDelay).append(trapsInBetweenDelay).append(trapsCountLimit).append(integrationServerIp).append(gridPathName).append(trapsWaitPeriod).append(trapDefinitions).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if ((other instanceof Trap) == false) {
            return false;
        }
        Trap rhs = ((Trap) other);
        // Null-aware, field-by-field comparison. The list compares element by element in order, so
        // the same definitions in a different order are unequal, and differing extra properties
        // alone make two Traps unequal.
        return new EqualsBuilder().append(description, rhs.description).append(trapsDelay, rhs.trapsDelay).append(trapBatchSizeBeforeDelay, rhs.trapBatchSizeBeforeDelay).append(trapsInBetweenDelay, rhs.trapsInBetweenDelay).append(trapsCountLimit, rhs.trapsCountLimit).append(integrationServerIp, rhs.integrationServerIp).append(gridPathName, rhs.gridPathName).append(trapsWaitPeriod, rhs.trapsWaitPeriod).append(trapDefinitions, rhs.trapDefinitions).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

}
