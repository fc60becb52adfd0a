/*
 * Lists product groups loaded through a Loader, sorted by name and filtered by the search box, and
 * lets the user create, rename and delete groups as background tasks. Task ids 1, 2 and 3 mark
 * create, delete and rename, and onTaskFinished routes each result back by that id. Names typed
 * into TextInputDialog go through onTextEntered, which rejects unsafe characters with an
 * OptionDialog. That dialog's OK reopens the new-group dialog with the rejected text filled in.
 * The showAll flag picks which groups the loader fetches; it is flipped from the menu, which
 * restarts the loader, and kept across recreation through the saved instance state.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import dialogs.TextInputDialog;
import app.display.UpperCaseFilters;
import app.holders.BaseHolder;
import app.ui.menu.MenuHelper;
import com.welviro.oetouch.managers.ProductGroupRequests;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.ui.GroupDetailFragment;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.oetouch.ui.views.FabSpacerView;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;
import ui.list.ItemAdapter;
import ui.list.ListSearchFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("Convert2streamapi")
public class ProductGroupListFragment
		extends BasePageFragment
		implements LoaderManager.LoaderCallbacks<List<ProductGroup>>, AdapterView.OnItemClickListener,
		           CheckableActionListView.OnCheckableActionListener, ItemAdapter.ItemAdapterBinder<ProductGroup>,
		           View.OnClickListener, TextInputDialog.TextInputListener, OptionDialog.OnOptionSelectedListener,
		           TaskManager.TaskManagerCallbacks {

	/**
	 * Bundle key for showAll in the saved instance state.
	 */
	private static final String ARG_SHOW_ALL = "show_all";

	@UIOutlet(R.id.list_view) private CheckableActionListView groupList;
	@UIOutlet(R.id.search_count_label) private TextView countLabel;
	@UIOutlet(R.id.add_grp_btn) private FloatingActionButton addGroupButton;
	@UIOutlet(R.id.search_text_input) private EditText searchInput;

	private ItemAdapter<ProductGroup> groupAdapter;
	/**
	 * Passed to ProductGroupRequests.loadGroups and shown through the lock icon: open when true,
	 * closed when false.
	 */
	private boolean showAll;

	private void createGroup(String groupName) {
		if (StringUtils.isNullOrEmpty(groupName)) {
			return;
		}

		getContentHost().showLoading();
		// Task id 1 is matched in onTaskFinished to handleCreateResult. The loading state stays up
		// until a result handler replaces it.
		getTaskManager().startTask(ProductGroupRequests.createEmptyGroup(groupName), 1);
	}

	private void deleteGroups(List<Integer> positions) {
		List<String> groupIds = new ArrayList<>();
		// Positions that no longer map to a group are skipped. If none remain, no task starts and
		// the loading state is never shown.
		for (Integer position : positions) {
			ProductGroup group = groupAdapter.getItem(position);
			if (group != null) {
				groupIds.add(group.getId());
			}
		}

		if (CollectionUtils.hasItems(groupIds)) {
			getContentHost().showLoading();
			getTaskManager().startTask(ProductGroupRequests.deleteGroups(groupIds), 2);
		}
	}

	private void handleCreateResult(NovoTaskResult result) {
		// On failure the content host shows the given error title. On success only a toast
		// appears.
		if (result.failed()) {
			getContentHost().setContentLoadingFailed(R.string.title_group_add_error);
		} else {
			showToast(R.string.toast_group_created);
		}
	}

	private void handleDeleteResult(NovoTaskResult result) {
		if (result.failed()) {
			getContentHost().setContentLoadingFailed(R.string.title_group_delete_error);
		} else {
			showToast(R.string.toast_groups_deleted);
		}
	}

	private void handleRenameResult(NovoTaskResult result) {
		if (result.failed()) {
			getContentHost().setContentLoadingFailed(R.string.title_group_rename_error);
		} else {
			showToast(R.string.toast_group_renamed);
		}
	}

	private void renameGroup(String groupId, String name) {
		// Nothing is sent when StringUtils.isNullOrEmpty holds for the id and name pair.
		if (StringUtils.isNullOrEmpty(groupId, name)) {
			return;
		}

		getContentHost().showLoading();
		getTaskManager().startTask(ProductGroupRequests.renameGroup(groupId, name), 3);
	}

	private void showRenameDialog(int position) {
		ProductGroup group = groupAdapter.getItem(position);

		TextInputDialog dialog =
				TextInputDialog.show(getFragmentManager(), R.string.title_rename_group, TextInputDialog.TextInputType.SINGLE_LINE,
				                              group.getName(), "ren_group", this);

		// The group id travels in the dialog's extra data, and onTextEntered reads it back under
		// the same "group_id" key.
		dialog.getExtraData().putString("group_id", group.getId());
	}

	private void showBadNameDialog(String badName) {
		OptionDialog optionDialog = OptionDialog.showOptionDialog(getFragmentManager(), R.string.title_bad_group_name,
		                                                          R.string.msg_bad_group_name, OptionDialog.ButtonOption.OK, OptionDialog.ButtonOption.NO_OPTION,
		                                                          "bad_group");

		optionDialog.setOnOptionSelectedListener(this);
		// The rejected name is stored so onOptionSelected can fill the new-group dialog with it.
		optionDialog.getExtraData().putString("bad_group", badName);
	}

	/**
	 * groupCount is passed both as the plural quantity and as the format argument, and a separate
	 * string is given for zero groups.
	 */
	private void updateCountLabel(int groupCount) {
		String text = UIUtils.getQuantityString(getResources(), R.plurals.groups_found, R.string.no_groups_found,
		                                        groupCount, groupCount);

		countLabel.setText(text);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
		// Registers this fragment so finished create, delete and rename tasks reach
		// onTaskFinished.
		getTaskManager().initManagerCallbacks(this);
	}

	@Override
	protected void setupActionBar(ActionBarState actionBar) {
		actionBar.setTitleRes(R.string.title_groups);
		actionBar.setMenuRes(R.menu.prod_group_list);
		actionBar.setState(MenuHelper.MenuState.Products);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public boolean onCheckableActionClick(@MenuRes int actionId, List<Integer> checkedPositions) {
		switch (actionId) {
			case R.id.menu_delete: {
				deleteGroups(checkedPositions);
				return true;
			}
			case R.id.menu_edit: {
				// Rename works on the first checked group only. onPrepareCheckableAction hides
				// Edit once two or more rows are checked.
				if (checkedPositions.size() > 0) {
					showRenameDialog(checkedPositions.get(0));
				}
				return true;
			}
			default: {
				return false;
			}
		}
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onCheckableActionsDismissed() {

	}

	@Override
	public void onClick(View v) {
		// Only addGroupButton uses this listener. Focus leaves the search box before the new-group
		// dialog opens.
		UIUtils.clearFocus(searchInput, getActivity());
		onAddGroupClick();
	}

	private void showNewGroupDialog(String prefill) {
		TextInputDialog.show(getFragmentManager(), R.string.title_new_group, TextInputDialog.TextInputType.SINGLE_LINE, prefill,
		                              "new_group", this);
	}

	public void onAddGroupClick() {
		showNewGroupDialog(null);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateLayout(inflater, container, R.layout.page_group_list, R.id.content_host);

		if (savedInstanceState != null) {
			// Restored here, before onActivityCreated starts the loader, so onCreateLoader sees
			// the saved value.
			showAll = savedInstanceState.getBoolean(ARG_SHOW_ALL);
		}

		GroupNameFilter nameFilter = new GroupNameFilter(searchInput);
		groupAdapter = new ItemAdapter<>(getActivity(), R.layout.list_item_prd_group, this);
		groupAdapter.setFilter(nameFilter);

		groupList.setOnItemClickListener(this);
		groupList.setAdapter(groupAdapter);
		groupList.configureCheckableActions(R.menu.group_list_context, this);

		View footerView = new FabSpacerView(getContext());
		groupList.addFooterView(footerView);

		addGroupButton.setOnClickListener(this);

		// In view-only mode the add button is hidden. bind hides the checked indicators in the
		// same mode.
		if (ProductGroupRequests.currentViewOnlyStatus() == GroupViewOnlyStatus.ViewOnly) {
			addGroupButton.hide();
		}

		getContentHost().setContentSource(groupAdapter);
		UpperCaseFilters.applyAllCaps(getContext(), searchInput);
		updateCountLabel(0);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UIUtils.clearFocus(searchInput, getActivity());

		ProductGroup group = groupAdapter.getItem(position);
		if (group != null) {
			GroupDetailFragment detailFragment = new GroupDetailFragment();
			detailFragment.setGroup(group);
			getNavigator().push(detailFragment);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_toggle: {
				showAll = !showAll;
				refreshActionBar();
				// refreshActionBar updates the lock icon, and restarting loader 0 makes
				// onCreateLoader run again with the new showAll.
				getLoaderManager().restartLoader(0, null, this);
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public boolean onPrepareCheckableAction(Menu menu, List<Integer> checkedPositions) {
		MenuItem editItem = menu.findItem(R.id.menu_edit);
		if (editItem == null) {
			return false;
		}

		// For example, Edit is shown with 0 or 1 checked rows and hidden with 2.
		editItem.setVisible(checkedPositions.size() < 2);
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem toggleItem = menu.findItem(R.id.menu_toggle);
		if (toggleItem != null) {
			if (showAll) {
				// The open lock means showAll is on. The icon is tinted with app_primary either
				// way.
				toggleItem.setIcon(R.drawable.ic_lock_open);
			} else {
				toggleItem.setIcon(R.drawable.ic_lock_closed);
			}
			UIUtils.tintIcon(getContext(), toggleItem, R.color.app_primary);
		}

		MenuItem addGroup = menu.findItem(R.id.menu_add_group);
		if (addGroup != null) {
			// The add-group menu entry is always hidden; groups are added through addGroupButton.
			addGroup.setVisible(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView.
		outState.putBoolean(ARG_SHOW_ALL, showAll);
	}

	@Override
	public void onTaskFinished(int taskId, NovoTaskResult result) {
		// Ids match those given to startTask: 1 create, 2 delete, 3 rename. Other ids are ignored.
		switch (taskId) {
			case 1: {
				handleCreateResult(result);
				break;
			}
			case 2: {
				handleDeleteResult(result);
				break;
			}
			case 3: {
				handleRenameResult(result);
				break;
			}
		}
	}

	@Override
	public void onTextEntered(TextInputDialog dialog, String requestId, String input) {
		if (StringUtils.isNullOrEmpty(input)) {
			return;
		}

		// The unsafe-character check runs before the request id is looked at, so rejected text
		// never reaches createGroup or renameGroup.
		if (ProductGroupRequests.containsUnsafeChars(input)) {
			showBadNameDialog(input);
		} else if (requestId.equals("new_group")) {
			createGroup(input);
		} else if (requestId.equals("ren_group")) {
			String groupId = dialog.getExtraData().getString("group_id");
			renameGroup(groupId, input);
		}
	}

	@Override
	public void onOptionSelected(OptionDialog dialog, String requestId, OptionDialog.ButtonOption option) {
		if ("bad_group".equals(requestId)) {
			// OK on the bad-name dialog reopens the new-group dialog filled in with the rejected
			// text, so the user can edit it.
			showNewGroupDialog(dialog.getExtraData().getString("bad_group"));
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader<List<ProductGroup>> loader, List<ProductGroup> data) {
		if (NovoLoader.loadSucceeded(loader)) {
			// Sorts the loaded list in place with ProductGroup.NameComparator before handing it to
			// the adapter.
			Collections.sort(data, new ProductGroup.NameComparator());
			groupAdapter.setItems(data);
			getContentHost().showContent();
		} else {
			getContentHost().showError();
		}
		// Runs on both paths. After a failed load the label counts whatever the adapter still
		// holds.
		updateCountLabel(groupAdapter.getCount());
	}

	@Override
	public void onLoaderReset(@NonNull Loader<List<ProductGroup>> loader) {
		getContentHost().showContent();
		// Clears the list and resets the label to the zero text.
		groupAdapter.setItems(null);
		updateCountLabel(0);
	}

	@NonNull
	@Override
	public Loader<List<ProductGroup>> onCreateLoader(int id, Bundle args) {
		getContentHost().showLoading();
		// Loads with the current showAll value. The loading state shows because this runs only
		// when a new loader is built.
		return ProductGroupRequests.loadGroups(getActivity(), showAll, false, false);
	}

	@Override
	public void bind(View view, ProductGroup data, boolean dropDown) {
		// The holder is cached in the view's tag, so recycled rows skip the outlet lookup.
		GroupViewHolder groupVH = (GroupViewHolder) view.getTag();
		if (groupVH == null) {
			groupVH = new GroupViewHolder(view);
			view.setTag(groupVH);
		}

		Integer prdCnt = data.getProductCount();
		groupVH.nameView.setText(data.getName());
		groupVH.countView.setText(UIUtils.getQuantityString(getResources(), R.plurals.products_in_grp,
		                                                    R.string.no_products_in_grp, prdCnt, prdCnt));

		// The alternate customer line is shown only when the group has a non-empty alternate
		// customer name.
		if (StringUtils.isNullOrEmpty(data.getAlternateCustomerName())) {
			groupVH.custNameView.setVisibility(View.GONE);
		} else {
			groupVH.custNameView.setVisibility(View.VISIBLE);
			groupVH.custNameView.setText(data.getAlternateCustomerName());
		}

		// In view-only mode the check indicator is hidden. Otherwise it shows, but is disabled for
		// groups that are themselves view-only.
		if (ProductGroupRequests.currentViewOnlyStatus() == GroupViewOnlyStatus.ViewOnly) {
			groupVH.checkedIndicator.setVisibility(View.GONE);
		} else {
			groupVH.checkedIndicator.setVisibility(View.VISIBLE);
			groupVH.checkedIndicator.setEnabled(!data.isViewOnly());
		}
	}

	private static class GroupNameFilter extends ListSearchFilter<ProductGroup> {
		public GroupNameFilter(EditText searchBox) {
			super(searchBox);
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected boolean matchesFilter(String filter, ProductGroup item) {
			String text = item.getName();
			// Only the name is upper-cased before the contains test, so the filter text matches
			// only when it is upper case too. onCreateView applies UpperCaseFilters.applyAllCaps
			// to the search box.
			return (text.toUpperCase().contains(filter));
		}
	}

	private static class GroupViewHolder extends BaseHolder {
		@UIOutlet(R.id.checked_indicator) public CheckedTextView checkedIndicator;
		@UIOutlet(R.id.name_view) public TextView nameView;
		@UIOutlet(R.id.count_view) public TextView countView;
		@UIOutlet(R.id.cust_name_view) public TextView custNameView;

		public GroupViewHolder(View parentView) {
			super(parentView);
		}
	}
}
