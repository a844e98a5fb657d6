/*
 * Validates trap destination records in generic create and update hooks and keeps the
 * TrapForwarderManager in step with stored destinations. Before create or update, validateInput
 * requires exactly one of an IPv4 or IPv6 destination address and otherwise throws a BAD_REQUEST
 * MtpRuntimeException. After create or update the record is passed to addOrUpdateDestination, and
 * after delete to removeDestination. Plugin start and stop load and clear the manager's
 * destination cache.
 */
package com.valtarex.taf.plugin.snmp.handlers;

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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class TrapDestinationHandler implements OnBeforeCreate, OnAfterCreate, OnBeforeUpdate, OnAfterUpdate, OnAfterDelete, OnPluginStart, OnPluginStop {

    @Autowired
    TrapForwarderManager trapForwarderManager;

    @Override
    public JsonNode onBeforeCreate(JsonNode destination) {
        // Throws on an invalid address pair and otherwise returns the destination unchanged.
        validateInput(destination);
        return destination;
    }

    @Override
    public JsonNode onAfterCreate(JsonNode destination) {
        // Create and update both go through addOrUpdateDestination.
        trapForwarderManager.addOrUpdateDestination(destination);
        return destination;
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode destination) {
        validateInput(destination);
        return destination;
    }

    @Override
    public JsonNode onAfterUpdate(JsonNode destination) {
        trapForwarderManager.addOrUpdateDestination(destination);
        return destination;
    }

    @Override
    public JsonNode onAfterDelete(JsonNode destination) {
        trapForwarderManager.removeDestination(destination);
        return destination;
    }

    /**
     * Forwards the plugin start event to the Trap Forwarder manager
     *
     * @param plugin the plugin being started
     */
    @Override
    public JsonNode onPluginStart(JsonNode plugin) {
        trapForwarderManager.loadDestinationCache();
        return plugin;
    }

    /**
     * Forwards the plugin stop event to the Trap Forwarder manager
     *
     * @param plugin the plugin being stopped
     */
    @Override
    public JsonNode onPluginStop(JsonNode plugin) {
        trapForwarderManager.clearDestinationCache();
        return plugin;
    }

    /**
     * Validates a trap destination
     *
     * @param destination - the current trap destination
     */
    private void validateInput(JsonNode destination) {
        if (destination.get("destinationIpv4Address") == null && destination.get("destinationIpv6Address") == null) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.error.destination.missing.address");
        }

        if (destination.get("destinationIpv4Address") != null && destination.get("destinationIpv6Address") != null) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.error.destination.both.addresses.specified");
        }
    }

}
