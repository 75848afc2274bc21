package com.ixnevel.corelib.core.base;

import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * Base presenter. XSBaseActivity attaches the view before onInitView and, on destroy, calls
 * deAttach() and then onDestroy().
 */
public abstract class XSCommonPresenter<V extends IUIOption> {

    protected V mUIOption;

    @SuppressWarnings("unchecked")
    public void attach(IUIOption ui) {
        mUIOption = (V) ui;
    }

    /**
     * Only drops the view; subclasses run their own clean-up after calling super.
     */
    public void deAttach() {
        mUIOption = null;
    }

    public boolean isAttached() {
        return mUIOption != null;
    }

    /**
     * Final clean-up hook, called after deAttach() when the host activity is destroyed.
     */
    protected void onDestroy() {
    }
}
