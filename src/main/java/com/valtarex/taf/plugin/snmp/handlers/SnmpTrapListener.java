/*
 * Receives SNMP PDUs as an SNMP4J CommandResponder, turns traps into flat JSON records and stores
 * them through the snmptraps domain service. processPdu drives the flow: convertEventToGenericTrap
 * builds the record, the TrapForwarderManager is consulted on whether the raw event is forwarded,
 * and createRespondingStateTask records the source as responding. The same address resolution,
 * which prefers a set v1 agent address over the UDP sender, feeds both the record's sourceIp and
 * the state task. Each call is timed with a metrics timer, and exceptions are logged rather than
 * thrown to the caller.
 */
package com.valtarex.taf.plugin.snmp.handlers;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.snmp.service.TrapForwarderManager;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.springframework.beans.factory.annotation.Autowired;

public class SnmpTrapListener implements CommandResponder {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnmpTrapListener.class);

    /**
     * Name of the domain service that stores converted trap records.
     */
    private static final String SNMPGRID = "snmptraps";

    public static final String TRAP_OID = "trapOid";

    public static final String ENTERPRISE_OID = "enterpriseOid";

    public static final String V_1_ENTERPRISE_OID = "v1enterpriseOid";

    public static final String V_1_GENERIC_TRAP_TYPE = "v1genericTrapType";

    public static final String V_1_SPECIFIC_TRAP_CODE = "v1specificTrapCode";

    private static final String REQUEST_ID = "requestId";

    public static final String SOURCE_IP = "sourceIp";

    private static final String PDU_TYPE = "pduType";

    private static final String PDU_TYPE_STRING = "pduTypeString";

    private static final String ERROR_STATUS = "errorStatus";

    private static final String ERROR_STATUS_TEXT = "errorStatusText";

    public static final String SNMP_VERSION = "snmpVersion";

    public static final String SNMPV1 = "1";

    public static final String SNMPV2 = "2c";

    private static final String VARIABLE_BINDINGS = "variableBindings";

    private static final String TIMESTAMP = "timestamp";

    private static final String OID = "oid";

    private static final String VALUE = "value";

    private static final String PROCESS_PDU = "processPdu";

    private static final String STATE_TASKS = "statetasks";

    /**
     * The only state value this listener writes into state tasks.
     */
    private static final String STATE_RESPONDING = "Normal";

    private static final String STATE = "state";

    private static final String IPV4 = "ipv4";

    private static final String IPV6 = "ipv6";

    private static final String DEFAULT_V1_AGENT_ADDRESS = "0.0.0.0"; // this is the default v1 agent address we receive
                                                                      // from snmp agents

    @Autowired
    private MetricRegistry metrics;

    @Autowired
    private DomainServiceFactory factory;

    @Autowired
    private TrapForwarderManager trapForwarderManager;

    /**
     * Used only to create empty object nodes for trap records and binding entries.
     */
    private ObjectMapper mapper = new ObjectMapper();

    @Override
    public void processPdu(CommandResponderEvent event) {

        // Timer named after this class and processPdu; the context is stopped in finally, so
        // failed calls are timed too.
        Timer timer = metrics.timer(MetricRegistry.name(this.getClass(), PROCESS_PDU));
        final Timer.Context context = timer.time();
        try {
            JsonNode trap = convertEventToGenericTrap(event);

            // Only create the trap if we can turn it into a JSON object.
            if (!trap.equals(NullNode.getInstance())) {
                // Missing or non-trap PDUs come back as NullNode and skip storage and forwarding.
                LOGGER.debug("Sending Trap to GRID: {}", trap);
                DomainService service = factory.get(SNMPGRID);
                service.create(trap);
                // Marked processed only after the create call returns; an exception from create
                // jumps to the catch and leaves the event unmarked.
                event.setProcessed(true);

                // We only do this check if we already have Trap destinations
                if (trapForwarderManager.hasTrapDestinations() && !trapForwarderManager.isTrapFoundInConstraints(trap)) {
                    LOGGER.debug("Forwarding Trap to Trap destinations: {}", trap);
                    // Forwarding needs at least one destination and isTrapFoundInConstraints
                    // returning false; the raw SNMP event is forwarded, not the JSON record.
                    trapForwarderManager.forwardTrap(event);
                }
            }

            // Runs for every PDU, trap or not, but only if nothing above threw.
            createRespondingStateTask(event);
        } catch (Exception e) {
            // Every Exception is logged and swallowed, so processPdu never passes one on to its
            // caller.
            LOGGER.error("Exception Message = {} {}", e.getMessage(), e);
        } finally {
            context.stop();
        }
    }

    /**
     * Builds {"state":"Normal","ipv4":"..."} or the ipv6 variant, writing any address that is not
     * an Inet4Address under ipv6. On UnknownHostException the error is logged and no task is
     * created.
     */
    private void createRespondingStateTask(CommandResponderEvent event) {
        DomainService stateTaskService = factory.get(STATE_TASKS);
        ObjectNode taskNode = JsonNodeFactory.instance.objectNode();
        taskNode.put(STATE, STATE_RESPONDING);
        try {
            InetAddress ipAddress = getAddressFromEvent(event);
            if (ipAddress instanceof Inet4Address) {
                taskNode.put(IPV4, ipAddress.getHostAddress());
            } else {
                taskNode.put(IPV6, ipAddress.getHostAddress());
            }

            stateTaskService.create(taskNode);
        } catch (UnknownHostException e) {
            LOGGER.error("Unknown host exception getting IP address from the trap = {} {}", e.getMessage(), e);
        }
    }

    /**
     * Returns NullNode for a null PDU or any type other than TRAP and V1TRAP, such as GET.
     * Otherwise it writes the v1-specific fields (or zero type codes), then the common header
     * fields, then the bindings.
     */
    JsonNode convertEventToGenericTrap(CommandResponderEvent event) throws UnknownHostException {
        PDU pdu = event.getPDU();
        if (pdu == null || (pdu.getType() != PDU.TRAP && pdu.getType() != PDU.V1TRAP)) {
            return NullNode.getInstance();
        }

        ObjectNode result = this.mapper.createObjectNode();
        TrapMapper trapMapper = new TrapMapper(result);

        if (pdu.getType() == PDU.V1TRAP) {
            PDUv1 v1 = (PDUv1) event.getPDU();
            // TimeTicks count hundredths of a second, and the result is printed as epoch
            // milliseconds in UTC: 12345 ticks become 123450 ms, printed as
            // 1970-01-01T00:02:03.450Z.
            long timestamp = new TimeTicks(v1.getTimestamp()).toMilliseconds();
            DateTimeFormatter fmtMilli = ISODateTimeFormat.dateTime().withZoneUTC();

            trapMapper.setText(V_1_ENTERPRISE_OID, v1.getEnterprise().toString()).setInteger(V_1_GENERIC_TRAP_TYPE, v1.getGenericTrap())
                    .setInteger(V_1_SPECIFIC_TRAP_CODE, v1.getSpecificTrap())
                    .setText(TIMESTAMP, fmtMilli.print(new DateTime(timestamp)));

            LOGGER.debug("Received a V1 trap with GenericTrapType:" + " {}  Enterprise: {} ", v1.getGenericTrap(),
                    v1.getEnterprise());
        } else {
            // Non-v1 traps get generic and specific type 0, so every record carries both fields.
            trapMapper.setInteger(V_1_GENERIC_TRAP_TYPE, 0).setInteger(V_1_SPECIFIC_TRAP_CODE, 0);
        }

        // An UnknownHostException here propagates to processPdu's catch, and the trap is neither
        // stored nor forwarded.
        InetAddress address = getAddressFromEvent(event);
        // snmpVersion is "1" for V1TRAP and "2c" for any other accepted type.
        trapMapper.setText(REQUEST_ID, pdu.getRequestID().toString()).setInteger(PDU_TYPE, pdu.getType())
                .setText(PDU_TYPE_STRING, PDU.getTypeString(pdu.getType())).setInteger(ERROR_STATUS, pdu.getErrorStatus())
                .setText(ERROR_STATUS_TEXT, pdu.getErrorStatusText()).setText(SNMP_VERSION, pdu.getType() == PDU.V1TRAP ? SNMPV1 : SNMPV2)
                .setText(SOURCE_IP, address.getHostAddress());

        // The array is added only when bindings exist; it can still end up empty when the only
        // bindings are snmpTrapOID and sysUpTime.
        if (pdu.getVariableBindings() != null && !pdu.getVariableBindings().isEmpty()) {
            populateTrapMapperWithVariableBindings(trapMapper, pdu);
        }

        return result;
    }

    // Trap OID and sysUpTime of non-v1 traps go to dedicated fields, all other bindings to the array.
    private void populateTrapMapperWithVariableBindings(TrapMapper trapMapper, PDU pdu) {
        // Place holder for additional Variable Bindings array
        ArrayNode bindingsNode = trapMapper.addArray(VARIABLE_BINDINGS);
        for (VariableBinding variableBinding : pdu.getVariableBindings()) {
            // v1 traps send every binding, including these two OIDs, into the array.
            if (variableBinding.getOid().equals(SnmpConstants.snmpTrapOID) && pdu.getType() != PDU.V1TRAP) {
                trapMapper.setText(TRAP_OID, variableBinding.getVariable().toString());
            } else if (variableBinding.getOid().equals(SnmpConstants.sysUpTime) && pdu.getType() != PDU.V1TRAP) {
                // Same tick conversion as the v1 timestamp: 100 ticks give 1000 ms, printed as
                // 1970-01-01T00:00:01.000Z.
                long milisec = new TimeTicks(variableBinding.getVariable().toLong()).toMilliseconds();
                DateTimeFormatter fmtMilli = ISODateTimeFormat.dateTime().withZoneUTC();

                trapMapper.setText(TIMESTAMP, fmtMilli.print(new DateTime(milisec)));
            } else {
                ObjectNode variable = this.mapper.createObjectNode();
                // Both the OID and the value are stored as text, whatever the SNMP value type.
                variable.set(OID, new TextNode(variableBinding.getOid().toString()));
                variable.set(VALUE, new TextNode(variableBinding.getVariable().toString()));
                bindingsNode.add(variable);
            }
        }
    }

    // Resolves the trap source address, taking the v1 agent address into account
    private InetAddress getAddressFromEvent(CommandResponderEvent event) throws UnknownHostException {
        // InetAddress.getByAddress accepts only 4- or 16-byte arrays and throws
        // UnknownHostException for any other length.
        if (!(event.getPDU() instanceof PDUv1)) {
            // If this is not v1, then the sender address is correct
            return InetAddress.getByAddress(event.getPeerAddress().toByteArray());
        }

        // for V1
        IpAddress address = ((PDUv1) event.getPDU()).getAgentAddress();

        if (address.toString().contains(DEFAULT_V1_AGENT_ADDRESS)) {
            // if the agent hasn't set the v1 agent address
            // then use the senders address
            return InetAddress.getByAddress(event.getPeerAddress().toByteArray());
        } else {
            // otherwise use the agent address they set
            return address.getInetAddress();
        }

    }

    /**
     * Local class to simplify the creation of JSON packets
     */
    class TrapMapper {

        /**
         * Writes straight into the node passed in; setters replace an existing key and return this
         * for chaining.
         */
        private ObjectNode root;

        public TrapMapper(ObjectNode root) {
            this.root = root;
        }

        public TrapMapper setText(String key, String value) {
            root.set(key, new TextNode(value));
            return this;
        }

        public TrapMapper setInteger(String key, int value) {
            root.set(key, new IntNode(value));
            return this;

        }

        /**
         * putArray replaces any existing field of that name with a new empty array and returns it.
         */
        public ArrayNode addArray(String elementName) {
            return root.putArray(elementName);
        }
    }
}
