package miralia.sdk.core;

import android.content.Context;
import android.os.Handler;

import com.welviro.sdk.rest.RestConfiguration;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Static holder for the whole SDK. initialize() must run before getObjectMapper(), and the other
 * getters return null until it has.
 */
public class NovoSdk
{
    private static RestConfiguration configuration;
    private static SessionCache cache;

    private static Handler handler;

    public static ObjectMapper getObjectMapper()
    {
        // Fails loudly rather than returning null, so a call made before initialize() shows up at
        // once.
        if (configuration != null)
            return configuration.getObjectMapper();
        else
            throw new IllegalStateException("NovoSDK has not been initialized!");
    }

    private static class PinnedSubjectTrustManager implements X509TrustManager
    {
        /**
         * Splits a subject such as "CN=a, OU=b" into key and value pairs. A value that contains a
         * comma is cut at that comma.
         */
        private final Pattern subjectPattern = Pattern.compile("\\s*([^=]+)=([^,]+),?");

        private final X509TrustManager defaultTrustManager;

        public PinnedSubjectTrustManager() throws GeneralSecurityException {
            // A null KeyStore makes the factory use the platform's system trust store. This
            // default manager is the fallback for every chain not handled here.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);

            // Takes the first manager the factory returns and casts it to X509TrustManager.
            defaultTrustManager = (X509TrustManager)factory.getTrustManagers()[0];
        }

        // A single certificate whose subject matches the expected fields skips the platform check.
        private boolean shouldDelegateToDefault(X509Certificate[] chain) {
            // A null, empty or multi-certificate chain always goes to the platform check.
            if (chain == null || chain.length != 1)
                return true;

            String subject = chain[0].getSubjectDN().getName();
            if (subject == null)
                return true;

            // A key that repeats in the subject keeps its last value.
            Map<String, String> subjectParts = new HashMap<String, String>();

            Matcher matcher = subjectPattern.matcher(subject);
            while (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);

                if (key != null && value != null)
                    subjectParts.put(key, value);
            }

            String CN = subjectParts.get("CN");
            String OU = subjectParts.get("OU");
            String O  = subjectParts.get("O");
            String L  = subjectParts.get("L");
            String ST = subjectParts.get("ST");
            String C  = subjectParts.get("C");

            return !("Example Corp".equals(CN) && "Example Corp R&D".equals(OU) &&
                    O != null && O.startsWith("Example Corp") &&
                    ("Springfield".equals(L) || "Riverton".equals(L)) &&
                    "CO".equals(ST) && "US".equals(C));
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            if (shouldDelegateToDefault(x509Certificates))
                defaultTrustManager.checkClientTrusted(x509Certificates, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            if (shouldDelegateToDefault(x509Certificates))
                defaultTrustManager.checkServerTrusted(x509Certificates, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Does nothing when the keystore resource id is 0. If building the context throws, the
     * configuration keeps whatever socket factory it already had.
     */
    private static void configureSsl(Context context) {
        if (configuration.getKeystoreResourceId() == 0)
            return;

        try {
            TrustManager[] trustManagers = new TrustManager[] {
                    new PinnedSubjectTrustManager()
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom leave those to the provider's defaults.
            sslContext.init(null, trustManagers, null);

            configuration.setNovoSocketFactory(sslContext.getSocketFactory());

            configuration.setNovoHostNameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    return true;
                }
            });
        }
        catch (Exception ignored) { }
    }

    /**
     * Must run on a thread that has a Looper, because new Handler() binds to the calling thread's
     * Looper and throws otherwise. The static configuration field is set before configureSsl(),
     * which reads it. readSettings() also runs first, so configureSsl() sees values loaded from
     * settings.
     */
    public static void initialize(Context context, RestConfiguration configuration)
    {
        handler = new Handler();
        // Creating the cache wipes the stored token keys and the "User" keys, so each initialize()
        // starts with no session.
        cache = SessionCache.create(context);
        NovoSdk.configuration = configuration;
        configuration.readSettings(context);
        configureSsl(context);
    }

    public static Handler getHandler() {
        return handler;
    }

    public static RestConfiguration getConfiguration() {
        return configuration;
    }

    public static SessionCache getCache() {
        return cache;
    }
}
