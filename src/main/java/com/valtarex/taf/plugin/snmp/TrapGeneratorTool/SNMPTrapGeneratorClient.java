/*
 * Reads a JSON trap configuration from a fixed path under the working directory and sends the SNMP
 * traps it defines to one target IP, repeating the definitions until a count limit is passed.
 * execute parses the timing and limit settings into static fields. For each definition it binds a
 * TrapDefinition and hands it to sendV1orV2Trap, which builds a v1 or v2c PDU with createPduV1 or
 * createPduV2 and sends it over a fresh UDP transport. The PDU builders and the sender read the
 * static _targetIp, which execute must set first. Success and failure counts are kept in shared
 * static counters that start at 1.
 */
package com.valtarex.taf.plugin.snmp.TrapGeneratorTool;

import com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.TrapDefinition;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;

public class SNMPTrapGeneratorClient {

	private static final Logger LOG = LoggerFactory.getLogger(SNMPTrapGeneratorClient.class);

	/**
	 * Pause after each full pass over the definitions, in milliseconds once execute converts the
	 * configured seconds.
	 */
	static int trapsDelay;

    /**
     * Pause after each single trap, in milliseconds after the same conversion.
     */
    static int trapsInBetwDelay;

    /**
     * The counters start at 1 and serve as the next trap's sequence number in the log, so
     * subtracting 1 gives the real count: after three successful sends this holds 4 and the
     * summary prints 3.
     */
    static long trapsOkCount = 1;

    static long trapsFailedCount = 1;

    /**
     * Zero means pause after every pass; a positive value ties the pass pause to the success
     * count, as execute checks.
     */
    static long trapBatchSize = 0;

    static long trapCountLimit = 0;

    /**
     * Stays at Long.MAX_VALUE, which leaves passes effectively unbounded, unless the configuration
     * gives a positive trapsCountLimit.
     */
    static long repsLimit = Long.MAX_VALUE;

    /**
     * Set by execute and read by the PDU builders and the sender; it is both the destination host
     * and the address written into each trap.
     */
    static String _targetIp;

    public static void main(String[] args) {
        // The target IP must be the first argument; with no arguments, args[0] throws
        // ArrayIndexOutOfBoundsException before anything is sent.
        execute(args[0]);
    }

    public static void execute(String targetIp) {
        try {
            String cwd = System.getProperty("user.dir");
            // The configuration path is fixed relative to the working directory, so the file is
            // found only when the process starts from the project root.
            cwd += "/src/test/java/com/valtarex/mtp/plugin/snmp/tests/traps.json";
            InputStream iStr = new FileInputStream(cwd);
            _targetIp = targetIp;
            JsonNode tree = new ObjectMapper().readTree(iStr);
            Iterator<JsonNode> trapDefIter = tree.path("trapDefinitions").elements();
            // The JSON gives delays in seconds, and multiplying by 1000 gives the milliseconds
            // Thread.sleep expects. If a key is missing, get returns null and the call throws; the
            // catch below logs it and the summary still prints.
            trapsDelay = tree.get("trapsDelay").asInt() * 1000;
            trapsInBetwDelay = tree.get("trapsInBetweenDelay").asInt() * 1000;
            trapCountLimit = tree.get("trapsCountLimit").asLong();
            trapBatchSize = tree.get("trapBatchSizeBeforeDelay").asLong();

            LOG.info("trapsDelay: "+ trapsDelay + "  inBetwDelay: "+
                trapsInBetwDelay + "  reps: " + trapCountLimit+ "   trapBatchSz: " + trapBatchSize);

            if (trapCountLimit > 0) repsLimit = trapCountLimit;

            // The limit is checked only after a full pass over all definitions. With a limit of 5
            // and 3 definitions, 6 traps go out. Failed and throwing sends count toward the limit
            // too, and a file without definitions ends the loop at once.
            while (trapDefIter.hasNext() && trapsOkCount + trapsFailedCount - 1 <= repsLimit) {
                while (trapDefIter.hasNext()) {
                    // Each definition node is bound through its own parser into a TrapDefinition,
                    // so a malformed definition throws out of the whole loop and stops all further
                    // sends.
                    JsonParser jParser = trapDefIter.next().traverse();
                    TrapDefinition trapDef =
                            new ObjectMapper().readValue(jParser, TrapDefinition.class);
                    sendV1orV2Trap(trapDef);
                    trapDef = null;
                    if (trapsInBetwDelay > 0) {
                        Thread.sleep(trapsInBetwDelay);
                    }

                }
                if (trapsDelay > 0) {

                    // With a batch size, only pause once per batch of successfully sent traps
                    if (trapBatchSize > 0) {
                        // Subtracting 1 turns the counter into the number of successful sends.
                        // With a batch size of 10, a pass that ends at 20 successes pauses and one
                        // that ends at 25 does not. Zero successes also pauses, because 0 % 10 is
                        // 0, and failed sends never move this check.
                        if ((trapsOkCount - 1) % trapBatchSize == 0) {
                            Thread.sleep(trapsDelay);
                        }
                    } else {
                        Thread.sleep(trapsDelay);
                    }
                }
                // The inner loop has used up the iterator, so a fresh one starts the next pass;
                // without it the outer condition would be false and sending would stop.
                trapDefIter = tree.path("trapDefinitions").elements();
            }
        } catch (Exception e) {
            LOG.error("Exception Message = " + e.getMessage());
            e.printStackTrace();
        }

        LOG.info("Traps Sent and Failed: " + (trapsOkCount - 1) + " : " + (trapsFailedCount - 1));
    }


