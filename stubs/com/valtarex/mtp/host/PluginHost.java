package com.valtarex.mtp.host;

import com.valtarex.mtp.core.generic.handlers.OnEntryAdded;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.handlers.OnPluginStart;
import com.valtarex.mtp.core.generic.handlers.OnPluginStop;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.SNMPJsonNodeSerializer;
import com.valtarex.taf.plugin.snmp.config.PluginConfiguration;
import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.SerializerConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.listener.EntryAddedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Stand-in for the platform that loads the plug-in. It starts a Hazelcast member on 127.0.0.1,
 * builds the plug-in's Spring context with the services the platform hands it, joins the handlers
 * to their domains, starts the plug-in and then answers one request a line from standard input:
 * create|update|delete DOMAIN JSON, query DOMAIN, command BEAN JSON, action BEAN JSON. At the end of
 * input it stops the plug-in and shuts down. Settings come from system properties.
 */
public class PluginHost implements DomainServiceFactory {

    private static final String TRAPS = "snmptraps";

    private static final String TRAP_LISTENER = "snmpGridListener";

    private static final Map<String, String> DOMAIN_HANDLERS = Map.of("trapconstraints", "trapConstraintsHandler", "trapdestinations",
            "trapDestinationHandler", "snmpprotocolconfigurations", "snmpProtocolConfigurationHandler");

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode pluginDefinition = MAPPER.createObjectNode().put("programmaticName", "taf-plugin-snmp");

    private final TafI18n tafI18n = new TafI18n("messages");

    private final HazelcastInstance grid;

    private final String trapListenerId;

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

    /**
     * Builds the plug-in's context over the grid, joins the handlers and starts the plug-in.
     */
    public PluginHost(HazelcastInstance grid) {
        this.grid = grid;
        context.getBeanFactory().registerSingleton("domainServiceFactory", this);
        context.getBeanFactory().registerSingleton("tafI18n", tafI18n);
        context.getBeanFactory().registerSingleton("metricRegistry", new MetricRegistry());
        context.register(PluginConfiguration.class);
        context.refresh();
        OnEntryAdded trapListener = context.getBean(TRAP_LISTENER, OnEntryAdded.class);
        trapListenerId = grid.<String, JsonNode>getMap(TRAPS).addEntryListener(
                (EntryAddedListener<String, JsonNode>) event -> trapListener.onEntryAdded(event.getValue()), true);
        for (OnPluginStart bean : context.getBeansOfType(OnPluginStart.class).values()) {
            bean.onPluginStart(pluginDefinition);
        }
    }

    /**
     * Starts the grid: one Hazelcast member on 127.0.0.1 with every join off, whose JsonNode values
     * go through the project's SNMPJsonNodeSerializer.
     */
    public static HazelcastInstance startGrid() {
        Config config = new Config();
        config.setProperty("hazelcast.logging.type", "slf4j");
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.getSerializationConfig().addSerializerConfig(
                new SerializerConfig().setImplementation(new SNMPJsonNodeSerializer()).setTypeClass(JsonNode.class));
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        JoinConfig join = config.getNetworkConfig().getJoin();
        join.getMulticastConfig().setEnabled(false);
        join.getTcpIpConfig().setEnabled(false);
        join.getAwsConfig().setEnabled(false);
        return Hazelcast.newHazelcastInstance(config);
    }

    @Override
    public GridDomainService get(String name) {
        String handler = DOMAIN_HANDLERS.get(name);
        return new GridDomainService(grid.getMap(name), handler == null ? null : context.getBean(handler));
    }

    /**
     * Answers one request line with one line of JSON; an MtpRuntimeException answers its status and
     * its bundle text filled with its arguments.
     */
    public String handle(String line) {
        String[] request = line.trim().split(" ", 3);
        try {
            JsonNode input = request.length > 2 ? MAPPER.readTree(request[2]) : null;
            return String.valueOf(answer(request[0], request[1], input));
        } catch (MtpRuntimeException e) {
            ObjectNode error = MAPPER.createObjectNode().put("status", e.getStatus().value());
            return error.put("message", MessageFormat.format(tafI18n.getString(e.getMessageKey()), e.getArguments())).toString();
        } catch (IOException | RuntimeException e) {
            return MAPPER.createObjectNode().put("error", e.toString()).toString();
        }
    }

    private JsonNode answer(String verb, String name, JsonNode input) {
        switch (verb) {
            case "create":
                return get(name).create(input);
            case "update":
                return get(name).update(input);
            case "delete":
                return get(name).delete(input);
            case "query":
                return get(name).query();
            case "command":
                return context.getBean(name, OnExecuteCommand.class).onExecuteCommand(input);
            case "action":
                return context.getBean(name, OnExecuteCollectionAction.class).onExecuteCollectionAction(input);
            default:
                throw new IllegalArgumentException("Unknown request: " + verb);
        }
    }

    /**
     * Stops the plug-in and closes its context; the grid and its documents stay.
     */
    public void stop() {
        for (OnPluginStop bean : context.getBeansOfType(OnPluginStop.class).values()) {
            bean.onPluginStop(pluginDefinition);
        }
        grid.getMap(TRAPS).removeEntryListener(trapListenerId);
        context.close();
    }

    public static void main(String[] args) throws IOException {
        HazelcastInstance grid = startGrid();
        PluginHost host = new PluginHost(grid);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println(host.handle(line));
            }
        }
        host.stop();
        grid.shutdown();
        // The plug-in's SNMP thread pools outlive its stop, so the host ends the process itself.
        System.exit(0);
    }
}
