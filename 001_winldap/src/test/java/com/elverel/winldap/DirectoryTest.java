/*
 * Base for tests that need a live directory: one in-memory server starts before a test class runs
 * and is shut down after it, and connect opens a fresh native connection to it with the bind
 * account and both ports.
 */
package com.elverel.winldap;

import static com.elverel.stubs.StandInDirectory.BIND_DN;
import static com.elverel.stubs.StandInDirectory.BIND_PASSWORD;

import com.elverel.stubs.StandInDirectory;
import com.elverel.winldap.dll.TabWinLDAP;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the stand-in directory for a test class, on the ports of the build's LDAPURI.
 */
public abstract class DirectoryTest {

    protected static final int PORT = 10389;
    protected static final int SSL_PORT = 10636;

    protected static InMemoryDirectoryServer s_directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        s_directory = StandInDirectory.start(PORT, SSL_PORT);
    }

    @AfterClass
    public static void stopDirectory() {
        // Passing true also closes client connections still open, so a test that leaks one does
        // not keep the server's ports busy for the next class.
        s_directory.shutDown(true);
    }

    protected static TabWinLDAP connect() {
        return new TabWinLDAP("localhost", PORT, SSL_PORT, BIND_DN, BIND_PASSWORD);
    }
}
