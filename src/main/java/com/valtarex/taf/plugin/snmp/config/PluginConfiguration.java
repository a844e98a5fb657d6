/*
 * Spring configuration that wires the plugin: it creates the handler, listener and service beans,
 * one shared snmp4j client and a child context built from DestinationForwarder. The component scan
 * also picks up annotated classes in DestinationForwarder's package. The client bean binds UDP and
 * TCP transports that speak SNMP v1 and v2c, and the child context reaches it by falling back to
 * this context as its parent. Spring keeps each bean below as a singleton under its given name.
 */
package com.valtarex.taf.plugin.snmp.config;

import com.valtarex.taf.plugin.snmp.handlers.GetDataCommandHandler;
import com.valtarex.taf.plugin.snmp.handlers.PluginLifecycleHandler;
import com.valtarex.taf.plugin.snmp.handlers.ProtocolConfigurationAfterQueryAdjustments;
import com.valtarex.taf.plugin.snmp.handlers.SnmpGridListener;
import com.valtarex.taf.plugin.snmp.handlers.SnmpPingCommandHandler;
import com.valtarex.taf.plugin.snmp.handlers.SnmpProtocolConfigurationHandler;
import com.valtarex.taf.plugin.snmp.handlers.SnmpTrapListener;
import com.valtarex.taf.plugin.snmp.handlers.TrapConstraintsHandler;
import com.valtarex.taf.plugin.snmp.handlers.TrapDestinationHandler;
import com.valtarex.taf.plugin.snmp.service.DestinationForwarder;
import com.valtarex.taf.plugin.snmp.service.SnmpDefaults;
import com.valtarex.taf.plugin.snmp.service.SnmpGet;
import com.valtarex.taf.plugin.snmp.service.TrapForwarderManager;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackageClasses = DestinationForwarder.class)
public class PluginConfiguration {

    @Bean(name = "snmpTrapListener")
    public SnmpTrapListener getSnmpTrapListener() {
        return new SnmpTrapListener();
    }

    @Bean(name = "snmpGridListener")
    public SnmpGridListener getSnmpGridListener() {
        return new SnmpGridListener();
    }

    @Bean(name = "pluginLifecycleHandler")
    public PluginLifecycleHandler getPluginLifecycleHandler() {
        return new PluginLifecycleHandler();
    }

    @Bean(name = "snmpDefaults")
    public SnmpDefaults getSnmpDefaults() {
        return new SnmpDefaults();
    }

    @Bean(name = "snmpGet")
    public SnmpGet getSnmpGet() {
        return new SnmpGet();
    }

    @Bean(name = "trapConstraintsHandler")
    public TrapConstraintsHandler getTrapConstraintsHandler() {
        return new TrapConstraintsHandler();
    }

    @Bean(name = "trapDestinationHandler")
    public TrapDestinationHandler getTrapDestinationHandler() {
        return new TrapDestinationHandler();
    }

    @Bean(name = "trapForwarderManager")
    public TrapForwarderManager getTrapForwarderManager() {
        return new TrapForwarderManager();
    }

    /**
     * Builds a separate context from DestinationForwarder alone. It is a child of this one, so the
     * forwarders it creates get snmpClientObject from here.
     */
    @Bean(name = "snmpApplicationContext")
    public ApplicationContext getSnmpApplicationContext(ApplicationContext pluginContext) {
        // Spring fills the ApplicationContext parameter with the context running this
        // configuration, and making it the parent lets lookups the child cannot satisfy fall back
        // to beans defined here.
        AnnotationConfigApplicationContext snmpContext = new AnnotationConfigApplicationContext();
        snmpContext.setParent(pluginContext);
        // The class is registered before refresh, because refresh is the call that processes
        // registered classes and creates their singletons, and a context of this kind accepts only
        // one refresh.
        snmpContext.register(DestinationForwarder.class);
        snmpContext.refresh();
        return snmpContext;
    }

    @Bean(name = "snmpClientObject")
    public Snmp getClientSnmp() throws IOException {
        // The dispatcher encodes and decodes only with the models added to it here, v1 and v2c,
        // and no v3 model is registered.
        final MessageDispatcher dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        Snmp clientSnmp = new Snmp(dispatcher);
        // Binding to "::" with port 0 lets the OS pick any local address and a free port. UDP and
        // TCP mappings are both added, so targets may be UdpAddress or TcpAddress.
        TransportMapping<TcpAddress> tcpMapping = new DefaultTcpTransportMapping(new TcpAddress(
            InetAddress.getByName("::"), 0));
        // getByName given an address literal such as "::" parses the text instead of doing a name
        // lookup.
        clientSnmp.addTransportMapping(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName("::"), 0)));
        clientSnmp.addTransportMapping(tcpMapping);
        // listen() is not called here, so the transports are not yet listening when the bean is
        // handed out, and snmp4j needs listen() before it can receive responses.
        return clientSnmp;
    }

    /**
     * The bean name differs from the method name, so injection by name must use snmpPingCommand.
     */
    @Bean(name = "snmpPingCommand")
    public SnmpPingCommandHandler getSnmpDiscoveryCommandHandler() {
        return new SnmpPingCommandHandler();
    }

    @Bean(name = "performGetDataHandler")
    public GetDataCommandHandler createPerformGetDataHandler() {
        return new GetDataCommandHandler();
    }

    @Bean(name = "snmpProtocolConfigurationHandler")
    public SnmpProtocolConfigurationHandler getProtocolConfigurationHandler() {
        return new SnmpProtocolConfigurationHandler();
    }

    @Bean(name = "protocolConfigurationAfterQueryAdjustments")
    public ProtocolConfigurationAfterQueryAdjustments getProtocolConfigurationAfterQueryAdjustments() {
        return new ProtocolConfigurationAfterQueryAdjustments();
    }

}
