/*
 * Groups three private holders that render parts of an accounts-receivable summary: credit
 * figures, deposit and sales totals, and aging buckets. Callers get each one through a static
 * getter that caches it in the view's tag and returns it as SummaryBinder, so they only ever call
 * bind. Each bind treats a null summary as zeros and reloads settings to decide whether money
 * values are masked with "---". The credit message, days to pay and aging bucket titles stay
 * visible when masked.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.welviro.oetouch.model.ARSummary;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import app.display.NumberDisplayFormat;
import app.sales.SettingsStore;

import java.util.Date;
import java.util.List;

/**
 * Serves only as a container for the holders and their getters; it keeps no state of its own.
 */
public class SummaryHolders {
    /**
     * Shows credit limit and availability, the last sale and payment with their dates, and a
     * credit message. The dates are masked along with the amounts.
     */
    private static class CreditHolder extends BaseHolder implements SummaryBinder {
        @UIOutlet(R.id.cred_limit_value) private TextView creditLimitValue;
        @UIOutlet(R.id.cred_avail_value) private TextView creditAvailValue;
        @UIOutlet(R.id.last_sale_value) private TextView lastSaleValue;
        @UIOutlet(R.id.last_sale_amt_value) private TextView lastSaleAmtValue;
        @UIOutlet(R.id.last_pay_value) private TextView lastPayValue;
        @UIOutlet(R.id.last_pay_amt_value) private TextView lastPayAmtValue;
        @UIOutlet(R.id.cred_msg_value) private TextView creditMsgValue;

        @Override
        public void bind(ARSummary arSum) {
            Date lastSale = null;
            Date lastPayment = null;
            double credLimit = 0.0;
            double credAvail = 0.0;
            double lastSaleAmt = 0.0;
            double lastPaymentAmt = 0.0;
            String credMsg = null;

            // A null summary leaves amounts at zero and dates null; how a null date is shown is
            // left to NumberDisplayFormat.
            if (arSum != null) {
                credLimit = arSum.getCreditLimit();
                credAvail = arSum.getCreditAvail();
                lastSale = arSum.getLastSale();
                lastSaleAmt = arSum.getLastSaleAmount();
                lastPayment = arSum.getLastPayment();
                lastPaymentAmt = arSum.getLastPaymentAmount();
                credMsg = arSum.getCreditMessage();
            }

            if (SettingsStore.loadSettings(creditLimitValue.getContext()).isHidePricing()) {
                creditLimitValue.setText("---");
                creditAvailValue.setText("---");
                lastSaleValue.setText("---");
                lastSaleAmtValue.setText("---");
                lastPayValue.setText("---");
                lastPayAmtValue.setText("---");

            } else {
                creditLimitValue.setText(NumberDisplayFormat.formatCurrency(credLimit));
                creditAvailValue.setText(NumberDisplayFormat.formatCurrency(credAvail));
                lastSaleValue.setText(NumberDisplayFormat.formatDate(lastSale));
                lastSaleAmtValue.setText(NumberDisplayFormat.formatCurrency(lastSaleAmt));
                lastPayValue.setText(NumberDisplayFormat.formatDate(lastPayment));
                lastPayAmtValue.setText(NumberDisplayFormat.formatCurrency(lastPaymentAmt));
            }
            // The credit message is never masked. A null message becomes an empty string so the
            // replacements below can run.
            if (credMsg == null) {
                credMsg = "";
            }
            // Plus signs become line breaks. "++" is replaced first so a doubled sign yields one
            // break, and "A++B+C" ends up as A, B and C on three lines. Replacing single signs
            // alone would turn "++" into two breaks.
            creditMsgValue.setText(credMsg.replaceAll("\\+\\+", "\n").replaceAll("\\+", "\n"));
        }

        public CreditHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows deposits, open orders, month- and year-to-date sales, and days to pay; masking covers
     * the four money values only.
     */
    private static class DepositHolder extends BaseHolder implements SummaryBinder {
        @UIOutlet(R.id.deposits_value) private TextView depositsValue;
        @UIOutlet(R.id.open_value) private TextView openValue;
        @UIOutlet(R.id.mtd_sales_value) private TextView mtdSalesValue;
        @UIOutlet(R.id.ytd_sales_value) private TextView ytdSalesValue;
        @UIOutlet(R.id.days_to_pay_value) private TextView daysToPayValue;

        @Override
        public void bind(ARSummary arSum) {
            double deposits = 0.0;
            double openOrders = 0.0;
            double mtdSales = 0.0;
            double ytdSales = 0.0;
            double daysToPay = 0.0;

            if (arSum != null) {
                deposits = arSum.getDeposits();
                openOrders = arSum.getOpenOrdersAmount();
                mtdSales = arSum.getMtdAmount();
                ytdSales = arSum.getYtdAmount();
                daysToPay = arSum.getDaysToPay();
            }
            if (SettingsStore.loadSettings(depositsValue.getContext()).isHidePricing()) {
                depositsValue.setText("---");
                openValue.setText("---");
                mtdSalesValue.setText("---");
                ytdSalesValue.setText("---");
            } else {
                depositsValue.setText(NumberDisplayFormat.formatCurrency(deposits));
                openValue.setText(NumberDisplayFormat.formatCurrency(openOrders));
                mtdSalesValue.setText(NumberDisplayFormat.formatCurrency(mtdSales));
                ytdSalesValue.setText(NumberDisplayFormat.formatCurrency(ytdSales));
            }
            // Days to pay stays visible even when pricing is hidden. The int cast truncates, so
            // 12.9 shows as 12.
            daysToPayValue.setText(NumberDisplayFormat.formatQuantity((int) daysToPay));
        }

