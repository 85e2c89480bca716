package com.bralavo.pro;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewStub;

public abstract class StubInflatingPopup extends BasePopup {
    public StubInflatingPopup(Context context) {
        super(context);
    }

    @Override
    ViewGroup createContentView() {
        final int layoutId = DisplayUtils
                .getLayoutResourceId(ResourceIds.LayoutIds.stubPopup);
        final ViewGroup contentView = (ViewGroup) layoutInflater.inflate(
                layoutId, null);
        // The layout is inflated with no parent, so the root's XML layout params are ignored. The
        // body stub is replaced once by the getLayoutResource() layout.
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
