package com.welviro.sdk.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import miralia.sdk.core.ViewIds;
import miralia.sdk.core.StyleableIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@code View} to display status messages with an image.
 *
 * <p>
 * This {@code View} shows an image and/or a caption below it, both centered
 * horizontally. Normally the bottom of the image sits at 60% of the padded
 * height and the caption directly below it.
 *
 * <ol>
 * <li>If the caption does not fit below that line, the caption is anchored
 * to the bottom and the image is placed directly above it.</li>
 * <li>If the image does not fit above that line, the image is aligned to the
 * top and the caption is placed directly below it.</li>
 * </ol>
 *
 * If image and caption together are taller than this {@code View}, the
 * image is shrunk so that the caption remains visible.
 */
public class ContentStatusView extends ViewGroup
{
    /**
     * Holds whichever child fills the image slot; it may be any View, so the setters below check
     * its type before casting.
     */
    private View imageView;
    private View textView;
    private final LayoutState layoutState = new LayoutState();

    /**
     * Creates a new {@code ContentStatusView} with the specified
     * caption and drawable resource.
     * @param context
     * @param imageResource A drawable resource containing the image to be
     * displayed
     * @param text A caption to display (below the image)
     */
    public ContentStatusView(Context context, @DrawableRes int imageResource,
            String text)
    {
        // The XML constructor runs first with null attributes, so it adds no children here; the
        // two views are then added explicitly.
        this(context, null);
        this.addView(imageView = createImageView(context, imageResource));
        this.addView(textView = createTextView(context, text));
    }

    /**
     * Constructor used when this view is inflated from XML resources.
     * @param context
     * @param attrs
     */
    public ContentStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes that are absent leave the resource id at 0 and the caption at null, and in
        // that case the child is not created here; onFinishInflate fills the gap for inflated
        // views.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ContentStatusView);
        int drawableId = typedArray.getResourceId(StyleableIds.ContentStatusView_image, 0);
        String caption = typedArray.getString(StyleableIds.ContentStatusView_caption);

        if(drawableId != 0)
        {
            addView(imageView = createImageView(context, drawableId));
        }

        if(caption != null)
        {
            addView(textView = createTextView(context, caption));
        }

