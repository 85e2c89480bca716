/*
 * Builds the content of a callout popup: a layout holding an inflated stub that contains an icon
 * and two lines of text. createContent inflates these views and caches them in fields. Each
 * setTips overload then writes straight into the cached views, so createContent must have run
 * before any setTips call.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.pro.CalloutPopup;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.ResourceIds;

public class QuickTooltip extends CalloutPopup {

    /**
     * Each id is resolved once, when the class loads, by looking up a ResourceIds name through
     * DisplayUtils.
     */
    private static final int stubId = DisplayUtils.getIdResource(ResourceIds.ViewIds.stubId),
            textId = DisplayUtils.getIdResource(ResourceIds.ViewIds.textId),
            subtextId = DisplayUtils.getIdResource(ResourceIds.ViewIds.subtextId),
            iconId = DisplayUtils.getIdResource(ResourceIds.ViewIds.iconId), layoutRes = DisplayUtils
                    .getLayoutResourceId(ResourceIds.LayoutIds.layoutRes),
            stubLayoutRes = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.stubLayoutRes);

    private TextView textView, subtextView;
    private ImageView iconView;

    public QuickTooltip(Context context) {
        super(context);
    }

    protected ViewGroup createContent() {
        ViewGroup root = (ViewGroup) layoutInflater.inflate(layoutRes, null);

        // The stub's layout must be chosen before inflate. Once inflated, the stub is replaced in
        // the hierarchy, so the icon and text views are looked up from root afterwards.
        ViewStub stubView = (ViewStub) root.findViewById(stubId);
        stubView.setLayoutResource(stubLayoutRes);
        stubView.inflate();

        iconView = (ImageView) root.findViewById(iconId);
        textView = (TextView) root.findViewById(textId);
        subtextView = (TextView) root.findViewById(subtextId);
        return root;
    }

    protected void prepareContent() {
    }

    public void setTips(int textRes, int subTextRes) {
        setTips(0, textRes, subTextRes);
    }

    /**
     * An icon resource of 0 hides the icon view instead of loading an image, so setTips(textRes,
     * subTextRes) shows text only.
     */
    public void setTips(int iconRes, int textRes, int subTextRes) {
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else
            iconView.setVisibility(View.GONE);

        textView.setText(textRes);
        subtextView.setText(subTextRes);
    }

    public void setTips(Drawable icon, CharSequence text, CharSequence subtext) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        } else
            iconView.setVisibility(View.GONE);

        textView.setText(text);
        subtextView.setText(subtext);
    }

    /**
     * A null drawable hides the icon, just as 0 does in the resource-based form.
     */
    public void setTips(CharSequence text, CharSequence subtext) {
        setTips(null, text, subtext);
    }

}
