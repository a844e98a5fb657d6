/*
 * Builds SNMP request targets and PDUs from a device configuration record and sends them through
 * an snmp4j Snmp session. setSnmp must be called before createPDU or any send, since both use the
 * session. The SnmpDefaults bean supplies transport, port, retries, timeout and community values.
 * sendSyncRequest takes a USM user path for v3 targets and validates the reply. Then, by version,
 * it either retries a v1 request without its failing binding or checks v3 error bindings.
 */
package com.valtarex.taf.plugin.snmp.service;

import com.valtarex.taf.plugin.snmp.constants.SecurityProtocols;
import com.valtarex.taf.plugin.snmp.constants.SnmpPluginConstants;
import com.valtarex.taf.plugin.snmp.constants.V3ErrorOIDs;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Send outbound SNMP requests
 */
public class SnmpGet {
    /**
     * Set through setSnmp rather than injected; every send and createPDU dereferences it.
     */
    private Snmp snmp;
    private static final String TCP_TRANSPORT = "TCP";
    private static final Logger LOGGER = LoggerFactory.getLogger(SnmpGet.class);

    @Autowired
    private SnmpDefaults snmpDefaults;

    /**
     * Send an asynchronous SNMP request
     *
     * @param pdu      The SNMP PDU
     * @param target   The SNMP Target
     * @param listener The SNMP listener
     * @throws IOException Failure to send
     */
    public void sendAsyncRequest(PDU pdu, Target target, ResponseListener listener) throws IOException {
        // The reply is delivered to listener. This method returns once the request is handed off,
        // without waiting for it.
        snmp.send(pdu, target, null, listener);
    }

    /**
     * ignorePDUError lets a reply with a non-zero error status pass validation. The v1 retry path
     * passes true so the shortened request reaches handleV1PDUResponse again instead of being
     * rejected.
     */
    public PDU sendSyncRequest(JsonNode configuration, PDU pdu, Target target, boolean ignorePDUError) throws IOException {
        ResponseEvent response;

        if (target instanceof UserTarget) {
            UsmUser user = createUser(configuration);

            // A UserTarget carries only the security name, so the UsmUser with its passwords and
            // protocols is built from the configuration for this call.
            response = sendV3Request(user, pdu, target);
        }
        else {
            response = snmp.send(pdu, target);
        }

        validateResponse(response, target, ignorePDUError);

        // The version3 case has no break: after checking the bindings for error OIDs it falls
        // through and returns the response PDU.
        switch (target.getVersion()) {
            case SnmpConstants.version1:
                return handleV1PDUResponse(configuration, response, target, pdu);
            case SnmpConstants.version3:
                V3ErrorOIDs.checkForErrors(response.getResponse().getVariableBindings());
            default:
                return response.getResponse();
        }
    }

    /**
     * Returns the raw event, whose response PDU may be null, and leaves every check to the caller.
     */
    public ResponseEvent sendSyncRequestNoValidation(PDU pdu, Target target) throws IOException {
        return snmp.send(pdu, target);
    }

    private void validateResponse(ResponseEvent response, Target target, boolean ignoreError) throws IOException {
        // A null event or a null response PDU is treated as the device not answering, and both
        // become IOExceptions.
        if (null == response) {
            throw new IOException("Device is not responding at address ..." + target.getAddress());
        }

        PDU responsePDU = response.getResponse();
        if (responsePDU == null) {
            throw new IOException("ResponsePDU is null, " + target.getAddress() + "may not be responding!");
        }

        int errorStatus = responsePDU.getErrorStatus();
        int errorIndex = responsePDU.getErrorIndex();
        String errorStatusText = responsePDU.getErrorStatusText();

        // The error status is read only after both null checks have passed. With ignoreError set,
        // any error status passes and is left for the caller.
        if (errorStatus != PDU.noError && !ignoreError) {
            String errorMessage = MessageFormat.format(
                    "Request Failed, errorStatus: {0} errorIndex: {1} Error Status Text: {2}", errorStatus, errorIndex,
                    errorStatusText);
            throw new IOException(errorMessage);
        }
    }

    /**
     * Create SNMP Target.
     *
     * @param address       IPv4 or IPv6 address
     * @param configuration Device Configuration Record
     * @return The SNMP Target
     * @throws UnknownHostException
     */
    public Target createTarget(String address, JsonNode configuration) throws UnknownHostException {
        Target target;
        // Only the exact text "3" selects a UserTarget. Anything else, including a missing
        // version, gets a CommunityTarget whose version SnmpDefaults decides.
        String version = configuration.path("snmp").path("snmpVersion").asText();
        if ("3".equals(version))
            target = createUserTarget(configuration);
        else
            target = createCommunityTarget(configuration);

        String transportType = snmpDefaults.getTransport(configuration);

        // The transport match ignores case, and any value other than TCP gives a UDP address. The
        // port comes from SnmpDefaults.
        if (TCP_TRANSPORT.equalsIgnoreCase(transportType))
            target.setAddress(new TcpAddress(InetAddress.getByName(address), snmpDefaults.getSnmpPort(configuration)));
        else
            target.setAddress(new UdpAddress(InetAddress.getByName(address), snmpDefaults.getSnmpPort(configuration)));

        target.setRetries(snmpDefaults.getSnmpRetries(configuration));
        target.setTimeout(snmpDefaults.getSnmpTimeout(configuration));

        return target;
    }

