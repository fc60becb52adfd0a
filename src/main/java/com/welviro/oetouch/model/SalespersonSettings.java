package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * The settings a user picks on the settings page: the printer for order printouts and the
 * display and entry switches, all off until switched on.
 */
@JsonModel
public class SalespersonSettings {

    /**
     * Both printer fields stay null until a printer is picked.
     */
    private String printerLocationId;
    private String printerId;
    /**
     * Primitive booleans, so a field missing from the JSON reads false rather than null.
     */
    private boolean hidePricing;
    private boolean scanAsDescription;
    private boolean promptForFollowup;
    private boolean displayItemComments;
    private boolean allCapsText;

    public String getPrinterLocationId() {
        return printerLocationId;
    }

    public String getPrinterId() {
        return printerId;
    }

    /**
     * Prices and amounts are shown as hidden everywhere.
     */
    public boolean isHidePricing() {
        return hidePricing;
    }

    /**
     * A scanned code is searched as text rather than opened as a product.
     */
    public boolean isScanAsDescription() {
        return scanAsDescription;
    }

    /**
     * Checkout of a bid asks for a follow-up date and notes.
     */
    public boolean isPromptForFollowup() {
        return promptForFollowup;
    }

    public boolean isDisplayItemComments() {
        return displayItemComments;
    }

    /**
     * Text entered in the input fields is turned to capitals.
     */
    public boolean isAllCapsText() {
        return allCapsText;
    }

    public void setPrinterLocationId(String printerLocationId) {
        this.printerLocationId = printerLocationId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public void setHidePricing(boolean hidePricing) {
        this.hidePricing = hidePricing;
    }

    public void setScanAsDescription(boolean scanAsDescription) {
        this.scanAsDescription = scanAsDescription;
    }

    public void setPromptForFollowup(boolean promptForFollowup) {
        this.promptForFollowup = promptForFollowup;
    }

    public void setDisplayItemComments(boolean displayItemComments) {
        this.displayItemComments = displayItemComments;
    }

    public void setAllCapsText(boolean allCapsText) {
        this.allCapsText = allCapsText;
    }
}
