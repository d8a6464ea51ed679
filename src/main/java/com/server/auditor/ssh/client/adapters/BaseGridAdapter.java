/*
 * Base adapter for the sticky-header grid and list widgets that keeps every item in one hidden
 * section and gives each row an icon flip driven by its checked state. getHeaderId returns 0 for
 * every position, and getHeaderView returns an empty divider set to gone, so no header shows.
 * createView inflates the shared row layout and stores a holder of its child views as the view's
 * tag. It also registers a listener that flips between the plain icon and the check icon on every
 * checked change, timed by mDuration.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewholders.PFRuleViewHolder;
import com.server.auditor.ssh.client.models.viewholders.ViewHolder;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersSimpleAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class BaseGridAdapter extends SaBaseAdapter implements StickyGridHeadersSimpleAdapter,StickyListHeadersAdapter {

    protected Context mContext;
    /**
     * Built once from the context; getHeaderView uses it, and subclasses pass it to createView.
     */
    protected LayoutInflater mInflater;

    protected BaseGridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public static final long DEFAULT_DURATION = 300L;
    /**
     * Read each time a flip starts, so a setDuration call also affects later flips on rows already
     * built.
     */
    long mDuration = DEFAULT_DURATION;

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent){
        View view = inflater.inflate(R.layout.group_base_simple_item,parent,false);
        // The holder keeps a reference to this adapter and is stored as the view's tag, so
        // recycled rows reach their child views without new lookups.
        PFRuleViewHolder holder = new GodViewHolder(this);
        holder.header = (TextView)view.findViewById(R.id.tv_group_base_title);
        holder.footer = (TextView)view.findViewById(R.id.tv_group_base_footer);
        holder.moreButton = (ImageView)view.findViewById(R.id.iv_group_base_more);
        holder.additionalInfoBtn = (Button) view.findViewById(R.id.base_additional_info_btn);
        // The inflated root must be a CheckableRelativeLayout, because initToggleImageView casts
        // the view to it; any other root type throws ClassCastException.
        initToggleImageView(view, holder);

        view.setTag(holder);
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SaBaseAdapter$HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.divider_view, parent, false);
            holder = new SaBaseAdapter$HeaderViewHolder(this);
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            // A recycled divider already carries the holder set in the first branch.
            holder = (SaBaseAdapter$HeaderViewHolder) convertView.getTag();
        }
        // headers are hidden in this adapter
        holder.textView.setText("");
        holder.textView.setVisibility(View.GONE);
        convertView.setVisibility(View.GONE);
		return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        // The same id for every position puts all items under one section.
        return 0;

    }

    private void initToggleImageView(View view, ViewHolder holder) {
        CheckableRelativeLayout layout = (CheckableRelativeLayout)view;
        holder.icon = (ImageView)view.findViewById(R.id.iv_group_base_icon);
        View parentImageLayout = (View) holder.icon.getParent();
        CheckableRelativeLayout.OnCheckedChangeListener listener = initCheckableListener(parentImageLayout, holder);
        layout.setOnCheckedListener(listener);
    }

    private CheckableRelativeLayout.OnCheckedChangeListener initCheckableListener(final View parentImageLayout, final ViewHolder holder) {
        return new CheckableRelativeLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRelativeLayout layout, boolean isChecked) {
                setSelection(layout, holder);
            }

            protected void setSelection(CheckableRelativeLayout layout, ViewHolder holder) {
                View v = layout.findViewById(R.id.iv_group_base_icon_check);
                // A new animation is built on each change, running from the icon to the check
                // view; when the row ends up unchecked it is reversed, so unchecking flips back to
                // the icon.
                FlipAnimation anim = new FlipAnimation(holder.icon, v);
                anim.setDuration(mDuration);
                if (!layout.isChecked()) {
                    anim.reverse();
                }
                parentImageLayout.startAnimation(anim);
            }
        };
    }

}
