/*
 * Describes a printer by id and name, and SystemPrinterList carries a list of them plus a flag
 * that Jackson reads from the JSON key "isEclipseForms". Fields start null or false when the
 * no-argument constructors are used.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@JsonModel
public class SystemPrinter {

    private String id;
    private String name;

    public SystemPrinter() {
        this(null, null);
    }

    public SystemPrinter(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class SystemPrinterList {
        private List<SystemPrinter> printers;
        private boolean eclipseForms;

        public List<SystemPrinter> getPrinters() {
            return printers;
        }
        public boolean isEclipseForms() { return eclipseForms; }
        /**
         * Binds the JSON key isEclipseForms to this setter; when the key is absent the flag keeps
         * its false default.
         */
        @JsonProperty("isEclipseForms")
        public void setEclipseForms(boolean eclipseForms) {
            this.eclipseForms = eclipseForms;
        }
        public void setPrinters(List<SystemPrinter> printers) {
            this.printers = printers;
        }
    }

}
