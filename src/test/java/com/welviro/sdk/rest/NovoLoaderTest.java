/*
 * Runs NovoLoader end to end against the platform rule with a signed-in session. Each test builds
 * a product-search loader through start, which records every delivered list in delivered. The test
 * then waits on that list and reads paging state and errors through NovoLoader's static helpers.
 * One test checks that a second page is appended to the first. The other checks that a refused
 * search delivers null, keeps the server's message and cannot page on.
 */
package com.welviro.sdk.rest;

import android.app.Application;
import android.support.v4.content.Loader;

import com.welviro.sdk.StandInPlatform;
import com.welviro.sdk.model.PagingInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lists.ItemList;

import static com.welviro.oetouch.AppHarness.await;
import static com.welviro.sdk.StandInPlatform.*;
import static org.junit.Assert.*;

// The SDK on its own, as SdkApplication drives it, without the app's session wiring.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NovoLoaderTest {
    /**
     * A new platform is made for each test, and the static helpers used here (seedSignedInUser,
     * openSession, context) act on it.
     */
    @Rule
    public StandInPlatform platform = new StandInPlatform();

    /** A product search answer, as the app's list models read it. */
    public static class Products implements ItemList<JsonNode> {
        public List<JsonNode> products;

        @Override
        public List<JsonNode> getItems() {
            return products;
        }
    }

    /**
     * Lists in the order the loader delivered them. A failed load adds a null entry, so index 0 is
     * always the first delivery of the test.
     */
    private final List<List<JsonNode>> delivered = new ArrayList<>();

    /**
     * Seeds the signed-in user first and opens the session afterwards; every request in these
     * tests runs inside that session.
     */
    @Before
    public void signIn() {
        seedSignedInUser(new Date());
        openSession();
    }

    /**
     * The listener is registered before startLoading so the first delivery cannot arrive
     * unobserved. The returned loader is the handle the static NovoLoader helpers read.
     */
    private Loader<List<JsonNode>> start(ObjectListRequest<JsonNode, Products> request) {
        Loader<List<JsonNode>> loader = NovoLoader.loaderFor(context(), request);
        loader.registerListener(0, (l, data) -> delivered.add(data));
        loader.startLoading();
        return loader;
    }

    @Test
    public void listLoaderPagesAndAppendsTheNextPage() {
        // maxresults 1 limits each page to one product, so a search that matches several is sure
        // to leave a second page.
        Loader<List<JsonNode>> loader = start(ObjectListRequest.GET("/commerce/products", JsonNode.class, Products.class)
                .addQueryParam("cn", "HARB100")
                .addQueryParam("search", "valve")
                .addQueryParam("maxresults", "1"));
        await(() -> delivered.size() == 1);

        PagingInfo first = NovoLoader.getPagingInfo(loader);
        assertNull(NovoLoader.getError(loader));
        assertEquals(1, delivered.get(0).size());
        // These two checks are the precondition for loadMoreResults below: more than one match and
        // more results flagged.
        assertTrue(first.getTotalItems() > 1);
        assertTrue(first.areMoreResults());

        assertTrue(NovoLoader.loadMoreResults(loader));
        await(() -> delivered.size() == 2);

        // The second delivery holds the whole list so far: the first page's item at index 0 and
        // the new one after it.
        List<JsonNode> both = delivered.get(1);
        assertEquals(2, both.size());
        assertEquals(delivered.get(0).get(0), both.get(0));
        assertNotEquals(both.get(0).get("productId"), both.get(1).get("productId"));
        // Two items sit at positions 0 and 1, so the page that was just added ends at index 1.
        assertEquals(1, NovoLoader.getPagingInfo(loader).getEndIndex());
    }

    @Test
    public void failedLoadDeliversNothingAndKeepsTheServerMessage() {
        // A one-letter search is refused by the server with a message asking to narrow the search.
        Loader<List<JsonNode>> loader = start(ObjectListRequest.GET("/commerce/products", JsonNode.class, Products.class)
                .addQueryParam("cn", "HARB100")
                .addQueryParam("search", "v"));
        await(() -> delivered.size() == 1);

        // A failed load delivers null, not an empty list.
        assertNull(delivered.get(0));
        assertFalse(NovoLoader.loadSucceeded(loader));
        assertTrue(NovoLoader.getError(loader).getMessage().contains("Please narrow your search"));
        // With no successful page loaded there is nothing to continue, so loadMoreResults reports
        // false.
        assertFalse(NovoLoader.loadMoreResults(loader));
    }
}
