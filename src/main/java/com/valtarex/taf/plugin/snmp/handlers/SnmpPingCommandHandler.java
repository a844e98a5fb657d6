package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.snmp.service.SnmpGet;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * Tries each candidate configuration in order until the device answers, then interrogates the data
 * if any was requested.
 */
public class SnmpPingCommandHandler implements OnExecuteCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnmpPingCommandHandler.class);

	@Autowired
	private SnmpGet snmpGet;

	@Autowired
	private GetDataCommandHandler getDataCommandHandler;

	@Autowired
	private SnmpProtocolConfigurationHandler configurationHandler;

	@Override
	public ObjectNode onExecuteCommand(JsonNode job) {
		LOGGER.debug("Started Job with data : {}", job);

		ObjectNode parameterData = (ObjectNode) job.get("parameterData");
		ObjectNode agent = (ObjectNode) parameterData.get("agent");
		JsonNode agentAddress = agent.findValue("address");
		Iterator<JsonNode> configurationsToTest = parameterData.get("configurations").iterator();

		// Try each configuration until one gets a response or the thread is interrupted
		while (!Thread.interrupted() && configurationsToTest.hasNext()) {
			JsonNode configuration = configurationsToTest.next();
			if (isConfigurationValidForAsset(agentAddress, configuration)) {
				// The first configuration that gets a response is written into the agent node of
				// the job and wins; later ones are never tried.
				agent.set("protocolConfiguration", configuration);
				return performInterrogationIfRequested(agent, parameterData.get("data"));
			}
		}
		// Reached when the list is empty, no configuration got a response, or the thread was
		// interrupted.
		throw new MtpRuntimeException(null, HttpStatus.NOT_FOUND, "taf-plugin-snmp.ping.no.configurations.compatible");
	}

	/**
	 * Attempt to get a response from SNMP with a single configuration by sending a sync request.
	 * 
	 * @param assetAddress
	 *            The address of the device being tested.
	 * @param configuration
	 *            The JSON-based SNMP protocol configuration to test
	 * @return true if the device responded with this configuration, false otherwise.
	 */
	private boolean isConfigurationValidForAsset(JsonNode assetAddress, JsonNode configuration) {
		try {
			configurationHandler.validateConfigurationForCommand(configuration);
			Target target = snmpGet.createTarget(assetAddress.asText(), configuration);
			// No properties are requested; any response at all counts as success.
			PDU pdu = snmpGet.createPDU(null, PDU.GET, configuration);
			snmpGet.sendSyncRequest(configuration, pdu, target, false);
			return true;
		} catch (UnknownHostException e) {
			throw new MtpRuntimeException(e, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.ping.unknown.host.error", assetAddress.asText());
		} catch (IOException e) {
			LOGGER.info("Could not reach device with expected protocol configuration {}", configuration, e);
			return false;
		} catch (MtpRuntimeException e) {
			LOGGER.error("Invalid configuration {} passed in command.  SKIPPED.", configuration, e);
			return false;
		}
	}

	/**
	 * Perform an interrogation using the successful configuration once found if there are interrogation properties to use for data.
	 * 
	 * @param agent
	 *            The agent to interrogate, with the working protocol configuration set.
	 * @param data
	 *            The data to perform interrogation on.  Will be null if a ping is chosen.
	 * @return The object of the result of the ping or interrogation.
	 */
	private ObjectNode performInterrogationIfRequested(ObjectNode agent, JsonNode data) {
		if (data != null) {
			try {
				return getDataCommandHandler.performInterrogation(agent, data);
			} catch (MtpRuntimeException e) {
				LOGGER.error("Interrogation failed, returning only ping request result...", e);
			}
		}
		ObjectNode returnData = JsonNodeFactory.instance.objectNode();
		returnData.set("agent", agent);
		return returnData;
	}
}
