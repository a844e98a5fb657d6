package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.commons.json.MatchingUtility;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.handlers.OnPluginStart;
import com.valtarex.mtp.core.generic.handlers.OnPluginStop;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.snmp.service.TrapForwarderManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * Validates trap constraints and keeps the forwarder's constraint cache in step with the stored
 * ones: filled on plugin start, updated after create and update, pruned after delete, cleared on
 * stop.
 */
public class TrapConstraintsHandler
        implements OnBeforeCreate, OnAfterCreate, OnBeforeUpdate, OnAfterUpdate, OnAfterDelete, OnPluginStart, OnPluginStop {

    /**
     * Accepted numeric ranges: generic trap type 0 to 6, specific trap code 0 to 9999.
     */
    private static final int GENERIC_SPECIFIC_TYPE_MIN = 0;
    private static final int GENERIC_TYPE_MAX = 6;
    private static final int SPECIFIC_TYPE_MAX = 9999;

    @Autowired
    TrapForwarderManager trapForwarderManager;

    /**
     * Validates a trap constraint before it is created
     *
     * @param constraint - current trap constraint
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode constraint) {
        validateInput(constraint);
        return constraint;
    }

    /**
     * Forwards a trap constraint to the trap forwarder
     *
     * @param constraint - current trap constraint
     */
    @Override
    public JsonNode onAfterCreate(JsonNode constraint) {
        // Runs after the save, so onBeforeCreate has already validated the constraint.
        trapForwarderManager.addOrUpdateConstraint(constraint);
        return constraint;
    }

    /**
     * Validates a trap constraint before it is updated
     *
     * @param constraint - current trap constraint
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode constraint) {
        validateInput(constraint);
        return constraint;
    }

    /**
     * Forwards a trap constraint to the trap forwarder
     *
     * @param constraint - current trap constraint
     */
    @Override
    public JsonNode onAfterUpdate(JsonNode constraint) {
        trapForwarderManager.addOrUpdateConstraint(constraint);
        return constraint;
    }

    /**
     * Removes a trap constraint from the trap forwarder
     *
     * @param constraint - current trap constraint
     */
    @Override
    public JsonNode onAfterDelete(JsonNode constraint) {
        trapForwarderManager.removeConstraint(constraint);
        return constraint;
    }

    /**
     * Forwards the plugin start event to the Trap Forwarder manager
     *
     * @param plugin the plugin being started
     */
    @Override
    public JsonNode onPluginStart(JsonNode plugin) {
        trapForwarderManager.loadConstraintsCache();
        return plugin;
    }

    /**
     * Forwards the plugin stop event to the Trap Forwarder manager
     *
     * @param plugin the plugin being stopped
     */
    @Override
    public JsonNode onPluginStop(JsonNode plugin) {
        trapForwarderManager.clearConstraintsCache();
        return plugin;
    }

    /**
     * Validates a trap constraint
     *
     * @param constraint - the current trap constraint
     */
    private void validateInput(JsonNode constraint) {
        // Only an empty object is rejected here; a constraint with any field at all passes this
        // check.
        if (constraint.equals(JsonNodeFactory.instance.objectNode())) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.error.constraint.missing.address.or.traps");
        }

        if (!MatchingUtility.validatAddressConstraint(constraint.get("agentAddress"))) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.constraint.invalid-regex",
                    constraint.get("agentAddress"));
        }

        // Check the enterprise and trap OIDs
        validateOIDConstraint(constraint.findValue("enterpriseOID"));
        // findValue searches the whole tree and takes the first match at any depth; an absent
        // field is skipped, and a non-text value fails the TextNode cast.
        validateOIDConstraint(constraint.findValue("trapOID"));
        // Check the genericTrap Type
        validateV1Trap(constraint.findValue("genericTrapType"), GENERIC_TYPE_MAX);
        // Check the specific trap code
        validateV1Trap(constraint.findValue("specificTrapType"), SPECIFIC_TYPE_MAX);
    }

    private void validateOIDConstraint(JsonNode oid) {
        if (oid != null) {
            String oidConstraint = ((TextNode) oid).asText();
            try {
                Pattern.compile(oidConstraint);
            } catch (PatternSyntaxException ex) {
                throw new MtpRuntimeException(ex, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.constraint.invalid-regex", oidConstraint);
            }
        }
    }

    /**
     * A value that parses as an int must lie in 0..maxAllowed, so "7" is rejected as a generic
     * type; anything else only has to compile as a regex, so "7|8" is accepted.
     */
    private void validateV1Trap(JsonNode constraint, int maxAllowed) {
        if (constraint != null) {
            String trapType = ((TextNode) constraint).asText();
            try {
                // A plain number must lie within the allowed range
                int value = Integer.parseInt(trapType);

                // This exception is not a NumberFormatException, so the catch below does not
                // swallow it.
                if (value < GENERIC_SPECIFIC_TYPE_MIN || value > maxAllowed) {
                    throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.constraint.trap-type.out-of-range", value,
                            GENERIC_SPECIFIC_TYPE_MIN, maxAllowed);
                }
            } catch (NumberFormatException e) {
                // Not a number, so it has to be a valid regex
                try {
                    Pattern.compile(trapType);
                } catch (PatternSyntaxException ex) {
                    throw new MtpRuntimeException(ex, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.constraint.invalid-regex", constraint);
                }
            }
        }
    }
}
