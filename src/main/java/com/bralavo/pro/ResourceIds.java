/*
 * Groups, by resource type, the string names under which the library's animations, drawables,
 * styles, layouts, strings and view ids are found at run time. Each nested class holds only
 * constants. Every value is the resource name itself: bralavo_ followed by snake case. Renaming a
 * value breaks its lookup unless the matching resource under res is renamed too. The nested class
 * names recur in ResourceNames with other contents.
 */
package com.bralavo.pro;

/**
 * The names of the resources that the controls look up at run time through DisplayUtils.
 */
public final class ResourceIds {

	/**
	 * Private so the holder is never instantiated; all members are reached statically.
	 */
	private ResourceIds() {
	}

	/** Animation names (res/anim). */
	public static final class AnimationIds {
		/**
		 * Must equal an animation file name under res/anim, without the extension.
		 */
		public static final String quickActionBarTrack = "bralavo_quick_action_bar_track";
	}

	/** Drawable names of the callouts, arrows and tab strip. */
	public static final class CalloutIds {
		/**
		 * Each value must equal the name of a drawable resource exactly, including case.
		 */
		public static final String arrowDown = "bralavo_arrow_down";
		public static final String arrowUp = "bralavo_arrow_up";
		public static final String calloutBase = "bralavo_callout_base";
		public static final String calloutBottomArrow = "bralavo_callout_bottom_arrow";
		public static final String calloutLeftArrow = "bralavo_callout_left_arrow";
		public static final String calloutRightArrow = "bralavo_callout_right_arrow";
		public static final String calloutTopArrow = "bralavo_callout_top_arrow";
		/**
		 * Same string as ViewIds.tabStrip; the two are kept apart because one is looked up as a
		 * drawable and the other as a view id.
		 */
		public static final String tabStrip = "bralavo_tab_strip";
	}

	/** Style names that the callouts and the wheel container read. */
	public static final class ColorIds {
		/**
		 * Looked up as style names, as the class comment says, so each value must name a style
		 * resource rather than a colour.
		 */
		public static final String animBottomEdge = "bralavo_anim_bottom_edge";
		public static final String animCenterLeft = "bralavo_anim_center_left";
		public static final String animCenterRight = "bralavo_anim_center_right";
		public static final String animCenterTop = "bralavo_anim_center_top";
		public static final String animFade = "bralavo_anim_fade";
		public static final String animLeftEdge = "bralavo_anim_left_edge";
		public static final String animTopEdge = "bralavo_anim_top_edge";
		public static final String wheelContainer = "bralavo_wheel_container";
	}

	/** Layout names (res/layout). */
	public static final class LayoutIds {
		/**
		 * Each value must equal a layout file name under res/layout, without the .xml extension.
		 */
		public static final String buttonLayoutId = "bralavo_button_layout_id";
		public static final String colorPickerPanel = "bralavo_color_picker_panel";
		public static final String colorPickerWidget = "bralavo_color_picker_widget";
		public static final String dropDownMenu = "bralavo_drop_down_menu";
		public static final String dropDownMenuItem = "bralavo_drop_down_menu_item";
		/**
		 * The upper-case field name differs from its neighbours, but the value follows the same
		 * bralavo_ snake-case scheme, so the lookup works the same way.
		 */
		public static final String ICON_BUTTON = "bralavo_icon_button";
		public static final String layoutRes = "bralavo_layout_res";
		public static final String loadingViewLayout = "bralavo_loading_view_layout";
		public static final String pathMenuItem = "bralavo_path_menu_item";
		public static final String pickerDateItem = "bralavo_picker_date_item";
		public static final String pickerTextItem = "bralavo_picker_text_item";
		public static final String progressLayoutId = "bralavo_progress_layout_id";
		public static final String quickActionBar = "bralavo_quick_action_bar";
		public static final String quickActionBarItem = "bralavo_quick_action_bar_item";
		public static final String quickActionGrid = "bralavo_quick_action_grid";
		public static final String quickActionGridItem = "bralavo_quick_action_grid_item";
		public static final String quickActionList = "bralavo_quick_action_list";
		public static final String quickActionListItem = "bralavo_quick_action_list_item";
		public static final String stubLayoutRes = "bralavo_stub_layout_res";
		public static final String stubPopup = "bralavo_stub_popup";
		public static final String stubPopupAlt = "bralavo_stub_popup_alt";
		public static final String tabLeftArrow = "bralavo_tab_left_arrow";
		public static final String tabRightArrow = "bralavo_tab_right_arrow";
		public static final String tabScrollView = "bralavo_tab_scroll_view";
		public static final String TEXT_BUTTON = "bralavo_text_button";
		public static final String titleLayoutId = "bralavo_title_layout_id";
		public static final String wheelItem = "bralavo_wheel_item";
	}