    private static PDU createPduV2(TrapDefinition trapDef) {
        PDU pdu = DefaultPDUFactory.createPDU(SnmpConstants.version2c);
        pdu.setType(PDU.TRAP);
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapDef.getTrapOid())));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress(_targetIp)));
        ListIterator<com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.VariableBinding> it =
                trapDef.getVariableBindings().listIterator();
        while (it.hasNext()) {
            com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.VariableBinding varBind = it.next();
            pdu.add(
                    new VariableBinding(new OID(varBind.getOid()),
                            new OctetString(varBind.getValue())));
        }
        return pdu;
    }

    private static PDUv1 createPduV1(TrapDefinition trapDef) {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(trapDef.getTrapOid()));
        pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
        pdu.setSpecificTrap(1);
        pdu.setAgentAddress(new IpAddress(_targetIp));

        ListIterator<com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.VariableBinding> it =
                trapDef.getVariableBindings().listIterator();
        while (it.hasNext()) {
            com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.VariableBinding varBind = it.next();
            pdu.add(
                    new VariableBinding(new OID(varBind.getOid()),
                            new OctetString(varBind.getValue())));
        }

        return pdu;
    }

    private static void sendV1orV2Trap(TrapDefinition trapDef) {
        int snmpVersion;
        TransportMapping<UdpAddress> transport = null;
        try {
            // Only the exact string "2c" selects version 2c; any other value, including null,
            // sends a v1 trap.
            if ("2c".equals(trapDef.getSnmpVersion())) {
                snmpVersion = SnmpConstants.version2c;
            } else {
                snmpVersion = SnmpConstants.version1;
            }

            PDU snmpPDUv2 = null;
            PDUv1 snmpPDUv1 = null;

            if (snmpVersion == SnmpConstants.version1) {
                snmpPDUv1 = createPduV1(trapDef);
            } else {
                snmpPDUv2 = createPduV2(trapDef);
            }

            // A new UDP transport is opened for each trap, and it must be listening before Snmp
            // can send over it.
            transport = new DefaultUdpTransportMapping();
            transport.listen();

            CommunityTarget comtarget = new CommunityTarget();
            comtarget.setCommunity(new OctetString(trapDef.getSecurityName()));
            comtarget.setVersion(snmpVersion);
            comtarget.setAddress(new UdpAddress(InetAddress.getByName(_targetIp),
                    trapDef.getDestinationPort()));
            comtarget.setRetries(3);
            // The definition gives the timeout in seconds; CommunityTarget takes milliseconds.
            comtarget.setTimeout(trapDef.getTimeout() * 1000);

            Snmp snmp = new Snmp(transport);
            ResponseEvent response;
            if (snmpVersion == SnmpConstants.version1) {
                response = snmp.send(snmpPDUv1, comtarget);

            } else {
                response = snmp.send(snmpPDUv2, comtarget);

            }
            // A trap expects no reply, so SNMP4J's send returns null here and the success branch
            // is taken; only a non-null event with an error status counts as a failure. Each
            // counter is post-incremented inside the log message, so the logged number is its
            // value before the increment.
            if (response != null
                    && response.getResponse().getErrorStatus() != PDU.noError) {
                LOG.error("Trap: " + trapsFailedCount++ + "  Failed to (IP:Port)=> " + _targetIp
                        + ":" + trapDef.getDestinationPort() + "\n");

            } else {
                LOG.info("Sent Trap: " + trapsOkCount++ + "  to (IP:Port)=> " + _targetIp
                        + ":" + trapDef.getDestinationPort() + " version:" + snmpVersion + "\n");
            }

            snmp.close();
            snmp = null;
        } catch (Exception e) {
            // A thrown exception also counts as a failure and advances the same counter that error
            // responses use.
            LOG.error("Error in Sending Trap: " + trapsFailedCount++ + " to (IP:Port)=> " + _targetIp + ":"
                    + trapDef.getDestinationPort());
            LOG.error("Exception Message = " + e.getMessage());

            e.printStackTrace();
        } finally {
            try {
                // Closes the transport that a throw kept snmp.close from releasing.
                if (transport != null && transport.isListening()) {
                    transport.close();
                }
            } catch (IOException e) {
                LOG.error("Exception Message = " + e.getMessage());
            }
        }

    }
}
