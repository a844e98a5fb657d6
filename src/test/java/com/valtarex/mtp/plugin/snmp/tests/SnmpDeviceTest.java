/*
 * Runs a real snmpd for the class and drives the plug-in's ping and get-data commands against it
 * over v1, v2c and v3. Setup starts snmpd, polls it with a GET until it answers, and only then
 * starts the host; teardown stops the host before ending snmpd. Configurations are built as JSON
 * strings by community and v3 with a timeout of 1 and no retries, so a silent port fails fast. The
 * users, passwords and community checked here must be the ones stubs/snmpd.conf defines.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The ping and get-data commands against Debian's snmpd on stubs/snmpd.conf (127.0.0.1:16161).
 */
public class SnmpDeviceTest {

    /**
     * Must match the agent address in stubs/snmpd.conf.
     */
    private static final int DEVICE_PORT = 16161;

    /**
     * Two standard MIB-2 objects, sysUpTime.0 and sysName.0, which come back as TimeTicks and
     * OctetString.
     */
    private static final String DATA = "[{\"alias\": \"uptime\", \"address\": \"1.3.6.1.2.1.1.3.0\"}, "
            + "{\"alias\": \"name\", \"address\": \"1.3.6.1.2.1.1.5.0\"}]";

    private static Process snmpd;

