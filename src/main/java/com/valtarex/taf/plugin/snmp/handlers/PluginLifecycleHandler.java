/*
 * Sets up and tears down the plugin's SNMP4J sessions. On start, a trap session bound to the
 * configured listen address is built only when the trap listener is enabled, and a client session
 * for get requests is always built and handed to SnmpGet. On stop, the listener is detached,
 * SnmpGet's session reference is cleared, the client's USM is removed from the shared
 * SecurityModels registry, and both sessions are closed. The two session fields carry state from
 * start to stop and are reset to null at the end of every stop.
 */
package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.core.generic.handlers.OnPluginStart;
import com.valtarex.mtp.core.generic.handlers.OnPluginStop;
import com.valtarex.taf.plugin.snmp.service.SnmpGet;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class PluginLifecycleHandler implements OnPluginStart, OnPluginStop {

	@Autowired
	private SnmpTrapListener trapListener;

	@Autowired
	private SnmpGet snmpGet;

	private static final Logger LOGGER = LoggerFactory.getLogger(PluginLifecycleHandler.class);

	private Snmp snmpTrapObject;

	private Snmp snmpGetRequestObject;

	@Value("${mtp.plugin.snmp.thread-pool.size:16}")
	private int snmpTrapThreadPoolSize;

	@Value("${mtp.plugin.snmp.snmp-get.thread-pool.size:5}")
	private int snmpGetThreadPoolSize;

	@Value("${mtp.plugin.snmp.trap.transport.address:udp:[::]/162}")
	private String listenAddress;

	@Value("${taf-plugin-snmp.enable-trap-listener:false}")
	private boolean listenerEnabled;

	private static final String SNMP_THREAD_POOL_NAME = "threadsTraps";

	private static final String SNMP_GET_THREAD_POOL_NAME = "snmpGetThreadPool";

	@Override
	public JsonNode onPluginStop(JsonNode pluginDefinition) {
		LOGGER.info("SNMP Plugin Stopping... ");
		try {
			// The trap session is null when the listener is disabled or when building it failed
			// during start.
			if (listenerEnabled && snmpTrapObject != null) {
				snmpTrapObject.removeCommandResponder(trapListener);
				snmpTrapObject.close();
			}
			// SnmpGet's reference is cleared before the session it points to is closed below.
			snmpGet.setSnmp(null);
			if (snmpGetRequestObject != null) {
				// generateSnmpForGets registers its USM in the process-wide SecurityModels
				// singleton, so it is removed here by its ID.
				SecurityModels.getInstance().removeSecurityModel(new Integer32(snmpGetRequestObject.getUSM().getID()));
				snmpGetRequestObject.close();
			}
		} catch (IOException e) {
			LOGGER.error("Could not release SNMP Trap Listener Resources.", e);
		}
		// Reset whatever happened above, so a later start builds new sessions.
		snmpTrapObject = null;
		snmpGetRequestObject = null;
		return pluginDefinition;
	}

	@Override
	public JsonNode onPluginStart(JsonNode pluginDefinition) {
		LOGGER.info("SNMP Plugin Starting for traps for listen address {} and isEnabled: {}", listenAddress, listenerEnabled);
		try {
			// Trap setup and get setup sit in separate try blocks, so a trap failure is only
			// logged and get requests can still be set up.
			if (listenerEnabled) {
				snmpTrapObject = generateSnmpForTraps();
				LOGGER.debug("Listening for SNMP traps");
				snmpTrapObject.addCommandResponder(trapListener);
				snmpTrapObject.listen();
			}
		} catch (Exception ex) {
			LOGGER.error("Unable to properly register service to listen to SNMP Traps at {}. Exception messsage: {}", ex.getMessage(), ex);
		}

		try {
			snmpGetRequestObject = generateSnmpForGets();
			// SnmpGet gets the session before listen() starts its transports.
			snmpGet.setSnmp(snmpGetRequestObject);
			snmpGetRequestObject.listen();
		} catch (Exception ex) {
			LOGGER.error("Unable to properly register service to perform  SNMP gets at {}. Exception messsage: {}", ex.getMessage(), ex);
		}
		return pluginDefinition;
	}

	/**
	 * Build the SNMP object to use for trap listening.
	 * 
	 * @return the Snmp object used to listen.
	 */
	Snmp generateSnmpForTraps() throws IOException {
		// The pool size comes from a property that defaults to 16; the multithreaded dispatcher
		// processes incoming messages on this pool.
		ThreadPool threadPool = ThreadPool.create(SNMP_THREAD_POOL_NAME, snmpTrapThreadPoolSize);
		MessageDispatcher dispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());

		// parse the configured listen address
		Address genericAddress = GenericAddress.parse(listenAddress);
		TransportMapping<? extends Address> transport;

		// The default "udp:[::]/162" parses to a UdpAddress on port 162 of the IPv6 wildcard, and
		// true asks for address reuse. Any other parsed address is cast to TcpAddress.
		if (genericAddress instanceof UdpAddress) {
			transport = new DefaultUdpTransportMapping((UdpAddress) genericAddress, true);
		} else {
			transport = new DefaultTcpTransportMapping((TcpAddress) genericAddress);
		}

		// add SNMPv1 and SNMPv2c as message processing models
		dispatcher.addMessageProcessingModel(new MPv1());
		// Only SNMPv1 and SNMPv2c processing models are registered on the trap session.
		dispatcher.addMessageProcessingModel(new MPv2c());
		return new Snmp(dispatcher, transport);
	}

	/**
	 * Build the SNMP object to use for all get/response based requests.
	 * 
	 * @return the Snmp object used to perform interrogations
	 */
	Snmp generateSnmpForGets() throws IOException {
		ThreadPool threadPool = ThreadPool.create(SNMP_GET_THREAD_POOL_NAME, snmpGetThreadPoolSize);
		MessageDispatcher dispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
		Snmp clientSnmp = new Snmp(dispatcher);
		// Binding both transports to "::" with port 0 lets the OS pick an ephemeral local port on
		// every interface.
		TransportMapping<UdpAddress> udpMapping = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName("::"), 0), true);
		TransportMapping<TcpAddress> tcpMapping = new DefaultTcpTransportMapping(new TcpAddress(InetAddress.getByName("::"), 0));
		clientSnmp.addTransportMapping(udpMapping);
		clientSnmp.addTransportMapping(tcpMapping);

		// The agent sends reports such as Wrong Digest at noAuthNoPriv; accepting them lets
		// V3ErrorOIDs name the error instead of the request timing out.
		SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
		// The local engine ID comes from MPv3.createLocalEngineID, with engine boots starting at
		// 0.
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(MPv3.createLocalEngineID()), 0);
		SecurityModels.getInstance().addSecurityModel(usm);

		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		// MPv3 uses the same USM instance that was registered above, so onPluginStop can remove it
		// by that USM's ID.
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		return clientSnmp;
	}
}
