package com.bralavo.pro;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewStub;

public abstract class StubInflatingPopupAlt extends BasePopup {
    public StubInflatingPopupAlt(Context context) {
        super(context);
    }

    @Override
    ViewGroup createContentView() {
        final int layoutId = DisplayUtils
                .getLayoutResourceId(ResourceIds.LayoutIds.stubPopupAlt);
        final ViewGroup contentView = (ViewGroup) layoutInflater.inflate(
                layoutId, null);
        // With no parent given, the root's XML layout params are dropped. The stub is swapped for
        // the getLayoutResource() layout, once per content view.
        final ViewStub stub = (ViewStub) contentView.findViewById(bodyId);
        stub.setLayoutResource(getLayoutResource());
        stub.inflate();
        return contentView;
    }

    /**
     * @return The layout resource inflated into the body stub.
     */
    protected abstract int getLayoutResource();
}
