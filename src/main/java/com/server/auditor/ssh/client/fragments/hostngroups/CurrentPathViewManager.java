/*
 * Builds and animates a breadcrumb row showing the chain of groups from the root to the current
 * group. updatePath resolves the group's ancestors from GroupDBAdapter into mChosenGroupsIds.
 * fillPathLayWithItems then rebuilds the header as a root crumb followed by a ">" divider and a
 * title for each group, scrolling toward the end. Every crumb gets the shared click listener and a
 * ConnectionViewHolder tag, and moveUp relies on this by clicking the previous crumb. The row is
 * shown and hidden by adding or removing the scroll view from the parent layout, which runs the
 * LayoutTransition set up in the constructor.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CurrentPathViewManager {

    private static final long ANIMATION_DURATION = 300;
    /**
     * Group ids ordered from the outermost ancestor to the current group; rebuilt from scratch on
     * each updatePath.
     */
    private final LinkedList<Long> mChosenGroupsIds = new LinkedList<>();
    private final GroupDBAdapter mGroupDBAdapter;
    private View.OnClickListener mOnClickListener;
    private final LinearLayout mPathParentLayout;
    private final Context mContext;
    final LinearLayout mPathHeader;
    private final View mPathHorizontalScrollView;
    /**
     * When true, the root crumb stays shown with the no-group label at the top level instead of
     * the whole row being removed.
     */
    private boolean mIsRootAlWaysVisible = false;
    /**
     * Position in the parent layout where the scroll view is re-inserted; it stays 0 in this
     * class.
     */
    private int mPathIndex = 0;

    public CurrentPathViewManager(Context mContext, LinearLayout pathParentLayout, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        mPathParentLayout = pathParentLayout;
        mPathHeader = (LinearLayout) mPathParentLayout.findViewById(R.id.path_header);
        mPathHorizontalScrollView = mPathParentLayout.findViewById(R.id.path_header_horizontal_scroll_view);
        mPathHorizontalScrollView.setVisibility(View.VISIBLE);
        mOnClickListener = onClickListener;
        mGroupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
        // The transition is installed on the parent, so it animates the scroll view whenever it is
        // added to or removed from that parent.
        initAnimation(pathParentLayout);
    }

    public void setRootAlwaysVisible(boolean visibility) {
        mIsRootAlWaysVisible = visibility;
    }

    public void updatePath(Long groupId) {
        // A null or -1 id means the top level: the row is removed, which runs the disappearing
        // animation, and the chain is cleared. With the root always visible, the id becomes null
        // so only the root crumb is drawn.
        if (groupId == null || groupId == -1) {
            if (mPathHeader != null && mPathHorizontalScrollView.getParent() != null)
                mPathParentLayout.removeView(mPathHorizontalScrollView);
            mChosenGroupsIds.clear();

            if (!mIsRootAlWaysVisible)
                return;
            groupId = null;
        }

        addNewItem(groupId);
        fillPathLayWithItems();
    }

    public boolean moveUp () {
        // Header children run root, divider, group, divider, group, so at least three children
        // means at least one group is shown. The child three from the end is the previous crumb:
        // with root, >, A, >, B (five children) it is A at index 2, and with a single group it is
        // the root. False means the click was performed; true means there was nothing above.
        if (mChosenGroupsIds.size() != 0 && mPathHeader.getChildCount() >= 3) {
            View v = mPathHeader.getChildAt(mPathHeader.getChildCount() - 3);
            v.performClick();

            return false;
        }
        else
            return true;
    }

    private void fillPathLayWithItems() {
        List<GroupDBModel> models = getModels();

        if (mContext == null || mPathHeader == null) {
            return;
        }
        // All crumbs are rebuilt from the model list each time, so the header never keeps entries
        // from an earlier path.
        mPathHeader.removeAllViews();
        mPathHeader.addView(createView(null, false));
        int pathSize = models.size();

        for (int i = 0; i < pathSize; ++i) {
            View v = createView(models.get(i), i == pathSize - 1);
            mPathHeader.addView(createGroupDivider());
            mPathHeader.addView(v);
            // Each added crumb starts a scroll toward the header's current width so that the
            // newest crumb moves into view.
            ObjectAnimator anim = ObjectAnimator.ofInt(mPathHorizontalScrollView, "scrollX", mPathHeader.getWidth());
            anim.start();
        }
        // Re-adding the row only when it is detached avoids adding it twice and plays the
        // appearing animation after a reset to the top level.
        if (mPathHorizontalScrollView.getParent() == null) {
            mPathParentLayout.addView(mPathHorizontalScrollView, mPathIndex);
        }
    }

    private void initAnimation(LinearLayout pathParentLayout) {
        // Appearing fades alpha from 0.5 to 1 and grows scaleY from 0 to 1; disappearing does the
        // reverse. Both last 300 ms, with start delays forced to 0.
        LayoutTransition transition = new LayoutTransition();
        AnimatorSet appearing = new AnimatorSet();
        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(mPathHorizontalScrollView, "alpha", 0.5f, 1f);
        ObjectAnimator scaleUpAnimator = ObjectAnimator.ofFloat(mPathHorizontalScrollView, "scaleY", 0.0f, 1f);
        appearing.setDuration(ANIMATION_DURATION).
                playTogether(appearAnimator, scaleUpAnimator);
        transition.setAnimator(LayoutTransition.APPEARING, appearing);

        AnimatorSet approaching = new AnimatorSet();
        ObjectAnimator disAppearAnimator = ObjectAnimator.ofFloat(mPathHorizontalScrollView, "alpha", 1f, 0.5f);
        ObjectAnimator scaleDownAnimator = ObjectAnimator.ofFloat(mPathHorizontalScrollView, "scaleY", 1.0f, 0f);
        approaching.setDuration(ANIMATION_DURATION).
                playTogether(disAppearAnimator, scaleDownAnimator);
        approaching.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Empties the header once the row has animated away, so a detached row holds no
                // crumbs until fillPathLayWithItems rebuilds it.
                if (mPathHeader != null) {
                    mPathHeader.removeAllViews();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transition.setAnimator(LayoutTransition.DISAPPEARING, approaching);

        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        pathParentLayout.setLayoutTransition(transition);
    }

    private List<GroupDBModel> getModels() {
        List<GroupDBModel> ans = new ArrayList<>();

        for (Long id : mChosenGroupsIds) {
            ans.add(SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(id));
        }
        return ans;
    }

    private void addNewItem (Long groupId) {
        mChosenGroupsIds.clear();
        if (groupId != null) {
            // Walks parent links upward, inserting each id at the front so the list ends with the
            // starting group. Example: group 7 with parent 3, whose parent is null, gives [3, 7].
            // A missing record ends the walk at that id.
            while (groupId != null) {
                mChosenGroupsIds.add(0, groupId);
                GroupDBModel model = mGroupDBAdapter.getItemByLocalId(groupId);
                if (model != null)
                    groupId = model.getParentGroupId();
                else groupId = null;
            }
        }
    }

    private View createView (GroupDBModel model, boolean isLast) {
        View item = View.inflate(mContext, R.layout.path_item, null);

        // The root crumb shows the hosts label normally and the no-group label when the root is
        // always visible.
        if (model == null) {
            if (!mIsRootAlWaysVisible) {
                TextView title = (TextView) item.findViewById(R.id.path_title);
                title.setText(R.string.hosts_group_label);
                title.setTextColor(mContext.getResources().getColor(R.color.BlueGrey_500));
            }
            else {
                TextView title = (TextView) item.findViewById(R.id.path_title);
                title.setText(R.string.no_group_label);
                title.setTextColor(mContext.getResources().getColor(R.color.BlueGrey_500));
            }
        }
        else if (TextUtils.isEmpty(model.getTitle())) {
            // A group with an empty title shows "default".
            TextView title = (TextView) item.findViewById(R.id.path_title);
            title.setText("default");
        }
        else {
            TextView title = (TextView) item.findViewById(R.id.path_title);
            title.setText(model.getTitle());
            title.setTypeface(null, Typeface.NORMAL);
            // The last crumb, the current group, gets a different colour from its ancestors.
            if (!isLast)
                title.setTextColor(mContext.getResources().getColor(R.color.BlueGrey_500));
            else
                title.setTextColor(mContext.getResources().getColor(R.color.Grey_A200));
        }
        ConnectionViewHolder holder = new ConnectionViewHolder();

        item.setOnClickListener(mOnClickListener);
        // Only group crumbs get an id in their holder; the root crumb's holder keeps whatever id
        // ConnectionViewHolder starts with.
        if (model != null) {
            holder.id = model.getIdInDatabase();
        }

        item.setTag(holder);
        return item;
    }

    private View createGroupDivider() {
        View item = View.inflate(mContext, R.layout.path_item, null);
        // Dividers are not clickable, so only crumbs respond. moveUp's index arithmetic depends on
        // a divider sitting between every two crumbs.
        item.setClickable(false);
        TextView title = (TextView) item.findViewById(R.id.path_title); ;
        title.setText(">");
        title.setTypeface(null, Typeface.NORMAL);
        title.setTextColor(mContext.getResources().getColor(R.color.BlueGrey_500));
        // mContext must be an Activity here, or the cast below throws ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float factor = displaymetrics.density;
        // Vertical padding of 10 dp is converted to pixels by density; at density 2.0 that is 20
        // px top and bottom.
        title.setPadding(0, (int) (factor * 10), 0, (int) (factor * 10));

        return item;
    }
}
