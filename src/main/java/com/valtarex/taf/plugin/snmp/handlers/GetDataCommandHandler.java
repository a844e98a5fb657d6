package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.snmp.service.SnmpGet;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.snmp4j.Target;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * Runs an SNMP GET for the properties in parameterData.data against the agent and writes each
 * returned value into the matching property node.
 */
public class GetDataCommandHandler implements OnExecuteCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetDataCommandHandler.class);

	@Autowired
	private SnmpGet snmpGet;

	@Autowired
	private SnmpProtocolConfigurationHandler configurationHandler;

	private static final String UNKNOWN_PROPERTY = "UnknownProperty";

	@Override
	public ObjectNode onExecuteCommand(JsonNode job) {
		LOGGER.info("SNMP Get Data Command {}.", job);

		ObjectNode agent = (ObjectNode) job.get("parameterData").get("agent");
		JsonNode data = job.get("parameterData").get("data");
		return performInterrogation(agent, data);
	}

	public ObjectNode performInterrogation(ObjectNode agent, JsonNode data) {
		JsonNode protocolConfiguration = agent.get("protocolConfiguration");
		configurationHandler.validateConfigurationForCommand(protocolConfiguration);

		// data must be a JSON array; any other node type fails here and in the next line with a
		// ClassCastException.
		PDU pdu = snmpGet.createPDU((ArrayNode) data, PDU.GET, protocolConfiguration);
		// Keyed by property address so each response binding can be matched by its dotted OID;
		// with duplicate addresses only the last property is kept and gets the value.
		Map<String, JsonNode> propertiesMap = buildPropertiesMap((ArrayNode) data);
		// findValue searches the whole agent tree, so the first "address" field found at any depth
		// is used.
		String targetAddress = agent.findValue("address").asText();
		try {
			Target target = snmpGet.createTarget(targetAddress, protocolConfiguration);
			PDU responsePdu = snmpGet.sendSyncRequest(protocolConfiguration, pdu, target, true);
			// Requested properties are updated in place inside data; OIDs the device returned but
			// nobody asked for come back as new nodes and are appended.
			ArrayNode unknowns = populateDataWithReturnValues(propertiesMap, responsePdu.getVariableBindings());
			((ArrayNode) data).addAll(unknowns);
		} catch (UnknownHostException e) {
			throw new MtpRuntimeException(e, HttpStatus.BAD_REQUEST, "taf-plugin-snmp.ping.unknown.host.error", targetAddress);
		} catch (IOException e) {
			throw new MtpRuntimeException(e, HttpStatus.NOT_FOUND, "taf-plugin-snmp.get-data.request.failed", targetAddress, protocolConfiguration);
		} finally {
			// Clears this thread's interrupted status on every path, so it does not carry over to
			// later work on the same thread.
			Thread.interrupted();
		}

		ObjectNode resultNode = JsonNodeFactory.instance.objectNode();
		resultNode.set("agent", agent);
		resultNode.set("data", data);

		return resultNode;
	}

	/**
	 * Build a map of the interrogation properties with the address of the property as the key.
	 * 
	 * @param data
	 *            The array of all properties requested to interrogate.
	 * @return The map of property address keys to the actual property objects.
	 */
	private Map<String, JsonNode> buildPropertiesMap(final ArrayNode data) {
		Map<String, JsonNode> propertiesMap = new HashMap<String, JsonNode>();
		for (JsonNode property : data) {
			propertiesMap.put(property.get("address").asText(), property);
		}

		LOGGER.debug("Created properties map with values: {}", propertiesMap);
		return propertiesMap;
	}

	/**
	 * Get the values from the created PDU and populate their corresponding data properties (based on the propertyMap key) as values, as well as add their value type from the PDU.
	 * 
	 * @param propertiesMap
	 *            The map containing properties requested to interrogate.
	 * @param pduBindings
	 *            The populated PDU bindings after an interrogation action.
	 * @return The properties returned by the device that were not requested.
	 */
	@SuppressWarnings("boxing")
	private ArrayNode populateDataWithReturnValues(Map<String, JsonNode> propertiesMap, List<? extends VariableBinding> pduBindings) {
		ArrayNode unknownEntities = JsonNodeFactory.instance.arrayNode();
		for (VariableBinding binding : pduBindings) {
			// Exception bindings are skipped, so their properties get no value from this response.
			if (!binding.isException()) {
				String propertyKey = binding.getOid().toDottedString();
				LOGGER.debug("Found non-exceptional binding: {}, with dotted string oid: {}", binding, propertyKey);
				String propertyValue = binding.getVariable().toString();
				// The SNMP4J class name, for example "OctetString" or "Counter32".
				String propertyType = binding.getVariable().getClass().getSimpleName();
				ObjectNode data = (ObjectNode) propertiesMap.get(propertyKey);

				if (binding.getVariable().getClass().isAssignableFrom(TimeTicks.class)) {
					// Use the raw tick count instead of the formatted duration
					TimeTicks timeTicks = (TimeTicks) binding.getVariable();
					// Ticks are hundredths of a second; 360000 ticks is one hour.
					propertyValue = String.valueOf(timeTicks.getValue());
				}
				// No requested property has this OID, so a placeholder property is created and
				// reported back.
				if (data == null) {
					LOGGER.warn("MIB returned a key {} that does not match the interrogation properties requested.  Adding a new property.", propertyKey);
					data = JsonNodeFactory.instance.objectNode();
					data.put("alias", UNKNOWN_PROPERTY);
					data.put("address", propertyKey);
					unknownEntities.add(data);
				}
				data.put("value", propertyValue);
				data.put("valueType", propertyType);
			}
		}
		return unknownEntities;
	}
}
