package com.galnerex.wise;

import com.galnerex.stub.StubServer;

import java.net.URI;
import java.util.Properties;

/**
 * The one stand-in server of a test JVM. The build reserves a free loopback port and hands it to the app as the
 * system property "wise.server.url" (the app's server-address setting); the server is started on that port.
 * Tests call {@code TestServer.get().reset()} in their @Before.
 * Each Robolectric sandbox loads this class anew; the sandbox that asks last takes the port over (the server
 * that holds it is stopped through the JVM-wide system properties).
 */
public final class TestServer {
    private static final String HOLDER = "wise.stub.server.stop";
    private static StubServer server;
    private static Runnable stop;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            Object holder = properties.get(HOLDER);
            if (server == null || holder != stop) {
                if (holder instanceof Runnable) {
                    ((Runnable) holder).run();
                }
                String url = System.getProperty("wise.server.url");
                if (url == null) {
                    server = StubServer.start(0);
                    System.setProperty("wise.server.url", server.baseUrl());
                } else {
                    server = StubServer.start(URI.create(url).getPort());
                }
                stop = server::stop;
                properties.put(HOLDER, stop);
            }
        }
        return server;
    }
}
