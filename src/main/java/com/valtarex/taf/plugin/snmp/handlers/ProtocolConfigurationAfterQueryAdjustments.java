/*
 * Handles a collection action by taking the "parameter" node of the input as a protocol
 * configuration and running it through SnmpProtocolConfigurationHandler.processSingleNode. The
 * same node is returned afterwards, so any change processSingleNode makes to it is what the caller
 * receives.
 */
package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ProtocolConfigurationAfterQueryAdjustments implements OnExecuteCollectionAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolConfigurationAfterQueryAdjustments.class);

	@Autowired
	private SnmpProtocolConfigurationHandler snmpProtocolConfigurationHandler;

	@Override
	public ObjectNode onExecuteCollectionAction(JsonNode dataIn) {
		LOGGER.debug("ProtocolConfiguration AfterQuery Adjustments dataIn {}", dataIn);
		JsonNode protocolConfiguration = dataIn.get("parameter");
		// The cast requires "parameter" to be a JSON object; a missing field yields null here.
		snmpProtocolConfigurationHandler.processSingleNode((ObjectNode) protocolConfiguration);
		return (ObjectNode) protocolConfiguration;
	}

}
