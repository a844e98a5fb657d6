package com.valtarex.mtp.core.generic.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Stand-in for the platform's service over one domain's documents. The stand-in host implements it
 * over the grid (com.valtarex.mtp.host.GridDomainService).
 */
public interface DomainService {

    JsonNode create(JsonNode document);

    /**
     * A null filter gives every document of the domain, one page at a time.
     */
    Page<JsonNode> getPage(Pageable pageable, Filter filter);

    JsonNode executeAction(String id, String action, JsonNode input);

    String getIdProperty();
}
