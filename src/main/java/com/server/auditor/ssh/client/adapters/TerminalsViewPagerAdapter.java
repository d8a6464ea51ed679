/*
 * Serves ViewPager pages from a list of TerminalModelViewPager models, and each page is the
 * model's existing TerminalWidget, not a newly inflated view. instantiateItem attaches the widget
 * if it is detached and builds its full-screen bitmap when none exists. destroyItem discards that
 * bitmap and detaches the widget, so a page's bitmap is rebuilt whenever it is instantiated again.
 * The list is held by reference, so changes by the caller show up in getCount and in the titles.
 */
package com.server.auditor.ssh.client.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valmenex.terminal.TerminalWidget;
import com.valmenex.terminal.display.TerminalDrawerManager;
import com.server.auditor.ssh.client.models.TerminalModelViewPager;

import java.util.List;

public class TerminalsViewPagerAdapter extends PagerAdapter {

    private List<TerminalModelViewPager> mTerminalModels;

    public TerminalsViewPagerAdapter(List<TerminalModelViewPager> terminalModelList) {
        mTerminalModels = terminalModelList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTerminalModels.get(position).getAlias();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        TerminalWidget  terminalWidget = mTerminalModels.get(position).getTerminalWidget();

        // The widget is added only when it has no parent, since Android refuses to add a view that
        // already has one.
        if (terminalWidget.getParent() == null) {
            ((ViewPager) container).addView(terminalWidget, 0);
        }

        if (terminalWidget.getTerminalSession().getTerminalDisplay().getScreenBitmapBuffer(null, false) == null) {

            // The bitmap is sized from the widget's current width and height.
            terminalWidget.getTerminalSession().getTerminalDisplay().constructBitmap(terminalWidget.getWidth(),terminalWidget.getHeight(), true);
        }
        return terminalWidget;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
       ((TerminalWidget) object).discardBitmap(TerminalDrawerManager.ViewTypeSize.FULL_SCREEN);
       ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View arg0) { }

    @Override
    public int getCount() {
        return mTerminalModels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the widgets themselves, so the view is matched by equality with the returned
        // object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no state for this adapter.
        return null;
    }

    @Override
    public void startUpdate(View arg0) { }
}
