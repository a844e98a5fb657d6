package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnEntryAdded;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * For each stored trap, looks up a transformation rule by trap type and creates an event from the
 * rule's transform output.
 */
public class SnmpGridListener implements OnEntryAdded {

	private static final Logger LOGGER = LoggerFactory.getLogger(SnmpGridListener.class);

	private static final String EVENTS = "events";

	private static final String TRANSFORM = "transformationrules";

	// source fields
	private static final String TRAP_OID = "trapOid";

	private static final String V_1_ENTERPRISE_OID = "v1enterpriseOid";

	private static final String GENERIC_TRAP_TYPE = "v1genericTrapType";

	private static final String SPECIFIC_TRAP_CODE = "v1specificTrapCode";

	private static final String UNKNOWN_TYPE = "UNKNOWN_TYPE";

	// query for the transformationrules
	private static final String RULE_QUERY_START = "{sourcePath :'snmptraps', type :'";

	private static final String RULE_QUERY_END = "'}";

	// arguments for the transform action
	private static final String SOURCE = "source";

	private static final String TRANSFORM_ACTION = "transform";

	@Value("${mtp.plugin.snmp.trap.reportUnknown:false}")
	private boolean reportUnknown;

	@Autowired
	private DomainServiceFactory factory;

	@Override
	public JsonNode onEntryAdded(JsonNode dataIn) {

		String searchType = null;

		LOGGER.debug("Snmp trap received: {}", dataIn);
		// logic to figure out which type was sent in
		String trapOid = dataIn.path(TRAP_OID).asText();
		String v1enterpriseOid = dataIn.path(V_1_ENTERPRISE_OID).asText();
		String genericType = dataIn.path(GENERIC_TRAP_TYPE).asText();
		String specificCode = dataIn.path(SPECIFIC_TRAP_CODE).asText();

		// Without a trap OID the v1 enterprise OID is used; for example "1.2.3", "6" and "1" give
		// "1.2.3:6:1", and a trap with only an OID gives "1.2.3::".
		if (trapOid == null || trapOid.isEmpty()) {
			searchType = v1enterpriseOid + ":" + genericType + ":" + specificCode;
		} else {
			searchType = trapOid + ":" + genericType + ":" + specificCode;
		}

		// The UNKNOWN_TYPE rule is tried only when reportUnknown is set and the specific lookup
		// created no event.
		if (!createEvent(dataIn, searchType)) {
			if (reportUnknown) {
				createEvent(dataIn, UNKNOWN_TYPE);
			}
		}

		return dataIn;

	}

	/**
	 * Performs a transformation and creates an event
	 * 
	 * @param dataIn
	 *            the incoming data
	 * @param sourceType
	 *            the source type to search with
	 * @return true if a transformation rule was used to create an event
	 */
	private boolean createEvent(JsonNode dataIn, String sourceType) {
		DomainService transformerService = this.factory.get(TRANSFORM);
		Filter filter = new Filter();
		// For example {sourcePath :'snmptraps', type :'1.2.3:6:1'}; escaping stops a quote in the
		// value from ending the string early.
		filter.setQuery(RULE_QUERY_START + escapeQueryValue(sourceType) + RULE_QUERY_END);
		// Page size 1, so only the first matching rule is used.
		Page<JsonNode> page = transformerService.getPage(new PageRequest(0, 1), filter);
		if (page != null && page.iterator().hasNext()) {
			JsonNode rule = page.iterator().next();
			ObjectNode source = JsonNodeFactory.instance.objectNode();
			source.set(SOURCE, dataIn);
			JsonNode dataOut = transformerService.executeAction(rule.get(transformerService.getIdProperty()).asText(), TRANSFORM_ACTION, source);
			// A null transform result counts as no match, so the UNKNOWN_TYPE fallback may still
			// run.
			if (dataOut == null)
				return false;
			DomainService service = this.factory.get(EVENTS);
			LOGGER.debug("About to publish Event : {}", dataOut);
			service.create(dataOut);
			LOGGER.debug("Successfully created Event : {}", dataOut);
			return true;
		}

		return false;
	}

	/**
	 * Escapes a value for use inside a single-quoted string of the rule query.
	 * 
	 * @param value
	 *            the value to escape
	 * @return the escaped value
	 */
	private static String escapeQueryValue(String value) {
		// Backslashes are escaped first so the ones added for quotes are not doubled; a'b\c
		// becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
