/*
 * Test support that starts a fresh gateway stub for each call and hands back the example's
 * settings aimed at it. Keys are generated once per JVM into a temp directory that is kept in a
 * static field. Every key path and the bill directory are moved into that directory, and the port
 * and alipay_ip are set to the stub's actual port.
 */
package kd.ebg.aqap.banks.alipay.cmp;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import example.AlipayExample;
import gateway.AlipayGatewayStub;

/**
 * Starts a fresh gateway stand-in on its sample settings and ledger, with keys that stubs/keys.sh
 * makes once, and gives the example's sample settings pointed at it.
 */
public class GatewayFixture {
    private static Path keys;
    private static HttpServer server;

    public static Properties start(String... gatewaySettings) throws Exception {
        if (keys == null) {
            keys = Files.createTempDirectory("alipay-keys");
            // The key script has to exit with 0, otherwise the fixture fails before any stub
            // starts.
            assertEquals(0, new ProcessBuilder("bash", "stubs/keys.sh", keys.toString()).inheritIO().start().waitFor());
        }
        Properties gateway = AlipayExample.load("stubs/gateway.properties");
        // Port 0 lets the stub pick a free port, which is read back from its address further down.
        gateway.setProperty("port", "0");
        gateway.setProperty("keys", keys.toString());
        // Extra arguments come as key, value pairs that override the stub's sample settings.
        for (int i = 0; i < gatewaySettings.length; i += 2) {
            gateway.setProperty(gatewaySettings[i], gatewaySettings[i + 1]);
        }
        if (server != null) {
            // The previous stub is stopped so that each test runs against a new one.
            server.stop(0);
        }
        server = AlipayGatewayStub.start(gateway);
        Properties settings = AlipayExample.load("example/alipay.properties");
        for (String key : settings.stringPropertyNames()) {
            // Every value holding "keys/" is pointed at the generated key directory.
            settings.setProperty(key, settings.getProperty(key).replace("keys/", keys + "/"));
        }
        settings.setProperty("port", String.valueOf(server.getAddress().getPort()));
        settings.setProperty("alipay_ip", "localhost:" + server.getAddress().getPort());
        settings.setProperty("bill_files_dir", keys.resolve("bills").toString());
        return settings;
    }
}
