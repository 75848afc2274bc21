/*
 * BaseActivity's onCreate (status bar tint and permission request) runs before the layout is set.
 * The presenter is attached before onInitView, so views and listeners can call it from the start.
 * onDestroy undoes this in reverse: it stops events, drops the view, and then runs the presenter's
 * final clean-up.
 */
package com.ixnevel.corelib.core.base;

import android.os.Bundle;

import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * MVP screen: sets the layout, creates and attaches the presenter, builds the views, loads the data
 * and registers for events, in that order.
 */
public abstract class XSBaseActivity extends BaseActivity implements EventBusManager.SubscriberListener {

    protected XSCommonPresenter mCoreHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        // getPresenter must not return null; attach and onDestroy both dereference it.
        mCoreHandler = getPresenter();
        mCoreHandler.attach(getUIOperational());
        onInitView();
        onInitListener();
        getData();
        // Registration comes last, so events posted during setup do not reach onEventHandler.
        EventBusManager.getInstance().register(this);
    }

    public abstract XSCommonPresenter getPresenter();

    public abstract IUIOption getUIOperational();

    public abstract int getLayoutID();

    public abstract void onInitView();

    public abstract void onInitListener();

    public abstract void getData();

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no event reaches onEventHandler once the presenter has lost
        // its view.
        EventBusManager.getInstance().unRegister(this);
        mCoreHandler.deAttach();
        mCoreHandler.onDestroy();
        super.onDestroy();
    }
}
