package com.ixnevel.corelib.core.base.uioption;

/**
 * Marker for the view side of a presenter: every screen's view interface extends it, and the
 * activity hands itself over through XSBaseActivity.getUIOperational().
 */
public interface IUIOption {
}
