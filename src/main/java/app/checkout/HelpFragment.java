package app.checkout;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.actionbar.ActionBarState;
import com.welviro.sdk.NovoAccount;
import com.welviro.sdk.NovoSessionManager;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

/**
 * Shows one help page file from the server's custom help pages, as HelpIndexFragment names it. Links
 * in the page open in the same view unless shouldOverrideUrl takes them.
 */
public class HelpFragment extends BasePageFragment {

	@UIOutlet(R.id.web_view) private WebView webView;

	/**
	 * Set by setPageName before the page is shown, and kept across recreation through
	 * onSaveInstanceState.
	 */
	private String pageName;

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * The page's address on the session's account server, the same server that lists the pages.
	 */
	private String pageUrl() {
		NovoAccount account = NovoSessionManager.getInstance().getAccount();
		// Uri.encode escapes the name, so "Contact Us.html" becomes "Contact%20Us.html" in the
		// path.
		return account.getActiveBaseURL() + "/oetouch/customhelppages/" + Uri.encode(pageName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Fields are lost when the fragment is recreated, so the saved name is read back here.
			pageName = savedInstanceState.getString("page_name");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateLayout(inflater, container, R.layout.page_help);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return shouldOverrideUrl(url);
			}
		});
		webView.loadUrl(pageUrl());

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("page_name", pageName);
	}

	/**
	 * The title is the file name without its extension, as the help index lists it.
	 */
	@Override
	protected void setupActionBar(ActionBarState actionBar) {
		int periodPos = pageName.lastIndexOf('.');
		actionBar.setTitle(periodPos >= 0 ? pageName.substring(0, periodPos) : pageName);
	}
}
