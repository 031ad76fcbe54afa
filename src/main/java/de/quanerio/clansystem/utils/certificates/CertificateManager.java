/*
 * Runs an HTTPS endpoint on an embedded Jetty server in a background thread, serving clan and
 * member info under /v1/plugin behind a bearer-token filter. startServer hands the configured
 * token to the filter, then its thread gets a TLS context from getSslContextFactory, which builds
 * a JKS keystore with generateSelfSignedCertificate the first time. The thread then registers two
 * servlets, starts the server and blocks in join. The static server and serverThread fields are
 * shared by startServer and stopServer.
 */
package de.quanerio.clansystem.utils.certificates;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.rest.routes.filter.BearerTokenAuthFilter;
import de.quanerio.clansystem.utils.api.rest.routes.plugin.GET_ClanInfo;
import de.quanerio.clansystem.utils.api.rest.routes.plugin.GET_UserInfo;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.config.defaults.DefaultConfig;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class CertificateManager {
    /**
     * Assigned inside the server thread, so stopServer can still see null just after startServer
     * returns; it is not cleared after a stop.
     */
    private static Server server;
    /**
     * Only used to refuse a second start while this thread is alive; once the thread ends, after a
     * failure or a stop, startServer can run again.
     */
    private static Thread serverThread;

    static {
        // Runs once when the class loads; the "BC" provider name used when signing depends on this
        // registration.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static X509Certificate generateSelfSignedCertificate(KeyPair pair) throws Exception {
        // Erzeuge ein selbstsigniertes X.509-Zertifikat
        long now = System.currentTimeMillis();
        Date startDate = new Date(now);
        // The L suffix makes the product a long: one year is 31,536,000,000 ms, far past the int
        // range, so int arithmetic would overflow.
        Date endDate = new Date(now + 365L * 24 * 60 * 60 * 1000); // Gültigkeit: 1 Jahr

        // A random non-negative serial from 0 up to 2^128 − 1.
        BigInteger serialNumber = new BigInteger(128, new SecureRandom());

        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        certGen.setSerialNumber(serialNumber);
        // Subject and issuer are the same name, and the certificate is signed with the pair's own
        // private key, so it vouches for itself.
        certGen.setSubjectDN(new X500Principal("CN=0.0.0.0"));
        certGen.setIssuerDN(new X500Principal("CN=0.0.0.0"));
        certGen.setNotBefore(startDate);
        certGen.setNotAfter(endDate);
        certGen.setPublicKey(pair.getPublic());
        certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

        return certGen.generate(pair.getPrivate(), "BC");
    }

    /**
     * Returns null when a new keystore cannot be created, and startServer checks for that.
     */
    private static SslContextFactory.Server getSslContextFactory() {
        SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();

        // Path to the keystore and certificate
        File keystoreFile = new File(ClanSystem.getInstance().getDataFolder() + "/certificates/keystore.jks");
        // This one password protects both the keystore file and the key entry inside it. The
        // random fallback is an argument, so it is generated even when the key is set.
        String password = String.valueOf(ConfigPath.DEFAULTS_API_HTTPS_CERTIFICATE_PASSWORD.getOrElse(DefaultConfig.generateRandomPassword(8)));

        if (!keystoreFile.exists()) {
            try {
                // Generate a new keystore and self-signed certificate
                KeyStore keyStore = KeyStore.getInstance("JKS");
                // Loading from a null stream gives an empty keystore; entries cannot be added
                // before load.
                keyStore.load(null, null);

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();

                // Save the self-signed certificate
                String alias = "selfsigned";
                X509Certificate cert = generateSelfSignedCertificate(keyPair);
                // Stores the private key with a chain of one element, the self-signed certificate,
                // under that alias.
                keyStore.setKeyEntry(alias, keyPair.getPrivate(), password.toCharArray(), new Certificate[]{cert});

                // Save keystore to file
                keystoreFile.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(keystoreFile)) {
                    keyStore.store(fos, password.toCharArray());
                }
            } catch (Exception e) {
                // Any failure in key generation, signing or writing is printed and becomes a null
                // result.
                e.printStackTrace();
                return null;
            }
        }

        // Use existing keystore
        sslContextFactory.setKeyStorePath(keystoreFile.getAbsolutePath());
        // Jetty opens the keystore with this password, so it must equal the one used when the file
        // was written.
        sslContextFactory.setKeyStorePassword(password);
        sslContextFactory.setKeyStoreType("JKS");

        return sslContextFactory;
    }

    public static void startServer() {
        if (serverThread != null && serverThread.isAlive()) {
            new LogMessage(LogType.INFO).setText("Endpoint is already started.").send();
            return;
        }


        String token = String.valueOf(ConfigPath.DEFAULTS_API_AUTH_BEARER.getOrElse(DefaultConfig.generateRandomPassword(8)));
        // The filter is registered by class, not by instance, so the token is handed over here,
        // before the thread starts and before any request.
        BearerTokenAuthFilter.setValidToken(token);

        // The heavy work runs on this thread, so startServer returns at once; the thread then
        // stays in join for as long as the server runs.
        serverThread = new Thread(() -> {
            try {
                server = new Server();

                // HTTP configuration for SSL
                HttpConfiguration httpConfig = new HttpConfiguration();
                httpConfig.setSecureScheme("https");
                httpConfig.setSecurePort(6073);
                httpConfig.setOutputBufferSize(32768);

                // SSL configuration
                SecureRequestCustomizer secureRequestCustomizer = new SecureRequestCustomizer();
                // With both SNI checks off, a request is not rejected when the host name the
                // client sends does not match the certificate.
                secureRequestCustomizer.setSniRequired(false); // Disable SNI (Server Name Indication)
                secureRequestCustomizer.setSniHostCheck(false); // Do not check SNI
                httpConfig.addCustomizer(secureRequestCustomizer);

                // Load or generate SSL context factory
                SslContextFactory.Server sslContextFactory = getSslContextFactory();
                // Without a TLS context no connector can be built, so the thread logs and ends.
                if (sslContextFactory == null) {
                    new LogMessage(LogType.CRITICAL)
                            .setText("API Endpoint cannot be started. Error: Certificate cannot be loaded.")
                            .send();
                    Thread.currentThread().interrupt();
                    return;
                }

                // HTTPS configuration
                HttpConnectionFactory httpFactory = new HttpConnectionFactory(httpConfig);

                StringBuilder urlBuilder;
                String hostIP;
                // TLS is handled first and the decrypted stream is passed to the HTTP/1.1 factory
                // that carries httpConfig.
                try (ServerConnector sslConnector = new ServerConnector(server,
                        new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()),
                        httpFactory)) {

                    // The value is turned into text before parsing, so either a number or a string
                    // works; non-numeric text throws NumberFormatException, which the catch below
                    // logs as critical.
                    int portHttps = Integer.parseInt(ConfigPath.DEFAULTS_API_HTTPS_PORT.getOrElse("6074") + "");
                    sslConnector.setPort(portHttps);

                    urlBuilder = new StringBuilder();
                    hostIP = getHostIP();
                    sslConnector.setHost("0.0.0.0");
                    server.setConnectors(new Connector[]{sslConnector});
                }



                // Setup context for HTTPS
                ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
                context.setContextPath("/v1/plugin");
                context.addFilter(BearerTokenAuthFilter.class, "/*", null);
                server.setHandler(context);

                // Adding servlets
                context.addServlet(new ServletHolder(new GET_ClanInfo()), String.valueOf(ConfigPath.DEFAULTS_API_HTTPS_ENDPOINTS_CLAN_INFO_PATH.getOrElse("/clan/*")));
                context.addServlet(new ServletHolder(new GET_UserInfo()), String.valueOf(ConfigPath.DEFAULTS_API_HTTPS_ENDPOINTS_PLAYER_INFO_PATH.getOrElse("/member/*")));

                // Must come before getURI, which reads the bound connector.
                server.start();

                URI uri = server.getURI();
                urlBuilder.append("https://")
                        .append(hostIP.equalsIgnoreCase("unknown") ? uri.getHost() : "IP")
                        .append(":")
                        .append(uri.getPort())
                        .append(context.getContextPath());

                new LogMessage(LogType.INFO).setText("Endpoint " + urlBuilder + ". Ready for connections...").send();
                new LogMessage(LogType.INFO).setText("Bearer token: " + token).send();

                // Blocks until stopServer stops the server, after which the thread ends.
                server.join();
            } catch (Exception e) {
                // Any exception, including a failed bind in start, is logged with its message.
                new LogMessage(LogType.CRITICAL)
                        .setText("API Endpoint cannot be started. Error: " + e.getMessage())
                        .send();
                Thread.currentThread().interrupt();
            }
        });
        serverThread.start();
    }

    /**
     * Returns "Unknown" when the local host cannot be resolved.
     */
    public static String getHostIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ignored) {
            return "Unknown";
        }
    }

    public static void stopServer() {
        // Nothing to stop before the first start has created the server.
        if (server == null) return;

        try {
            server.stop();
            new LogMessage(LogType.INFO).setText("Endpoint stopped.").send();
        } catch (Exception e) {
            // Rethrown unchecked, so callers do not have to declare the checked exception from
            // stop.
            throw new RuntimeException(e);
        }
    }
}