        public DepositHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows six aging buckets and their total, with the bucket titles taken from the summary.
     */
    private static class AgingHolder extends BaseHolder implements SummaryBinder {
        @UIOutlet(R.id.future_label) private TextView futureLabel;
        @UIOutlet(R.id.future_value) private TextView futureValue;
        @UIOutlet(R.id.current_label) private TextView currentLabel;
        @UIOutlet(R.id.current_value) private TextView currentValue;
        @UIOutlet(R.id.thirty_label) private TextView thirtyLabel;
        @UIOutlet(R.id.thirty_value) private TextView thirtyValue;
        @UIOutlet(R.id.sixty_label) private TextView sixtyLabel;
        @UIOutlet(R.id.sixty_value) private TextView sixtyValue;
        @UIOutlet(R.id.ninety_label) private TextView ninetyLabel;
        @UIOutlet(R.id.ninety_value) private TextView ninetyValue;
        @UIOutlet(R.id.onetwenty_label) private TextView onetwentyLabel;
        @UIOutlet(R.id.onetwenty_value) private TextView onetwentyValue;
        @UIOutlet(R.id.total_value) private TextView totalValue;

        @Override
        public void bind(ARSummary arSum) {
            List<String> bucketNames = (arSum == null ? null : arSum.getArBucketNames());
            // The array order must match the order of getArBucketNames: the first name goes to the
            // future label, the second to current, and so on.
            TextView[] labels = {futureLabel,
                    currentLabel,
                    thirtyLabel,
                    sixtyLabel,
                    ninetyLabel,
                    onetwentyLabel};

            double future = 0.0;
            double current = 0.0;
            double thirty = 0.0;
            double sixty = 0.0;
            double ninety = 0.0;
            double onetwenty = 0.0;
            double totalAR = 0.0;

            int nameCount = CollectionUtils.itemCount(bucketNames);
            // Only as many labels as both the name count and six allow are set. Four names fill
            // future through sixty and leave ninety and onetwenty with their previous text, which
            // on a reused view can be an earlier summary's title. Names past the sixth are
            // ignored.
            for (int i = 0; (i < nameCount) && (i < labels.length); ++i) {
                labels[i].setText(bucketNames.get(i));
            }

            if (arSum != null) {
                future = arSum.getFuture();
                current = arSum.getCurrent();
                thirty = arSum.getThirty();
                sixty = arSum.getSixty();
                ninety = arSum.getNinety();
                onetwenty = arSum.getOnetwenty();
                totalAR = arSum.getTotal();
            }

            // Mask all these numbers when the settings say amounts are hidden
            if (SettingsStore.loadSettings(futureValue.getContext()).isHidePricing()) {
                futureValue.setText("---");
                currentValue.setText("---");
                thirtyValue.setText("---");
                sixtyValue.setText("---");
                ninetyValue.setText("---");
                onetwentyValue.setText("---");
                totalValue.setText("---");

            } else {
                futureValue.setText(NumberDisplayFormat.formatCurrency(future));
                currentValue.setText(NumberDisplayFormat.formatCurrency(current));
                thirtyValue.setText(NumberDisplayFormat.formatCurrency(thirty));
                sixtyValue.setText(NumberDisplayFormat.formatCurrency(sixty));
                ninetyValue.setText(NumberDisplayFormat.formatCurrency(ninety));
                onetwentyValue.setText(NumberDisplayFormat.formatCurrency(onetwenty));
                totalValue.setText(NumberDisplayFormat.formatCurrency(totalAR));
            }
        }

        public AgingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each getter casts the tag to its own holder type, so a view must always go through the same
     * getter; a tag of another type throws ClassCastException.
     */
    public static SummaryBinder getAgingHolder(View v) {
        AgingHolder holder = (AgingHolder) v.getTag();
        if (holder==null) {
            holder = new AgingHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    public static SummaryBinder getCreditHolder(View v) {
        CreditHolder holder = (CreditHolder) v.getTag();
        if (holder==null) {
            holder = new CreditHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    public static SummaryBinder getDepositHolder(View v) {
        DepositHolder holder = (DepositHolder) v.getTag();
        if (holder==null) {
            holder = new DepositHolder(v);
            v.setTag(holder);
        }
        return holder;
    }


    /**
     * This is the common bind entry the getters return, which hides which holder sits behind it.
     */
    public interface SummaryBinder {
        void bind(ARSummary summary);
    }
}
