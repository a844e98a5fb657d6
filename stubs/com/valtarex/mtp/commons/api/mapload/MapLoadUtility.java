package com.valtarex.mtp.commons.api.mapload;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * Stand-in for the platform's loading of a whole domain into a map.
 */
public final class MapLoadUtility {

    private static final int PAGE_SIZE = 1000;

    private MapLoadUtility() {
    }

    /**
     * Reads every page of the domain into the map, keyed by each document's idField.
     */
    public static void loadResourceMap(DomainServiceFactory factory, Map<String, JsonNode> map, String domain, String idField) {
        DomainService service = factory.get(domain);
        Page<JsonNode> page;
        int pageNumber = 0;
        do {
            page = service.getPage(PageRequest.of(pageNumber++, PAGE_SIZE), null);
            for (JsonNode document : page) {
                map.put(document.get(idField).asText(), document);
            }
        } while (page.hasNext());
    }
}
