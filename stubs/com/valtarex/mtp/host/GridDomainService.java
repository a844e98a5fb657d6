package com.valtarex.mtp.host;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hazelcast.core.IMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * Stand-in for the platform's domain service: the documents of a domain live in the grid map of
 * the same name, keyed by "_id", and the handler joined to the domain, if any, runs around the
 * store. The platform's transform engine is not rebuilt: "transform" returns a copy of the rule's
 * "event" object with the input's fields added.
 */
public class GridDomainService implements DomainService {

    private static final String ID = "_id";

    private static final String TRANSFORM = "transform";

    private static final String EVENT = "event";

    /**
     * Reads a filter's query as SnmpGridListener writes it: unquoted names, single quotes and
     * backslash escapes.
     */
    private static final ObjectMapper QUERY_READER = new ObjectMapper().enable(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,
            JsonParser.Feature.ALLOW_SINGLE_QUOTES, JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);

    private final IMap<String, JsonNode> map;

    private final Object handler;

    public GridDomainService(IMap<String, JsonNode> map, Object handler) {
        this.map = map;
        this.handler = handler;
    }

    @Override
    public JsonNode create(JsonNode document) {
        JsonNode stored = handler instanceof OnBeforeCreate ? ((OnBeforeCreate) handler).onBeforeCreate(document) : document;
        if (!stored.has(ID)) {
            ((ObjectNode) stored).put(ID, UUID.randomUUID().toString());
        }
        map.set(stored.get(ID).asText(), stored);
        return handler instanceof OnAfterCreate ? ((OnAfterCreate) handler).onAfterCreate(stored) : stored;
    }

    public JsonNode update(JsonNode document) {
        JsonNode stored = handler instanceof OnBeforeUpdate ? ((OnBeforeUpdate) handler).onBeforeUpdate(document) : document;
        map.set(stored.get(ID).asText(), stored);
        return handler instanceof OnAfterUpdate ? ((OnAfterUpdate) handler).onAfterUpdate(stored) : stored;
    }

    public JsonNode delete(JsonNode document) {
        JsonNode removed = map.remove(document.get(ID).asText());
        return removed != null && handler instanceof OnAfterDelete ? ((OnAfterDelete) handler).onAfterDelete(removed) : removed;
    }

    public JsonNode query() {
        ArrayNode documents = JsonNodeFactory.instance.arrayNode().addAll(new TreeMap<>(map).values());
        return handler instanceof OnAfterQuery ? ((OnAfterQuery) handler).onAfterQuery(documents) : documents;
    }

    @Override
    public Page<JsonNode> getPage(Pageable pageable, Filter filter) {
        JsonNode query = filter == null ? JsonNodeFactory.instance.objectNode() : readQuery(filter.getQuery());
        List<JsonNode> matching = new ArrayList<>();
        for (JsonNode document : new TreeMap<>(map).values()) {
            if (matches(document, query)) {
                matching.add(document);
            }
        }
        int from = (int) Math.min(pageable.getOffset(), matching.size());
        int to = Math.min(from + pageable.getPageSize(), matching.size());
        return new PageImpl<>(matching.subList(from, to), pageable, matching.size());
    }

    @Override
    public JsonNode executeAction(String id, String action, JsonNode input) {
        if (!TRANSFORM.equals(action)) {
            throw new UnsupportedOperationException("No action " + action + " in the stand-in host");
        }
        JsonNode event = map.get(id).get(EVENT);
        return event == null ? null : event.<ObjectNode>deepCopy().setAll((ObjectNode) input);
    }

    @Override
    public String getIdProperty() {
        return ID;
    }

    private static JsonNode readQuery(String query) {
        try {
            return QUERY_READER.readTree(query);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean matches(JsonNode document, JsonNode query) {
        Iterator<Map.Entry<String, JsonNode>> fields = query.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (!field.getValue().equals(document.get(field.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
