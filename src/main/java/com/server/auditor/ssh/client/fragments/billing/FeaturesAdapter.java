/*
 * Feeds a list of FeatureItem entries to an animated expandable list, with one group per item and
 * exactly one child under each group. Group rows show the icon, title and subtitle. The child row
 * shows the detail text and, when the item has a screenshot, opens a ScreenshotFragment on tap.
 * Both fonts are loaded once in the constructor and reused for every row.
 */
package com.server.auditor.ssh.client.fragments.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView.AnimatedExpandableListAdapter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.models.viewholders.ViewHolder;

import java.util.List;

public class FeaturesAdapter extends AnimatedExpandableListAdapter {

    List<FeatureItem> mFeaturesList;
    Context mContext;
    private Typeface mRobotoMedium;
    private Typeface mGothamBook;

    /**
     * Fonts are created from assets once here, not on every row bind. If any item has a
     * screenshot, the context must be an SshBaseFragmentActivity, because the child click handler
     * casts it.
     */
    public FeaturesAdapter(Context context, List<FeatureItem> featureList) {
        mFeaturesList = featureList;
        mContext = context;
        mGothamBook = Typeface.createFromAsset(context.getAssets(),
                "fonts/gotham-book.ttf");
        mRobotoMedium = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");
    }

    @Override
    public int getGroupCount() {
        return mFeaturesList.size();
    }

    @Override
    public Object getGroup(int i) {
        return mFeaturesList.get(i);
    }

    @Override
    public Object getChild(int i, int i2) {
        // The child value is the detail text's integer resource. The second index is ignored
        // because each group has a single child.
        return mFeaturesList.get(i).getDetailDescription();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        // A recycled view without a ViewHolder tag is replaced, so the cast below always finds a
        // holder built by createView.
        if(view == null || view.getTag() == null) {
            view = createView(mContext, viewGroup);
        }

        FeatureItem item = mFeaturesList.get(i);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.icon.setImageResource(item.getIconRes());
        viewHolder.header.setText(item.getTitleRes());
        viewHolder.header.setTypeface(mRobotoMedium);
        viewHolder.footer.setText(item.getSubTitleRes());

        return view;
    }

    private View createView(Context context, ViewGroup viewGroup) {
        View createdView = View.inflate(context, R.layout.billing_features_group_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.header = (TextView) createdView.findViewById(R.id.billing_details_default_explanation);
        viewHolder.footer = (TextView) createdView.findViewById(R.id.billing_details_description);
        viewHolder.icon = (ImageView) createdView.findViewById(R.id.billing_details_mask);
        // The holder is stored as the view's tag so later binds skip the findViewById lookups.
        createdView.setTag(viewHolder);
        return createdView;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return false;
    }

    @Override
    public View getRealChildView(final int groupPosition, int i2, boolean b, View view, ViewGroup viewGroup) {
        if(view == null || view.getTag()==null) {
            view = View.inflate(mContext, R.layout.billing_features_sub_item, null);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.feature_child_item_icon);
        TextView textView = (TextView) view.findViewById(R.id.feature_child_item_description);
        textView.setText(mFeaturesList.get(groupPosition).getDetailDescription());
        textView.setTypeface(mGothamBook);

        // Only items built with the five-argument FeatureItem constructor carry a screenshot value
        // other than -1. For the other items, the child icon is made invisible.
        if(mFeaturesList.get(groupPosition).getResourceScreenshot() != -1) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // groupPosition is final so the listener can read the item when the row is
                    // tapped. The dialog is shown through the activity's support fragment manager
                    // under the tag "full_screen".
                    ScreenshotFragment fullScreen = new ScreenshotFragment(
                                            mFeaturesList.get(groupPosition).getResourceScreenshot());
                    fullScreen.show(((SshBaseFragmentActivity) mContext).getSupportFragmentManager(), "full_screen");
                }
            });
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public int getRealChildrenCount(int i) {
        // Every group has exactly one child, which holds its detail description.
        return 1;
    }
}
