/*
 * Runs the trap generator and the trap checker tools against a host whose listener is on port
 * 10162. The generator test sends the traps of traps.json, then runs on two generated files under
 * a temporary user.dir, and finally checks that none of the generator's transport threads is left.
 * The checker tests run it in a thread of this JVM and in a separate JVM, send it traps while it
 * waits, and read its printed report.
 */
package com.valtarex.mtp.plugin.snmp.tests;

import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.await;
import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.labelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.SNMPIntegrationTest;
import com.valtarex.taf.plugin.snmp.TrapGeneratorTool.SNMPTrapGeneratorClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both tools against the host, whose trap listener is on traps.json's destination port.
 */
public class TrapToolsTest {

    /**
     * Relative to the working directory; the in-JVM checker test passes it as the file argument.
     */
    private static final String TRAPS = "src/test/java/com/valtarex/mtp/plugin/snmp/tests/traps.json";

    @BeforeClass
    public static void start() {
        // Port 10162 must match the destination port the trap files use.
        HostSupport.start("taf-plugin-snmp.enable-trap-listener=true", "mtp.plugin.snmp.trap.transport.address=udp:127.0.0.1/10162");
    }

    @AfterClass
    public static void stop() {
        HostSupport.stop();
    }

    @Test(timeout = 60000)
    public void generatorSendsTheTrapsOfTheFile() throws Exception {
        // The test expects traps labelled v2c-trap and v1-trap in snmptraps afterwards.
        SNMPTrapGeneratorClient.main(new String[] { "127.0.0.1" });
        assertEquals(1, await("snmptraps", 1, trap -> labelled(trap, "v2c-trap")).size());
        assertEquals(1, await("snmptraps", 1, trap -> labelled(trap, "v1-trap")).size());

        // The generator reads the file under user.dir. Its counters carry over: with 2 traps
        // sent, a limit of 3 leaves room for one more.
        String home = System.getProperty("user.dir");
        Path dir = Files.createTempDirectory("generator");
        // The same relative path under the temporary directory, so the generator finds its file
        // where it looks.
        Path file = dir.resolve(TRAPS);
        Files.createDirectories(file.getParent());
        // %s takes the definitions; delays of 0 keep each run short.
        String limited = "{\"trapsDelay\": 0, \"trapsInBetweenDelay\": 0, \"trapsCountLimit\": 3, \"trapBatchSizeBeforeDelay\": 0, \"trapDefinitions\": [%s]}";
        System.setProperty("user.dir", dir.toString());
        try {
            // No definitions: nothing can be sent, so it returns at once.
            Files.write(file, String.format(limited, "").getBytes());
            SNMPTrapGeneratorClient.execute("127.0.0.1");
            // No community: the send throws once its transport listens, and counts as failed.
            Files.write(file, String.format(limited, "{\"destinationPort\": 10162, \"trapOid\": \".1.3.6.1.4.1.8072.2.3.0.1\", \"snmpVersion\": \"2c\"}").getBytes());
            SNMPTrapGeneratorClient.execute("127.0.0.1");
        } finally {
            // Restored in finally so later tests read the real traps.json.
            System.setProperty("user.dir", home);
        }
        // Up to 50 rounds of 100 ms for the generator's transport threads to end.
        for (int attempt = 0; attempt < 50 && generatorTransports() > 0; attempt++) {
            Thread.sleep(100);
        }
        assertEquals(0, generatorTransports());
    }

    /** The generator's transports listen on the wildcard address, each with its own thread. */
    private static long generatorTransports() {
        // Counts live threads by name, so any thread named with this prefix counts.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("DefaultUDPTransportMapping_0.0.0.0/")).count();
    }

    @Test
    public void checkerComparesTheStoredTrapsWithTheFile() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Autoflush, so all the checker prints reaches the buffer.
        System.setOut(new PrintStream(output, true));
        try {
            // Without arguments the checker prints its usage, which must be the first output for
            // the assertion below.
            SNMPIntegrationTest.main(new String[0]);
            Thread checker = new Thread(() -> SNMPIntegrationTest.main(new String[] { TRAPS }));
            checker.start();
            // Waits until the checker has joined the grid as a client, then two seconds more
            // before sending.
            while (HostSupport.grid.getClientService().getConnectedClients().isEmpty()) {
                Thread.sleep(100);
            }
            Thread.sleep(2000);
            // The assertion below expects one passed and one failed test from these two traps.
            HostSupport.sendV2cTrap(10162, "1.3.6.1.4.1.8072.2.3.0.1", "v2c-trap");
            HostSupport.sendV1Trap(10162, "1.3.6.1.4.1.8072.2.3", "127.0.0.1", 1, "v1-trap");
            // Waits for the checker to print its report.
            checker.join();
        } finally {
            System.setOut(console);
        }
        assertTrue(output.toString(), output.toString().startsWith("usage: FilenamePath"));
        // The spacing between the two counts must match exactly.
        assertTrue(output.toString(), output.toString().contains("Tests passed = 1    Tests failed = 1"));
    }

    @Test(timeout = 60000)
    public void checkerPassesATrapThatMatchesOneOfTwoDefinitionsWhileTrapsKeepArriving() throws Exception {
        // Two definitions that differ only in their binding's value. The checker runs in its own
        // JVM, and traps arrive through its wait and its report.
        String definition = "{\"sourceIp\": \"127.0.0.1\", \"trapOid\": \".1.3.6.1.4.1.8072.2.3.0.1\", \"snmpVersion\": \"2c\", \"varBindingSize\": 1, \"variableBindings\": [{\"oid\": \".1.3.6.1.2.1.1.5.0\", \"value\": \"%s\", \"test\": \"EQ\"}]}";
        // The two %s are filled in order with "burst" and "other", so each trap matches only the
        // first definition.
        Path file = Files.createTempFile("checker", ".json");
        Files.write(file, String.format("{\"integrationServerIp\": \"127.0.0.1\", \"gridPathName\": \"snmptraps\", \"trapsWaitPeriod\": 3, \"trapsCountLimit\": 0, \"trapDefinitions\": [" + definition + ", " + definition + "]}", "burst", "other").getBytes());
        Path output = Files.createTempFile("checker", ".out");
        // A separate JVM on this JVM's classpath, with its output and errors in one file.
        Process checker = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                SNMPIntegrationTest.class.getName(), file.toString()).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // Sends a trap every 5 ms for as long as the checker runs, so traps arrive through its
        // wait and its report.
        while (checker.isAlive()) {
            HostSupport.sendV2cTrap(10162, "1.3.6.1.4.1.8072.2.3.0.1", "burst");
            Thread.sleep(5);
        }
        String report = new String(Files.readAllBytes(output));
        assertFalse(report, report.contains("Exception"));
        assertTrue(report, report.contains("Tests failed = 0"));
        // The trailing space keeps a count such as 10 from matching "Tests passed = 0".
        assertFalse(report, report.contains("Tests passed = 0 "));
    }
}
