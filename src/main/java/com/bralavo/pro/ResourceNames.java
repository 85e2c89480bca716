/*
 * Holds, as string constants, the names of the library's attributes and of several default
 * resources, for lookup by name at run time. AttributeKeys holds most of them. The smaller nested
 * classes hold the names of a default icon, text style, button background, state colours,
 * dashboard cell layout and title. ColorIds, CalloutIds, LayoutIds and StringIds also exist in
 * ResourceIds with other contents. Code that uses both must qualify them with the outer class,
 * since two single-type imports of the same simple name do not compile.
 */
package com.bralavo.pro;

/**
 * The names of the library's resources, looked up at run time through DisplayUtils; the
 * resources are declared in res/values/bralavo_*.xml.
 */
public final class ResourceNames {

	/**
	 * Private so the class only serves as a constant holder.
	 */
	private ResourceNames() {
	}

	/**
	 * Attribute names (res/values/bralavo_attrs.xml). The upper-case keys name the same
	 * attributes in another style where both exist.
	 */
	public static final class AttributeKeys {
		/**
		 * Attribute values keep camelCase after the bralavo_ prefix; each must equal the name of
		 * an attr in the attrs file exactly, including case.
		 */
		public static final String accentColor = "bralavo_accentColor";
		public static final String alignment = "bralavo_alignment";
		public static final String alpha = "bralavo_alpha";
		public static final String background = "bralavo_background";
		public static final String backgroundColor = "bralavo_backgroundColor";
		public static final String backgroundDrawable = "bralavo_backgroundDrawable";
		public static final String behavior = "bralavo_behavior";
		public static final String borderColor = "bralavo_borderColor";
		public static final String clickable = "bralavo_clickable";
		public static final String clipped = "bralavo_clipped";
		public static final String collapsed = "bralavo_collapsed";
		public static final String color = "bralavo_color";
		public static final String damping = "bralavo_damping";
		public static final String delay = "bralavo_delay";
		public static final String disabledColor = "bralavo_disabledColor";
		public static final String duration = "bralavo_duration";
		public static final String elevation = "bralavo_elevation";
		public static final String enabled = "bralavo_enabled";
		public static final String fillColor = "bralavo_fillColor";
		public static final String flingDuration = "bralavo_flingDuration";
		public static final String flingVelocity = "bralavo_flingVelocity";
		public static final String focusedColor = "bralavo_focusedColor";
		public static final String foregroundColor = "bralavo_foregroundColor";
		public static final String height = "bralavo_height";
		public static final String hintColor = "bralavo_hintColor";
		public static final String icon = "bralavo_icon";
		public static final String iconColor = "bralavo_iconColor";
		public static final String image = "bralavo_image";
		public static final String layout = "bralavo_layout";
		public static final String layoutMode = "bralavo_layoutMode";
		public static final String layoutWidth = "bralavo_layoutWidth";
		public static final String maxLines = "bralavo_maxLines";
		/**
		 * maxRatio, minRatio and ratio are three separate attributes; none is an alias of another.
		 */
		public static final String maxRatio = "bralavo_maxRatio";
		public static final String minRatio = "bralavo_minRatio";
		public static final String minSize = "bralavo_minSize";
		public static final String mode = "bralavo_mode";
		public static final String normalColor = "bralavo_normalColor";
		public static final String orientation = "bralavo_orientation";
		public static final String padding = "bralavo_padding";
		public static final String pressedColor = "bralavo_pressedColor";
		public static final String primaryColor = "bralavo_primaryColor";
		public static final String ratio = "bralavo_ratio";
		public static final String repeatCount = "bralavo_repeatCount";
		public static final String repeatMode = "bralavo_repeatMode";
		public static final String rippleColor = "bralavo_rippleColor";
		public static final String rippleEnabled = "bralavo_rippleEnabled";
		public static final String secondaryColor = "bralavo_secondaryColor";
		public static final String spacing = "bralavo_spacing";
		public static final String strokeColor = "bralavo_strokeColor";
		public static final String strokeWidth = "bralavo_strokeWidth";
		public static final String style = "bralavo_style";
		public static final String styleRes = "bralavo_styleRes";
		public static final String theme = "bralavo_theme";
		public static final String transparent = "bralavo_transparent";
		public static final String width = "bralavo_width";
		/**
		 * ALPHA holds the same string as alpha. BORDER_COLOR, CLICKABLE, COLOR, DISABLED_COLOR,
		 * DURATION, HINT_COLOR, ICON, MODE, PADDING, PRESSED_COLOR and REPEAT_COUNT likewise
		 * repeat camelCase keys above. Changing only one of a pair makes the two keys name
		 * different attributes.
		 */
		public static final String ALPHA = "bralavo_alpha";
		/**
		 * ANIMATED, and each later upper-case key not listed as a twin of a camelCase key, is the
		 * only constant in this class with its value.
		 */
		public static final String ANIMATED = "bralavo_animated";
		public static final String BASE_COLOR = "bralavo_baseColor";
		public static final String BOLD = "bralavo_bold";
		public static final String BORDER_COLOR = "bralavo_borderColor";
		public static final String BORDER_WIDTH = "bralavo_borderWidth";
		public static final String CLICKABLE = "bralavo_clickable";
		public static final String COLOR = "bralavo_color";
		public static final String COLUMNS = "bralavo_columns";
		public static final String COUNT = "bralavo_count";
		/**
		 * COUNTER_ICON names its own attribute; its value differs from ICON's.
		 */
		public static final String COUNTER_ICON = "bralavo_counterIcon";
		public static final String DIRECTION = "bralavo_direction";
		public static final String DISABLED_COLOR = "bralavo_disabledColor";
		public static final String DURATION = "bralavo_duration";
		public static final String FLAT = "bralavo_flat";
		public static final String FLOW_STYLE = "bralavo_flowStyle";
		public static final String GRAVITY = "bralavo_gravity";
		public static final String HIGHLIGHT_COLOR = "bralavo_highlightColor";
		public static final String HINT_COLOR = "bralavo_hintColor";
		public static final String ICON = "bralavo_icon";
		public static final String ITEM_LAYOUT = "bralavo_itemLayout";
		public static final String LAYER = "bralavo_layer";
		public static final String LEFT = "bralavo_left";
		public static final String LEVEL = "bralavo_level";
		public static final String LINK_COLOR = "bralavo_linkColor";
		public static final String MASK_BACKGROUND = "bralavo_maskBackground";
		public static final String MODE = "bralavo_mode";
		/**
		 * OPACITY names an attribute separate from alpha/ALPHA, so a lookup by one does not find
		 * the other.
		 */
		public static final String OPACITY = "bralavo_opacity";
		public static final String PADDING = "bralavo_padding";
		public static final String PRESSED_COLOR = "bralavo_pressedColor";
		public static final String PROGRESS_RESOURCE = "bralavo_progressResource";
		public static final String RADIUS = "bralavo_radius";
		public static final String REPEAT_COUNT = "bralavo_repeatCount";
		public static final String RIGHT = "bralavo_right";
		public static final String ROWS = "bralavo_rows";
		public static final String SCALE = "bralavo_scale";
		public static final String SHADOW_COLOR = "bralavo_shadowColor";
		public static final String SHOWN = "bralavo_shown";
		public static final String STATE_COLOR = "bralavo_stateColor";
		public static final String STATE_DRAWABLE = "bralavo_stateDrawable";
		public static final String STATE_ENABLED = "bralavo_stateEnabled";
		public static final String TEXT_COLOR = "bralavo_textColor";
		/**
		 * TEXT_STYLE here names an attribute; ColorIds.TEXT_STYLE below is a different value that
		 * names a default style.
		 */
		public static final String TEXT_STYLE = "bralavo_textStyle";
		public static final String TINT = "bralavo_tint";
		public static final String TITLE = "bralavo_title";
		public static final String TOP = "bralavo_top";
		public static final String WHEEL_GRAVITY = "bralavo_wheelGravity";
	}

