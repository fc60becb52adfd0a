package miralia.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.welviro.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Everything lives in the private preferences file "MiraliaSDK". Writes use apply(), so they reach
 * disk asynchronously, but reads made afterwards see them at once.
 */
public class SessionCache
{
    private ObjectMapper objectMapper;
    private SharedPreferences preferences;

    /**
     * These keys are removed on every construction, together with any key that starts with
     * "com.miralia.sdk:User".
     */
    private static final String[] preferenceKeys = new String[] {
            "com.miralia.sdk:TokenInformationTokenKey",
            "comm.miralia.sdk:TokenInformationUsernameKey",
            "com.miralia.sdk:TokenInformationSubscriberIdKey",
            "com.miralia.sdk:TokenInformationLicenseCheckDateKey",
            "com.miralia.sdk:TokenInformationAccountIdKey"
    };

    private SessionCache(SharedPreferences preferences)
    {
        this.preferences = preferences;

        JsonFactory factory = new JsonFactory();
        // Keeps the generator from closing the writer it writes to.
        factory.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

        objectMapper = new ObjectMapper(factory);
        // Cached JSON that still carries fields the class no longer has can be read without
        // failing.
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Entries under "com.welviro.sdk:cache:", the fingerprint flag, the push id and the
        // installation ids are not touched here. They survive a restart.
        clearUserData();
    }

    private void clearUserData()
    {
        // Matching keys are gathered first and then removed in one editor, applied a single time.
        List<String> keysToRemove = new ArrayList<String>();

        for (String key : preferences.getAll().keySet())
            if (key.startsWith("com.miralia.sdk:User"))
                keysToRemove.add(key);

        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keysToRemove)
            editor.remove(key);

        for (String key : preferenceKeys)
            editor.remove(key);

        editor.apply();
    }

    /**
     * A null object writes nothing. The key is built from the simple class name, so classes in
     * different packages that share a simple name overwrite each other's entry.
     */
    public void cacheObject(Object object) {
        if (object == null)
            return;

        String key = cacheKey(object.getClass());

        // If serialization fails, nothing is written and any earlier value for this class stays.
        try {
            String string = objectMapper.writeValueAsString(object);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, string);
            editor.apply();
        } catch (IOException e) {
            new StringBuilder().append("Error caching object: ").append(key);
        }
    }

    public void removeCachedObject(Class<?> cls)
    {
        String key = cacheKey(cls);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when it cannot be
     * parsed as cls.
     */
    public <T> T loadCachedObject(Class<T> cls) {
        String key = cacheKey(cls);
        T result = null;

        String string = preferences.getString(key, null);
        if (!StringUtils.isNullOrEmpty(string)) {
            try {
                result = objectMapper.readValue(string, cls);
            } catch (IOException e) {
                new StringBuilder().append("Error reading cached object: ").append(key);
            }
        }

        return result;
    }

    public boolean isFingerprintEnabled() {
        // Defaults to false when the flag has never been set.
        return preferences.getBoolean("com.welviro.sdk:UseFingerprint", false);
    }

    public void setFingerprintEnabled(boolean enableFingerprint)
    {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.welviro.sdk:UseFingerprint", enableFingerprint);
        editor.apply();
    }

    public String getValue(String key) {
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    public void putValue(String key, String value)
    {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);
        editor.apply();
    }

    public String getPushRegistrationId()
    {
        // Returns "" rather than null when no id has been stored.
        return preferences.getString("com.welviro.sdk:PushRegistrationId", "");
    }

    public void setPushRegistrationId(String registrationId)
    {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("com.welviro.sdk:PushRegistrationId", registrationId);
        editor.apply();
    }

    public String getInstallationId(String appId)
    {
        // One entry per appId. For example, appId "x" is stored under
        // "com.welviro.sdk:InstallationId:x". Returns null when no id has been stored for that
        // appId.
        return getValue("com.welviro.sdk:InstallationId:" + appId);
    }

    public void putInstallationId(String appId, String installationId)
    {
        putValue("com.welviro.sdk:InstallationId:" + appId, installationId);
    }

    private String cacheKey(Class<?> cls) {
        // For example, Foo.class maps to "com.welviro.sdk:cache:Foo".
        return "com.welviro.sdk:cache:" + cls.getSimpleName();
    }

    public static SessionCache create(Context context) {
        // MODE_PRIVATE limits the file to this app's uid.
        return new SessionCache(context.getSharedPreferences("MiraliaSDK", Context.MODE_PRIVATE));
    }
}
