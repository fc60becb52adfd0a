/*
 * Sorts five orders under each OrderComparator option and compares the resulting release ids; one
 * order has no ship date and one has an empty PO.
 */
package app.display;

import com.welviro.oetouch.model.Order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OrderComparatorTest {

    /**
     * shipDay counts whole days from the epoch, so 10 gives 864000000 ms; a negative value leaves
     * the ship date null.
     */
    private static Order order(String releaseId, String po, long shipDay) {
        Order o = new Order();
        o.setOrderReleaseId(releaseId);
        o.setCustomerPo(po);
        o.setShipDate(shipDay < 0 ? null : new Date(shipDay * 86400000L));
        return o;
    }

    /**
     * Returns the release ids in the comparator's order, sorting a copy so the inputs can be
     * reused.
     */
    private static List<String> sorted(OrderComparator.SortOption option, Order... orders) {
        List<Order> list = new ArrayList<>(Arrays.asList(orders));
        list.sort(new OrderComparator(option));
        List<String> ids = new ArrayList<>();
        for (Order o : list)
            ids.add(o.getOrderReleaseId());
        return ids;
    }

    @Test
    public void sortsByTheOptionThenItsTieBreakers() {
        // By PO, e's A-1 leads; b and d share PO-7 and day 12, so S4 beats S2, then a's po-7 on
        // day 10, and c's empty PO is last. By ship date: a on 10, c on 11, d then b on 12, and
        // undated e last.
        Order a = order("S1.001", "po-7", 10), b = order("S2.001", "PO-7", 12), c = order("S3.001", "", 11),
                d = order("S4.001", "PO-7", 12), e = order("S5.001", "A-1", -1);

        // Case ignored, empty POs last; equal POs newest ship date first, then higher order number
        assertEquals(List.of("S5.001", "S4.001", "S2.001", "S1.001", "S3.001"), sorted(OrderComparator.SortOption.CustPO, a, b, c, d, e));
        // Oldest first with undated orders last; equal dates by higher order number
        assertEquals(List.of("S1.001", "S3.001", "S4.001", "S2.001", "S5.001"), sorted(OrderComparator.SortOption.ShipDateAsc, a, b, c, d, e));
        // By order number the highest comes first, whatever the PO or date.
        assertEquals(List.of("S5.001", "S4.001", "S3.001", "S2.001", "S1.001"), sorted(OrderComparator.SortOption.OrderNumber, a, b, c, d, e));
    }
}
