/*
 * Frame layout that switches its children between content and three status views: loading, empty
 * and error. onFinishInflate sorts the children by their layout viewType and creates any status
 * view that is missing. Three flags, loading, empty and error, drive updateState. That method
 * picks visibilities in priority order: loading first, then a pending delayed show, then error,
 * then empty. The empty flag tracks an attached adapter through an observer, and loading changes
 * are applied through tasks posted 200 ms ahead. The flags are saved in a Bundle together with the
 * superclass state.
 */
package com.welviro.sdk.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import miralia.sdk.core.ResourceIds;
import miralia.sdk.core.StringIds;
import miralia.sdk.core.StyleableIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContentHost extends FrameLayout
{
	/**
	 * Lets either adapter kind drive the empty state through a count of zero; release detaches the
	 * observer before a source is replaced.
	 */
	private interface ContentSource
	{
		void release();
		int getCount();
	}

	/**
	 * A loading view implementing this is told, each time it becomes visible, whether the content
	 * behind it is empty.
	 */
	public interface LoadingAware
	{
		void setLoading(boolean isLoading);
	}

	public static class LayoutParams extends FrameLayout.LayoutParams
	{
		// -1: content, 0: loading view, 1: empty view, 2: error view
		public int viewType = -1;

		/**
		 * viewType comes from the XML layout attribute, with -1 (content) when it is not set.
		 */
		public LayoutParams(Context context, AttributeSet attrs)
		{
			super(context, attrs);

			TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.contentHostLayout);
			viewType = typedArray.getInt(StyleableIds.contentHostLayoutViewType, -1);
			typedArray.recycle();
		}

		public LayoutParams(int width, int height)
		{
			super(width, height);
		}

		/**
		 * Converted parameters keep viewType -1, so such children count as content.
		 */
		public LayoutParams(ViewGroup.LayoutParams layoutParams)
		{
			super(layoutParams);
		}
	}

	/**
	 * Registers itself on construction; both change and invalidation recompute the empty flag from
	 * getCount.
	 */
	private class AdapterSource extends DataSetObserver implements ContentSource
	{
		private final Adapter adapter;

		public AdapterSource(Adapter adapter)
		{
			this.adapter = adapter;

			this.adapter.registerDataSetObserver(this);
		}

		@Override
		public void onChanged()
		{
			super.onChanged();

			updateEmptyState();
		}

		@Override
		public void onInvalidated()
		{
			super.onInvalidated();

			updateEmptyState();
		}

		@Override
		public void release()
		{
			adapter.unregisterDataSetObserver(this);
		}

		@Override
		public int getCount()
		{
			return adapter.getCount();
		}
	}

	/**
	 * Default loading view holding an image and a spinner. The spinner is added second, so it
	 * draws above the image.
	 */
	private static class LoadingView extends FrameLayout implements LoadingAware
	{
		private ProgressBar progressBar;
		private ImageView imageView;

		public LoadingView(Context context)
		{
			super(context);

			buildChildren();
		}

		private void addProgressBar()
		{
			FrameLayout.LayoutParams pbLayoutParams =
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pbLayoutParams.gravity = Gravity.CENTER;

			progressBar = new ProgressBar(getContext());
			progressBar.setLayoutParams(pbLayoutParams);
			addView(progressBar);
		}

		private void addImageView()
		{
			FrameLayout.LayoutParams ivLayoutParams =
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ivLayoutParams.gravity = Gravity.CENTER;

			imageView = new ImageView(getContext());
			imageView.setImageResource(ResourceIds.loadingImage);
			imageView.setLayoutParams(ivLayoutParams);
			addView(imageView);
		}

		private void buildChildren()
		{
			addImageView();
			addProgressBar();
		}

		@Override
		public void setLoading(boolean isLoading)
		{
			// Hides the image when the content is empty, leaving only the spinner; with content
			// present the image shows behind the spinner.
			if (imageView != null)
				imageView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Each RecyclerView change callback recomputes the empty flag from getItemCount.
	 */
	private class RecyclerViewSource extends RecyclerView.AdapterDataObserver implements ContentSource
	{
		private final RecyclerView.Adapter<?> adapter;

		public RecyclerViewSource(RecyclerView.Adapter<?> adapter)
		{
			this.adapter = adapter;

			this.adapter.registerAdapterDataObserver(this);
		}

		@Override
		public void onChanged()
		{
			super.onChanged();

			updateEmptyState();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount)
		{
			super.onItemRangeChanged(positionStart, itemCount);

			updateEmptyState();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount)
		{
			super.onItemRangeInserted(positionStart, itemCount);

			updateEmptyState();
		}

		@Override
		public void onItemRangeMoved(int from, int to, int itemCount)
		{
			super.onItemRangeMoved(from, to, itemCount);

			updateEmptyState();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount)
		{
			super.onItemRangeRemoved(positionStart, itemCount);

			updateEmptyState();
		}

		@Override
		public void release()
		{
			adapter.unregisterAdapterDataObserver(this);
		}

		@Override
		public int getCount()
		{
			return adapter.getItemCount();
		}
	}

	/**
	 * Posted to this view and applies its loading value on run. cancel removes it from the queue,
	 * and the flag stops it from applying its value if it still runs.
	 */
	private class DelayedLoadingTask implements Runnable
	{
		private final boolean loadingState;
		private final AtomicBoolean cancelled;

		private DelayedLoadingTask(boolean loadingState)
		{
			this.loadingState = loadingState;
			cancelled = new AtomicBoolean(false);
		}

		public void cancel()
		{
			cancelled.set(true);
			removeCallbacks(this);
		}

		@Override
		public void run()
		{
			if (!cancelled.get())
			{
				loading = loadingState;
				updateState();
			}
		}
	}

	/**
	 * Keys for the flags and the superclass state inside the saved Bundle.
	 */
	private final String keyLoading = "is-loading";
	private final String keyEmpty = "is-empty";
	private final String keyError = "has-error";
	private final String keySuperState = "super-state";

	private boolean loading;
	/**
	 * A pending delayed show; while it is set and loading is false, updateState keeps the content
	 * visible and every status view hidden.
	 */
	private DelayedLoadingTask showLoadingTask;
	private DelayedLoadingTask hideLoadingTask;
	private boolean empty;
	private boolean error;
	private ContentSource source;
	/**
	 * Children whose viewType is -1, kept in child order; they are all shown or hidden together.
	 */
	private List<View> contentViews;
	private View loadingView;
	private View emptyView;
	private View errorView;
	/**
	 * Image and caption settings from XML; a caption is null when unset, and a default string is
	 * used when the view is built.
	 */
	private int errorImageRes;
	private String errorCaption;
	private int emptyImageRes;
	private String emptyCaption;

	public ContentHost(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ContentHost(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		loading = false;
		empty = false;
		error = false;
		contentViews = new ArrayList<View>();

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.contentHost);
		errorImageRes = typedArray.getResourceId(StyleableIds.contentHostErrorImage, ResourceIds.defaultStatusImage);
		errorCaption = typedArray.getString(StyleableIds.contentHostErrorCaption);
		emptyImageRes = typedArray.getResourceId(StyleableIds.contentHostEmptyImage, ResourceIds.defaultStatusImage);
		emptyCaption = typedArray.getString(StyleableIds.contentHostEmptyCaption);
		typedArray.recycle();

		// Being focusable in touch mode lets this view hold focus.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private View createEmptyView()
	{
		// Falls back to the default empty caption when no caption was configured.
		String caption = emptyCaption == null ? getResources().getString(StringIds.defaultEmptyCaption) : emptyCaption;

		View emptyView = new ContentStatusView(getContext(), emptyImageRes, caption);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return emptyView;
	}

	private View createErrorView()
	{
		String caption = errorCaption == null ? getResources().getString(StringIds.defaultErrorMessage) : errorCaption;

		View errorView = new ContentStatusView(getContext(), errorImageRes, caption);
		errorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return errorView;
	}

	private View createLoadingView()
	{
		View loadingView = new LoadingView(getContext());
		loadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return loadingView;
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(@NonNull ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p);
	}

	/**
	 * Releases the previous source so the old adapter stops updating this view, then computes the
	 * empty flag at once from the new count.
	 */
	private void setContentSource(ContentSource source)
	{
		if (this.source != null)
			this.source.release();
		this.source = source;

		updateEmptyState();
	}

	private void setViewVisible(View view, boolean visible)
	{
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setContentViewsVisible(boolean visible)
	{
		for (View contentView : contentViews)
			setViewVisible(contentView, visible);
	}

	private void updateEmptyState()
	{
		// With no source, empty is false. For example, an adapter with 0 items sets empty, and the
		// empty view shows unless loading or error takes priority.
		setIsEmpty(source != null && source.getCount() == 0);
	}

	/**
	 * Priority is loading, then pending show, then error, then empty, then content. For example,
	 * with loading and error both true, the loading view and the content show while the error view
	 * stays hidden.
	 */
	private void updateState()
	{
		if (loading)
		{
			// setLoading is called only when the loading view goes from hidden to visible, passing
			// whether the content is empty.
			if (loadingView instanceof LoadingAware && loadingView.getVisibility() != View.VISIBLE)
				((LoadingAware)loadingView).setLoading(empty);

			setViewVisible(loadingView, true);
			setViewVisible(emptyView, false);
			setViewVisible(errorView, false);
			// The content stays visible under the loading view.
			setContentViewsVisible(true);
		}
		else if (showLoadingTask != null)
		{
			// Loading view is about to be shown; keep the content visible meanwhile
			setViewVisible(loadingView, false);
			setViewVisible(emptyView, false);
			setViewVisible(errorView, false);
			setContentViewsVisible(true);
		}
		else if (error)
		{
			setViewVisible(loadingView, false);
			setViewVisible(emptyView, false);
			setViewVisible(errorView, true);
			setContentViewsVisible(false);
		}
		else if (empty)
		{
			setViewVisible(loadingView, false);
			setViewVisible(emptyView, true);
			setViewVisible(errorView, false);
			setContentViewsVisible(false);
		}
		else
		{
			setViewVisible(loadingView, false);
			setViewVisible(emptyView, false);
			setViewVisible(errorView, false);
			setContentViewsVisible(true);
		}
	}

	public void setContentSource(Adapter adapter)
	{
		setContentSource(new AdapterSource(adapter));
	}

	public void setContentSource(RecyclerView.Adapter<?> adapter)
	{
		setContentSource(new RecyclerViewSource(adapter));
	}

	public void setEmptyCaption(@StringRes int emptyCaptionRes)
	{
		// Updates the current view and stores the caption for createEmptyView.
		emptyCaption = getResources().getString(emptyCaptionRes);
		if (emptyView instanceof ContentStatusView)
			((ContentStatusView)emptyView).setCaption(emptyCaption);
	}

	public void setEmptyImage(@DrawableRes int emptyImageRes)
	{
		this.emptyImageRes = emptyImageRes;
		if (emptyView instanceof ContentStatusView)
			((ContentStatusView)emptyView).setImageResource(emptyImageRes);
	}

	public void setErrorCaption(@StringRes int errorCaptionRes)
	{
		errorCaption = getResources().getString(errorCaptionRes);
		if (errorView instanceof ContentStatusView)
			((ContentStatusView)errorView).setCaption(errorCaption);
	}

	/**
	 * Sets the caption on the error view only and leaves errorCaption unchanged, so a later
	 * showError restores the configured caption if one exists.
	 */
	public void setContentLoadingFailed(@StringRes int messageRes)
	{
		if (errorView instanceof ContentStatusView)
			((ContentStatusView)errorView).setCaption(messageRes);
		setHasError(true);
		setIsLoading(false);
	}

	public void setContentLoadingFailed(String message)
	{
		if (errorView instanceof ContentStatusView)
			((ContentStatusView)errorView).setCaption(message);
		setHasError(true);
		setIsLoading(false);
	}

	/**
	 * Cancels the opposite pending task and posts a new one only when the state would change and
	 * none is pending. For example, true followed by false within 200 ms cancels the show task;
	 * loading is still false, so no hide task is posted and the loading view never appears.
	 */
	public void setIsLoading(boolean isLoading)
	{
		if (isLoading)
		{
			if (hideLoadingTask != null)
			{
				hideLoadingTask.cancel();
				hideLoadingTask = null;
			}

			if (!loading && showLoadingTask == null)
			{
				showLoadingTask = new DelayedLoadingTask(true);
				postDelayed(showLoadingTask, 200);
			}
		}
		else
		{
			if (showLoadingTask != null)
			{
				showLoadingTask.cancel();
				showLoadingTask = null;
			}

			if (loading && hideLoadingTask == null)
			{
				hideLoadingTask = new DelayedLoadingTask(false);
				postDelayed(hideLoadingTask, 200);
			}
		}

		// Runs now so a newly pending show task hides the status views at once.
		updateState();
	}

	public void setIsEmpty(boolean isEmpty)
	{
		empty = isEmpty;

		updateState();
	}

	public void setHasError(boolean hasError)
	{
		error = hasError;

		updateState();
	}

	public void showContent()
	{
		setHasError(false);
		setIsLoading(false);
	}

	public void showLoading()
	{
		setHasError(false);
		setIsLoading(true);
	}

	public void showError()
	{
		// Puts back the configured caption in case setContentLoadingFailed replaced it.
		if (errorCaption != null && errorView instanceof ContentStatusView)
			((ContentStatusView)errorView).setCaption(errorCaption);
		setHasError(true);
		setIsLoading(false);
	}

	public void showLoadError()
	{
		showError();
	}

	public void hideLoading()
	{
		setIsLoading(false);
	}

	public void hideState()
	{
		showContent();
	}

	public void showLoadingTask()
	{
		setIsLoading(true);
	}

	public void hideLoadingTask()
	{
		setIsLoading(false);
	}

	/**
	 * The cast relies on checkLayoutParams, which makes every child carry this class's
	 * LayoutParams. Children with an unknown viewType are hidden. Status views created here are
	 * added after the XML children, so they draw above them. updateState then applies the current
	 * flags.
	 */
	@Override
	protected void onFinishInflate()
	{
		int n = getChildCount();
		for (int i = 0; i < n; i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams)child.getLayoutParams();

			switch (lp.viewType)
			{
			case -1:
				contentViews.add(child);
				child.setVisibility(View.VISIBLE);
				break;

			case 0:
				loadingView = child;
				child.setVisibility(View.GONE);
				break;

			case 1:
				emptyView = child;
				child.setVisibility(View.GONE);
				break;

			case 2:
				errorView = child;
				child.setVisibility(View.GONE);
				break;

			default:
				child.setVisibility(View.GONE);
				break;
			}
		}

		if (loadingView == null)
		{
			loadingView = createLoadingView();
			loadingView.setVisibility(View.GONE);
			addView(loadingView);
		}

		if (emptyView == null)
		{
			emptyView = createEmptyView();
			emptyView.setVisibility(View.GONE);
			addView(emptyView);
		}

		if (errorView == null)
		{
			errorView = createErrorView();
			errorView.setVisibility(View.GONE);
			addView(errorView);
		}

		updateState();
		super.onFinishInflate();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Restores the three flags. Any state that is not a Bundle gives the superclass
		// EMPTY_STATE instead.
		if (state instanceof Bundle)
		{
			Bundle bundle = (Bundle)state;
			loading = bundle.getBoolean(keyLoading);
			empty = bundle.getBoolean(keyEmpty);
			error = bundle.getBoolean(keyError);
			super.onRestoreInstanceState(bundle.getParcelable(keySuperState));
		}
		else
		{
			super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
		}

		updateState();
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();

		// Pending tasks are folded into the value they would set, so the saved state records where
		// loading would end up. For example, a pending show saves loading as true.
		if (showLoadingTask != null)
		{
			loading = true;
			showLoadingTask = null;
		}

		if (hideLoadingTask != null)
		{
			loading = false;
			hideLoadingTask = null;
		}

		bundle.putBoolean(keyLoading, loading);
		bundle.putBoolean(keyEmpty, empty);
		bundle.putBoolean(keyError, error);
		bundle.putParcelable(keySuperState, super.onSaveInstanceState());

		return bundle;
	}
}
