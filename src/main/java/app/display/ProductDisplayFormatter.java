/*
 * Turns product price, stock and unit-of-measure data into display text and cart defaults.
 * Availability is one integer that is either a stock count (zero or more) or a negative status
 * code. availabilityText maps it to a resource string, and the boolean helpers classify the same
 * codes. Price text goes through formatUnitPrice, which uses the shared three-decimal currency
 * formatter. salesQuantity converts a pack quantity into the product's sales unit.
 */
package app.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.AuthBranch;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductAvailability;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductPrice;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.util.StringUtils;
import com.maumeesupply.oetouch.R;

import java.util.Date;

public class ProductDisplayFormatter {

    public static String getAvailabilityText(Product product, Context context) {
        // Starting at -9003 means a product without availability data reaches the default branch
        // of availabilityText and shows the avail_call text. The unit stays "ea" when there is no
        // unit table.
        int quantity = -9003;
        Date availDate = null;
        String customMsg = null;
        String uom = "ea";

        if (product != null) {
            ProductAvailability availability = product.getAvailability();
            if (availability != null) {
                quantity = availability.getQuantity();
                availDate = availability.getDate();
                customMsg = availability.getCustomMessage();
            }

            ProductUOMTable uomTable = product.getUomTable();
            if (uomTable != null) {
                // The count is labelled with the table's inventory unit, not its sales unit.
                ProductUOMTable.UOM uomObj = uomTable.getUomByDefaultType(ProductUOMTable.DefaultType.Inventory);
                uom = uomObj.getUom();
            }
        }
        return availabilityText(quantity, uom, availDate, customMsg, context);
    }

    public static String getListPriceText(Product product, Context context, int fmtResId, int defResId) {
        Double price = null;
        String uom = null;
        if (product != null) {
            ProductPrice priceObj = product.getPrice();
            if (priceObj != null) {
                // Follows the same path as getUnitPriceText, but reads the list price instead of
                // the selling price.
                price = priceObj.getListPrice();
                uom = priceObj.getUom();
            }
        }
        return formatUnitPrice(price, uom, context, fmtResId, defResId);
    }

    /**
     * Convert a quantity/uom combination to sales format.
     */
    public static Pair<Integer, String> salesQuantity(int quantity, String uom, ProductUOMTable uomTable) {
        if (uomTable == null) {
            // If you don't have the particulars, you're out of luck.
            return Pair.create(quantity, uom);
        }
        // The sales unit's quantity is the divisor that turns the incoming quantity into sales
        // units.
        ProductUOMTable.UOM salesUOM = uomTable.getUomByDefaultType(ProductUOMTable.DefaultType.Sales);
        int uomQuantity = salesUOM.getQuantity();
        // Quantities above 1 stay unchanged unless they divide evenly by the sales unit's quantity
        // and are not already in that unit. With a sales unit cs of 6, 7 ea stays 7 ea, and 12 cs
        // stays 12 cs.
        if ((quantity % uomQuantity != 0 || uom.equals(salesUOM.getUom())) && quantity > 1) {
            return Pair.create(quantity, uom);
        }

        // Above 1, quantity will be evenly divisible here.
        if (quantity < uomQuantity) {
            // Reached by 0, 1 or evenly divisible quantities. With cs of 6, 12 ea gives 2 cs,
            // while 1 ea keeps its number and becomes 1 cs.
            return Pair.create(quantity, salesUOM.getUom());
        } else {
            return Pair.create(quantity / uomQuantity, salesUOM.getUom());
        }
    }

    /**
     * The quantity and UOM a product goes into the cart with when none is chosen: its sell pack in
     * its sales unit, or else 1 of its sales unit. Without a UOM table the UOM is null.
     */
    public static Pair<Integer, ProductUOMTable.UOM> defaultQuantity(Product product) {
        int qty = 1;
        ProductUOMTable.UOM uom = null;
        // product must not be null, since it is dereferenced at once.
        ProductUOMTable uomTable = product.getUomTable();
        ProductPackInfo packInfo = product.getPackInfo();
        if (packInfo != null) {
            // The pack is converted to sales units first, and the resulting unit name is then
            // resolved back to an entry in the table.
            Pair<Integer, String> salesQty = salesQuantity(packInfo.getSellPackQty(), packInfo.getSellPackUOM(), uomTable);
            qty = salesQty.first;
            uom = uomTable != null ? uomTable.findUomByName(salesQty.second) : null;
        } else if (uomTable != null) {
            uom = uomTable.getUomByDefaultType(ProductUOMTable.DefaultType.Sales);
        }
        return Pair.create(qty, uom);
    }

    /**
     * Get the ship quantity text for a product based on the user's default branch.
     */
    public static String shipQuantityText(Product product) {
        if (product == null) {
            return null;
        }

        ProductAvailability availability = product.getAvailability();
        // Any missing piece (availability, ship quantity, unit table, signed-in user or default
        // branch), or a ship quantity that does not parse, yields null instead of text.
        if (availability == null || StringUtils.isNullOrEmpty(availability.getShipQuantity())) {
            return null;
        }

        ProductUOMTable uomTable = product.getUomTable();
        if (uomTable == null) {
            return null;
        }

        ProductUOMTable.UOM uomObj = uomTable.getUomByDefaultType(ProductUOMTable.DefaultType.Inventory);
        String uom = uomObj.getUom();

        User currentUser = SessionManager.getCurrentUser();
        if (currentUser == null) {
            return null;
        }

        AuthBranch currentBranch = currentUser.getDefaultBranch();
        if (currentBranch == null) {
            return null;
        }

        int shipQuantity;
        try {
            shipQuantity = Integer.parseInt(availability.getShipQuantity());

        } catch (NumberFormatException ex) {
            return null;
        }

        // For example, branch Main, ship quantity 1200 and unit ea give "Main: 1,200 ea", grouped
        // by the default locale.
        return String.format("%s: %s %s", currentBranch.getName(), NumberDisplayFormat.formatQuantity(shipQuantity), uom);
    }

