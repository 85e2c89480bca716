package com.bralavo.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout holding a Workspace plus an optional PageIndicator above or below it; views
 * added to this container go into the workspace.
 */
class PagedContainer extends LinearLayout {
    
    private int showMode;
    private int indicatorHeight;
    private boolean showIndicator;
    private int indicatorPosition;
    
    Workspace workspace;
    PageIndicator indicator;

    public PagedContainer(final Context context) {
        this(context, null);
    }
    
    public PagedContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        // Orientation and attributes come before setupViews, which reads showIndicator, showMode
        // and indicatorPosition.
        setVertical();
        readAttributes(context, attrs);
        setupViews(context, attrs);
    }
    
    private void setVertical() {        
        setOrientation(VERTICAL);
    }
    
    private void readAttributes(final Context context, final AttributeSet attrs) {
        
        final SizeAttributes att = InstanceCache.getInstance(SizeAttributes.class);
        final TypedArray a = context.obtainStyledAttributes(attrs, att.getIndices());
        final int mode = att.getOrientation(a);        
        
        setShowMode(mode);        
        
        final int position = att.getMaxLines(a);
        indicatorPosition = position;
        
        final int height = att.getWidth(a);        
                
        indicatorHeight = height;
        a.recycle();
    }
    
    private void setupViews(final Context context, final AttributeSet attrs) {
        final Workspace workspace = new Workspace(context, attrs);        
        workspace.setId(DisplayUtils.getIdResource(ResourceIds.ViewIds.workspace)); 
        this.workspace = workspace;
        
        // The indicator exists only when the show mode is not 0.
        final PageIndicator indicator = showIndicator ? new PageIndicator(context, attrs) : null;
        if(indicator != null) {
            // show mode 2 lets the indicator fade out
            indicator.setAnimationEnabled(showMode == 2);
            indicator.setId(DisplayUtils.getIdResource(ResourceIds.ViewIds.pageIndicator));            
            this.indicator = indicator;
            
            workspace.addListener(new Workspace.PageListener() {
                
                @Override
                public void onScrolled(int position) {
                    int limit = workspace.getPageWidth() * workspace.getChildCount();
                    int width = indicator.getWidth();
                    // Maps the workspace scroll into indicator pixels: 4 pages of 480px give a
                    // 1920px limit, and on a 480px indicator position 960 becomes 240. Before
                    // layout the width is 0, the float division goes to infinity or NaN, and the
                    // cast yields 0.
                    int targetX = (int) (position / (limit / (float) width));
                    indicator.setScrollOffset(targetX);
                }
                
                @Override
                public void onPageSelected(int page) {
                    indicator.setCurrentPage(page); 
                }
                
                @Override
                public void onPageChanged(int page) {}
            });
        }
        
        switch(indicatorPosition) {
            case 0: // indicator above the pages
                if(indicator != null) {
                    // super.addView skips the override below, which would otherwise put the
                    // indicator inside the workspace. An index of MATCH_PARENT (-1) appends, and
                    // weight 0 keeps the indicator at indicatorHeight while the workspace with
                    // weight 1 takes the rest.
                    super.addView(indicator, ViewGroup.LayoutParams.MATCH_PARENT, 
                            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                    indicatorHeight, 0));
                }
                super.addView(workspace, ViewGroup.LayoutParams.MATCH_PARENT, 
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                ViewGroup.LayoutParams.MATCH_PARENT, 1));
                break;
            case 1: // indicator below the pages
                super.addView(workspace, ViewGroup.LayoutParams.MATCH_PARENT, 
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                ViewGroup.LayoutParams.MATCH_PARENT, 1));

                if(indicator != null) {
                    super.addView(indicator, ViewGroup.LayoutParams.MATCH_PARENT, 
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                indicatorHeight, 0));
                }
                break;
        }        
    }
    
    private void setShowMode(final int mode) {
        
        boolean show = true;
        switch(mode) {
            case 0: // never show the indicator
                show = false;
        }
        
        this.showIndicator = show;
        this.showMode = mode;
    }
    
    View getPage(final int index) {
        return workspace.getChildAt(index);
    }
    
    @Override
    public void addView(final View child, final int index, 
            final android.view.ViewGroup.LayoutParams params) {
        
        // Every child goes into the workspace, so this works only after the constructor has
        // created it.
        final Workspace workspace = this.workspace;
        workspace.addView(child, index, params);
        
        final PageIndicator indicator = this.indicator;
        if(indicator != null) {
            final int count = workspace.getChildCount();
            indicator.setPageCount(count);

            // Hidden as GONE, taking no layout space, when there is at most one page.
            final boolean visible = showIndicator && count > 1;
            indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    int getPageCount() {
        return workspace.getChildCount();
    }
}