	/** String names (res/values). */
	public static final class StringIds {
		/**
		 * These are the name attributes of string entries, not the text shown; changing the text
		 * in res/values needs no change here.
		 */
		public static final String colorPickerNegative = "bralavo_color_picker_negative";
		public static final String colorPickerPositive = "bralavo_color_picker_positive";
		public static final String colorPickerTitle = "bralavo_color_picker_title";
		public static final String loadingLabel = "bralavo_loading_label";
		public static final String pullLabel = "bralavo_pull_label";
		public static final String releaseLabel = "bralavo_release_label";
	}

	/** Style names (res/values). */
	public static final class Styles {
		/**
		 * The field is upper case, but the value keeps the bralavo_ snake-case form of the other
		 * resource names.
		 */
		public static final String WHEEL_SPINNER = "bralavo_wheel_spinner";
	}

	/** View id names (res/values/bralavo_ids.xml). */
	public static final class ViewIds {
		/**
		 * Each value is the name of an id item, so a view found through it must carry that same id
		 * in its layout.
		 */
		public static final String actionDrawer = "bralavo_action_drawer";
		public static final String amPmSpinner = "bralavo_am_pm_spinner";
		public static final String amPmWheel = "bralavo_am_pm_wheel";
		public static final String bodyId = "bralavo_body_id";
		public static final String colorBox = "bralavo_color_box";
		public static final String dateText = "bralavo_date_text";
		public static final String dateWheel = "bralavo_date_wheel";
		public static final String dayText = "bralavo_day_text";
		public static final String dayWheel = "bralavo_day_wheel";
		public static final String hourSpinner = "bralavo_hour_spinner";
		public static final String hourWheel = "bralavo_hour_wheel";
		public static final String iconId = "bralavo_icon_id";
		public static final String imageId = "bralavo_image_id";
		public static final String itemContainer = "bralavo_item_container";
		public static final String loadingArrow = "bralavo_loading_arrow";
		public static final String loadingProgress = "bralavo_loading_progress";
		public static final String loadingText = "bralavo_loading_text";
		public static final String logoId = "bralavo_logo_id";
		public static final String minuteSpinner = "bralavo_minute_spinner";
		public static final String minuteWheel = "bralavo_minute_wheel";
		public static final String monthWheel = "bralavo_month_wheel";
		public static final String overlayId = "bralavo_overlay_id";
		public static final String pageIndicator = "bralavo_page_indicator";
		public static final String pageSpacing = "bralavo_page_spacing";
		public static final String stubId = "bralavo_stub_id";
		public static final String subtextId = "bralavo_subtext_id";
		/**
		 * Same string as CalloutIds.tabStrip, kept apart by resource type.
		 */
		public static final String tabStrip = "bralavo_tab_strip";
		public static final String textId = "bralavo_text_id";
		public static final String titleId = "bralavo_title_id";
		public static final String workspace = "bralavo_workspace";
		public static final String yearWheel = "bralavo_year_wheel";
	}
}
