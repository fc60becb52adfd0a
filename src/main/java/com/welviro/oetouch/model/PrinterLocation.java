/*
 * Describes a printer location as an id and a display name, both null when built through the
 * no-argument constructor. PrinterLocationList wraps a list of them and returns that same list
 * from both getItems, for ItemList callers, and getPrinterLocations.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

import lists.ItemList;

@JsonModel
public class PrinterLocation {

	private String id;
	private String name;

	public PrinterLocation() {
		this(null, null);
	}

	public PrinterLocation(String id, String name) {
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

	public static class PrinterLocationList implements ItemList<PrinterLocation> {
		private List<PrinterLocation> printerLocations;

		@Override
		public List<PrinterLocation> getItems() { return printerLocations; }

		public List<PrinterLocation> getPrinterLocations() {
			return printerLocations;
		}
		public void setPrinterLocations(List<PrinterLocation> printerLocations) {
			this.printerLocations = printerLocations;
		}
	}
	
}