    public static String getUnitPriceText(Product product, Context context, int fmtResId, int defResId) {
        Double price = null;
        String uom = null;
        if (product != null) {
            ProductPrice priceObj = product.getPrice();
            if (priceObj != null) {
                price = priceObj.getPrice();
                uom = priceObj.getUom();
            }
        }

        return formatUnitPrice(price, uom, context, fmtResId, defResId);
    }

    public static String formatUnitPrice(Double price, String uom, Context context, int fmtResId, int defResId) {
        Resources resources = context.getResources();
        // Null and zero prices both fall through to the default text, or to an empty string when
        // defResId is 0. A resource id of 0 means none.
        if (price != null && price != 0) {
            // Price and unit are combined first, then optionally wrapped in the caller's format
            // resource, which receives the combined text as its only argument.
            String priceUom = resources.getString(R.string.unit_price_value, NumberDisplayFormat.formatDefaultNullable(price), uom);
            if (fmtResId != 0) {
                priceUom = resources.getString(fmtResId, priceUom);
            }
            return priceUom;
        }
        if (defResId != 0) {
            return resources.getString(defResId);
        }
        return "";
    }

    public static String availabilityText(int quantity, String uom, Date availDate, String customMsg, Context context) {
        Resources resources = context.getResources();
        // Starting from the custom message means codes -9004 and -9010 return it as given, even
        // when it is null.
        String message = customMsg;
        if (quantity >= 0) {
            // Zero with a restock date shows only the formatted date, and zero without one shows
            // the out-of-stock text. A positive count shows the grouped number with its unit, such
            // as 1,500 ea.
            if (quantity == 0) {
                if (availDate != null) {
                    message = NumberDisplayFormat.formatDate(availDate);
                } else {
                    message = resources.getString(R.string.avail_out_of_stock);
                }
            } else {
                message = resources.getString(R.string.qty_value, NumberDisplayFormat.formatQuantity(quantity), uom);
            }
        } else {
            switch (quantity) {
                case -9001:
                    message = resources.getString(R.string.avail_in_stock);
                    break;

                case -9002:
                    message = resources.getString(R.string.avail_out_of_stock);
                    break;

                case -9005:
                    message = resources.getString(R.string.avail_direct);
                    break;

                case -9006:
                    message = resources.getString(R.string.avail_shipped);
                    break;

                case -9008:
                    message = resources.getString(R.string.avail_job);
                    break;

                case -9007:
                    message = resources.getString(R.string.avail_lot);
                    break;

                case -9009:
                    // This code yields an empty string, not null.
                    message = "";
                    break;

                case -9004:
                case -9010:
                    // Keep the custom message.
                    break;

                // Any other negative value, including the -9003 used when data is missing, shows
                // the call text.
                default:
                    message = resources.getString(R.string.avail_call);
                    break;
            }
        }

        return message;
    }

    /**
     * Determine whether the availability of the product has a special status code.
     */
    public static boolean hasSpecialStatus(Product product) {
        if (product != null) {
            ProductAvailability availability = product.getAvailability();
            if (availability != null) {
                return isSpecialStatusCode(availability.getQuantity());
            }
        }
        return false;
    }

    /**
     * Determine whether the product's availability has the unavailable code.
     */
    public static boolean isUnavailable(Product product) {
        if (product != null) {
            ProductAvailability availability = product.getAvailability();
            if (availability != null) {
                return isUnavailableCode(availability.getQuantity());
            }
        }
        return false;
    }

    /**
     * Round a value that equals qty * uomQty * rate to the number of pennies.
     *
     * @param qty     Calculated quantity.
     * @param uomQty  UOM quantity.
     * @param rate    Other price multiplier.
     * @return rounded price.
     */
    public static double roundedProduct(int qty, int uomQty, double rate) {
        // Example: 3 units of pack size 2 at 1.2345 gives 7.407, which is scaled to 740.7, rounded
        // to 741 and scaled back to 7.41. Exact halves round up, since Math.round adds 0.5 and
        // floors.
        double value = qty * uomQty * rate;
        value *= 100.d;
        value = Math.round(value);
        value /= 100.d;
        return value;
    }

    /**
     * Determine whether the quantity represents a product in stock.
     * @param quantity Code or quantity.
     */
    public static boolean isInStockQuantity(int quantity) {
        // Zero and the codes -9002, -9003 and -9004 count as not in stock. Every other value,
        // whether a positive count or one of the remaining negative codes, counts as in stock.
        switch (quantity) {
            case 0:
            case -9002:
            case -9003:
            case -9004:
                return false;

            default:
                return true;
        }
    }

    /**
     * Determine whether the given availability represents a product in stock.
     */
    public static boolean isAvailabilityInStock(ProductAvailability availability) {
        // Missing availability is treated as code -9002, so it reports not in stock.
        return isInStockQuantity(availability != null ? availability.getQuantity() : -9002);
    }

    /**
     * True for the two codes whose text comes from the custom message. isUnavailableCode accepts
     * only the second of them, -9010.
     */
    public static boolean isSpecialStatusCode(int code) {
        switch (code) {
            case -9004:
            case -9010:
                return true;
        }
        return false;
    }

    public static boolean isUnavailableCode(int code) {
        switch (code) {
            case -9010:
                return true;
        }
        return false;
    }
}
