package com.bralavo.interfaces;

import android.view.View;

/**
 * A view that wraps one item view, as the galleries wrap each item in a ReflectionLayout; callers
 * hand on the wrapped view instead of the wrapper.
 */
public interface WrapperViewInterface {

	View getWrappedView();
}
