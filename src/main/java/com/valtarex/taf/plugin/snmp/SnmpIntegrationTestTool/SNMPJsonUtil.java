package com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jackson.JsonNodeReader;
import com.google.common.io.Closer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility methods for working with JsonNodes and Json
 *
 */
public class SNMPJsonUtil {
	
	/**
	 * Used only by loadJson(InputStream).
	 */
	private static final JsonNodeReader READER = new JsonNodeReader();
	/**
	 * Shared by the static methods; ObjectMapper is thread-safe once configured.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	
	private SNMPJsonUtil() {
		//utility class, no instances
	}
	
	/**
	 * Deep-merges updateNode into mainNode in place and returns mainNode. Nested objects present
	 * in both are merged; everything else, arrays included, is overwritten. Example:
	 * {"a":{"x":1,"y":2}} merged with {"a":{"y":3},"b":4} gives {"a":{"x":1,"y":3},"b":4}.
	 */
	public static JsonNode merge(JsonNode mainNode, JsonNode updateNode) {

		Iterator<String> fieldNames = updateNode.fieldNames();
		while (fieldNames.hasNext()) {

			String fieldName = fieldNames.next();
			JsonNode jsonNode = mainNode.get(fieldName);
			// if field exists and is an embedded object
			if (jsonNode != null && jsonNode.isObject()) {
				// If the update value here is not an object it has no field names, so the nested
				// object is left unchanged.
				merge(jsonNode, updateNode.get(fieldName));
			} else {
				// A non-object main node cannot be written to, so its fields are left unchanged.
				if (mainNode instanceof ObjectNode) {
					// Overwrite field
					JsonNode value = updateNode.get(fieldName);
					((ObjectNode) mainNode).set(fieldName, value);
				}
			}
		}

		return mainNode;
	}	
	
	/**
	 * Loads a json node from the resource at the given location. 
	 * 
	 * @param location
	 * 		Resource location of the json data.
	 * @return
	 * 		JsonNode containing the data that was supplied
	 * @throws IOException
	 */
	public static JsonNode loadJson(String location) throws IOException {		
		return JsonLoader.fromResource(location); 		
	}
	
	/**
	 * Loads json node from the file containing the json data. 
	 * 
	 * @param file
	 * 		File to retrieve the data from
	 * @return
	 * 		JsonNode containing the data that was supplied
	 * @throws IOException
	 */ 
	public static JsonNode loadJson(File file) throws IOException {				
		return JsonLoader.fromFile(file); 
	}
		
	/**
	 * Loads json node from the input stream provided.
	 * 
	 * @param stream
	 * 		InputStream containing json data which will be converted to a 
	 * 		json node.
	 * @return
	 * 		JsonNode containing the data read from the stream
	 * @throws IOException
	 */
	public static JsonNode loadJson(InputStream stream) throws IOException {		
		JsonNode ret;
		// The Closer closes the caller's stream even when parsing throws, so the stream is always
		// closed on return.
		final Closer closer = Closer.create(); 
		try {
			InputStream in = closer.register(stream);	 		
			ret = READER.fromInputStream(in);
		} finally {
			closer.close();
		}
		return ret;
	}
	
	/**
	 * Converts provided java object into JSON using {@link ObjectMapper}
	 * built in writeValue
	 * 
	 * @param value
	 * 		java object/pojo to convert to JSON
	 * @return
	 * 		JSON
	 * @throws IOException
	 * 		if the conversion fails
	 */
	public static <T> String toJson(T value) throws IOException {
		// Any failure is printed and thrown on; 1024 is only the initial buffer size.
		try {
			final StringWriter writer = new StringWriter(1024);
			OBJECT_MAPPER.writeValue(writer, value);
			return writer.toString();
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Converts JSON into java pojo/object
	 * 
	 * @param jsonValue
	 * 		JSON to be converted into java pojo/object
	 * @param type
	 * 		Type of object that the JSON should be converted into
	 * @return
	 * 		Java pojo/object
	 * @throws IOException
	 */
	public static <T> T toValueType(String jsonValue, Class<T> type) throws IOException {
		return OBJECT_MAPPER.readValue(jsonValue, type);
	}
	
	/**
	 * Converts JSON into java pojo/object
	 * 
	 * @param jsonNode
	 * 		JSON node to be converted into java pojo/object
	 * @param type
	 * 		Type of object that the JSON should be converted into
	 * @return
	 * 		Java pojo/object
	 * @throws JsonProcessingException 
	 */
	public static <T> T toValueType(JsonNode jsonNode, Class<T> type) throws JsonProcessingException {
		return OBJECT_MAPPER.treeToValue(jsonNode, type);
	}
	
	/**
	 * Converts json into a map containing objects associated with a field 
	 * name as the key and the value as the object
	 * 
	 * @param jsonValue
	 * 		JSON to be converted into a map of fields and resulting object 
	 * 		values
	 * @return
	 * 		Map containing objects associated with a field name as the key
	 * 		and the value as the object
	 * @throws IOException
	 */
	public static Map<String, Object> toPropertyMap(String jsonValue) throws IOException {
		// With a raw Map target, nested objects come back as maps and arrays as lists.
		return OBJECT_MAPPER.readValue(jsonValue, Map.class);
	}
	

	/**
	 * Method to convert a JSON string to JsonNode instance.
	 * @param jsonValue
	 * @return JsonNode
	 * @throws IOException
	 */
	public static JsonNode toJsonNode(String jsonValue) throws IOException {
		return OBJECT_MAPPER.readTree(jsonValue);
	}
	
	/**
	 * Method to convert a JSON string which has unquoted field names to JsonNode instance.
	 * @param jsonValue
	 * @return JsonNode
	 * @throws IOException
	 */
	public static JsonNode toJsonNode(String jsonValue,  boolean allowedUnquotedFieldNames) throws IOException {
		JsonNode node;
		if(allowedUnquotedFieldNames) {
			// A separate mapper keeps the shared one strict; this one accepts input such as {a:1}.
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
			node = mapper.readTree(jsonValue);
		} else {
			node = toJsonNode(jsonValue);
		}	
		return node;
	}

	/**
	 * Method to convert a class's object to JsonNode instance
	 * @param obj : Class object to be converted
	 * @return JsonNode
	 */
	public static JsonNode toJsonNode(Object obj) {
		return OBJECT_MAPPER.convertValue(obj, JsonNode.class);
	}
	
}
