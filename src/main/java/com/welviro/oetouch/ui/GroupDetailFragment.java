/*
 * Shows the items of one product group in a searchable list where the user can edit quantities,
 * add all or checked items to the cart, delete checked items, change the sort order and copy the
 * group under a new name. Quantity edits only change the items in memory and set a dirty flag.
 * runPostAction and handleAction first save those edits with an update task, and the pending
 * PostTaskAction runs when that task's result comes back. Items load through loader 0, which is
 * restarted when the sort changes or after a copy. Background work goes through the task manager,
 * and onTaskFinished routes each result by task id. A copy takes two tasks in order: it fetches
 * the group list to check that the name is free, then copies.
 */
package com.welviro.oetouch.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.display.UpperCaseFilters;
import app.holders.BaseHolder;
import app.navigation.NavigationRequest;

import com.welviro.oetouch.managers.ProductGroupRequests;
import com.welviro.oetouch.managers.ProductGroupRequests.GroupSortOrder;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.model.ProductGroupItem;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.oetouch.ui.views.FabSpacerView;
import com.welviro.oetouch.ui.views.QtyPickerView;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoObjectListLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.ui.menu.MenuHelper;
import android.support.v4.content.Loader;
import ui.list.ItemAdapter;
import ui.list.ListSearchFilter;
import dialogs.QtyPickerDialog;
import dialogs.SortDialog;
import dialogs.TextInputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the listener for its list, loader, tasks and dialogs, so the state fields
 * below are shared by all of those callbacks.
 */
