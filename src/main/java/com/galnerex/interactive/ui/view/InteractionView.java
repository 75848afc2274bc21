package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * Marker view of InteractionPresenter; it declares nothing.
 */
public interface InteractionView extends IUIOption {
}
