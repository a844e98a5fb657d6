/*
 * Wraps one trap destination record as a prototype Spring bean that re-sends received SNMP trap
 * PDUs to that destination. The constructor reads the address, port, protocol and community string
 * from the JSON record and builds an Address and a CommunityTarget once. forward then reuses that
 * target for every trap. It sets the target's version from the PDU type just before sending
 * through the injected Snmp client.
 */
package com.valtarex.taf.plugin.snmp.service;

import com.valtarex.taf.plugin.snmp.constants.DestinationProtocol;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A simple snmp4j forwarder.
 */
@Component
@Scope("prototype")
public class DestinationForwarder {

   /**
    * Field injection runs after the constructor, so snmp is still null inside the constructor and
    * is first used in forward.
    */
   @Autowired
   @Qualifier("snmpClientObject")
   private Snmp snmp;

   private JsonNode destination;

   private Address address;

   private static final Logger LOGGER = LoggerFactory.getLogger(DestinationForwarder.class);

   private Target target;

   /**
    * The destination must hold destinationIpv4Address or destinationIpv6Address (IPv4 wins when
    * both exist), plus port and protocol. getByName throws UnknownHostException, an IOException,
    * when the address cannot be resolved.
    */
   public DestinationForwarder(JsonNode destination) throws IOException {
      this.destination = destination;
      JsonNode destinationAddress = destination.get("destinationIpv4Address");

      if (destinationAddress == null) {
         destinationAddress = destination.get("destinationIpv6Address");
      }
      InetAddress iNetAddress = InetAddress.getByName(destinationAddress.asText());

      int port = destination.get("port").asInt();
      String protocol = destination.get("protocol").asText();
      address = generateAddress(protocol, iNetAddress, port);
      target = createTarget(destination.get("communityString"));
   }

   Address generateAddress(String protocol, InetAddress address, int port) throws IOException {
      // Matching ignores case, so "udp" becomes UDP. A name with no enum constant makes valueOf
      // throw IllegalArgumentException before the default branch is reached.
      switch (DestinationProtocol.valueOf(protocol.toUpperCase())) {
         case UDP:
            return new UdpAddress(address, port);
         case TCP:
            return new TcpAddress(address, port);
         default:
            throw new IOException("Unsupported protocol used.");
      }
   }



   /**
    * Reads the address field, so it must run after generateAddress. A missing communityString
    * gives an empty community.
    */
   private Target createTarget(JsonNode communityStringJson) {
      String communityString = "";
      if (communityStringJson != null) {
         communityString = communityStringJson.asText();
      }
      return new CommunityTarget(address,new OctetString(communityString));
   }

   /**
    * A v2c TRAP is sent with SnmpConstants.version2c, and a V1TRAP with version1. Any other PDU
    * type is logged and dropped.
    */
   public void forward(CommandResponderEvent event) throws IOException {
      PDU pdu = event.getPDU();

      int version = SnmpConstants.version1;

      if (pdu.getType() == PDU.TRAP) {
         version = SnmpConstants.version2c;
      } else if (pdu.getType() != PDU.V1TRAP) {
         LOGGER.error("PDU received is not a trap {}, not forwarding.", pdu);
         return;
      }

      // The single target is changed on each call, so its version reflects the most recently
      // forwarded PDU.
      target.setVersion(version);
      snmp.send(pdu, target, null, null);
   }


   @Override
   public String toString() {
      return destination.toString();
   }
}
