/*
 * Lists a product's external links and technical specs in up to two sections, and opens a tapped
 * link in another app when one can handle it. The specs are set through setSpecs and kept across
 * recreation through the saved state bundle. The adapter is created in onCreateView and fixes its
 * section indices from the specs present at that moment. Links come first when there are any, and
 * specs follow. Row counts, items, view types and row views all dispatch on those two indices.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welviro.oetouch.model.ProductSpecifications;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import ui.list.SectionedListAdapter;
import app.display.UrlUtils;
import app.holders.SimpleHolder;

import java.util.List;

public class ProductSpecsFragment extends BasePageFragment implements
		AdapterView.OnItemClickListener {

	@UIOutlet(R.id.list_view)
	private ListView listView;

	/**
	 * This may be null. The adapter then reports no sections and no rows.
	 */
	private ProductSpecifications specs;

	@Override
	protected void setupActionBar(ActionBarState actionBar) {
		actionBar.setTitleRes(R.string.title_product_detail);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// This restores the parcel written in onSaveInstanceState. It stays null if nothing
			// was saved.
			specs = savedInstanceState.getParcelable("specs");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.simple_list, container, false);
		UIUtils.connectUIOutlets(rootView, this);

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(new SpecsAdapter());
		listView.setOnItemClickListener(this);

		return rootView;
	}

	private boolean canHandleIntent(Intent intent) {
		// This asks the package manager for activities that accept the intent with the default
		// category. It returns false when the fragment is detached and has no activity.
		Context context = getActivity();
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}
		return false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Only external link rows respond to a tap, and tech spec rows are ignored.
		if (item instanceof ProductSpecifications.ExternalLink) {
			ProductSpecifications.ExternalLink link = (ProductSpecifications.ExternalLink) item;

			String originUrl = link.getUrl();
			// URLs that UrlUtils marks as special are converted by UrlUtils. All others are parsed
			// as they are.
			Uri linkUri = UrlUtils.isSpecialUrl(originUrl) ? UrlUtils.toSpecialUri(originUrl) : Uri.parse(originUrl);

			Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
			// Checking first avoids the ActivityNotFoundException that startActivity throws when
			// no app matches. In that case an error dialog is shown instead.
			if (canHandleIntent(intent)) {
				startActivity(intent);
			} else {
				OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, R.string.msg_cannot_disp_url);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (specs != null) {
			outState.putParcelable("specs", specs);
		}
	}

	public void setSpecs(ProductSpecifications specs) {
		this.specs = specs;
	}

	private class SpecsAdapter extends SectionedListAdapter {
		/**
		 * These titles stay empty if the adapter is built while no activity is attached.
		 */
		private String linkTitle = "";
		private String specTitle = "";

		/**
		 * A value of -1 means the section is absent. Otherwise the value is the section's position
		 * in the list.
		 */
		private int linkSection = -1;
		private int specSection = -1;

		private int accentColor;

		public SpecsAdapter() {
			if (getActivity() != null) {
				Resources resources = getActivity().getResources();
				specTitle = resources.getString(R.string.section_tech_specs);
				linkTitle = resources.getString(R.string.section_links);
			}
			accentColor = UIUtils.getColor(getActivity(), R.color.app_primary);

			refreshSections();
		}

		@SuppressLint("InflateParams")
		private View getLinkView(Position position, View convertView, ViewGroup parent) {
			ProductSpecifications.ExternalLink link = (ProductSpecifications.ExternalLink) getItemAt(position);

			SimpleHolder holder;
			if (convertView == null) {
				Context context = ProductSpecsFragment.this.getContext();
				// A new row gets its holder stored as the tag, so recycled rows skip the view
				// lookups. This works only because getItemViewTypeAt keeps link and spec layouts
				// apart.
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
				holder = new SimpleHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SimpleHolder) convertView.getTag();
			}

			SpannableString content = new SpannableString(link.getTitle());
			// The underline spans the whole title, from 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, link.getTitle().length(), 0);

			holder.textView.setTextSize(17f);
			holder.textView.setText(content);
			holder.textView.setTextColor(accentColor);

			return convertView;
		}

		private View getSpecView(Position position, View convertView, ViewGroup parent) {
			ProductSpecifications.TechSpec spec = (ProductSpecifications.TechSpec) getItemAt(position);

			SimpleHolder holder;
			if (convertView == null) {
				Context context = ProductSpecsFragment.this.getContext();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tech_spec, parent, false);
				holder = new SimpleHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SimpleHolder) convertView.getTag();
			}

			holder.textView.setText(spec.getTitle());
			holder.subtextView.setText(spec.getValue());

			return convertView;
		}

		@Override
		public int getRowCount(int section) {
			// With no specs, or for a section index that matches neither field, the count is 0.
			if (specs == null) return 0;
			if (section == linkSection) return specs.getExternalLinks().size();
			if (section == specSection) return specs.getTechSpecs().size();

			return 0;
		}

		@Override
		public Object getSection(int section) {
			String title = null;
			if (section == linkSection) title = linkTitle;
			else if (section == specSection) title = specTitle;
			// An unknown section index yields an empty title rather than null, so the header cast
			// and setText in getSectionHeaderView never receive null.
			return (title == null ? "" : title);
		}

		@Override
		public View getSectionHeaderView(int section, View view, ViewGroup parent) {
			String title = (String)getSection(section);
			SimpleHolder holder;

			if (view == null) {
				Context context = ProductSpecsFragment.this.getContext();
				view = LayoutInflater.from(context).inflate(
						R.layout.list_item_section_header, parent, false);
				holder = new SimpleHolder(view);
				view.setTag(holder);
			} else {
				holder = (SimpleHolder) view.getTag();
			}

			holder.textView.setText(title);
			return view;
		}

		@Override
		public Object getItemAt(Position position) {
			// The index is used directly against the list, so it must come from a position within
			// getRowCount. getRowCount returns 0 when specs is null, which keeps this from
			// dereferencing it.
			if (position.section == linkSection) return specs.getExternalLinks().get(position.index);
			if (position.section == specSection) return specs.getTechSpecs().get(position.index);

			return null;
		}

		@Override
		public long getItemIdAt(Position position) {
			// The id is the row's index within its section, so the first link and the first spec
			// both get id 0.
			return position.index;
		}

		@Override
		public View getItemViewAt(Position position, View convertView, ViewGroup parent) {
			if (position.section == linkSection) return getLinkView(position, convertView, parent);
			if (position.section == specSection) return getSpecView(position, convertView, parent);

			return null;
		}

		@Override
		public int getItemViewTypeAt(Position position) {
			// Link rows use type 1 and spec rows type 0, which matches the count of 2 below.
			return (position.section == linkSection ? 1 : 0);
		}

		@Override
		public int getItemViewTypeCount() {
			return 2;
		}

		@Override
		public int getSectionCount() {
			int count = 0;
			// Each present section adds one, giving 0, 1 or 2.
			if (linkSection >= 0) ++ count;
			if (specSection >= 0) ++ count;

			return count;
		}

		public void refreshSections() {
			linkSection = -1;
			specSection = -1;

			if (specs != null) {
				// With both kinds present, linkSection is 0 and specSection is 1. With no links,
				// linkSection stays -1 and specSection becomes -1 + 1 = 0, so specs take the first
				// section.
				if (CollectionUtils.hasItems(specs.getExternalLinks())) linkSection = 0;
				if (CollectionUtils.hasItems(specs.getTechSpecs())) specSection = linkSection + 1;
			}
			// The list redraws so it matches the recomputed sections.
			notifyDataSetChanged();
		}
	}
}
