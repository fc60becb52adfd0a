package app.scanner;

import android.content.Context;

import com.welviro.oetouch.ui.OETActivity;

/**
 * This class provides a facade for the ScannerManager and the DataWedgeScanner
 * classes, giving the OETActivity access to both scanner classes.
 */
public class ScannerFacade {

	private ScannerManager scannerManager;
	private DataWedgeScanner dataWedgeScanner;

	public ScannerFacade(OETActivity activity) {
		this.scannerManager = new ScannerManager(activity);
		this.dataWedgeScanner = new DataWedgeScanner(activity);
	}

	/**
	 * Call this once at startup. ScannerManager.init also sends the DataWedge configuration.
	 */
	public static void initScanners(Context context) {
		ScannerManager.init(context);
		DataWedgeScanner.configure(context);
	}

	/**
	 * Pairs with onResume: the listeners registered there are released here.
	 */
	public void onPause() {
		scannerManager.unregisterListener();
		dataWedgeScanner.pause();
	}

	public void onResume() {
		scannerManager.registerListener();
		dataWedgeScanner.queryVersion();
	}

	public ScannerManager getScannerManager() {
		return scannerManager;
	}

	public DataWedgeScanner getScanner() {
		return dataWedgeScanner;
	}

	/**
	 * Called on the main thread after each scanner property result arrives.
	 */
	public interface ReadyListener {
		public void onReady();
	}
}