    @BeforeClass
    public static void start() throws Exception {
        // -f keeps snmpd in the foreground so the Process is snmpd itself, -Lo logs to standard
        // output, -C skips the default config files, -m "" loads no MIBs, and -c names the only
        // config file.
        ProcessBuilder builder = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-m", "", "-c", "stubs/snmpd.conf");
        // A fresh persistent directory, so state from an earlier run cannot carry over.
        builder.environment().put("SNMP_PERSISTENT_DIR", Files.createTempDirectory("snmpd").toString());
        // Output is discarded so a full pipe can never block snmpd.
        snmpd = builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // snmpd is up once it answers.
        Snmp probe = new Snmp(new DefaultUdpTransportMapping());
        // listen starts the transport so answers to the probe are received.
        probe.listen();
        CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + DEVICE_PORT), new OctetString("public"));
        // Each probe waits 200 ms for an answer.
        target.setTimeout(200);
        PDU request = new PDU();
        request.add(new VariableBinding(new OID(HostSupport.LABEL_OID)));
        // getResponse is null on a timeout; after 50 attempts the loop ends without failing, and
        // the tests then fail on their own answers.
        for (int attempt = 0; attempt < 50 && probe.send(request, target).getResponse() == null; attempt++) {
            Thread.sleep(100);
        }
        probe.close();
        // The host starts only after snmpd answers.
        HostSupport.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        HostSupport.stop();
        // Sends the default termination signal through the kill command, then waits until snmpd
        // has exited and freed its port.
        new ProcessBuilder("kill", Long.toString(snmpd.pid())).start().waitFor();
        snmpd.waitFor();
    }

    @Test
    public void pingWritesTheFirstAnsweringConfigurationAndReadsTheData() throws Exception {
        String answering = community("2c", "public", DEVICE_PORT);
        // Configurations are tried in order: the first has no community or port, the second a
        // wrong community, the third answers and is the one written into the agent.
        JsonNode result = call("command snmpPingCommand {\"parameterData\": {\"agent\": {\"address\": \"127.0.0.1\"}, \"configurations\": ["
                + "{\"snmp\": {\"snmpVersion\": \"2c\"}}, " + community("2c", "wrong", DEVICE_PORT) + ", " + answering + "], \"data\": " + DATA + "}}");
        // Compares JSON trees, so field order does not matter.
        assertEquals(HostSupport.MAPPER.readTree(answering), result.path("agent").get("protocolConfiguration"));
        // Index 1 is the name property of DATA.
        assertEquals("OctetString", result.get("data").get(1).get("valueType").asText());
    }

    @Test
    public void pingFailsWhenNoConfigurationAnswersOrTheHostIsUnknown() throws Exception {
        // A v1 request with a wrong community gets no answer, which the command reports as 404.
        JsonNode none = call("command snmpPingCommand {\"parameterData\": {\"agent\": {\"address\": \"127.0.0.1\"}, \"configurations\": ["
                + community("1", "wrong", DEVICE_PORT) + "]}}");
        assertEquals(404, none.get("status").asInt());
        assertEquals("No protocol configuration got an answer from the device.", none.get("message").asText());

        // The .invalid top-level domain is reserved and never resolves, which the command reports
        // as 400.
        JsonNode unknown = call("command snmpPingCommand {\"parameterData\": {\"agent\": {\"address\": \"no-such-host.invalid\"}, "
                + "\"configurations\": [" + community("2c", "public", DEVICE_PORT) + "]}}");
        assertEquals(400, unknown.get("status").asInt());
        assertEquals("The host no-such-host.invalid is unknown.", unknown.get("message").asText());
    }

    @Test
    public void getDataReadsEachPropertyWithItsType() throws Exception {
        JsonNode data = getData(community("2c", "public", DEVICE_PORT), DATA).get("data");
        assertEquals("TimeTicks", data.get(0).get("valueType").asText());
        // Uptime is reported as a plain count of ticks, digits only.
        assertTrue(data.get(0).get("value").asText().matches("\\d+"));
        assertEquals("OctetString", data.get(1).get("valueType").asText());
        assertFalse(data.get(1).get("value").asText().isEmpty());
    }

    @Test
    public void getDataOverV1DropsTheMissingOidAndReturnsTheOthers() throws Exception {
        // The middle OID does not exist on the agent; over v1 the answer still holds the other
        // two, and the missing one has no value.
        JsonNode data = getData(community("1", "public", DEVICE_PORT), "[{\"alias\": \"uptime\", \"address\": \"1.3.6.1.2.1.1.3.0\"}, "
                + "{\"alias\": \"missing\", \"address\": \"1.3.6.1.2.1.1.99.0\"}, {\"alias\": \"name\", \"address\": \"1.3.6.1.2.1.1.5.0\"}]")
                .get("data");
        assertEquals("TimeTicks", data.get(0).get("valueType").asText());
        assertFalse(data.get(1).has("value"));
        assertEquals("OctetString", data.get(2).get("valueType").asText());
    }

    @Test
    public void getDataOverV3AtBothSecurityLevels() throws Exception {
        // privuser and authuser must be the version 3 users of the stub config.
        JsonNode authPriv = getData(v3("privuser", "authPriv", "authpassword", ", \"privacyAlgorithm\": \"AESPriv\", "
                + "\"privacyPassword\": \"privpassword\""), DATA);
        assertEquals("OctetString", authPriv.get("data").get(1).get("valueType").asText());
        JsonNode authNoPriv = getData(v3("authuser", "authNoPriv", "authpassword", ""), DATA);
        assertEquals("OctetString", authNoPriv.get("data").get(1).get("valueType").asText());
    }

    @Test
    public void getDataFailsOnAWrongPasswordOrASilentDevice() throws Exception {
        JsonNode wrongPassword = getData(v3("authuser", "authNoPriv", "wrongpassword", ""), DATA);
        assertEquals(400, wrongPassword.get("status").asInt());
        // An authentication failure is reported as 400 with the agent's report text.
        assertEquals("The SNMP v3 request returned the error: Wrong Digest.", wrongPassword.get("message").asText());

        // Nothing listens on the next port; only the start of the message is checked, since the
        // rest includes the configuration.
        JsonNode silent = getData(community("2c", "public", DEVICE_PORT + 1), DATA);
        assertEquals(404, silent.get("status").asInt());
        assertTrue(silent.get("message").asText().startsWith("The SNMP request to 127.0.0.1 failed with the configuration"));
    }

    /**
     * Wraps the configuration and data in the get-data command's request.
     */
    private static JsonNode getData(String configuration, String data) throws Exception {
        return call("command performGetDataHandler {\"parameterData\": {\"agent\": {\"address\": \"127.0.0.1\", \"protocolConfiguration\": "
                + configuration + "}, \"data\": " + data + "}}");
    }

    /**
     * Timeout 1 and retries 0 keep a request to a silent port short.
     */
    private static String community(String version, String community, int port) {
        return "{\"protocolProgrammaticName\": \"snmp\", \"snmp\": {\"snmpVersion\": \"" + version + "\", \"readCommunity\": \"" + community
                + "\"}, \"communicationProperties\": {\"port\": " + port + ", \"timeout\": 1, \"retries\": 0}}";
    }

    private static String v3(String user, String securityLevel, String authPassword, String privacy) {
        return "{\"protocolProgrammaticName\": \"snmp\", \"snmp\": {\"snmpVersion\": \"3\", \"version3Configuration\": {\"username\": \"" + user
                + "\", \"securityLevel\": \"" + securityLevel + "\", \"authAlgorithm\": \"SHA1Auth\", \"authPassword\": \"" + authPassword + "\""
                + privacy + "}}, \"communicationProperties\": {\"port\": " + DEVICE_PORT + ", \"timeout\": 1, \"retries\": 0}}";
    }
}
