/*
 * Orders Order records by a chosen primary field followed by a fixed chain of tie-breakers that
 * the constructor builds. compare walks that chain and returns the first non-zero result. In
 * ascending comparisons, empty or null strings and null dates go after present values. The negated
 * order-number and descending-date comparisons flip this and put them first.
 */
package app.display;

import com.welviro.oetouch.model.Order;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderComparator implements Comparator<Order> {
    /**
     * Each constant carries a numeric code from 0 to 4, exposed by getCode.
     */
    public enum SortOption {
        CustPO(0),
        OrderNumber(1),
        ShipDateAsc(2),
        ShipDateDesc(3),
        ShipToName(4);

        private int code;

        private SortOption(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private List<SortOption> sortOptions = new ArrayList<>();

    /**
     * Create a order comparator on one sorting field.
     */
    public OrderComparator(SortOption option) {
        // Every chain ends with order number, except for OrderNumber itself, which falls back to
        // ascending ship date. For CustPO, orders with the same PO are ordered by latest ship
        // date, then by order number.
        switch (option) {
            case CustPO:
                sortOptions.add(SortOption.CustPO);
                sortOptions.add(SortOption.ShipDateDesc);
                sortOptions.add(SortOption.OrderNumber);
                break;

            case OrderNumber:
                sortOptions.add(SortOption.OrderNumber);
                sortOptions.add(SortOption.ShipDateAsc);
                break;

            case ShipDateAsc:
                sortOptions.add(SortOption.ShipDateAsc);
                sortOptions.add(SortOption.OrderNumber);
                break;

            case ShipDateDesc:
                sortOptions.add(SortOption.ShipDateDesc);
                sortOptions.add(SortOption.OrderNumber);
                break;

            case ShipToName:
                sortOptions.add(SortOption.ShipToName);
                sortOptions.add(SortOption.ShipDateAsc);
                sortOptions.add(SortOption.OrderNumber);
                break;
        }
    }

    private int compareByOption(Order order1, Order order2, SortOption option) {
        switch (option) {
            case CustPO:
                return compareNullableStrings(order1.getCustomerPo(), order2.getCustomerPo());

            case OrderNumber:
                // Reverse the sort for Order number.
                return -1 * compareNullableStrings(order1.getOrderReleaseId(), order2.getOrderReleaseId());

            case ShipDateAsc:
                return compareDates(order1.getShipDate(), order2.getShipDate());

            case ShipDateDesc:
                return -1 * compareDates(order1.getShipDate(), order2.getShipDate());

            case ShipToName:
                return compareNullableStrings(order1.getShipToCustomerName(), order2.getShipToCustomerName());
        }
        // Should never get here.
        return 0;
    }

    /**
     * Null and empty values count as equal. Otherwise case is ignored, so "abc" and "ABC" compare
     * as 0 and fall through to the next option.
     */
    private int compareNullableStrings(String s1, String s2) {
        boolean empty1 = StringUtils.isNullOrEmpty(s1);
        boolean empty2 = StringUtils.isNullOrEmpty(s2);
        if (empty1 && empty2) {
            return 0;
        }

        if (empty1) {
            // Returning 1 for an empty first value places it after any present value.
            return 1;
        } else if (empty2) {
            return -1;
        }
        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public int compare(Order order1, Order order2) {
        int result = 0;
        // When every option finds the keys equal, the loop ends with 0.
        for (SortOption option : sortOptions) {
            result = compareByOption(order1, order2, option);
            if (result != 0) break;
        }
        return result;
    }

    private int compareDates(Date date1, Date date2) {
        // Nulls sort at end.
        if (date1 == null && date2 == null) {
            return 0;
        }
        if (date1 == null) {
            return 1;
        } else if (date2 == null) {
            return -1;
        }
        return date1.compareTo(date2);
    }
}
