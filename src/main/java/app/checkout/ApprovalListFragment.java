/*
 * Lists the user's approvals in a checkable list, opens a detail page for a tapped approval, and
 * deletes the checked approvals through a background task. A loader from OrderManager fills the
 * shared ItemAdapter, and this fragment acts as the adapter's binder, so bind draws each row. A
 * delete starts from the checkable action menu, passes through deleteApprovals to the task
 * manager, and returns in onTaskFinished with the approvals that remain. onCreateView creates the
 * adapter and outlets, and the loader and task callbacks registered in onActivityCreated depend on
 * them. updateCount runs after each change to the adapter's items.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import ui.list.ItemAdapter;
import app.display.NumberDisplayFormat;
import app.holders.SimpleHolder;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Approval;
import com.welviro.oetouch.ui.ApprovalDetailPage;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.List;

public class ApprovalListFragment
    extends BasePageFragment
    implements AdapterView.OnItemClickListener,
               CheckableActionListView.OnCheckableActionListener,
               LoaderManager.LoaderCallbacks<List<Approval>>,
               ItemAdapter.ItemAdapterBinder<Approval>,
               TaskManager.TaskManagerCallbacks {
    /**
     * Shows the deny reason in a dialog when the Reason icon is clicked
     */
    private static class DenyReasonClickListener implements View.OnClickListener {
        private final FragmentManager fragmentManager;
        private final String reason;

        @Override
        public void onClick(View view) {
            // An empty or null reason opens no dialog, so tapping the icon then does nothing.
            if (!StringUtils.isNullOrEmpty(reason)) {
                OptionDialog.showErrorMessage(fragmentManager, R.string.title_deny_reason, reason);
            }
        }

        private DenyReasonClickListener(String reason, FragmentManager fragmentManager) {
            this.reason = reason;
            this.fragmentManager = fragmentManager;
        }
    }

    // Task ids
    private static final int
        TASK_DELETE = 1;

    /**
     * The adapter is shared by bind, item clicks, deletes and the loader callbacks. It is created
     * in onCreateView, so it is null before the view exists.
     */
    private ItemAdapter<Approval> adapter;

    @UIOutlet(R.id.count_view) private TextView countView;
    @UIOutlet(R.id.list_view) private CheckableActionListView listView;
    @UIOutlet(R.id.title_view) private TextView titleView;

    /**
     * Maps the checked list positions to Approval items through the adapter, then starts the
     * delete task under TASK_DELETE. The result comes back through onTaskFinished.
     */
    private void deleteApprovals(List<Integer> approvalPositions) {
        List<Approval> approvals = new ArrayList<Approval>();

        for (int pos : approvalPositions) {
            approvals.add(adapter.getItem(pos));
        }

        // An empty selection starts no task and never shows the loading state.
        if (approvals.size() > 0) {
            NovoTask deleteTask = OrderManager.deleteApprovalsTask(approvals);

            getContentHost().showLoading();
            getTaskManager().startTask(deleteTask, TASK_DELETE);
        }
    }

    /**
     * The task's value is treated as the approvals left after deletion, and the deleted count
     * comes from the drop in size. For example, 5 rows shown and 3 returned gives itemsDeleted 2.
     * Math.max stops the count from going negative when more rows come back than were shown.
     */
    private void onDeleteFinished(NovoTaskResult result) {
        if (result.succeeded()) {
            getContentHost().hideLoading();

            List<Approval> undeletedList = (List<Approval>) result.getValue();
            int itemsDeleted =
                Math.max(0, adapter.getCount() - CollectionUtils.itemCount(undeletedList));
            adapter.setItems(undeletedList);
            updateCount();

            String toastMessage =
                getResources().getQuantityString(R.plurals.toast_approvals_deleted,
                                                 itemsDeleted, itemsDeleted);

            showToast(toastMessage);
        } else {
            // On failure the loading state is replaced by the content host's failure state, and
            // the adapter keeps its previous items.
            getContentHost().setContentLoadingFailed(R.string.title_add_to_cart_error);
        }
    }

    /**
     * Hides the label when there are no items. Otherwise the plural resource picks its form from
     * the count, so 1 selects the singular text and 4 the plural.
     */
    private void updateCount() {
        int numApprovals = adapter.getCount();

        if (numApprovals > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(
                getResources().getQuantityString(R.plurals.approval_ct, numApprovals, numApprovals));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_approvals);
        actionBar.setMenuRes(R.menu.approval);
    }

    /**
     * The loader uses id 0, and initLoader reuses an existing loader with that id, so a recreated
     * fragment receives the last result instead of loading again. Registering the task callbacks
     * is what routes the delete result to onTaskFinished.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public boolean onCheckableActionClick(@MenuRes int actionId, List<Integer> checkedPositions) {
        boolean handled;

        switch (actionId) {
        case R.id.menu_delete:
            deleteApprovals(checkedPositions);
            handled = true;
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    @Override
    public void onCheckableActionsDismissed() {
        // Do nothing by default
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Outlets are usable only after inflateLayout returns, so every outlet access in this
        // method comes after it.
        View view = inflateLayout(inflater, container,
                                         R.layout.simple_titled_list_checkable, R.id.content_host);

        titleView.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);

        adapter = new ItemAdapter<Approval>(getActivity(), R.layout.list_item_approval, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list takes focus only when none of its children want it, so clickable views inside
        // rows, such as the deny reason icon, can receive focus.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.configureCheckableActions(R.menu.delete_item_context, this);

        ContentHost host = getContentHost();

        host.setEmptyCaption(R.string.msg_approvals_empty);
        host.setEmptyImage(R.drawable.img_no_approvals);
        host.setErrorCaption(R.string.msg_approvals_error);
        // The adapter is handed to the content host together with the empty and error captions set
        // above.
        host.setContentSource(adapter);

        // The adapter has no items yet, so this hides the count until the loader delivers data.
        updateCount();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail page receives the approval's id, date and time rather than the object. A null
        // item at that position does nothing.
        Approval approval = adapter.getItem(position);

        if (approval != null) {
            ApprovalDetailPage detailPage = new ApprovalDetailPage();

            detailPage.setApproval(approval.getApprovalId(), approval.getDate(), approval.getTime());
            getNavigator().push(detailPage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // restartLoader drops the current load and calls onCreateLoader again, which shows the
            // loading state before the new request.
            getLoaderManager().restartLoader(0, null, this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareCheckableAction(Menu menu, List<Integer> checkedPositions) {
        return false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bind(View view, Approval approval, boolean dropDown) {
        // The title is the approval-number label followed by the id. The subtitle joins the sent
        // label with the formatted date and time.
        Resources res = getResources();
        SimpleHolder holder = SimpleHolder.getOrCreate(view);
        String date = NumberDisplayFormat.formatDate(approval.getDate());

        holder.textView.setText(res.getString(R.string.label_approval_num) + approval.getApprovalId());
        holder.subtextView.setText(res.getString(R.string.label_approval_sent) +
                                   res.getString(R.string.label_approval_at,
                                                 date, approval.getTime()) );

        // A new listener is attached on each bind. Rows can be reused, so an older listener would
        // otherwise show another approval's reason.
        if (StringUtils.isNullOrEmpty(approval.getDenyReason())) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setOnClickListener(new DenyReasonClickListener(
                                                     approval.getDenyReason(), getFragmentManager()));
        }
    }

    @Override
    @NonNull
    public Loader<List<Approval>> onCreateLoader(int id, Bundle args) {
        // Shows the loading state before the request is built. This runs on the first init and on
        // each restart of id 0.
        getContentHost().showLoading();
        return OrderManager.loadApprovals(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Approval>> loader, List<Approval> data) {
        // On failure the adapter keeps its earlier items and the content host shows its error
        // state. The count is updated in both cases.
        if (NovoLoader.loadSucceeded(loader)) {
            adapter.setItems(data);
            getContentHost().hideLoading();
        } else {
            getContentHost().showError();
        }

        updateCount();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Approval>> loader) {
        // Clearing the items drops the adapter's hold on the reset loader's data, and the count
        // label then hides.
        adapter.setItems(null);
        updateCount();
        getContentHost().hideLoading();
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // Only TASK_DELETE is started by this fragment, so any other task id is ignored.
        if (taskId == TASK_DELETE) {
            onDeleteFinished(result);
        }
    }
}
