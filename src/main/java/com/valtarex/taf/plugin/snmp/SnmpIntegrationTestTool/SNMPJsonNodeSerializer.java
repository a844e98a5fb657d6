/*
 * Stores Jackson JsonNode values in Hazelcast as one JSON text string each, written with
 * SNMPJsonUtil.toJson and rebuilt by SNMPJsonUtil.toJsonNode on read.
 */
package com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.StreamSerializer;

import java.io.IOException;

/**
 * The JsonNodeSerializer class is used with the SNMPJsonUtil serializing 
 * and deserializing JsonNode instances into Hazelcast.
 * 
 *
 */

public class SNMPJsonNodeSerializer implements StreamSerializer<JsonNode>{
	
	/**
	 * Hazelcast picks this serializer for stored data by this id, so it must stay positive, unique
	 * and unchanged.
	 */
	private static final int JSON_NODE_TYPE = 1000;

	@Override
	public void write(ObjectDataOutput out, JsonNode object) throws IOException {
		String jsonValue = SNMPJsonUtil.toJson(object);
		out.writeUTF(jsonValue);
	}

	@Override
	public JsonNode read(ObjectDataInput in) throws IOException {
		// Reads exactly the single string write emits; both sides must stay symmetric.
		String jsonValue = in.readUTF();
		return SNMPJsonUtil.toJsonNode(jsonValue);
	}
	@Override
	public int getTypeId() {
		return JSON_NODE_TYPE;
	}

	@Override
	public void destroy() {
		
	}

}
