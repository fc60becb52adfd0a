/*
 * Checks that a link with no scheme counts as special and becomes an http URI, while a link
 * already using https is not special.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void linksWithoutASchemeOpenAsWebPages() {
        assertTrue(UrlUtils.isSpecialUrl("www.example.com/specs/valve.pdf"));
        assertEquals("http://www.example.com/specs/valve.pdf", UrlUtils.toSpecialUri("www.example.com/specs/valve.pdf").toString());
        assertFalse(UrlUtils.isSpecialUrl("https://www.example.com/specs/valve.pdf"));
    }
}
