/*
 * Base class for tests that need the stub server. One server serves each test class: it is started
 * in @BeforeClass, before Robolectric creates the application, and stopped in @AfterClass.
 * AppStatics.reset runs after every test. Subclasses use the shared server field and can call
 * restartBackend to get a server with its starting data again.
 */
package com.zalmefen.uaeexchange;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Base of the tests that talk to the backend stand-in: it starts before Robolectric creates
 * AppClass (so the app reads its settings), stops after the class, and the app's static caches are
 * cleared after each test.
 */
public abstract class BackendTest {

    protected static StubServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Stops the stand-in and starts a fresh one, with its first data, on the same address. */
    protected static void restartBackend() throws IOException {
        // The port is read before stopping, so the new server listens on the address the app
        // already has configured.
        int port = server.port();
        server.stop();
        server = StubServer.start(port);
    }

    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }
}
