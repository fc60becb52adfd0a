/*
 * Each photo starts as a row inserted into the photos table with only a product id, and
 * pendingPhotoId remembers that row while the camera or picker activity is open and across state
 * saves. When the activity returns, the row gets its image uri, is read back and is uploaded. The
 * camera case uses the file-provider uri stored before the camera started; the picker case uses
 * the uri the picker returns. A cancelled or empty result deletes the row instead. Each upload
 * task carries the row id as extra data, and a successful one sets uploaded to 1. Loader 0 lists
 * every row newest first through a CursorAdapter.
 */
package app.checkout;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.holders.BaseHolder;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.io.File;

/**
 * Product photos: a photo taken with the camera or picked from the device is kept in the photos
 * table with its product id and sent as that product's image. The list shows the kept photos; a
 * tap on one not sent yet sends it again.
 */
public class PhotosFragment extends BasePageFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        TaskManager.TaskManagerCallbacks {

    /**
     * Separate the two activity results this page starts; any other request code is passed to the
     * superclass.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    @UIOutlet(R.id.prd_id_input)
    private EditText productInput;

    @UIOutlet(R.id.take_photo_btn)
    private Button takePhotoButton;

    @UIOutlet(R.id.pick_photo_btn)
    private Button pickPhotoButton;

    @UIOutlet(R.id.list_view)
    private ListView photoList;

    /**
     * Created in onCreateView; its cursor is supplied and cleared by the loader callbacks.
     */
    private PhotoAdapter photoAdapter;

    /**
     * The row made for the photo the camera or picker is getting, or -1.
     */
    private long pendingPhotoId = -1;

    /**
     * Holds the lookups of one row view, made once in newView and reused by each bindView.
     */
    private static class PhotoHolder extends BaseHolder {
        @UIOutlet(R.id.photo_view)
        public ImageView photoView;

        @UIOutlet(R.id.prd_id_view)
        public TextView productView;

        @UIOutlet(R.id.status_view)
        public TextView statusView;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Starts with no cursor and flags 0, so the adapter watches no content itself; the loader
     * delivers each new cursor.
     */
    private class PhotoAdapter extends CursorAdapter {

        public PhotoAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_photo, parent, false);
            view.setTag(new PhotoHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            PhotoHolder holder = (PhotoHolder) view.getTag();
            // Columns are looked up by name, so their order in the loader's projection does not
            // matter here.
            getImageDisplayer().displayDefault(cursor.getString(cursor.getColumnIndex("image_uri")), holder.photoView);
            holder.productView.setText(cursor.getString(cursor.getColumnIndex("product_id")));
            // A nonzero uploaded value marks a photo as sent.
            holder.statusView.setText(cursor.getInt(cursor.getColumnIndex("uploaded")) != 0 ?
                    R.string.photo_sent : R.string.photo_not_sent);
        }
    }

