package com.elverel.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;

/**
 * Stand-in for Active Directory: the UnboundID in-memory LDAP server, schema checking off, base
 * DC=localhost, loaded with directory.ldif, with a plain and an LDAPS listener on this machine.
 */
public final class StandInDirectory {

    /** The bind account of directory.ldif. */
    public static final String BIND_DN = "CN=LDAP Service,CN=Users,DC=localhost";
    public static final String BIND_PASSWORD = "Secret-1";

    private StandInDirectory() {
    }

    public static InMemoryDirectoryServer start(int port, int sslPort) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=localhost");
        config.setSchema(null);

        // A self-signed certificate for the LDAPS listener; its temporary keystore goes once read.
        ObjectPair<File, char[]> keyStore =
                SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("StandInDirectory", "PKCS12");
        KeyStoreKeyManager keyManager = new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond());
        Files.delete(keyStore.getFirst().toPath());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        config.setListenerConfigs(
                InMemoryListenerConfig.createLDAPConfig("ldap", loopback, port, null),
                InMemoryListenerConfig.createLDAPSConfig("ldaps", loopback, sslPort,
                        new SSLUtil(keyManager, null).createSSLServerSocketFactory(), null));

        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        try (InputStream ldif = StandInDirectory.class.getResourceAsStream("/directory.ldif")) {
            server.importFromLDIF(true, new LDIFReader(ldif));
        }
        server.startListening();
        return server;
    }

    /**
     * Starts the directory for the example: arguments are the plain and the LDAPS port.
     */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.printf("Stand-in directory on ldap://localhost:%s and ldaps://localhost:%s (Ctrl-C stops it)%n",
                args[0], args[1]);
    }

}