        // The TypedArray must be recycled only after both values have been read from it.
        typedArray.recycle();
    }

    /**
     * Convenience method for measuring one dimension of this
     * view using a {@code MeasureSpec} passed
     * into {@link #onMeasure(int, int)}. When the dimension is
     * {@link MeasureSpec#EXACTLY}, returns the size described
     * by the {@code MeasureSpec} exactly. When the dimension
     * is {@link MeasureSpec#UNSPECIFIED}, returns {@code minDefault}.
     * When the dimension is {@link MeasureSpec#AT_MOST}, returns the
     * minimum of {@code minDefault} and the maximum size of this view.
     * @param minDefault The desired size, returned as is when the
     * corresponding layoutSize is {@link MeasureSpec#UNSPECIFIED}.
     * @param layoutSize The maximum size allowed in the desired dimension.
     * @return The specified dimension in pixels
     */
    private int measureDimension(int minDefault, int layoutSize)
    {
        int result;
        int specMode = MeasureSpec.getMode(layoutSize);
        int specSize =  MeasureSpec.getSize(layoutSize);

        switch(specMode)
        {
            // This view's size must be exactly specSize pixels.
            case MeasureSpec.EXACTLY:
            result = specSize;
            break;

            // This view can be at most specSize pixels.
            case MeasureSpec.AT_MOST:
            // Under AT_MOST the parent's limit wins when the content is larger, so the view can be
            // smaller than its children need.
            result = Math.min(minDefault, specSize);
            break;

            // This view is free to specify any size it desires.
            // However, we maintain minDefault.
            case MeasureSpec.UNSPECIFIED:
            default:
            result = minDefault;
            break;
        }
        return result;
    }

    private View createTextView(Context context, String text)
    {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The 8dp top margin is part of captionBlockHeight, so it counts in the measure and in
        // every layout option.
        params.topMargin = this.dpToPx(8);

        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#9e9e9e"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setText(text);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setLayoutParams(params);
        // Capping the caption at three lines bounds its height, which limits how far it can push
        // the image when space is short.
        view.setMaxLines(3);

        return view;
    }

    private View createImageView(Context context,
            @DrawableRes int imageResId)
    {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The image view gets SLOT_IMAGE explicitly, because LayoutParams otherwise defaults to
        // SLOT_TEXT.
        params.slot = LayoutParams.SLOT_IMAGE;

        ImageView view = new ImageView(context);
        view.setId(ViewIds.contentStatusImage);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageResource(imageResId);
        view.setLayoutParams(params);
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(
                Color.parseColor("#d1d1d1")));

        return view;
    }

    private int dpToPx(int dp)
    {
        float ratio = getContext().getResources().getDisplayMetrics()
                .density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 8dp at density
        // 2.75 gives 22.5, which becomes 22.
        return (int)(dp * ratio + 0.5f);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp)
    {
        // Only this class's LayoutParams carry slot and gravity; onFinishInflate, onMeasure and
        // LayoutState cast to it without checking.
        return lp instanceof LayoutParams;
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp)
    {
        return new LayoutParams(lp);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        // Ensure we have our image and textview if we
        // were created from XML

        // First step, collect any extra views
        List<View> toRemove = new ArrayList<View>();
        // Inflated children are scanned by slot. When several children share a slot the last one
        // wins and the earlier ones are removed, so at most one view per slot remains.
        final int count = getChildCount();
        for(int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            // A child whose params lack a slot attribute falls into SLOT_TEXT, because that is the
            // default.
            LayoutParams lp = ((LayoutParams)child.getLayoutParams());
            switch(lp.slot)
            {
                case LayoutParams.SLOT_IMAGE:
                {
                    // collect all views, keep last
                    if(imageView != null
                            && imageView != child)
                    {
                        toRemove.add(imageView);
                    }

                    imageView = child;
                    break;
                }
                case LayoutParams.SLOT_TEXT:
                {
                    // collect all views, keep last
                    if(textView != null
                            && textView != child)
                    {
                        toRemove.add(textView);
                    }

                    textView = child;
                    break;
                }
            }
        }

        // Removal waits until the loop ends, since removing a child during the index loop would
        // shift the remaining indices.
        for(View v : toRemove)
        {
            this.removeView(v);
        }

        // Missing slots are filled with an empty caption and an image with resource 0, so onLayout
        // and the setters always have a view to work on.
        if(textView == null)
        {
            textView = createTextView(getContext(), "");
            addView(textView);
        }

        if(imageView == null)
        {
            imageView = createImageView(getContext(), 0);
            addView(imageView);
        }

        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Use rectangles to work with local coordinates
        final int paddedLeft = getPaddingLeft();
        final int paddedRight = (r - l) - getPaddingRight();
        final int paddedTop = getPaddingTop();
        final int paddedBottom = (b - t) - getPaddingBottom();
        final int paddedHeight = paddedBottom - paddedTop;
        // The content line sits at 60% of the padded height; for example, a padded height of 500
        // gives a line at 300.
        final int contentPortionHeight = (int)(paddedHeight * 0.6d);

        // LayoutState reads the sizes measured in onMeasure. It must be refreshed on every layout
        // because the image may be shrunk to fit this height.
        layoutState.measure(imageView, textView, paddedRight - paddedLeft,
                paddedHeight);

        // The checks run in order: a caption that overflows the area below the line takes priority
        // over an image that is too tall for the area above it.
        if(layoutState.captionBlockHeight > paddedHeight - contentPortionHeight)
        {
            // The caption does not fit below the content line.
            /*
             * Option 1: Snap caption to bottom, image directly above it.
             */

            if(layoutState.hasImage)
            {
                layoutState.bounds.left = paddedLeft + layoutState.imageLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.imageWidth;
                // The image bottom sits above the caption block, including the caption's margins,
                // and its own bottom margin; the caption's top margin is therefore the gap between
                // the two.
                layoutState.bounds.bottom = paddedBottom - layoutState.captionBlockHeight - layoutState.imageBottomMargin;
                layoutState.bounds.top = layoutState.bounds.bottom - layoutState.imageHeight;
                // Gravity.apply places the child within bounds using its own gravity; a child
                // wider than the padded area is still laid out starting at paddedLeft, because
                // captionLeft and imageLeft are clamped at 0.
                Gravity.apply(layoutState.imageGravity, layoutState.imageWidth, layoutState.imageHeight,
                        layoutState.bounds, layoutState.frame);
                imageView.layout(layoutState.frame.left, layoutState.frame.top,
                        layoutState.frame.right, layoutState.frame.bottom);
            }

            if(layoutState.hasCaption)
            {
                layoutState.bounds.left = paddedLeft + layoutState.captionLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.captionWidth;
                layoutState.bounds.bottom = paddedBottom - layoutState.captionBottomMargin;
                layoutState.bounds.top = layoutState.bounds.bottom - layoutState.captionHeight;
                Gravity.apply(layoutState.captionGravity, layoutState.captionWidth, layoutState.captionHeight,
                        layoutState.bounds, layoutState.frame);
                textView.layout(layoutState.frame.left, layoutState.frame.top,
                        layoutState.frame.right, layoutState.frame.bottom);
            }
        }
        else if(layoutState.imageBlockHeight > contentPortionHeight)
        {
            // The image does not fit above the content line.
            /*
             * Option 2: Snap image to top margin, caption directly below it.
             */

            if(layoutState.hasImage)
            {
                layoutState.bounds.left = paddedLeft + layoutState.imageLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.imageWidth;
                layoutState.bounds.top = paddedTop + layoutState.imageTopMargin;
                layoutState.bounds.bottom = layoutState.bounds.top + layoutState.imageHeight;
                Gravity.apply(layoutState.imageGravity, layoutState.imageWidth, layoutState.imageHeight,
                        layoutState.bounds, layoutState.frame);
                imageView.layout(layoutState.frame.left, layoutState.frame.top,
                        layoutState.frame.right, layoutState.frame.bottom);
            }

            if(layoutState.hasCaption)
            {
                layoutState.bounds.left = paddedLeft + layoutState.captionLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.captionWidth;
                // imageBlockHeight already includes the image's top and bottom margins, so the
                // caption starts below the image's full block.
                layoutState.bounds.top = paddedTop + layoutState.imageBlockHeight + layoutState.captionTopMargin;
                layoutState.bounds.bottom = layoutState.bounds.top + layoutState.captionHeight;
                Gravity.apply(layoutState.captionGravity, layoutState.captionWidth, layoutState.captionHeight,
                        layoutState.bounds, layoutState.frame);
                textView.layout(layoutState.frame.left, layoutState.frame.top,
                        layoutState.frame.right, layoutState.frame.bottom);
            }
        }
        else
        {
            // Both fit around the content line.

            /*
             * Option 3: Snap image bottom to content line, caption below it.
             */
            if(layoutState.hasImage)
            {
                layoutState.bounds.left = paddedLeft + layoutState.imageLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.imageWidth;
                // In the default case the bottom margin of the image block, not the image itself,
                // touches the content line.
                layoutState.bounds.bottom = paddedTop + contentPortionHeight - layoutState.imageBottomMargin;
                layoutState.bounds.top = layoutState.bounds.bottom - layoutState.imageHeight;
                Gravity.apply(layoutState.imageGravity, layoutState.imageWidth, layoutState.imageHeight,
                        layoutState.bounds, layoutState.frame);
                imageView.layout(layoutState.frame.left, layoutState.frame.top,
                        layoutState.frame.right, layoutState.frame.bottom);
            }

            if(layoutState.hasCaption)
            {
                layoutState.bounds.left = paddedLeft + layoutState.captionLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.captionWidth;
                layoutState.bounds.top = paddedTop + contentPortionHeight + layoutState.captionTopMargin;
                layoutState.bounds.bottom = layoutState.bounds.top + layoutState.captionHeight;
                Gravity.apply(layoutState.captionGravity, layoutState.captionWidth, layoutState.captionHeight,
                        layoutState.bounds, layoutState.frame);
                textView.layout(layoutState.frame.left, layoutState.frame.top,
                        layoutState.frame.right, layoutState.frame.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec)
    {
        int childBlockSize = 0;
        int maxChildWidth = 0;

        // The caption is measured first with nothing used, so it keeps its full height; the image
        // is then measured in what remains.
        if(textView != null
           && textView.getVisibility() != GONE)
        {
            // The last argument is the height already consumed by earlier children.
            measureChildWithMargins(textView, widthMeasureSpec, 0,
                    heightMeasureSpec, childBlockSize);
            final LayoutParams lp = (LayoutParams)textView.getLayoutParams();
            childBlockSize += textView.getMeasuredHeight()
               + lp.topMargin + lp.bottomMargin;

            maxChildWidth = Math.max(maxChildWidth,
                   textView.getMeasuredWidth() + lp.leftMargin
                           + lp.rightMargin
                   );
        }

        if(imageView != null
           && imageView.getVisibility() != GONE)
        {
           // Now measure the image in the height left over by the caption
           measureChildWithMargins(imageView, widthMeasureSpec,
                   0, heightMeasureSpec, childBlockSize);
           final LayoutParams lp = (LayoutParams)imageView.getLayoutParams();
           childBlockSize += imageView.getMeasuredHeight()
                   + lp.topMargin + lp.bottomMargin;

           maxChildWidth = Math.max(maxChildWidth,
                   (imageView.getMeasuredWidth() + lp.leftMargin
                           + lp.rightMargin));
        }

        // The suggested minimum size from the background or minHeight/minWidth acts as a floor
        // before the measure specs are applied.
        childBlockSize = Math.max(childBlockSize, getSuggestedMinimumHeight());
        maxChildWidth = Math.max(maxChildWidth, getSuggestedMinimumWidth());

        setMeasuredDimension(measureDimension(maxChildWidth, widthMeasureSpec),
                measureDimension(childBlockSize, heightMeasureSpec));
    }

    public void setCaption(String caption)
    {
        if(textView instanceof TextView)
        {
            ((TextView)textView).setText(caption);
        }
    }

    public void setCaption(@StringRes int captionResId)
    {
        if(textView instanceof TextView)
        {
            ((TextView)textView).setText(captionResId);
        }
    }

    public void setImageResource(@DrawableRes int drawableResId)
    {
        if(imageView instanceof ImageView)
        {
            ((ImageView)imageView).setImageResource(drawableResId);
        }
    }

    private static class LayoutState
    {
        public final Rect bounds = new Rect();
        public final Rect frame = new Rect();

        /*
         * Bounds and margins
         */
        public boolean hasImage;
        public int imageLeft, imageWidth, imageHeight, imageBlockHeight,
                imageTopMargin, imageLeftMargin, imageBottomMargin, imageRightMargin,
                imageGravity;

        public boolean hasCaption;
        public int captionLeft, captionWidth, captionHeight, captionBlockHeight,
                captionTopMargin, captionLeftMargin, captionBottomMargin, captionRightMargin,
                captionGravity;

        public void measure(View imageView, View captionView,
                int areaWidth, int areaHeight)
        {
            // Every field is reset on each call, so a child that was hidden or removed leaves no
            // stale sizes behind.
            imageLeft = imageWidth = imageHeight = imageBlockHeight = imageTopMargin
                    = imageLeftMargin = imageBottomMargin = imageRightMargin = imageGravity = 0;
            captionLeft = captionWidth = captionHeight = captionBlockHeight = captionTopMargin
                    = captionLeftMargin = captionBottomMargin = captionRightMargin = captionGravity = 0;

            hasImage = (imageView != null
                    && imageView.getVisibility() != GONE);
            if(hasImage)
            {
                final LayoutParams lp = (LayoutParams)
                        imageView.getLayoutParams();
                imageWidth = imageView.getMeasuredWidth();
                imageBlockHeight = imageHeight = imageView.getMeasuredHeight();
                imageTopMargin = lp.topMargin;
                imageLeftMargin = lp.leftMargin;
                imageBottomMargin = lp.bottomMargin;
                imageRightMargin = lp.rightMargin;
                imageBlockHeight += imageTopMargin + imageBottomMargin;
                imageGravity = lp.gravity;
                // Each child is centered horizontally within the padded width; for example, a
                // width of 300 and an image 100 wide gives a left of 100.
                imageLeft = Math.max(0, (areaWidth - imageWidth) / 2);
            }

            hasCaption = (captionView != null
                    && captionView.getVisibility() != GONE);
            if(hasCaption)
            {
                final LayoutParams lp = (LayoutParams)
                        captionView.getLayoutParams();
                captionWidth = captionView.getMeasuredWidth();
                captionBlockHeight = captionHeight = captionView.getMeasuredHeight();
                captionTopMargin = lp.topMargin;
                captionLeftMargin = lp.leftMargin;
                captionBottomMargin = lp.bottomMargin;
                captionRightMargin = lp.rightMargin;
                captionBlockHeight += captionTopMargin + captionBottomMargin;
                captionGravity = lp.gravity;
                captionLeft = Math.max(0, (areaWidth - captionWidth) / 2);
            }

            final int contentHeight = captionBlockHeight + imageBlockHeight;
            // Only the image shrinks. For example, an area of 400 with a caption block of 150 and
            // an image block of 300 gives a delta of 50, so the image height drops by 50; the
            // height can reach 0 if the caption alone overflows.
            if(contentHeight > areaHeight)
            {
                /*
                 * Not enough height; shrink the image so the caption stays visible
                 */
                final int delta = contentHeight - areaHeight;
                imageHeight = Math.max(0, imageHeight - delta);
                imageBlockHeight = imageHeight + imageTopMargin + imageBottomMargin;
            }
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams
    {
        public static final int SLOT_IMAGE = 0;
        public static final int SLOT_TEXT = 1;

        /**
         * Children that do not declare a slot count as the caption.
         */
        public int slot = SLOT_TEXT;
        /**
         * The gravity is applied within the child's own bounds, which are exactly the child's
         * size, so it only matters if those two diverge.
         */
        public int gravity = Gravity.START | Gravity.TOP;

        public LayoutParams(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ContentStatusView_Layout);
            slot = typedArray.getInt(StyleableIds.ContentStatusView_Layout_slot, SLOT_TEXT);
            gravity = typedArray.getInt(StyleableIds.ContentStatusView_Layout_gravity, gravity);
            typedArray.recycle();
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }
    }
}
