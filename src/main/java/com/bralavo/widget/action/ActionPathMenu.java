/*
 * Hosts one path-style action menu: the caller starts a circular or linear builder around an
 * anchor view, adds actions and animation settings, and then calls endLayout. endLayout asks the
 * subclass for its PathMenuLayout, inflates one hidden item view per action, moves the anchor into
 * the layout's centre, and hands the layout back through attachBuilder. The addingChild flag is
 * the only path through the overridden addView, so children can arrive only through a builder.
 * Children are not clipped, and on Honeycomb or later a software layer is requested.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.pro.ArcPathMenuLayout;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.ItemViewFactory;
import com.bralavo.pro.LinearPathMenuLayout;
import com.bralavo.pro.PathMenuLayout;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ActionPathMenu extends RelativeLayout {
	
	private static final int itemLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.pathMenuItem);
	/**
	 * True only while addChildInternally runs; the addView override checks it.
	 */
	private boolean addingChild;
	/**
	 * Replaced on each attachBuilder call; the earlier layout's view is not removed from this
	 * layout.
	 */
	private PathMenuLayout currentLayout;
	
	public interface AnimationFactory {
		
		Animation newCollapseAnimation(int index, int centerX, int centerY, 
				int toX, int toY, long duration);
		Animation newControlIndicatorAnimation(boolean collapsed, long duration);
		Animation newExpandAnimation(int index, int centerX, int centerY, 
				int toX, int toY, long duration);
		Animation newItemClickedAnimation(int index, boolean clickedItem, long duration);
		
	}
	
	/**
	 * Shared builder state and the endLayout sequence; subclasses supply only buildLayout and
	 * their own fluent setters.
	 */
	abstract class LayoutBuilder<T extends PathMenuLayout> {
		
		ItemViewFactory<ActionInterfaces.Item.ActionItem> itemFactory;
		final List<ActionInterfaces.Item.ActionItem> actions = new ArrayList<ActionInterfaces.Item.ActionItem>();
		T layout;
		
		final View anchor;
		final int anchorPosition;
		final ActionPathMenu menu;
		
	    LayoutBuilder(ActionPathMenu menu, View anchor, int anchorPosition)
	    {
	    	this.anchor = anchor;
	    	this.anchorPosition = anchorPosition;
	    	this.menu = menu;
	    }
		/**
		 * Creates the factory on first use and keeps it, so one factory serves every item in a
		 * builder.
		 */
		private ItemViewFactory<ActionInterfaces.Item.ActionItem> getItemFactory()
		{
			if(itemFactory == null)
				itemFactory = createItemFactory();
			return itemFactory;
		}
		abstract T buildLayout();
		ItemViewFactory<ActionInterfaces.Item.ActionItem> createItemFactory()
		{
			return new ItemViewFactory<ActionInterfaces.Item.ActionItem>() {
				public View createView(Context context, ActionInterfaces.Item.ActionItem action, ViewGroup parent)
				{
					// Inflated against the layout but not attached, so the parent's layout params
					// apply; the item layout's root must be an ImageView or the cast fails.
					ImageView item = (ImageView) LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
					item.setImageDrawable(action.getIcon());
					return item;
				}
			};
		}
		public void endLayout()
		{
			// Without actions or an anchor nothing is built or attached, and the call returns
			// silently.
			if(actions.size() == 0 || anchor == null)
				return;

			layout = buildLayout();
			ItemViewFactory<ActionInterfaces.Item.ActionItem> itemFactory = getItemFactory();
			
			for(ActionInterfaces.Item.ActionItem action : actions)
			{
				View itemView = itemFactory.createView(menu.getContext(), action, layout.asViewGroup());
				// Items start invisible; the layout's animations are responsible for revealing
				// them.
				itemView.setVisibility(View.INVISIBLE);
				layout.addItemView(itemView, action);
			}
			
			// Detaches the anchor from any current parent first, because a view with a parent
			// cannot be added to another ViewGroup.
			if(anchor.getParent() instanceof ViewGroup)
				((ViewGroup)anchor.getParent()).removeView(anchor);
			layout.addCenterView(anchor, anchorPosition);
			
			// Copied only here, so setAnimationDuration and setAnimationFactory must be called
			// before endLayout.
			layout.setAnimationDuration(animationDuration);
			layout.setAnimationFactory(animationFactory);
			
			menu.attachBuilder(this);
		}

		AnimationFactory animationFactory;
		/**
		 * Default duration 400, passed unchanged to the layout.
		 */
		int animationDuration = 400;
		
	}
	public class CircularLayoutBuilder extends LayoutBuilder<ArcPathMenuLayout> {
		
		private int arcRadius = ArcPathMenuLayout.defaultRadius;
		/**
		 * Defaults: radius from ArcPathMenuLayout, offset 0 and start angle -90; all are read when
		 * endLayout builds the arc layout.
		 */
		private int arcOffset = 0, arcStartAngle = -90;

	    CircularLayoutBuilder(ActionPathMenu menu, View anchor, int anchorPosition)
	    {
	    	super(menu, anchor, anchorPosition);
	    }

	    ArcPathMenuLayout createArcLayout()
		{
			return new ArcPathMenuLayout(menu.getContext(), arcRadius, arcOffset, arcStartAngle);
		}
		
		public CircularLayoutBuilder addAction(ActionInterfaces.Item.ActionItem action)
		{
			actions.add(action);
			
			return this;
		}

		/**
		 * Appends each element in order; a null list throws when iterated.
		 */
		public CircularLayoutBuilder addActions(List<ActionInterfaces.Item.ActionItem> actions)
		{
			for(ActionInterfaces.Item.ActionItem action : actions)
				this.actions.add(action);
			
			return this;
		}
		
		@Override
		ArcPathMenuLayout buildLayout() {
			return createArcLayout();
		}
		
		@Override
		public void endLayout() {
			super.endLayout();
		}

		public CircularLayoutBuilder setAnimationDuration(int animationDuration) {
			this.animationDuration = animationDuration;
			return this;
		}

		public CircularLayoutBuilder setAnimationFactory(AnimationFactory animationFactory) {
			this.animationFactory = animationFactory;
			return this;
		}

		/**
		 * Stores values only; they take effect when endLayout calls createArcLayout.
		 */
		public CircularLayoutBuilder setArcParams(int arcRadius, int arcOffset, int arcStartAngle) {
			this.arcRadius = arcRadius;
			this.arcOffset = arcOffset;
			this.arcStartAngle = arcStartAngle;
			return this;
		}
		
	}
	public class LinearLayoutBuilder extends LayoutBuilder<LinearPathMenuLayout> {

		private int lineSpacing = 0;
		private int lineOffset = 0;

	    LinearLayoutBuilder(ActionPathMenu menu, View anchor, int anchorPosition)
	    {
	    	super(menu, anchor, anchorPosition);
	    }

	    LinearPathMenuLayout createLinearLayout()
		{
			// The constructor takes the offset first and then the spacing, the reverse of
			// setLineParams' argument order.
			return new LinearPathMenuLayout(menu.getContext(), lineOffset, lineSpacing);
		}
		
		public LinearLayoutBuilder addAction(ActionInterfaces.Item.ActionItem action)
		{
			actions.add(action);
			
			return this;
		}

		public LinearLayoutBuilder addActions(List<ActionInterfaces.Item.ActionItem> actions)
		{
			for(ActionInterfaces.Item.ActionItem action : actions)
				this.actions.add(action);
			
			return this;
		}
		
		@Override
		LinearPathMenuLayout buildLayout() {
			return createLinearLayout();
		}
		
		@Override
		public void endLayout() {
			super.endLayout();
		}

		public LinearLayoutBuilder setAnimationDuration(int animationDuration) {
			this.animationDuration = animationDuration;
			return this;
		}

		public LinearLayoutBuilder setAnimationFactory(AnimationFactory animationFactory) {
			this.animationFactory = animationFactory;
			return this;
		}

		public LinearLayoutBuilder setLineParams(int lineSpacing, int lineOffset) {
			this.lineSpacing = lineSpacing;
			this.lineOffset = lineOffset;
			return this;
		}
		
	}
	
	public ActionPathMenu(Context context)
	{
		this(context, null);
	}
	public ActionPathMenu(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	/**
	 * Children are left unclipped so that content outside a child's bounds still draws.
	 */
	public ActionPathMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		setClipChildren(false);
		
		if(ViewHelper.isHoneycombOrLater())
			ViewHelper.setViewLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * Brackets addView with the flag; addView(View) reaches the three-argument override, which
	 * checks the flag.
	 */
	private void addChildInternally(View child)
	{
		addingChild = true;
		addView(child);
		addingChild = false;
	}
	
	/**
	 * Called from endLayout once the builder's layout is complete; it adds the layout and makes it
	 * clickable.
	 */
	void attachBuilder(LayoutBuilder<?> builder)
	{
		currentLayout = builder.layout;
		addChildInternally(currentLayout.asViewGroup());
		currentLayout.asViewGroup().setClickable(true);
		
		requestLayout();
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// Any child added outside addChildInternally throws, including children inflated from XML.
		if(!addingChild)
			throw new IllegalStateException("Don't add children directly to this layout.");
		super.addView(child, index, params);
	}
	
	public CircularLayoutBuilder beginCircularLayout(int centerLayoutResId)
	{
		return beginCircularLayout(centerLayoutResId, 0);
	}
	public CircularLayoutBuilder beginCircularLayout(int centerLayoutResId, int anchorPosition)
	{
		// Inflated with no parent, so the resource's root layout attributes are not turned into
		// layout params.
		View anchor = LayoutInflater.from(getContext()).inflate(centerLayoutResId, null);
		return beginCircularLayout(anchor, anchorPosition);
	}
	
	public CircularLayoutBuilder beginCircularLayout(View anchor)
	{
		return beginCircularLayout(anchor, 0);
	}
	
	public CircularLayoutBuilder beginCircularLayout(View anchor, int anchorPosition)
	{
		// Creates a builder only; nothing is attached until its endLayout runs.
		return new CircularLayoutBuilder(this, anchor, anchorPosition);
	}
	
	public LinearLayoutBuilder beginLinearLayout(int centerLayoutResId)
	{
		return beginLinearLayout(centerLayoutResId, 0);
	}
	public LinearLayoutBuilder beginLinearLayout(int centerLayoutResId, int anchorPosition)
	{
		View anchor = LayoutInflater.from(getContext()).inflate(centerLayoutResId, null);
		return beginLinearLayout(anchor, anchorPosition);
	}
	
	public LinearLayoutBuilder beginLinearLayout(View anchor)
	{
		return beginLinearLayout(anchor, 0);
	}
	
	public LinearLayoutBuilder beginLinearLayout(View anchor, int anchorPosition)
	{
		return new LinearLayoutBuilder(this, anchor, anchorPosition);
	}
	
}
