/*
 * Binds an InteractionView to the shared XSCommonPresenter base without adding behavior.
 */
package com.galnerex.interactive.ui.presenter;

import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.galnerex.interactive.ui.view.InteractionView;

public class InteractionPresenter extends XSCommonPresenter<InteractionView> {
}
