/*
 * Keeps process-wide caches of trap constraints and trap destinations, and forwards each received
 * trap to every cached destination. Both maps are static, so every instance shares them. Entries
 * are keyed by each record's _id and are added, replaced or removed as records change, or
 * bulk-loaded from the trapconstraints and trapdestinations domain services. Destination loading
 * calls addOrUpdateDestination reflectively for each record, page by page, so disabled records are
 * handled as removals. isTrapFoundInConstraints checks an incoming trap against the constraint
 * cache using a fixed list of field-name pairs.
 */
package com.valtarex.taf.plugin.snmp.service;

import com.valtarex.mtp.commons.api.mapload.MapLoadUtility;
import com.valtarex.mtp.commons.json.MatchingPair;
import com.valtarex.mtp.commons.json.MatchingUtility;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponderEvent;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

@SuppressWarnings("Duplicates")
public class TrapForwarderManager {

    /**
     * ConcurrentHashMap lets cache updates and iteration run on different threads without
     * ConcurrentModificationException.
     */
    private final static Map<String, JsonNode> constraints = new ConcurrentHashMap<>();
    private static Map<String, DestinationForwarder> destinations = new ConcurrentHashMap<>();

    private static final int PAGE_SIZE = 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(TrapForwarderManager.class);
    private static final String JSON_ID = "_id";
    private static final String ADD_OR_UPDATE_DESTINATION_METHOD_NAME = "addOrUpdateDestination";
    private static final String DESTINATION_MAP_LOG_STRING = "Current Memory Store For Destinations: {} ";
    /**
     * Filled once in the static block and only read afterwards.
     */
    private final static List<MatchingPair> matchingPairs = new ArrayList<>();
    private static final String CONSTRAINT_MAP_LOG_STRING = "Current Memory Store For Constraints: {} ";


    static {
        matchingPairs.add(new MatchingPair("sourceIp", "agentAddress"));
        matchingPairs.add(new MatchingPair("v1enterpriseOid", "enterpriseOID"));
        matchingPairs.add(new MatchingPair("v1genericTrapType", "genericTrapType"));
        matchingPairs.add(new MatchingPair("v1specificTrapCode", "specificTrapType"));
        matchingPairs.add(new MatchingPair("trapOid", "trapOID"));
    }

    @Autowired
    DomainServiceFactory domainServiceFactory;

    @Autowired
    @Qualifier("snmpApplicationContext")
    ApplicationContext snmpContext;



    /**
     * Replaces the static map for all instances; later adds and removals write into the given map.
     */
    public void setDestinations(Map<String, DestinationForwarder> newDestinations) {
        TrapForwarderManager.destinations = newDestinations;
    }

    public void forwardTrap(CommandResponderEvent event) {
        // A destination that throws IOException is logged and skipped, so the remaining
        // destinations still receive the trap.
        for (DestinationForwarder destination: destinations.values()) {
            try {
                destination.forward(event);
            } catch (IOException e) {
                LOGGER.error("Could not forward event.", e);
            }
        }
    }

    public void addOrUpdateConstraint(JsonNode constraint) {
        // _id must be a JSON string, since the cast fails on any other node type. Adding an id
        // that already exists replaces its constraint.
        String id = ((TextNode) constraint.get(JSON_ID)).asText();
        constraints.put(id, constraint);

        LOGGER.debug(CONSTRAINT_MAP_LOG_STRING, constraints);
    }

    public void removeConstraint(JsonNode constraint) {
        String id = ((TextNode) constraint.get(JSON_ID)).asText();
        constraints.remove(id);

        LOGGER.debug(CONSTRAINT_MAP_LOG_STRING, constraints);
    }

    public void addOrUpdateDestination(JsonNode destination) {
        // isEnabled must be a JSON boolean for this cast; a false value removes the destination
        // instead.
        if(((BooleanNode)destination.get("isEnabled")).asBoolean()) {
            try {
                // Each call builds a new prototype forwarder with destination passed to its
                // constructor, and put replaces any earlier forwarder with the same id. If
                // creation fails, the earlier entry for that id, if any, stays in place.
                DestinationForwarder forwarder = snmpContext.getBean(DestinationForwarder.class, destination);
                destinations.put(destination.get(JSON_ID).asText(), forwarder);
            } catch (BeanCreationException e) {
                LOGGER.error("Could not create destination", e);
            }

            LOGGER.debug(DESTINATION_MAP_LOG_STRING, destinations);
        } else {
            removeDestination(destination);
        }
    }

    public void removeDestination(JsonNode destination) {
        destinations.remove(destination.get(JSON_ID).asText());

        LOGGER.debug(DESTINATION_MAP_LOG_STRING, destinations);
    }

    public void loadConstraintsCache(){
        MapLoadUtility.loadResourceMap(domainServiceFactory, constraints, "trapconstraints", JSON_ID);

        LOGGER.debug(CONSTRAINT_MAP_LOG_STRING, constraints);
    }

    public void clearConstraintsCache(){
        constraints.clear();

        LOGGER.debug(CONSTRAINT_MAP_LOG_STRING, constraints);
    }

    public void loadDestinationCache() {
        Method addOrUpdateDestination;
        try {
            DomainService destinationService = domainServiceFactory.get("trapdestinations");

            // Looked up by name so it can be handed to performUpdateOverIterablePage. Renaming
            // addOrUpdateDestination or changing its parameter makes this throw
            // NoSuchMethodException, which is logged and leaves the cache unchanged.
            addOrUpdateDestination = TrapForwarderManager.class.getMethod(ADD_OR_UPDATE_DESTINATION_METHOD_NAME, JsonNode.class);

            performUpdateOverIterablePage(destinationService, addOrUpdateDestination);
        } catch (NoSuchMethodException e) {
            LOGGER.error("Could not find method name {}.  Did the name of this method or its parameters change?", ADD_OR_UPDATE_DESTINATION_METHOD_NAME, e);
        }

        LOGGER.debug(DESTINATION_MAP_LOG_STRING, destinations);
    }

    public void clearDestinationCache() {
        destinations.clear();

        LOGGER.debug(DESTINATION_MAP_LOG_STRING, destinations);
    }


    private void performUpdateOverIterablePage(DomainService service, Method method) {
        Page<JsonNode> page;
        int currentPage = 0;


        // Pages are fetched until one holds fewer than PAGE_SIZE records. With 2500 records, pages
        // 0 and 1 hold 1000 each and page 2 holds 500, which ends the loop. With exactly 1000
        // records, an empty page 1 is fetched before stopping.
        do {
            page = service.getPage(new PageRequest(currentPage, PAGE_SIZE), null);
            for (JsonNode node : page) {
                try {
                    // Any exception for one record, including one thrown inside the invoked
                    // method, is logged and the loop moves on to the next record.
                    method.invoke(this, node);
                } catch (Exception e) {
                    LOGGER.error("Failed to invoke call over iterable page to perform {}", method.getName(), e);
                }
            }
            currentPage += 1;
        } while (page.getNumberOfElements() >= PAGE_SIZE);
    }

    public boolean hasTrapDestinations() {
        return !destinations.isEmpty();
    }

    public boolean isTrapFoundInConstraints(JsonNode trapNode) {
        // Matches the trap node against every cached constraint using the field-name pairs set up
        // in the static block.
        return MatchingUtility.isMatchingValueFoundInConstraints(matchingPairs, trapNode, constraints);
    }
}