	/** Default style and icon names of the title and wheel readers, and the button style. */
	public static final class ColorIds {
		/**
		 * This ICON holds bralavo_default_icon, not the bralavo_icon of AttributeKeys.ICON; choose
		 * the class by whether an attribute or a default resource is wanted.
		 */
		public static final String ICON = "bralavo_default_icon";
		public static final String TEXT_STYLE = "bralavo_default_text_style";
		/**
		 * Unlike the attribute keys, this value uses snake case after the prefix, like the names
		 * in ResourceIds.
		 */
		public static final String buttonBackground = "bralavo_button_background";
	}

	/** The default colours of ColorAttributes' states. */
	public static final class CalloutIds {
		/**
		 * One default colour name per state (normal, pressed, disabled, focused); each must exist
		 * as a resource under exactly this name.
		 */
		public static final String defaultNormal = "bralavo_default_normal";
		public static final String defaultPressed = "bralavo_default_pressed";
		public static final String defaultDisabled = "bralavo_default_disabled";
		public static final String defaultFocused = "bralavo_default_focused";
	}

	/** The default layout of a dashboard cell. */
	public static final class LayoutIds {
		/**
		 * Like the ResourceIds.LayoutIds values, this must equal a layout file name under
		 * res/layout.
		 */
		public static final String DASHBOARD_ITEM = "bralavo_dashboard_item";
	}

	/** The default title of TitleAttributes. */
	public static final class StringIds {
		/**
		 * The value is the name of the string resource, not the title text itself.
		 */
		public static final String DEFAULT_TITLE = "bralavo_default_title";
	}
}