    /**
     * A new photos row for the product in the input, or -1 (with the input marked) when none is
     * entered.
     */
    private long createPhoto() {
        // Trimmed, so input of only spaces counts as no product and marks the field with an error.
        String productId = productInput.getText().toString().trim();
        if (productId.length() == 0) {
            productInput.setError(getString(R.string.msg_product_required));
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        // The uri returned by the insert identifies the new row, and its id is taken from it.
        Uri uri = getContext().getContentResolver().insert(ProviderContract.PhotosContract.contentUri, values);
        return ProviderContract.PhotosContract.getIdFromUri(uri);
    }

    private void updatePhoto(long photoId, ContentValues values) {
        // Changes the single row whose _id matches.
        getContext().getContentResolver().update(ProviderContract.PhotosContract.contentUri, values,
                "_id = ?", new String[]{String.valueOf(photoId)});
    }

    private void setImageUri(long photoId, Uri imageUri) {
        ContentValues values = new ContentValues();
        values.put("image_uri", imageUri.toString());
        updatePhoto(photoId, values);
    }

    private void deletePhoto(long photoId) {
        // Removes the single row whose _id matches.
        getContext().getContentResolver().delete(ProviderContract.PhotosContract.contentUri,
                "_id = ?", new String[]{String.valueOf(photoId)});
    }

    /**
     * The camera writes into a file of the app named after the photo's row, shared through the
     * app's file provider.
     */
    private void takePhoto() {
        // The row is made before leaving the app so that its id can name the file and can be saved
        // while the camera is open.
        pendingPhotoId = createPhoto();
        if (pendingPhotoId < 0) {
            return;
        }
        // The photos folder under the app's files directory; mkdirs does nothing when the folder
        // already exists.
        File dir = new File(getContext().getFilesDir(), "photos");
        dir.mkdirs();
        // The authority must match a FileProvider declared for it, or getUriForFile throws
        // IllegalArgumentException. A row with id 42, for example, gets a shared uri for
        // photos/photo_42.jpg.
        Uri photoUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider",
                new File(dir, "photo_" + pendingPhotoId + ".jpg"));
        // Stored before the camera starts, because with EXTRA_OUTPUT the camera writes to that uri
        // and its result need not carry one.
        setImageUri(pendingPhotoId, photoUri);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write to and read the shared file while it runs.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void pickPhoto() {
        // The row gets its image uri only when the picker returns one.
        pendingPhotoId = createPhoto();
        if (pendingPhotoId < 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * Sends the photo as the product's image; the task's result marks the row sent.
     */
    private void uploadPhoto(long photoId, String productId, String imageUri) {
        // The row id goes with the task, so onTaskFinished knows which row to mark as sent.
        NovoTask task = ProductRequests.uploadProductImage(productId, Uri.parse(imageUri));
        task.setExtraData(photoId);
        showProgress(R.string.msg_sending_photo);
        // Only one kind of task is started here, so onTaskFinished does not check the id.
        getTaskManager().startTask(task, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the row that was pending when the page was recreated while the other
            // activity was open; -1 when none was saved.
            pendingPhotoId = savedInstanceState.getLong("pending_photo_id", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, R.layout.page_photos, R.id.content_host);

        // Thumbnails are 64 dp, for example 128 pixels on a screen with density 2.
        int tnSize = UIUtils.dpToPixels(64, getActivity());
        getImageDisplayer().setSize(tnSize);

        photoAdapter = new PhotoAdapter(getActivity());
        photoList.setAdapter(photoAdapter);
        photoList.setOnItemClickListener(this);
        takePhotoButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);

        // Only users allowed to upload product images may send photos.
        User user = SessionManager.getCurrentUser();
        // Users without the permission get disabled buttons and an empty caption saying why.
        boolean allowed = user != null && user.isPrdImageUploadAllowed();
        takePhotoButton.setEnabled(allowed);
        pickPhotoButton.setEnabled(allowed);

        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(allowed ? R.string.no_photos : R.string.msg_photos_not_allowed);
        contentHost.setEmptyImage(R.drawable.ic_photo_camera);
        contentHost.setContentSource(photoAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTaskManager().initManagerCallbacks(this);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * A photo that did not come back leaves no row behind.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Cleared before use, so a second result cannot act on the same row again.
        long photoId = pendingPhotoId;
        pendingPhotoId = -1;
        // With no pending row there is nothing to finish or delete.
        if (photoId < 0) {
            return;
        }
        // A cancelled activity, or a picker result without a uri, deletes the row. A camera result
        // with no data is accepted, because its uri was stored earlier.
        if (resultCode != Activity.RESULT_OK || (requestCode == REQUEST_PICK_PHOTO && (data == null || data.getData() == null))) {
            deletePhoto(photoId);
            return;
        }
        if (requestCode == REQUEST_PICK_PHOTO) {
            // The picked content uri becomes the row's image.
            setImageUri(photoId, data.getData());
        }

        // Reads back the product id and image uri for both paths, so one upload call serves the
        // camera and the picker.
        Cursor cursor = getContext().getContentResolver().query(ProviderContract.PhotosContract.contentUri,
                new String[]{"product_id", "image_uri"}, "_id = ?", new String[]{String.valueOf(photoId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uploadPhoto(photoId, cursor.getString(0), cursor.getString(1));
                }
            } finally {
                // Closed in finally, so the cursor is released even if the upload call throws.
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo_btn:
                takePhoto();
                break;
            case R.id.pick_photo_btn:
                pickPhoto();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the adapter's cursor moved to the tapped row.
        Cursor cursor = (Cursor) photoAdapter.getItem(position);
        String imageUri = cursor.getString(cursor.getColumnIndex("image_uri"));
        // Only photos that are unsent and have an image are sent again; here id is the row's _id,
        // which the CursorAdapter takes from the _id column.
        if (cursor.getInt(cursor.getColumnIndex("uploaded")) == 0 && imageUri != null) {
            uploadPhoto(id, cursor.getString(cursor.getColumnIndex("product_id")), imageUri);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending row's id if the page is destroyed while the camera or picker is open.
        outState.putLong("pending_photo_id", pendingPhotoId);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // The progress display ends on either outcome.
        hideProgress();
        if (result.succeeded()) {
            ContentValues values = new ContentValues();
            values.put("uploaded", 1);
            // The extra data is the Long row id set in uploadPhoto.
            updatePhoto((Long) result.getExtraData(), values);
            showToast(R.string.msg_photo_sent);
        } else {
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_photo_error, result.getError());
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The _id column is required by the CursorAdapter; sorting by _id descending puts the
        // newest photos first.
        return new CursorLoader(getActivity(), ProviderContract.PhotosContract.contentUri,
                new String[]{"_id", "product_id", "image_uri", "uploaded"}, null, null, "_id DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor, which stays owned by the loader.
        photoAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the old cursor.
        photoAdapter.swapCursor(null);
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        // The page title, taken from the navigation string for photos.
        actionBar.setTitleRes(R.string.nav_photos);
    }
}
