/*
 * Base adapter that tracks a list or grid display mode, starting in grid mode, and reports it as
 * the view type so recycled rows are reused only within the same mode.
 */
package com.server.auditor.ssh.client.adapters;

import com.server.auditor.ssh.client.interfaces.IModeAdapter;
import com.server.auditor.ssh.client.interfaces.IModeAdapter.ViewMode;
import com.server.auditor.ssh.client.interfaces.Searchable;

public abstract class BaseModeAdapter extends SaBaseAdapter implements IModeAdapter, Searchable {

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // List mode is type 0 and grid mode is type 1; a null mode throws here.
        return (mViewMode.equals(ViewMode.LIST_MODE) ? 0 : 1);
    }

    protected ViewMode mViewMode;

    public BaseModeAdapter() {
        mViewMode = ViewMode.GRID_MODE;
    }

    @Override
    public ViewMode getMode() {
        return mViewMode;
    }

    @Override
    public void setMode(ViewMode mode) {
        this.mViewMode = mode;
    }
}
