/*
 * Turns a flat adapter into a wall: WallAdapter groups every wallHeight items into one vertical
 * Row of Cells, and the carousel scrolls those rows as its items. Cell views come from a
 * ViewRecycler keyed by item index; when rows are detached, their cell views are pulled out and
 * recycled so any row can reuse them. onDown hit-tests the cell under the finger and marks it
 * pressed, onSingleTapUp reports it to the OnCellClickListener, and scrolling, lifting or
 * cancelling clears the pressed look. Items of a UrlImageAdapter load through a UrlImageLoader
 * whose callbacks go back to that adapter.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import java.util.List;

import com.bralavo.interfaces.GalleryFlowInterfaces;
import com.bralavo.interfaces.WrapperViewInterface;
import com.bralavo.pro.ImageLoader;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ReflectionGallery;
import com.bralavo.pro.SpinnerAdapterWrapper;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.UrlImageLoader;
import com.bralavo.pro.CounterAttributes;
import com.bralavo.widget.adapters.UrlImageAdapter;

public class GalleryFlowWall extends GalleryFlowCarousel {

  /**
   * Scratch rect and screen location shared by every hit test, so none are allocated per touch.
   */
  private final Rect hitRect = new Rect();
  private final int[] location = new int[2];

  /**
   * Message for the IllegalStateException thrown by Cell.addView.
   */
  private static final String addViewErrorMessage = PackedStringCodec.decode(new long[] { -449359045273914046L,
      758868790593718795L, -725442862150460430L, -2309820019851926367L, 8494152604137012649L, -1376278518461907594L });

  /**
   * Returns the index of the visible cell whose on-screen rect holds the raw touch point, or -1.
   * Children are walked from last to first, so a later-drawn cell wins where cells overlap. Each
   * hit rect is moved to the child's screen location so it can be compared with raw coordinates.
   */
  private int hitTestCell(final Row row, final MotionEvent event) {
    final Rect tmpRect = hitRect;
    final int childCount = row.getChildCount();
    final float rawX = event.getRawX();
    final float rawY = event.getRawY();
    final int[] location = this.location;
    int foundChild = -1;

    for (int i = childCount - 1; i >= 0; i--) {
      final View child = row.getChildAt(i);
      if (child.getVisibility() == View.VISIBLE) {
        child.getHitRect(tmpRect);
        child.getLocationOnScreen(location);
        tmpRect.offsetTo(location[0], location[1]);
        if (tmpRect.contains((int) rawX, (int) rawY)) {
          foundChild = row.indexOfChild(child);
          break;
        }
      }
    }

    return foundChild;
  }

  /**
   * Created lazily once the wrapped adapter's view type count is known, and dropped when the view
   * leaves the window.
   */
  private ReflectionGallery.RecycleBin recycler;

  /**
   * Creates the recycler or updates the view type count of the existing one; either way this
   * gallery becomes its recyclerListener, which is how onMovedToScrapHeap hears of scrapped views.
   */
  private void ensureRecycleBin(final int viewTypes) {
    if (recycler == null) {
      recycler = new ViewRecycler(viewTypes);
    } else {
      recycler.setViewTypeCount(viewTypes);
    }

    recycler.recyclerListener = this;
  }

  @Override
  public void detachViewsFromParent(final int start, final int count) {
    // With no children or no recycler, detaching is left entirely to the base class.
    final int childCount = getChildCount();
    if ((childCount == 0) || (recycler == null)) {
      super.detachViewsFromParent(start, count);
      return;
    }

    {
      // The rows are copied into childViews first, because getChildAt no longer reaches them once
      // they are detached. The end is capped at the child count: start 3 and count 5 with 6
      // children collects indices 3 to 5.
      final int last = Math.min(childCount, start + count);
      final List<View> scrapViews = childViews;
      scrapViews.clear();
      for (int i = start; i < last; i++) {
        scrapViews.add(getChildAt(i));
      }
    }

    super.detachViewsFromParent(start, count);

    if (recycler != null) {
      final List<View> scrapViews = childViews;
      final int viewCount = scrapViews.size();
      for (int k = 0; k < viewCount; ++k) {
        // Each cell view is taken out of its cell and handed to the recycler, so getView can reuse
        // it in any row, not only the one it came from.
        final View child = scrapViews.get(k);
        if (child instanceof Row) {
          final Row row = (Row) child;
          final int rowCount = row.cellCount;
          for (int x = 0; x < rowCount; ++x) {
            final Cell cell = row.getCell(x);
            if (cell != null) {
              final View cellView = cell.getCellView();
              cell.removeView(cellView);
              recycler.recycleView(cellView);
            }
          }
        }
      }
    }
  }

  /**
   * Null means taps on cells report nothing.
   */
  private GalleryFlowInterfaces.Wall.OnCellClickListener onCellClickListener;

  /**
   * Returns the specified OnCellClickListener for this gallery.
   * 
   * @return the specified <code>OnCellClickListener</code> or <code>null</code>
   *         if no <code>OnCellClickListener</code> has been set.
   */
  public GalleryFlowInterfaces.Wall.OnCellClickListener getOnCellClickListener() {
    return onCellClickListener;
  }

  /**
   * Top margin between cells of a row when getView builds rows.
   */
  private int cellSpacing;

  /**
   * Cells per row; getCount and getView divide and index items by it, and a value of 0 or less
   * makes getCount fall back to one row per item.
   */
  private int wallHeight;

  public int getWallHeight() {
    return wallHeight;
  }

  /**
   * Sets the height of the wall
   * 
   * @param wallHeight The number of images for each column
   */
  public void setWallHeight(final int wallHeight) {
    // Takes effect as rows are rebuilt, because getView replaces any recycled row whose cell count
    // differs; nothing here triggers a new layout.
    this.wallHeight = wallHeight;
  }

  /**
   * Sets the spacing between cells; the gallery spacing is set to half of it.
   * 
   * @param cellSpacing
   */
  private void setCellSpacing(final int cellSpacing) {
    this.cellSpacing = cellSpacing;
    setSpacing(cellSpacing / 2);
  }

  /**
   * Background resource given to every cell.
   */
  private int wallBackground;
  /**
   * Cell marked in onDown and read by onSingleTapUp; null when the touch hit no cell.
   */
  private Cell pressedCell;
  /**
   * The single wrapper handed to the base gallery; see setAdapter.
   */
  private WallAdapter wallAdapter;
  /**
   * Loads images for UrlImageAdapter items; made in the constructor.
   */
  private UrlImageLoader imageLoader;

  public GalleryFlowWall(final Context context) {
    this(context, null);
  }

  /**
   * Detached views are only removed from the hierarchy when this is set.
   */
  private boolean allowDetachedRemoval = false;

  /**
   * Each callback does nothing unless a view is given and the wrapped adapter is a
   * UrlImageAdapter. Otherwise it passes the event to that adapter and invalidates the gallery so
   * the change shows.
   */
  private ImageLoader.ImageListener createImageListener() {
    return new ImageLoader.ImageListener() {
      @Override
      public void loading(final int index, final View view, final String url,
          final int schedule_index) {
        if ((view != null) && (wallAdapter != null)) {
          if (wallAdapter.isUrlAdapter()) {
            final UrlImageAdapter adapter = (UrlImageAdapter) wallAdapter.getWrappedAdapter();
            if (adapter != null) {
              adapter.onWaitingForImage(index, view, url, schedule_index);
              invalidate();
            }
          }
        }
      }

      @Override
      public void ready(final int index, final View view, final String url,
          final int schedule_index, final Bitmap image) {
        if ((view != null) && (wallAdapter != null)) {
          if (wallAdapter.isUrlAdapter()) {
            final UrlImageAdapter adapter = (UrlImageAdapter) wallAdapter.getWrappedAdapter();
            if (adapter != null) {
              adapter.onImageReady(index, view, url, schedule_index, image);
              invalidate();
            }
          }
        }
      }

      @Override
      public void error(final int index, final View view, final String url,
          final int schedule_index, final Exception e) {
        if ((view != null) && (wallAdapter != null)) {
          if (wallAdapter.isUrlAdapter()) {
            final UrlImageAdapter adapter = (UrlImageAdapter) wallAdapter.getWrappedAdapter();
            if (adapter != null) {
              adapter.onImageFail(index, view, url, schedule_index, e);
              invalidate();
            }
          }
        }
      }
    };
  }

  public GalleryFlowWall(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GalleryFlowWall(final Context context, final AttributeSet attrs,
      final int defStyle) {
    super(context, attrs, defStyle);
    // The listener reads wallAdapter through the field at callback time, so it can be made before
    // any adapter is set.
    imageLoader = new UrlImageLoader(createImageListener());
    final CounterAttributes attributes = InstanceCache.getInstance(CounterAttributes.class);
    final TypedArray a = context.obtainStyledAttributes(attrs, attributes.getIndices(), defStyle, 0);
    // Wall height, cell spacing and cell background come from the count, padding and icon resource
    // accessors of CounterAttributes.
    wallHeight = attributes.getCount(a);
    setCellSpacing(attributes.getPadding(a));
    wallBackground = attributes.getIconRes(a);
    a.recycle();
  }

  /**
   * Only the pressed look is cleared; pressedCell is kept, so a tap handled afterwards can still
   * report that cell.
   */
  private void clearPressedState() {
    final Cell cell = pressedCell;
    if (cell != null) {
      cell.setPressed(false);
      final View cellView = cell.getCellView();
      if (cellView != null) {
        cellView.setPressed(false);
      }
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cleared and dropped; getView or setWrappedAdapter builds a new one if the gallery is used
    // again.
    final ReflectionGallery.RecycleBin recycler = this.recycler;
    if (recycler != null) {
      recycler.clearAll();
      this.recycler = null;
    }
  }

  @Override
  public boolean onDown(final MotionEvent e) {
    // pointToPosition gives an adapter position, so the first visible position is subtracted to
    // get the child index. A child wrapped in a WrapperViewInterface is unwrapped, and its wrapped
    // view is taken as the row.
    final int x = (int) e.getX();
    final int y = (int) e.getY();
    final int position = pointToPosition(x, y);
    Row row = null;
    if (position >= 0) {
      View targetView = getChildAt(position - getFirstVisiblePosition());
      if ((targetView instanceof WrapperViewInterface)) {
        targetView = ((WrapperViewInterface) targetView).getWrappedView();
        row = (Row) targetView;
      } else if ((targetView instanceof Row)) {
        row = (Row) targetView;
      }
    }

    // Both the cell and its content view are pressed, so either can show a pressed drawable; when
    // nothing is hit, pressedCell becomes null and a tap reports nothing.
    Cell cell = null;
    if (row != null) {
      final int cellPosition = hitTestCell(row, e);
      if (cellPosition >= 0) {
        cell = row.getCell(cellPosition);
        if (cell != null) {
          final View cellView = cell.getCellView();
          if (cellView != null) {
            cellView.setPressed(true);
          }

          cell.setPressed(true);
        }
      }
    }
    pressedCell = cell;

    return super.onDown(e);
  }

  @Override
  public void onMovedToScrapHeap(final View view) {
    final WallAdapter adapter = wallAdapter;
    if (adapter == null) {
      return;
    }

    if (adapter.isUrlAdapter()) {
      imageLoader.cancelView(view);
    }
  }

  @Override
  public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
      final float distanceY) {
    clearPressedState();
    return super.onScroll(e1, e2, distanceX, distanceY);
  }

  @Override
  public boolean onSingleTapUp(final MotionEvent e) {
    // A cell emptied in getView has position -1 and is not reported.
    final Cell cell = pressedCell;
    final GalleryFlowInterfaces.Wall.OnCellClickListener listener = onCellClickListener;
    if ((cell != null) && (listener != null)) {
      final int position = cell.getPosition();
      final long id = cell.getItemId();
      if (position >= 0) {
        listener.onCellClick(this, cell, position, id);
      }
    }
    return super.onSingleTapUp(e);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    final int action = event.getAction();
    {
      // The end of a gesture clears the pressed look before the base class handles the event.
      if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
        clearPressedState();
      }
    }

    return super.onTouchEvent(event);
  }

  @Override
  public void removeDetachedView(final View child, final boolean animate) {
    if (allowDetachedRemoval) {
      super.removeDetachedView(child, animate);
    }
  }

  @Override
  public void setAdapter(final SpinnerAdapter adapter) {
    // One WallAdapter is kept, and later calls swap the adapter it wraps. The gallery itself
    // always sees rows, never single items. A null adapter clears the wall: the gallery lets go of
    // the rows before the wrapper lets go of the adapter, and is left with no rows.
    if (adapter == null) {
      super.setAdapter(null);
    }
    WallAdapter wrapper = wallAdapter;
    if (wrapper == null) {
      wrapper = wallAdapter = new WallAdapter(adapter);
    } else {
      wrapper.setWrappedAdapter(adapter);
    }

    if (adapter != null) {
      super.setAdapter(wrapper);
    }
  }

  public void setOnCellClickListener(final GalleryFlowInterfaces.Wall.OnCellClickListener listener) {
    onCellClickListener = listener;
  }

  /**
   * Vertical column of cells shown as a single gallery item.
   */
  static class Row extends LinearLayout {
    /**
     * A single template: initCells sets its topMargin per cell and copies it into new LayoutParams
     * each time, so no two cells share an instance; weight 0 keeps cells at their wrapped size.
     */
    private static final LayoutParams ROW_PARAMS = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, 0);

    private int cellCount;
    private int spacing;
    private int backgroundRes;

    public Row(final Context context, final int cellCount, final int spacing, final int backgroundRes) {
      super(context);
      setOrientation(LinearLayout.VERTICAL);
      // Keeps top and bottom padding but drops left and right.
      setPadding(0, getPaddingTop(), 0, getPaddingBottom());
      this.cellCount = cellCount;
      this.spacing = spacing;
      this.backgroundRes = backgroundRes;
      initCells();
    }

    private void initCells() {
      final LayoutParams params = ROW_PARAMS;
      final int cellCount = this.cellCount;
      final int spacing = this.spacing;
      for (int i = 0; i < cellCount; ++i) {
        final Cell cell = createCell();
        // Spacing goes above every cell but the first, so 3 cells with spacing 8 get margins 0, 8
        // and 8.
        params.topMargin = i > 0 ? spacing : 0;
        addView(cell, new LayoutParams(params));
      }
    }

    private Cell createCell() {
      return new Cell(getContext(), backgroundRes);
    }

    public Cell getCell(final int i) {
      // initCells adds only cells, so index i is the i-th cell from the top.
      return (Cell) getChildAt(i);
    }
  }

  /**
   * This view is pressable and simply wraps a single view (inflated from
   * whatever the adapter wants to provide for the cell).
   */
  static class Cell extends FrameLayout {
    /**
     * Every child is added with these centered params, whatever params the caller passed.
     */
    private static final FrameLayout.LayoutParams CELL_PARAMS = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER);

    /**
     * Adapter position and id of the shown item; position -1 and Long.MIN_VALUE mark an empty
     * cell.
     */
    class CellInfo {
      int position;
      long itemId;
    }

    private final CellInfo info;

    public Cell(final Context context, final int backgroundRes) {
      super(context);
      setBackgroundResource(backgroundRes);
      info = new CellInfo();
    }

    View getCellView() {
      // The content view is child 0, or null when the cell is empty.
      return getChildAt(0);
    }

    void setItemInfo(final int position, final long id) {
      final CellInfo info = this.info;

      info.position = position;
      info.itemId = id;
    }

    void setCellView(final View view) {
      // The old view is removed first, so a cell never holds the previous item's view beside the
      // new one.
      if (getChildCount() > 0) {
        removeAllViews();
      }
      if (view != null) {
        addView(view, -1, CELL_PARAMS);
      }
    }

    @Override
    public void addView(final View view, final int index, final ViewGroup.LayoutParams params) {
      // Throws once the cell already holds more than one child. Otherwise a view still in another
      // group is first taken out of it, so a recycled cell view can move between cells.
      final int childCount = getChildCount();
      if (childCount > 1) {
        throw new IllegalStateException(addViewErrorMessage);
      } else {
        if (view.getParent() != null) {
          final ViewParent parent = view.getParent();
          if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
          }
        }

        super.addView(view, index, CELL_PARAMS);
      }
    }

    void clearItemInfo() {
      final CellInfo info = this.info;
      info.position = -1;
      info.itemId = Long.MIN_VALUE;
    }

    int getPosition() {
      return info.position;
    }

    long getItemId() {
      return info.itemId;
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
      // A stateful drawable such as a pressed background changes with touch, so the walk finds the
      // enclosing GalleryFlowWall and invalidates it. The walk stops at the first parent that is
      // not a View.
      if ((drawable != null) && (drawable.isStateful())) {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
          if (parent instanceof GalleryFlowWall) {
            ((GalleryFlowWall) parent).invalidate();
            break;
          } else if (!(parent instanceof View)) {
            break;
          }
        }
      }

      super.invalidateDrawable(drawable);
    }
  }

  /**
   * Presents one Row for every wallHeight items of the wrapped adapter and builds each row's cells
   * from that adapter.
   */
  class WallAdapter extends SpinnerAdapterWrapper {
    public WallAdapter(final SpinnerAdapter adapter) {
      super(adapter);
    }

    @Override
    public void setWrappedAdapter(SpinnerAdapter adapter) {
      // A null adapter is stored but leaves the recycler as it is; otherwise the recycler is made
      // or resized to the new adapter's view type count.
      super.setWrappedAdapter(adapter);
      if (adapter == null) {
        return;
      }
      adapter = getWrappedAdapter();
      final int viewTypeCount = adapter.getViewTypeCount();
      ensureRecycleBin(viewTypeCount);
    }

    @Override
    protected DataSetObserver createDataSetObserver() {
      return new DataSetObserver() {
        @Override
        public void onChanged() {
          // Changes in the wrapped adapter are passed on as changes of this wrapper, so the
          // gallery recounts rows.
          notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
          // On invalidation every recycled cell view is dropped as well.
          notifyDataSetInvalidated();
          final RecycleBin recycler = GalleryFlowWall.this.recycler;
          if (recycler != null) {
            recycler.clearAll();
          }
        }
      };
    }

    boolean isUrlAdapter() {
      return getWrappedAdapter() instanceof UrlImageAdapter;
    }

    @Override
    public int getCount() {
      final SpinnerAdapter adapter = getWrappedAdapter();
      final int unwrappedItemCount = adapter.getCount();
      int wrappedItemCount = unwrappedItemCount;
      final int columns = wallHeight;
      if (columns > 0) {
        // Rows round up so a short last row still shows: 10 items with wallHeight 3 give
        // ceil(3.33) = 4 rows, the last holding one item.
        wrappedItemCount = (int) Math.ceil((float) unwrappedItemCount / columns);
      }
      return wrappedItemCount;
    }

    @Override
    public int getItemViewType(final int position) {
      // All rows share one shape, matching getViewTypeCount; the recycler handles item view types
      // per cell instead.
      return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      final SpinnerAdapter adapter = getWrappedAdapter();
      final UrlImageLoader imageLoader = GalleryFlowWall.this.imageLoader;

      // The recycler is gone if the view was detached from the window after the adapter was set.
      if (recycler == null) {
        final int viewTypes = adapter.getViewTypeCount();
        ensureRecycleBin(viewTypes);
      }

      final RecycleBin recycler = GalleryFlowWall.this.recycler;
      final int columns = wallHeight;
      Row row = null;

      if ((convertView == null) || (((Row) convertView).cellCount != columns)) {
        // convertView is a Row built here; one built before the wall height changed is replaced.
        row = new Row(GalleryFlowWall.this.getContext(), wallHeight, cellSpacing, wallBackground);
      } else {
        row = (Row) convertView;
      }

      final int itemCount = adapter.getCount();
      // Row 2 with 3 cells covers items 6, 7 and 8; cells past itemCount are emptied and their
      // info cleared.
      final int startIndex = position * columns;
      View cellView = null;

      for (int i = 0; i < columns; ++i) {
        final Cell cell = row.getCell(i);
        final int itemIndex = startIndex + i;
        if (itemIndex >= itemCount) {
          cell.setCellView(null);
          cell.clearItemInfo();
        } else {
          cellView = null;
          final int itemViewType = adapter.getItemViewType(itemIndex);
          // A scrap view of the item's type is looked up by item index and used as the
          // convertView. For URL items the image loader builds or rebinds the view; otherwise the
          // wrapped adapter's getView does. The result is then recorded as active for that index.
          cellView = recycler.getScrapView(itemViewType, itemIndex);
          if (isUrlAdapter()) {
            final UrlImageAdapter urlAdapter = (UrlImageAdapter) getWrappedAdapter();
            cellView = imageLoader.getImageView(urlAdapter, itemIndex, cellView, null);
          } else {
            cellView = adapter.getView(itemIndex, cellView, null);
          }
          cell.setCellView(cellView);
          cell.setItemInfo(itemIndex, adapter.getItemId(itemIndex));
          recycler.storeActiveView(itemViewType, itemIndex, cellView);
        }
      }

      return row;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }
  }

  class ViewRecycler extends RecycleBin {

    ViewRecycler(final int viewTypes) {
      super(viewTypes);
    }

    @Override
    public void pruneOffscreen(final int type, final int offscreen, final int top, final int bottom) {
      // The base recycler's bounds arrive as row positions and are widened to item indices: with
      // wallHeight 3, rows 2 to 4 become items 6 to 14.
      super.pruneOffscreen(type, offscreen, wallHeight * top, wallHeight * (bottom + 1) - 1);
    }
  }
}
