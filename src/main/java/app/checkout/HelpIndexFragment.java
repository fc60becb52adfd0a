/*
 * Shows a sectioned help list: fixed help entries, feedback and about entries, and a sorted set of
 * help page files that HelpManager loads through a support Loader. The loader is started in
 * onActivityCreated. onCreateLoader shows the loading state, and onLoadFinished removes the two
 * page files that already have fixed entries before handing the rest to HelpAdapter. Each row's id
 * comes from HelpAdapter.getItemIdAt, and onItemClick routes on that id to the feedback email, the
 * about screen, a scanner setup page or a HelpFragment for the chosen file.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.display.CustomerHeaderBuilder;
import app.holders.SimpleHolder;
import app.scanner.DataWedgeScanner;
import app.intent.IntentFactory;
import com.welviro.oetouch.managers.HelpManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.AboutFragment;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;
import ui.list.SectionedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HelpIndexFragment extends BasePageFragment
		implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<String>> {

	@UIOutlet(R.id.list_view) private ListView listView;
	/**
	 * Created in onCreateView; onActivityCreated, which starts the loader, runs after it, so the
	 * loader callbacks always find it set.
	 */
	private HelpAdapter helpAdapter;

	/**
	 * Does nothing when no user is signed in, because both the email header and the recipient
	 * address come from the User.
	 */
	private void sendFeedbackEmail() {
		User user = SessionManager.getCurrentUser();
		if(user == null) {
			return;
		}

		Resources rs = getResources();
		String txtMsg = CustomerHeaderBuilder.buildHeader(user, rs.getString(R.string.feedback_email_txt));
		Intent intent = IntentFactory.createEmailIntent(user.getFeedbackEmail(), rs.getString(R.string.feedback_email_sub), txtMsg);

		startActivity(intent);
	}

	/**
	 * Pages are opened by file name, so a fixed entry and a loaded page file both reach the same
	 * HelpFragment path.
	 */
	private void openPage(String pageFile) {
		HelpFragment helpFragment = new HelpFragment();
		helpFragment.setPageName(pageFile);
		getNavigator().push(helpFragment);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the only loader here. initLoader reuses an existing loader across
		// configuration changes instead of loading again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void setupActionBar(ActionBarState actionBar) {
		actionBar.setTitleRes(R.string.title_help);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateLayout(inflater, container, R.layout.simple_list, R.id.content_host);

		helpAdapter = new HelpAdapter();
		listView.setAdapter(helpAdapter);
		listView.setOnItemClickListener(this);

		getContentHost().setContentSource(helpAdapter);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ids are section * 10 + index, capped at 20. Contact Us is 0, FAQ 1, socket scanners 2,
		// feedback 10 and about 11. When there is no DataWedge device info, the version row lands
		// at index 3 (id 3). With device info the Zebra row takes id 3 and the version row gets id
		// 4, which no case handles, so tapping it does nothing.
		switch ((int) id) {
			case 10 : {
				sendFeedbackEmail();
				break;
			}
			case 11 : {
				openAboutScreen();
				break;
			}
			// Every loaded page file shares id 20, so the file name has to come from the row
			// itself.
			case 20: {
				String pageFile = (String) listView.getItemAtPosition(position);
				if(pageFile != null) {
					openPage(pageFile);
				}
				break;
			}
			case 0: {
				openPage("Contact Us.html");
				break;
			}
			case 1: {
				openPage("FAQ.html");
				break;
			}
			case 2: {
				BluetoothScannerConfigFragment fragment = new BluetoothScannerConfigFragment();
				getNavigator().push(fragment);
				break;
			}
			// Without device info, id 3 is the version row, so this check keeps a tap on the
			// version row from opening scanner setup.
			case 3: {
				if(DataWedgeScanner.hasDeviceInfo()) {
					ScannerConfigFragment fragment = new ScannerConfigFragment();
					getNavigator().push(fragment);
				}
				break;
			}
		}
	}

	@SuppressWarnings("NullableProblems")
	@SuppressLint("DefaultLocale")
	@Override
	public void onLoadFinished(@NonNull Loader<List<String>> loader, List<String> data) {
		if (NovoLoader.loadSucceeded(loader)) {
			List<String> filteredItems = new ArrayList<>();

			if(data != null) {
				for(String item : data) {
					// These two files already have fixed entries in section 0 that open them by
					// name, so they are dropped here to avoid showing them twice. The match
					// ignores case, so "FAQ.HTML" is also removed.
					if(!item.toLowerCase().equals("contact us.html") && !item.toLowerCase().equals("faq.html")) {
						filteredItems.add(item);
					}
				}
			}

			// filteredItems is a new list, so the sort in setPageFiles changes this list only and
			// not the loader's data.
			helpAdapter.setPageFiles(filteredItems);

			getContentHost().showContent();
		} else {
			getContentHost().showError();
		}
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onLoaderReset(@NonNull Loader<List<String>> loader) {
		getContentHost().showContent();
		// A null list becomes an empty list inside setPageFiles, which clears section 2.
		helpAdapter.setPageFiles(null);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		// The loading state is shown here because this callback runs only when a new loader is
		// built, not when an existing one is reused.
		getContentHost().showLoading();
		return HelpManager.loadHelpPages(getActivity());
	}

	private void openAboutScreen(){
		getNavigator().push(new AboutFragment());
	}

	/**
	 * Has three sections in this order: general items (0), feedback and about (1), and loaded page
	 * files (2). getRowCount, getItemAt and the ids used by onItemClick all depend on that order.
	 */
	private class HelpAdapter extends SectionedListAdapter {
		private List<String> sectionNames;
		private List<String> generalItems;
		private List<String> feedbackItems;
		private List<String> pageFiles;

		public HelpAdapter() {
			Resources rs = getResources();

			sectionNames = new ArrayList<>();
			sectionNames.add(rs.getString(R.string.section_help));
			sectionNames.add(rs.getString(R.string.section_forms));
			sectionNames.add(rs.getString(R.string.section_info));

			generalItems = new ArrayList<>();
			generalItems.add(rs.getString(R.string.contact_label));
			generalItems.add(rs.getString(R.string.faq_label));
			generalItems.add(rs.getString(R.string.title_socket_scanners));

			// The Zebra row is optional, so everything after it in section 0 shifts by one index.
			if(DataWedgeScanner.hasDeviceInfo()){
				generalItems.add(rs.getString(R.string.title_zebra_scanners));
			}

			String version = rs.getString(R.string.version_label, UIUtils.getAppVersion(getActivity()));
			generalItems.add(version);

			feedbackItems = new ArrayList<>();
			feedbackItems.add(rs.getString(R.string.feedback_label));
			feedbackItems.add(rs.getString(R.string.about_label));

			// Starts empty so section 2 has no rows until the first load finishes.
			pageFiles = Collections.emptyList();
		}

		public void setPageFiles(List<String> pageFiles) {
			this.pageFiles = pageFiles;
			if (this.pageFiles == null) {
				this.pageFiles = Collections.emptyList();
			}
			// Sorts in place without regard to case, so "faq2.html" sorts before "Returns.html".
			Collections.sort(this.pageFiles, String.CASE_INSENSITIVE_ORDER);
			notifyDataSetChanged();
		}

		@Override
		public int getRowCount(int groupIndex) {
			switch (groupIndex) {
				case 0: {
					return generalItems.size();
				}
				case 1: {
					return feedbackItems.size();
				}
				case 2: {
					return pageFiles.size();
				}
				default: {
					return 0;
				}
			}
		}

		@Override
		public int getSectionCount() {
			return sectionNames.size();
		}

		@Override
		public Object getSection(int groupIndex) {
			return sectionNames.get(groupIndex);
		}

		// Fixed entries get section * 10 + index; every help page file shares id 20
		@Override
		public long getItemIdAt(Position itemPosition) {
			long value = (long) itemPosition.section * 10 + (long) itemPosition.index;
			// For example, section 2 index 3 gives 23, which is capped to 20. Section 1 index 1
			// gives 11 and is kept.
			return value > 20L ? 20L : value;
		}

		@Override
		public Object getItemAt(Position itemPosition) {
			switch (itemPosition.section) {
				case 0: {
					return generalItems.get(itemPosition.index);
				}
				case 1: {
					return feedbackItems.get(itemPosition.index);
				}
				case 2: {
					return pageFiles.get(itemPosition.index);
				}
			}
			return null;
		}

		@Override
		public View getSectionHeaderView(int groupIndex, View convertView, ViewGroup parent) {
			String title = (String) getSection(groupIndex);
			SimpleHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
				holder = new SimpleHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SimpleHolder) convertView.getTag();
			}
			holder.textView.setText(title);
			return convertView;
		}

		@Override
		public View getItemViewAt(Position itemPosition, View convertView, ViewGroup parent) {
			String label = (String) getItemAt(itemPosition);

			TextView itemView = (TextView) convertView;
			if (itemView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				itemView = (TextView) inflater.inflate(R.layout.simple_list_item, parent, false);
			}

			// Only page file rows lose their extension: "Returns.html" shows as "Returns". The
			// text after the last period is cut, so "a.b.html" shows as "a.b".
			if (itemPosition.section == 2) {
				int periodPos = label.lastIndexOf('.');
				if (periodPos >= 0) {
					label = label.substring(0, periodPos);
				}
			}

			itemView.setText(label);

			return itemView;
		}
	}
}
