/*
 * TCP and UDP choices whose toString yields the lowercase "tcp" or "udp" instead of the constant
 * name.
 */
package com.valtarex.taf.plugin.snmp.constants;

public enum DestinationProtocol {
    TCP("tcp"),
    UDP("udp"),
    ;
    private String protocol;

    
    DestinationProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return protocol;
    }
    

  
}
