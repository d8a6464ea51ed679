/*
 * Optionally gives a toolbar a back icon that finishes the given activity when tapped; without the
 * flag the toolbar is left as it is.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import com.server.auditor.ssh.client.R;

public class ToolbarConfigurer implements View.OnClickListener {

    private Activity activity;

    public ToolbarConfigurer(Activity activity,Toolbar toolbar,boolean showUpIndicator) {
        this.activity = activity;
        if(showUpIndicator) {
            toolbar.setNavigationIcon(R.drawable.ic_ab_back);
            toolbar.setNavigationOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the whole activity rather than popping a fragment.
        activity.finish();
    }
}
