/*
 * Checks that the all-caps setting, once saved, makes `UpperCaseFilters.applyAllCaps` give new
 * text fields an `AllCaps` input filter, and that saving it leaves the other saved settings
 * intact.
 */
package app.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import app.display.UpperCaseFilters;
import com.welviro.oetouch.model.SalespersonSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void savedAllCapsSwitchCapitalizesInputsAndKeepsOtherSettings() {
        Context context = RuntimeEnvironment.getApplication();
        EditText before = new EditText(context);
        UpperCaseFilters.applyAllCaps(context, before);
        // Before any save the store has all-caps off, so `applyAllCaps` must leave the field with
        // no filters at all.
        assertEquals(0, before.getFilters().length);

        // Load, change and save the whole settings object, so the printer location shows whether
        // saving one switch rewrites or drops the other fields.
        SalespersonSettings settings = SettingsStore.loadSettings(context);
        settings.setPrinterLocationId("LOC2");
        settings.setAllCapsText(true);
        SettingsStore.saveSettings(context, settings);

        EditText after = new EditText(context);
        UpperCaseFilters.applyAllCaps(context, after);
        // Exactly one filter, so the setting adds the capitalizing filter once and nothing else.
        assertEquals(1, after.getFilters().length);
        assertTrue(after.getFilters()[0] instanceof InputFilter.AllCaps);
        // Read back from the store, not from the object in hand, so this proves the location was
        // persisted.
        assertEquals("LOC2", SettingsStore.loadSettings(context).getPrinterLocationId());
    }
}
