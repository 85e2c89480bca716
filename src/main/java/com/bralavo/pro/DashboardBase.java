/*
 * A PagedContainer that places its children in GridPage pages. Each page has a row and column
 * count read from styled attributes, and the two counts are swapped in landscape. In the default
 * single-page mode, every child goes into page 0, and going past capacity throws. When a subclass
 * returns true from getMultiPageMode, a new page is appended each time the last page is full. Each
 * GridPage measures all visible children to the size of its largest child. It then shares the
 * leftover space as equal gaps around the cells.
 */
package com.bralavo.pro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A configurable view to hold a grid of sub-views. <br>
 * Supports multiple pages with the {@link #getMultiPageMode()} flag.
 * 
 */
public class DashboardBase extends PagedContainer {
    /**
     * Shared by every page, so each page fills the container.
     */
    private static final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    protected static final int itemTextViewId = DisplayUtils
            .getIdResource(ResourceIds.ViewIds.pageSpacing);
    protected final ColorStateList tintColors;
    protected final int iconMode;
    protected final float iconScale;
    protected final int itemLayout;
    /**
     * This is set by calling the overridable getMultiPageMode during field initialisation, before
     * any subclass constructor body runs. An override therefore must not depend on subclass
     * fields.
     */
    private final boolean multiPageMode = getMultiPageMode();
    private final int portraitColumns;
    private final int portraitRows;

    public DashboardBase(Context context) {
        this(context, null);
    }

    public DashboardBase(Context context, AttributeSet params) {
        super(context, params);
        final DashboardAttrs attrs = InstanceCache
                .getInstance(DashboardAttrs.class);
        // All values are read before recycle(), since the TypedArray must not be used after it is
        // recycled.
        final TypedArray a = context.obtainStyledAttributes(params,
                attrs.getIndices());
        portraitColumns = attrs.getColumns(a);
        portraitRows = attrs.getRows(a);
        iconMode = attrs.getMode(a);
        tintColors = attrs.getTint(a);
        iconScale = attrs.getScale(a);
        itemLayout = attrs.getResourceId(a);
        a.recycle();
    }

    /**
     * Appends a new, empty grid page.
     */
    private void addPage() {
        // The page takes the row and column counts for the current orientation and never changes
        // them, so pages built before a rotation keep their old shape.
        final GridPage grid = new GridPage(getContext(), getRows(),
                getColumns());
        // Calling super.addView skips this class's addView override, which would otherwise treat
        // the page as an item and put it inside a page.
        super.addView(grid, -1, matchParentParams);
    }

    /**
     * The index is ignored, and the child is always appended. For example, with 2 rows and 3
     * columns, a seventh child finds the last page holding 6 and starts a new page.
     */
    private void addViewToLastPage(View child, int index,
            ViewGroup.LayoutParams params) {
        final int maxItems = getRows() * getColumns();
        GridPage currentPage = (GridPage) getPage(getPageCount() - 1);
        // The null check covers the case where getPage returns no page, which lets the first add
        // create page 0.
        if (currentPage == null || currentPage.getChildCount() >= maxItems) {
            addPage();
            currentPage = (GridPage) getPage(getPageCount() - 1);
        }
        currentPage.addView(child, params);
    }

    private void addViewToFirstPage(View child, int index,
            ViewGroup.LayoutParams params) {
        final int maxItems = getRows() * getColumns();
        if (getPageCount() == 0) {
            addPage();
        }
        final GridPage actionPage = (GridPage) getPage(0);
        final int currentItems = actionPage.getChildCount();
        // For example, 3 columns by 4 rows allow 12 items, and the thirteenth add throws. The
        // index is ignored here too.
        if (currentItems >= maxItems) {
            throw new IllegalStateException(String.format(
                    "Can't add more than %s (columns x rows) items to this Dashboard.",
                    maxItems));
        }
        actionPage.addView(child, params);
    }

    @Override
    public void addView(View child, int index,
            ViewGroup.LayoutParams params) {
        // Because addView is overridden, children declared in XML also end up in grid pages
        // instead of directly in the container.
        if (multiPageMode) {
            addViewToLastPage(child, index, params);
        } else {
            addViewToFirstPage(child, index, params);
        }
    }

    int getColumns() {
        // Example: portraitColumns 3 and portraitRows 4 give 4 rows x 3 columns in portrait and 3
        // rows x 4 columns in landscape.
        return DisplayUtils.isPortrait() ? portraitColumns : portraitRows;
    }

    /**
     * @return True to add a new page when the last one is full.<br>
     *         Default is false.
     */
    protected boolean getMultiPageMode() {
        return false;
    }

    int getRows() {
        // Orientation is checked on every call, so new pages follow the current orientation.
        return DisplayUtils.isPortrait() ? portraitRows : portraitColumns;
    }

    /**
     * Displays child views in an equally distributed grid.<br>
     * All children are measured to the largest child's measured width and
     * height; the remaining space is spread between the cells.
     */
    static class GridPage extends ViewGroup {
        private final int rows;
        private final int columns;
        /**
         * Set by onMeasure and read by onLayout, so layout relies on a measure pass having run
         * first.
         */
        private int maxChildWidth = 0;
        private int maxChildHeight = 0;

        public GridPage(Context context, int rows, int columns) {
            super(context, null);
            this.rows = rows;
            this.columns = columns;
        }

        @Override
        protected void onLayout(final boolean changed, int l, int t, int r,
                int b) {
            final int width = r - l;
            final int height = b - t;
            final int totalVisibleChildren;
            final int childCount = this.getChildCount();
            int visibleChildCount = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final boolean isInvisible = child.getVisibility() == View.GONE;
                if (!isInvisible) {
                    visibleChildCount++;
                }
            }
            totalVisibleChildren = visibleChildCount;
            // With every child GONE, nothing is laid out.
            if (totalVisibleChildren == 0) {
                return;
            }
            final int columnCount = columns;
            final int rowCount = rows;
            int gapX = width - (maxChildWidth * columnCount);
            gapX = gapX / columnCount;
            int gapY = height - (maxChildHeight * rowCount);
            // For example, height 400, tallest child 100 and 3 rows give a vertical gap of 33. The
            // cell height is then (400 - 99) / 3 = 100.
            gapY = gapY / rowCount;
            int diff = Math.abs(gapY - gapX);
            if (rowCount * columnCount != totalVisibleChildren) {
                diff *= 10;
            }
            if (diff >= Integer.MAX_VALUE) {
                gapX = width - (maxChildWidth * columnCount);
                gapX = gapX / columnCount;
                gapY = height - (maxChildHeight * rowCount);
                gapY = gapY / rowCount;
            }
            // Example: width 300, largest child 80 and 3 columns give a 20 px gap and 80 px cells,
            // with lefts at 10, 110 and 210. A negative gap becomes 0; cells then take width /
            // columns, and the last column stretches to the page's right edge.
            final int spacingX = Math.max(0, gapX);
            final int spacingY = Math.max(0, gapY);
            final int cellWidth = (width - (spacingX * columnCount))
                    / columnCount;
            final int cellHeight = (height - (spacingY * rowCount))
                    / rowCount;
            int viewLeft;
            int viewTop;
            int viewRight;
            int viewBottom;
            // Half of each gap is placed before the first cell, so the grid is centred. With a 20
            // px gap, each outer edge gets 10 px.
            gapX = spacingX / 2;
            gapY = spacingY / 2;
            int index = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final boolean isInvisible = child.getVisibility() == View.GONE;
                if (isInvisible) {
                    continue;
                }
                // Only visible children advance the index, so GONE children leave no hole. Cells
                // fill row by row: with 3 columns, index 4 lands at row 1, column 1.
                final int currentRow = index / columnCount;
                final int currentColumn = (index % columnCount);
                viewLeft = gapX + (spacingX * currentColumn)
                        + (cellWidth * currentColumn);
                viewTop = gapY + (spacingY * currentRow)
                        + (cellHeight * currentRow);
                if ((spacingX == 0) && (currentColumn == (columnCount - 1))) {
                    viewRight = width;
                } else {
                    viewRight = viewLeft + cellWidth;
                }
                // With no vertical gap, the last row stretches to the bottom edge and absorbs the
                // remainder left by integer division.
                if ((spacingY == 0) && (currentRow == (rowCount - 1))) {
                    viewBottom = height;
                } else {
                    viewBottom = viewTop + cellHeight;
                }
                child.layout(viewLeft, viewTop, viewRight, viewBottom);
                index++;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec,
                int heightMeasureSpec) {
            // Reset on each pass, so the sizes from an earlier measure don't carry over.
            maxChildWidth = 0;
            maxChildHeight = 0;
            final int measuredWidth = MeasureSpec
                    .getSize(widthMeasureSpec);
            final int widthSpec = MeasureSpec.makeMeasureSpec(
                    measuredWidth, MeasureSpec.AT_MOST);
            // The height limit also uses the page width, so each child's height is capped by the
            // width of the page, not its height.
            final int heightSpec = MeasureSpec.makeMeasureSpec(
                    measuredWidth, MeasureSpec.AT_MOST);
            final int childCount = this.getChildCount();
            // Loop children once to get child measurements:
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final boolean isInvisible = child.getVisibility() == GONE;
                if (isInvisible) {
                    continue;
                }
                child.measure(widthSpec, heightSpec);
                final int measuredChildWidth = child.getMeasuredWidth();
                final int measuredChildHeight = child.getMeasuredHeight();
                maxChildWidth = Math.max(maxChildWidth, measuredChildWidth);
                maxChildHeight = Math.max(maxChildHeight,
                        measuredChildHeight);
            }
            // Loop children again to resize them to the largest
            // measured child width and height.
            final int finalWidthSpec = MeasureSpec.makeMeasureSpec(
                    maxChildWidth, MeasureSpec.EXACTLY);
            // Measuring again with EXACTLY gives every visible child the same size, matching the
            // largest width and the largest height.
            final int finalHeightSpec = MeasureSpec.makeMeasureSpec(
                    maxChildHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final boolean isInvisible = child.getVisibility() == GONE;
                if (isInvisible) {
                    continue;
                }
                child.measure(finalWidthSpec, finalHeightSpec);
            }
            // resolveSize uses the parent's size under EXACTLY, the smaller of the two under
            // AT_MOST, and the largest child size under UNSPECIFIED.
            final int calcdWidth = resolveSize(maxChildWidth,
                    widthMeasureSpec);
            final int calcdHeight = resolveSize(maxChildHeight,
                    heightMeasureSpec);
            setMeasuredDimension(calcdWidth, calcdHeight);
        }
    }
}
