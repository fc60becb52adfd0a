/*
 * Checks that LabelAdapter draws the selected item with the picker's title string above the
 * labeler's text, in the set text color, while drop-down rows show only the label.
 */
package ui.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LabelAdapterTest {

	@Test
	public void selectedItemShowsThePickersTitleAboveItsLabel() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		LabelAdapter<Integer> adapter = new LabelAdapter<Integer>(context, R.string.app_name, new ArrayList<Integer>(Arrays.asList(7, 12)));
		adapter.setLabeler(item -> "Branch " + item);
		adapter.setTextColor(Color.RED);

		// Position 1 holds 12, so the labeler gives "Branch 12".
		View selected = adapter.getView(1, null, parent);
		assertEquals(context.getString(R.string.app_name), ((TextView) selected.findViewById(R.id.title_view)).getText().toString());
		TextView label = selected.findViewById(R.id.label_view);
		assertEquals("Branch 12", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());

		// The drop-down row is a bare TextView with no title, so it can be cast directly.
		assertEquals("Branch 7", ((TextView) adapter.getDropDownView(0, null, parent)).getText().toString());
	}
}
