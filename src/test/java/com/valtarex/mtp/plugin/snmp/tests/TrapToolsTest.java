package com.valtarex.mtp.plugin.snmp.tests;

import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.await;
import static com.valtarex.mtp.plugin.snmp.tests.HostSupport.labelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.taf.plugin.snmp.SnmpIntegrationTestTool.SNMPIntegrationTest;
import com.valtarex.taf.plugin.snmp.TrapGeneratorTool.SNMPTrapGeneratorClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both tools against the host, whose trap listener is on traps.json's destination port.
 */
public class TrapToolsTest {

    private static final String TRAPS = "src/test/java/com/valtarex/mtp/plugin/snmp/tests/traps.json";

    @BeforeClass
    public static void start() {
        HostSupport.start("taf-plugin-snmp.enable-trap-listener=true", "mtp.plugin.snmp.trap.transport.address=udp:127.0.0.1/10162");
    }

    @AfterClass
    public static void stop() {
        HostSupport.stop();
    }

    @Test
    public void generatorSendsTheTrapsOfTheFile() throws Exception {
        SNMPTrapGeneratorClient.main(new String[] { "127.0.0.1" });
        assertEquals(1, await("snmptraps", 1, trap -> labelled(trap, "v2c-trap")).size());
        assertEquals(1, await("snmptraps", 1, trap -> labelled(trap, "v1-trap")).size());
    }

    @Test
    public void checkerComparesTheStoredTrapsWithTheFile() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            SNMPIntegrationTest.main(new String[0]);
            Thread checker = new Thread(() -> SNMPIntegrationTest.main(new String[] { TRAPS }));
            checker.start();
            while (HostSupport.grid.getClientService().getConnectedClients().isEmpty()) {
                Thread.sleep(100);
            }
            Thread.sleep(2000);
            HostSupport.sendV2cTrap(10162, "1.3.6.1.4.1.8072.2.3.0.1", "v2c-trap");
            HostSupport.sendV1Trap(10162, "1.3.6.1.4.1.8072.2.3", "127.0.0.1", 1, "v1-trap");
            checker.join();
        } finally {
            System.setOut(console);
        }
        assertTrue(output.toString(), output.toString().startsWith("usage: FilenamePath"));
        assertTrue(output.toString(), output.toString().contains("Tests passed = 1    Tests failed = 1"));
    }
}