public class GroupDetailFragment extends BasePageFragment
        implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<ProductGroupItem>>,
        TaskManager.TaskManagerCallbacks,
        QtyPickerDialog.QtyPickerListener,
        SortDialog.SortDialogListener,
        View.OnClickListener,
        CheckableActionListView.OnCheckableActionListener,
        TextInputDialog.TextInputListener,
        OptionDialog.OnOptionSelectedListener {
    /**
     * Task ids are passed to startTask and matched again in onTaskFinished, so each must differ
     * from the others for results to reach the right handler.
     */
    private static final int TASK_QUANTITIES_UPDATE = 1;
    private static final int TASK_ADD_TO_CART = 2;
    private static final int TASK_GROUPS_CHECK = 3;
    private static final int TASK_COPY_GROUP = 4;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_GROUP_ID = "group_details.group_id";
    private static final String KEY_GROUP_NAME = "group_details.group_name";
    private static final String KEY_DIRTY_QTYS = "group_details.dirty_qtys";
    private static final String KEY_SORT = "group_details.sort";
    private static final String TAG_SORT = "sort-by";
    private static final String TAG_COPY_GROUP = "copy_group";
    /**
     * Used both as the option dialog's tag and as the key in its extra data that carries the
     * rejected name back to onOptionSelected.
     */
    private static final String EXTRA_BAD_GROUP_NAME = "bad_grp_name";

    @UIOutlet(R.id.search_text_input)
    private EditText searchInput;
    @UIOutlet(R.id.list_view)
    private CheckableActionListView listView;
    @UIOutlet(R.id.add_to_cart_button)
    private FloatingActionButton addToCartButton;
    @UIOutlet(R.id.group_name_view)
    private TextView groupNameView;

    /**
     * Set through setGroup, rebuilt with only id and name on restore, and replaced by the new
     * group after a successful copy; while null the loader yields an empty list.
     */
    private ProductGroup group;
    /**
     * True from the first quantity change until an update task succeeds or the loader resets;
     * saved across recreation so unsaved edits are not silently dropped.
     */
    private boolean dirtyQuantities;
    private ItemAdapter<ProductGroupItem> adapter;
    /**
     * Created in onCreateView and handed to every row's picker by ItemViewBinder.
     */
    private QtyPickerView.QtyPickerViewCallbacks qtyPickerCallbacks;
    /**
     * Never null once onCreate has run; saved as its string form.
     */
    private GroupSortOrder sortOrder = null;

    /**
     * Copying depends only on the global view-only status, not on the group; it gates both the
     * menu title and the copy dialog.
     */
    private boolean canCreateCopy() {
        return ProductGroupRequests.currentViewOnlyStatus() == GroupViewOnlyStatus.CanCreateNew;
    }

    @Override
    public QtyPickerView.QtyPickerViewCallbacks getQtyCallbacks() {
        // Null until onCreateView has created the callbacks.
        return qtyPickerCallbacks;
    }

    public void setGroup(ProductGroup group) {
        // onCreate replaces this group only when restoring saved state.
        this.group = group;
    }

    @Override
    public void onCheckableActionsDismissed() {
        // Brings back the button hidden in onPrepareCheckableAction.
        addToCartButton.show();
    }

    @Override
    public void onClick(View view) {
        // Add all to cart.
        runPostAction(new AddAllToCartAction());
    }

    @Override
    public boolean onCheckableActionClick(@IdRes int actionId, List<Integer> checkedPositions) {
        // Handled ids return true even when nothing is checked; other ids return false so the list
        // view can deal with them.
        switch (actionId) {
            case R.id.menu_add_to_cart:
                if (checkedPositions.size() > 0) {
                    runPostAction(new AddSelectedToCartAction(checkedPositions));
                }
                break;

            case R.id.menu_delete:
                if (checkedPositions.size() > 0) {
                    runPostAction(new DeleteSelectedAction(checkedPositions));
                }
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so Default is used when there is no saved state or the saved state has no
        // sort key.
        sortOrder = null;

        if (savedInstanceState != null) {
            // The restored group carries only id and name; other fields, such as its view-only
            // flag, keep the values of a new ProductGroup.
            group = new ProductGroup();
            group.setId(savedInstanceState.getString(KEY_GROUP_ID));
            group.setName(savedInstanceState.getString(KEY_GROUP_NAME));
            dirtyQuantities = savedInstanceState.getBoolean(KEY_DIRTY_QTYS);
            String sortValue = savedInstanceState.getString(KEY_SORT);

            if (sortValue != null) {
                // valueOf needs the exact constant name; the value comes from sortOrder.toString()
                // in onSaveInstanceState.
                sortOrder = GroupSortOrder.valueOf(sortValue);
            }
        }

        if (sortOrder == null) {
            sortOrder = GroupSortOrder.Default;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = inflateLayout(layoutInflater, viewGroup, R.layout.page_group_details, R.id.content_host);
        // Bottom padding keeps the floating button clear of the content; the footer spacer added
        // below does the same for the end of the list.
        final int fabClearance = UIUtils.dpToPixels(48, getActivity());
        getContentHost().setPadding(0, 0, 0, fabClearance);

        adapter = new ItemAdapter<>(getActivity(),
                R.layout.list_item_group_detail,
                new ItemViewBinder());

        // The filter compares upper-cased descriptions with the search text, which applyAllCaps
        // below also keeps in capitals.
        adapter.setFilter(new DescriptionFilter(searchInput));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Checking rows opens the group_det_context actions, which report to
        // onPrepareCheckableAction, onCheckableActionClick and onCheckableActionsDismissed.
        listView.configureCheckableActions(R.menu.group_det_context, this);
        listView.addFooterView(new FabSpacerView(getActivity()));
        qtyPickerCallbacks = new QtyCallbacks();
        getContentHost().setContentSource(adapter);
        addToCartButton.setOnClickListener(this);
        UpperCaseFilters.applyAllCaps(getContext(), searchInput);
        // The group is already set or restored by now, so its name can be shown right away.
        refreshGroupName();

        return contentView;
    }

    private void refreshGroupName() {
        // Null-safe because it is also called after a copy replaces the group.
        if (groupNameView != null) {
            groupNameView.setText(group != null ? group.getName() : null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTaskManager().initManagerCallbacks(this);
        // Loader id 0 is the only loader; replaceAdapterItems and every restartLoader call use the
        // same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(R.string.title_groups);
        actionBarState.setMenuRes(R.menu.group_detail);
        actionBarState.setState(MenuHelper.MenuState.Products);
    }

    @Override
    public void handleAction(NavigationRequest request) {
        UIUtils.clearFocus(searchInput, getActivity());

        // Unsaved edits are handed to the navigation request as an update task over all items, not
        // just the filtered ones, together with an error title; without edits, navigation proceeds
        // at once.
        if (dirtyQuantities) {
            request.configureWithErrorTitle(ProductGroupRequests.updateGroupItems(adapter.getAllItems(), group.getId()),
                    true,
                    R.string.title_qtys_upd_error);
        } else {
            request.proceed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        ProductGroupItem groupItem = adapter.getItem(position);

        // Rows with no item or no product id do not open a detail page.
        if (groupItem != null) {
            String productId = groupItem.getId();

            if (StringUtils.isNullOrEmpty(productId) == false) {
                ProductDetailPage productDetailPage = new ProductDetailPage();
                productDetailPage.setProduct(productId, null, null);
                productDetailPage.setMode(ProductDetailPage.Mode.Group);
                getNavigator().push(productDetailPage);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_copy:
                // Null leaves the name input empty; a retry after a bad name passes that name
                // instead.
                showCopyGroupDialog(null);
                return true;

            case R.id.menu_sort:
                showSortDialog();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onPrepareCheckableAction(Menu menu, List<Integer> checkedPositions) {
        // The floating button hides while the contextual actions show. In a read-only group the
        // delete action is hidden, and true reports that the menu changed; false means it was left
        // as is.
        addToCartButton.hide();

        if (isEditable() == false) {
            MenuItem delete = menu.findItem(R.id.menu_delete);

            if (delete != null) {
                delete.setVisible(false);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem copyItem = menu.findItem(R.id.menu_copy);

        // Copy is hidden in editable groups. In read-only ones the whole title is coloured red and
        // reads as copy when copies are allowed, or as a view-only label otherwise.
        if (isEditable()) {
            copyItem.setVisible(false);
        } else {
            SpannableString title;

            if (canCreateCopy()) {
                title = new SpannableString(getResources().getString(R.string.copy_group));
            } else {
                title = new SpannableString(getResources().getString(R.string.title_view_only));
            }

            title.setSpan(new ForegroundColorSpan(UIUtils.getColor(getContext(), R.color.red_text)), 0, title.length(), 0);
            copyItem.setTitle(title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Id and name are saved only when there is a group; onCreate still builds one on restore,
        // with null id and name.
        if (group != null) {
            outState.putString(KEY_GROUP_ID, group.getId());
            outState.putString(KEY_GROUP_NAME, group.getName());
        }

        outState.putBoolean(KEY_DIRTY_QTYS, dirtyQuantities);
        outState.putString(KEY_SORT, sortOrder.toString());
    }

    @Override
    public void onSortSelected(String selectedOption, int optionId) {
        // Maps the dialog's option id back to a sort order by its code and reloads in that order;
        // an id matching no code leaves the sort unchanged and does not reload.
        for (GroupSortOrder order : GroupSortOrder.values()) {
            if (order.getCode() == optionId) {
                sortOrder = order;
                getLoaderManager().restartLoader(0, null, this);
                break;
            }
        }
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult taskResult) {
        switch (taskId) {
            case TASK_QUANTITIES_UPDATE:
                onQuantitiesUpdated(taskResult);
                break;

            case TASK_ADD_TO_CART:
                onAddToCartFinished(taskResult);
                break;

            case TASK_GROUPS_CHECK:
                onGroupNameChecked(taskResult);
                break;

            case TASK_COPY_GROUP:
                onCopyGroupFinished(taskResult);
                break;

            // Results for unknown task ids are ignored.
            default:
                break;
        }

    }

    @NonNull
    @Override
    public Loader<List<ProductGroupItem>> onCreateLoader(int requestId, Bundle loaderData) {
        // Without a group no loading indicator is shown; otherwise the loading view stays up until
        // onLoadFinished.
        if (group == null) {
            return NovoLoader.emptyListLoader(getContext());
        }

        getContentHost().showLoading();
        return ProductGroupRequests.loadGroupItems(getActivity(), group.getId(), sortOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ProductGroupItem>> listProductLoader,
                               List<ProductGroupItem> items) {
        // On failure the error view is shown and the adapter keeps its previous items.
        if (NovoLoader.loadSucceeded(listProductLoader)) {
            adapter.setItems(items);
            getContentHost().showContent();
        } else {
            getContentHost().showLoadError();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ProductGroupItem>> listProductLoader) {
        getContentHost().showContent();
        // Resetting drops the items, so any unsaved quantity edits are discarded along with the
        // dirty flag.
        adapter.setItems(null);
        dirtyQuantities = false;
    }

    @Override
    public void onTextEntered(TextInputDialog dialog, String tag, String inputText) {
        // Empty input does nothing. A name with unsafe characters opens an error dialog that leads
        // back to the input; any other name goes to the name check, the first step of the copy.
        if (StringUtils.isNullOrEmpty(inputText) == false) {
            if (ProductGroupRequests.containsUnsafeChars(inputText)) {
                showBadGroupNameDialog(inputText);
            } else {
                startGroupNameCheck(inputText);
            }
        }
    }

    @Override
    public void onOptionSelected(OptionDialog dialog, String tag, OptionDialog.ButtonOption selectedOption) {
        // Whichever button is pressed, the copy dialog reopens prefilled with the rejected name so
        // it can be corrected.
        String badName = dialog.getExtraData().getString(EXTRA_BAD_GROUP_NAME);
        showCopyGroupDialog(badName);
    }

    private void showBadGroupNameDialog(String groupName) {
        OptionDialog dialog = OptionDialog.showOptionDialog(
                getFragmentManager(),
                R.string.title_bad_group_name,
                R.string.msg_bad_group_name,
                OptionDialog.ButtonOption.OK,
                OptionDialog.ButtonOption.NO_OPTION,
                EXTRA_BAD_GROUP_NAME);
        dialog.setOnOptionSelectedListener(this);
        dialog.getExtraData().putString(EXTRA_BAD_GROUP_NAME, groupName);
    }

    private boolean isEditable() {
        // With no group the page counts as editable. A group flagged view-only never is; otherwise
        // only the global ViewOnly status blocks editing, so CanCreateNew still allows it.
        if (group == null) {
            return true;
        }

        if (group.isViewOnly()) {
            return false;
        }

        return ProductGroupRequests.currentViewOnlyStatus() != GroupViewOnlyStatus.ViewOnly;
    }

    private void onQuantitiesUpdated(NovoTaskResult taskResult) {
        // The extra data is the action attached in startUpdateTask.
        PostTaskAction postTaskAction = (PostTaskAction) taskResult.getExtraData();

        // On success the server's returned list replaces the loader's items before the pending
        // action runs. On failure the dirty flag stays set, so the next action saves again.
        if (taskResult.succeeded()) {
            dirtyQuantities = false;
            ProductGroupItem.ProductGroupItemList groupItemList = (ProductGroupItem.ProductGroupItemList) taskResult.getValue();
            replaceAdapterItems(groupItemList);
            getContentHost().showContent();

            if (postTaskAction != null) {
                postTaskAction.perform(this);
            }

        } else {
            // Uses the action's own error title when there is an action, for example the delete
            // error for DeleteSelectedAction.
            int errorResId = postTaskAction != null ? postTaskAction.errorResId : R.string.title_qtys_upd_error;
            getContentHost().setContentLoadingFailed(errorResId);
        }
    }

    private void onGroupNameChecked(NovoTaskResult taskResult) {
        if (taskResult.succeeded()) {
            // Extra data is the candidate name set in startGroupNameCheck.
            String groupName = (String) taskResult.getExtraData();
            ProductGroup.ProductGroupList productGroups = (ProductGroup.ProductGroupList) taskResult.getValue();

            // If the name is taken, the copy stops with a message. If it is free, the loading view
            // stays up while the copy task runs and is cleared in onCopyGroupFinished.
            if (productGroups.containsName(groupName)) {
                getContentHost().showContent();
                OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, R.string.msg_group_exists);
            } else {
                getTaskManager().startTask(ProductGroupRequests.copyGroup(group.getId(), groupName), TASK_COPY_GROUP);
            }

        } else {
            getContentHost().showContent();
            showCopyError(taskResult.getError());
        }
    }

    private void onCopyGroupFinished(NovoTaskResult taskResult) {
        getContentHost().showContent();

        // On success the page switches to the new copy: group replaced, name refreshed, items
        // reloaded for the new id.
        if (taskResult.succeeded()) {
            group = (ProductGroup) taskResult.getValue();
            refreshGroupName();
            getLoaderManager().restartLoader(0, null, this);
            showToast(R.string.toast_group_copied);
        } else {
            showCopyError(taskResult.getError());
        }
    }

    private void showCopyError(Throwable error) {
        // The error's message is formatted into the localized copy-error text.
        String message = getResources().getString(R.string.err_copy_group, error.getMessage());
        OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, message);
    }

    private void onAddToCartFinished(NovoTaskResult taskResult) {
        if (taskResult.succeeded()) {
            getContentHost().showContent();
            // A null count is treated as 0 so the plural lookup still gets a number; a count of 3
            // picks the form for 3 and formats 3 into it.
            Integer addedCount = (Integer) taskResult.getValue();

            if (addedCount == null) {
                addedCount = 0;
            }

            String toastText = getResources().getQuantityString(R.plurals.toast_added_to_cart, addedCount, addedCount);
            showToast(toastText);
        } else {
            getContentHost().setContentLoadingFailed(R.string.title_add_to_cart_error);
        }

    }

    private QtyPickerView.QtyPickerItem createQtyPickerItem(ProductGroupItem groupItem) {
        QtyPickerView.QtyPickerItem qtyPickerItem = new QtyPickerView.QtyPickerItem();
        // The tag holds the item itself, so the callbacks can cast it back, write the quantity
        // into it and find its neighbours in the adapter.
        qtyPickerItem.itemTag = groupItem;
        qtyPickerItem.imageUrl = groupItem.getImageUrl();
        qtyPickerItem.description = groupItem.getDescription();
        qtyPickerItem.quantity = groupItem.getQuantity();
        // Pickers are read-only whenever the group cannot be edited.
        qtyPickerItem.isViewOnly = !isEditable();
        return qtyPickerItem;
    }

    private void startUpdateTask(List<ProductGroupItem> updatedItems, PostTaskAction taskAction) {
        // The given list is sent as the group's full new contents, and deletes use this by leaving
        // out the removed items. The action rides as extra data and is read back in
        // onQuantitiesUpdated.
        getContentHost().showLoading();
        NovoTask updateTask = ProductGroupRequests.updateGroupItems(updatedItems, group.getId());
        updateTask.setExtraData(taskAction);
        getTaskManager().startTask(updateTask, TASK_QUANTITIES_UPDATE);
    }

    private void startGroupNameCheck(String groupName) {
        // The name rides along as extra data because the check happens in onGroupNameChecked,
        // after the list arrives.
        NovoTask checkTask = ProductGroupRequests.groupListTask(false, false, false);
        checkTask.setExtraData(groupName);
        getContentHost().showLoading();
        getTaskManager().startTask(checkTask, TASK_GROUPS_CHECK);
    }

    private void showCopyGroupDialog(String groupName) {
        // No dialog without a group or without copy permission; groupName prefills the input.
        if (group != null && canCreateCopy()) {
            TextInputDialog.show(getFragmentManager(), R.string.title_copy_group, TextInputDialog.TextInputType.SINGLE_LINE, groupName, TAG_COPY_GROUP, this);
        }
    }

    private void replaceAdapterItems(ProductGroupItem.ProductGroupItemList items) {
        // Relies on loader 0 being a NovoObjectListLoader, since the returned items are pushed
        // into it rather than into the adapter.
        NovoObjectListLoader loader = (NovoObjectListLoader) getLoaderManager().getLoader(0);
        loader.replaceItems(items.getItems(), null);
    }

    private void showSortDialog() {
        // The current order's code is preselected; the choice comes back through onSortSelected.
        SortDialog.show(getFragmentManager(),
                R.string.action_sortby,
                R.array.group_det_sortbys,
                sortOrder.getCode(),
                TAG_SORT,
                this);
    }

    /**
     * Entry point for every list action. Checked positions are already stored in the action, so
     * clearing the list's choices here loses nothing.
     */
    void runPostAction(PostTaskAction postAction) {
        UIUtils.clearFocus(searchInput, getActivity());
        listView.clearChoices();

        // Pending quantity edits are saved first; the action runs once the save succeeds.
        if (dirtyQuantities) {
            List<ProductGroupItem> items = adapter.getAllItems();
            // Overwrites the action's error title so a failed save reports a quantity-update
            // error.
            postAction.errorResId = R.string.title_qtys_upd_error;
            startUpdateTask(items, postAction);
        } else if (postAction != null) {
            postAction.perform(this);
        }
    }

    private static class DescriptionFilter extends ListSearchFilter<ProductGroupItem> {
        @Override
        @SuppressLint("DefaultLocale")
        protected boolean matchesFilter(String filter, ProductGroupItem instance) {
            String propertyValue = instance.getDescription();
            return propertyValue != null && propertyValue.toUpperCase().contains(filter);
        }

        public DescriptionFilter(EditText inputControl) {
            super(inputControl);
        }
    }

    /**
     * Lets a picker step to the neighbouring item in adapter order, locating the current item by
     * indexOf on its tag.
     */
    private class QtyCallbacks implements QtyPickerView.QtyPickerViewCallbacks {

        @Override
        public QtyPickerView.QtyPickerItem getNextItem(QtyPickerView.QtyPickerItem currentItem) {
            ProductGroupItem groupItem = (ProductGroupItem) currentItem.itemTag;
            int position = adapter.indexOf(groupItem) + 1;

            // With 5 items and the current one at index 4, position is 5, not below 5, so null
            // ends the stepping.
            if (position < adapter.getCount()) {
                return createQtyPickerItem(adapter.getItem(position));
            }

            return null;
        }

        @Override
        public QtyPickerView.QtyPickerItem getPreviousItem(QtyPickerView.QtyPickerItem currentItem) {
            ProductGroupItem groupItem = (ProductGroupItem) currentItem.itemTag;
            int position = adapter.indexOf(groupItem) - 1;

            // At index 0 position becomes -1 and null is returned.
            if (position >= 0) {
                return createQtyPickerItem(adapter.getItem(position));
            }

            return null;
        }

        @Override
        public void onQtyChanged(QtyPickerView.QtyPickerItem qtyData, boolean sendToCart) {
            ((ProductGroupItem) qtyData.itemTag).setQuantity(qtyData.quantity);
            adapter.notifyDataSetChanged();
            dirtyQuantities = true;
        }

        @Override
        public void showQtyPickerDialog(QtyPickerView.QtyPickerItem qtyData) {
            // The dialog reports back to this fragment as its QtyPickerListener.
            QtyPickerDialog.show(getFragmentManager(),
                    qtyData,
                    "qty_picker_dlg",
                    GroupDetailFragment.this);
        }
    }

    /**
     * Cached in each row view's tag so the outlet lookups run once per recycled row.
     */
    private static class GroupItemViewHolder extends BaseHolder {
        @UIOutlet(R.id.prod_img_view)
        public ImageView imageView;
        @UIOutlet(R.id.desc_view)
        public TextView descriptionView;
        @UIOutlet(R.id.cpn_view)
        public TextView partNumberView;
        @UIOutlet(R.id.qty_picker)
        public QtyPickerView qtyPicker;

        public GroupItemViewHolder(View rootView) {
            super(rootView);
        }
    }

    private class ItemViewBinder implements ItemAdapter.ItemAdapterBinder<ProductGroupItem> {

        @Override
        public void bind(View view, ProductGroupItem item, boolean dropDown) {
            GroupItemViewHolder holder = (GroupItemViewHolder) view.getTag();

            if (holder == null) {
                holder = new GroupItemViewHolder(view);
                view.setTag(holder);
            }

            String cpn;

            // The part-number line is blank when the item has no customer part number.
            if (StringUtils.isNullOrEmpty(item.getCustomerPartNumber()) == false) {
                cpn = getResources().getString(R.string.your_pn, item.getCustomerPartNumber());
            } else {
                cpn = "";
            }

            getImageDisplayer().displayDefault(item.getImageUrl(), holder.imageView);
            holder.descriptionView.setText(item.getDescription());
            holder.partNumberView.setText(cpn);
            // A fresh picker item is built on every bind, so it reflects the item's current
            // quantity and editability.
            holder.qtyPicker.setItem(createQtyPickerItem(item));
            holder.qtyPicker.setCallbacks(qtyPickerCallbacks);
        }
    }

    private static class AddSelectedToCartAction extends PostTaskAction {
        /**
         * Positions index the displayed, filtered list, which is what the list view shows.
         */
        private final List<Integer> selectedPositions;

        public AddSelectedToCartAction(List<Integer> selectedPositions) {
            this.selectedPositions = selectedPositions;
        }

        @Override
        public void perform(GroupDetailFragment source) {
            // Add selected items to cart.
            List<ProductGroupItem> items = source.adapter.getDisplayedItems();
            List<ProductGroupItem> selectedItems = new ArrayList<>();

            for (Integer pos : selectedPositions) {
                // Positions at or past the displayed size are skipped.
                if (pos < items.size()) {
                    selectedItems.add(items.get(pos));
                }
            }

            source.getContentHost().showLoading();
            source.getTaskManager().startTask(ProductGroupRequests.createAddToCartTask(selectedItems), TASK_ADD_TO_CART);
        }
    }

    private static class DeleteSelectedAction extends PostTaskAction {
        private final List<Integer> selectedPositions;

        public DeleteSelectedAction(List<Integer> selectedPositions) {
            this.selectedPositions = selectedPositions;
        }

        @Override
        public void perform(GroupDetailFragment source) {
            // Remove selected items and start save task.
            List<ProductGroupItem> items = source.adapter.getDisplayedItems();
            // The checked items are resolved from the displayed list, then every item of the full
            // list not among them is kept; with 5 items and 2 checked, the save sends 3.
            List<ProductGroupItem> selectedItems = new ArrayList<>();
            for (Integer pos : selectedPositions) {
                if (pos < items.size()) {
                    selectedItems.add(items.get(pos));
                }
            }

            List<ProductGroupItem> groupItems = new ArrayList<>();

            for (ProductGroupItem groupItem : source.adapter.getAllItems()) {
                // Relies on contains, and so on ProductGroupItem equality, to recognise the
                // checked items.
                if (selectedItems.contains(groupItem) == false) {
                    groupItems.add(groupItem);
                }
            }

            // Runs only after the reduced list has been saved, to confirm the delete.
            PostTaskAction postTaskAction = new PostTaskAction() {
                @Override
                public void perform(GroupDetailFragment source) {
                    source.showToast(R.string.toast_grpItem_deleted);
                }
            };

            postTaskAction.errorResId = R.string.msg_group_delete_error;
            source.startUpdateTask(groupItems, postTaskAction);
        }
    }

    private static class AddAllToCartAction extends PostTaskAction {
        @Override
        public void perform(GroupDetailFragment source) {
            // Add everything to cart.
            source.getContentHost().showLoading();
            source.getTaskManager().startTask(
                    ProductGroupRequests.createAddToCartTask(source.adapter.getDisplayedItems()),
                    TASK_ADD_TO_CART);
        }
    }

    // Work to run after pending quantity changes have been saved.
    abstract static class PostTaskAction {
        /**
         * Title that onQuantitiesUpdated shows if the save before this action fails; runPostAction
         * or DeleteSelectedAction sets it before startUpdateTask.
         */
        public int errorResId = 0;

        public abstract void perform(GroupDetailFragment source);
    }
}