    private Target createCommunityTarget(JsonNode configuration) {
        CommunityTarget commTarget = new CommunityTarget();

        // Uses the read community, which defaults to public.
        commTarget.setCommunity(new OctetString(snmpDefaults.getSnmpReadCommunity(configuration)));
        commTarget.setVersion(snmpDefaults.getSnmpVersion(configuration));

        return commTarget;

    }

    private Target createUserTarget(JsonNode configuration) {
        UserTarget userTarget = new UserTarget();

        userTarget.setVersion(SnmpConstants.version3);
        userTarget.setSecurityLevel(snmpDefaults.getSecurityLevel(configuration));
        // This security name is the same username createUser registers, which is how the USM finds
        // that user's keys for the request.
        userTarget.setSecurityName(new OctetString(configuration.path("snmp").path("version3Configuration").path("username").asText()));

        return userTarget;
    }

    /**
     * Create the request PDU.
     *
     * @param variables List of JSON variables to GET from the device
     * @param type      The PDU type
     * @param configuration Device Configuration Record
     * @return This request PDU
     */
    public PDU createPDU(ArrayNode variables, int type, JsonNode configuration) {
        PDU pdu;
        // SNMPv3 needs a ScopedPDU. This version test ignores case, unlike the one in
        // createTarget.
        if (configuration.path("snmp").path("snmpVersion").asText().equalsIgnoreCase("3")) {
            pdu = new ScopedPDU();
        } else {
            pdu = new PDU();
        }
        // The request ID comes from the session so the reply can be matched to this request.
        pdu.setRequestID(new Integer32(snmp.getNextRequestID()));
        pdu.setType(type);

        if (variables != null) {
            for (JsonNode variable : variables) {
                // Each variable must carry an address field holding an OID string.
                pdu.add(new VariableBinding(new OID(variable.get("address").asText())));

            }
        } else {
            // With no variable list, the PDU asks for sysObjectID alone.
            pdu.add(new VariableBinding(new OID(SnmpPluginConstants.SNMP_SYSOBJECTID_OID)));
        }

        return pdu;
    }

    public void setSnmp(Snmp snmp) {
        this.snmp = snmp;
    }

    private PDU handleV1PDUResponse(JsonNode configuration, ResponseEvent response, Target target, PDU requestPDU) throws IOException {
        PDU responsePDU = response.getResponse();

        // A reply without an error is returned as it is; only error replies with a usable index
        // are retried.
        if (responsePDU.getErrorStatus() == PDU.noError) {
            return responsePDU;
        }

        int errorIndex = response.getResponse().getErrorIndex();
        List<? extends VariableBinding> requestBindings = requestPDU.getVariableBindings();
        // errorIndex is 1-based. For bindings A, B, C and errorIndex 2, B is removed and the
        // request is sent again as A, C with errors ignored. That call comes back here, so each
        // further error drops one more binding until none fail or one binding is left, and then
        // the error reply itself is returned.
        if ((errorIndex >= 1) && (errorIndex <= requestPDU.getVariableBindings().size()) && (requestPDU.getVariableBindings().size() > 1)) {
            requestBindings.remove(errorIndex - 1);
            return this.sendSyncRequest(configuration, requestPDU, target, true);
        }

        return responsePDU;
    }

    private UsmUser createUser(JsonNode configuration ) {
        JsonNode v3Config = configuration.path("snmp").path("version3Configuration");
        String userName = v3Config.path("username").asText();
        // Algorithm names are mapped to protocol OIDs by SecurityProtocols. Passwords are read as
        // plain text from the same version3Configuration block.
        OID authProtocol = SecurityProtocols.getSecurityProtocol(v3Config.path("authAlgorithm").asText());
        String authPassword = v3Config.path("authPassword").asText();
        OID privProtocol = SecurityProtocols.getSecurityProtocol(v3Config.path("privacyAlgorithm").asText());
        String privPassword = v3Config.path("privacyPassword").asText();

        return new UsmUser(new OctetString(userName), authProtocol, new OctetString(authPassword),
                privProtocol, new OctetString(privPassword));
    }

     /**
      * Synchronized on this instance so that one call's add, send and remove steps on the
      * session's USM do not interleave with another call's. removeAllUsers clears every user in
      * that USM, not only the one added here.
      */
     private synchronized ResponseEvent sendV3Request(UsmUser usmUser, PDU pdu, Target target) throws IOException {
         snmp.getUSM().addUser(usmUser);
         ResponseEvent event = snmp.send(pdu, target);
         snmp.getUSM().removeAllUsers();

         return event;
     }
}
