/*
 * Stores SalespersonSettings as two printer ids and five switches in a private preferences file,
 * one key per value. loadSettings and saveSettings must use identical key strings for a value to
 * round-trip.
 */
package app.sales;

import android.content.Context;
import android.content.SharedPreferences;

import com.welviro.oetouch.model.SalespersonSettings;

/**
 * Keeps the settings page's choices in the app's preferences. Settings never saved read as no
 * printer and every switch off.
 */
public class SettingsStore {
    /**
     * Renaming this file name leaves earlier saved settings behind, so every load would return the
     * defaults.
     */
    private static final String PREFS_NAME = "salesperson_settings";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new settings object on each call. A key never written reads as null for the ids and
     * false for the switches.
     */
    public static SalespersonSettings loadSettings(Context context) {
        SharedPreferences prefs = preferences(context);
        SalespersonSettings settings = new SalespersonSettings();
        settings.setPrinterLocationId(prefs.getString("printer_location_id", null));
        settings.setPrinterId(prefs.getString("printer_id", null));
        settings.setHidePricing(prefs.getBoolean("hide_pricing", false));
        settings.setScanAsDescription(prefs.getBoolean("scan_as_description", false));
        settings.setPromptForFollowup(prefs.getBoolean("prompt_for_followup", false));
        settings.setDisplayItemComments(prefs.getBoolean("display_item_comments", false));
        settings.setAllCapsText(prefs.getBoolean("all_caps_text", false));
        return settings;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * loadSettings right after sees the new values. Writing a null id removes its key, which loads
     * back as null.
     */
    public static void saveSettings(Context context, SalespersonSettings settings) {
        preferences(context).edit()
                .putString("printer_location_id", settings.getPrinterLocationId())
                .putString("printer_id", settings.getPrinterId())
                .putBoolean("hide_pricing", settings.isHidePricing())
                .putBoolean("scan_as_description", settings.isScanAsDescription())
                .putBoolean("prompt_for_followup", settings.isPromptForFollowup())
                .putBoolean("display_item_comments", settings.isDisplayItemComments())
                .putBoolean("all_caps_text", settings.isAllCapsText())
                .apply();
    }
}
