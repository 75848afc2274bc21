package com.galnerex.wise;

import com.galnerex.stub.StubServer;

import java.net.URI;

/**
 * The one stand-in server of a test JVM. The build reserves a free loopback port and hands it to the app as the
 * system property "wise.server.url" (the app's server-address setting); the server is started on that port.
 * Tests call {@code TestServer.get().reset()} in their @Before.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            String url = System.getProperty("wise.server.url");
            if (url == null) {
                server = StubServer.start(0);
                System.setProperty("wise.server.url", server.baseUrl());
            } else {
                server = StubServer.start(URI.create(url).getPort());
            }
        }
        return server;
    }
}
