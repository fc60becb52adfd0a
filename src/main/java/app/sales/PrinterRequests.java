package app.sales;

import com.welviro.oetouch.model.PrinterLocation;
import com.welviro.oetouch.model.SystemPrinter;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoTask;

/**
 * Printer choices for order printouts: the printer locations, and the printers of one location.
 */
public class PrinterRequests {

    /**
     * The task's value is a PrinterLocation.PrinterLocationList.
     */
    public static NovoTask printerLocationsTask() {
        ObjectRequest<PrinterLocation.PrinterLocationList> request =
                ObjectRequest.GET("/sales/printerlocations", PrinterLocation.PrinterLocationList.class);
        // The task's result is the whole list wrapper, not a List, so callers unwrap it.
        return new NovoRestTask<PrinterLocation.PrinterLocationList>(request);
    }

    /**
     * The task's value is a SystemPrinter.SystemPrinterList.
     */
    public static NovoTask printersTask(String locationId) {
        // Path /sales/printerlocations/{locationId}/printers: the same base as
        // printerLocationsTask, one location deeper.
        ObjectRequest<SystemPrinter.SystemPrinterList> request =
                ObjectRequest.GET("/sales/printerlocations", SystemPrinter.SystemPrinterList.class)
                .appendPathComponent(locationId)
                .appendPathComponent("printers");
        return new NovoRestTask<SystemPrinter.SystemPrinterList>(request);
    }
}
