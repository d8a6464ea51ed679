/*
 * ListView adapter that shows SFTP directory entries, each with an icon, a name and an optional
 * row of details, and filters them by a search query. It works directly on the list handed to the
 * constructor, so filter and restoreList change the caller's list. cacheList must run before
 * filter so that mCachedList holds the full listing. filter rebuilds the visible list from that
 * cache by case-insensitive substring match, and restoreList copies the cache back. The
 * "more_info_for_files" preference is read in the constructor and kept current by a listener, and
 * it controls whether the details row is shown. Checking a row flips its icon to the selection
 * view.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmenex.terminal.sftp.FileModel;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.sftp.SftpActionManager;
import com.server.auditor.ssh.client.models.viewholders.SftpViewHolder;
import com.server.auditor.ssh.client.models.viewholders.ViewHolder;
import com.server.auditor.ssh.client.searchview.FileTypeImageChooser;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileManagerViewAdapter extends BaseAdapter {

    public static final String UP_SYMBOL = "..";
    public static final String REFRESH_SYMBOL = ".";
    private final List<FileModel> mCachedList = new ArrayList<>();
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; without
     * this reference the listener could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener;
    private static SharedPreferences sSharedPreferences;
    private List<FileModel> mList = new ArrayList<>();
    /**
     * Flip animation length in milliseconds; it is read when each flip starts, so setDuration
     * affects only later flips.
     */
    long mDuration = 300;
    /**
     * Static, so the value is shared by every adapter instance; each new adapter re-reads it and
     * registers one more listener.
     */
    static boolean sShowMoreInfo;

    public FileManagerViewAdapter(Context context, List<FileModel> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sShowMoreInfo = sSharedPreferences.getBoolean("more_info_for_files", true);
        mChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("more_info_for_files")) {
                    sShowMoreInfo = sharedPreferences.getBoolean(key, true);
                }
            }
        };
        sSharedPreferences.registerOnSharedPreferenceChangeListener(mChangeListener);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views without a holder tag are inflated again, so the cast to SftpViewHolder
        // below always has a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView(mInflater, parent);
        }

        final FileModel model = mList.get(position);

        SftpViewHolder viewHolder = (SftpViewHolder) convertView.getTag();

        if (model.isDir()) {
            viewHolder.icon.setImageResource(R.drawable.content_eu);
        } else {
            int iResource = FileTypeImageChooser.getResForFile(mContext, model.getFileName());
            viewHolder.icon.setImageResource(iResource);
        }

        // ".." keeps its icon and literal label, while "." swaps in the system sync icon and the
        // refresh label string.
        switch (model.getFileName()) {
            case UP_SYMBOL:
                viewHolder.header.setText(model.getFileName());
                break;
            case REFRESH_SYMBOL:
                viewHolder.icon.setImageResource(android.R.drawable.ic_popup_sync);
                viewHolder.header.setText(R.string.refresh_symbol_label);
                break;
            default:
                viewHolder.header.setText(model.getFileName());
                break;
        }

        viewHolder.header.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        if(sShowMoreInfo){
            ((View)viewHolder.footer.getParent()).setVisibility(View.VISIBLE);
            // Detail slots 0 to 3 of getLongName fill the four footers; slot 2 holds the size as
            // text.
            viewHolder.footer.setText(model.getLongName(0));
            viewHolder.footer1.setText(model.getLongName(1));
            long fileSize = 0;
            try {
                // A non-numeric size such as "-" fails to parse and leaves 0, so it shows as a
                // blank field, the same as an empty file.
                fileSize = Long.parseLong(model.getLongName(2));
            } catch (Exception e){
                //NOP
            }
            if(fileSize == 0) {
                viewHolder.footer2.setText("");
            } else {
                viewHolder.footer2.setText(SftpActionManager.humanReadableByteCount(fileSize, true));
            }
            viewHolder.footer3.setText(model.getLongName(3));
        } else {
            ((View)viewHolder.footer.getParent()).setVisibility(View.GONE);
        }

        convertView.setTag(viewHolder);

        return convertView;
    }

    private View createView(LayoutInflater inflater, ViewGroup parent) {
        View view;
        SftpViewHolder holder;
        view = inflater.inflate(R.layout.sftp_list_item, parent, false);
        holder = new SftpViewHolder();
        holder.header = (TextView) view.findViewById(R.id.header);
        holder.footer = (TextView) view.findViewById(R.id.footer);
        holder.footer1 = (TextView) view.findViewById(R.id.footer1);
        // The footers are forced visible at creation; visibility of the whole row is then toggled
        // per bind through their shared parent.
        holder.footer1.setVisibility(View.VISIBLE);
        holder.footer2 = (TextView) view.findViewById(R.id.footer2);
        holder.footer2.setVisibility(View.VISIBLE);
        holder.footer3 = (TextView) view.findViewById(R.id.footer3);
        holder.footer3.setVisibility(View.VISIBLE);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.moreButton = (ImageView) view.findViewById(R.id.more_button);

        initToggleImageView(view, holder);

        view.setTag(holder);
        return view;
    }

    private void initToggleImageView(View view, ViewHolder holder) {
        CheckableRelativeLayout parentImageLayout = (CheckableRelativeLayout) view;
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        // The flip animates the icon's parent, so the icon and the selection view can swap inside
        // it.
        parentImageLayout.setOnCheckedListener(initCheckableListener((View)holder.icon.getParent(), holder));
    }

    private CheckableRelativeLayout.OnCheckedChangeListener initCheckableListener(final View parentImageLayout, final
                                                                                   ViewHolder holder) {
        return new CheckableRelativeLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRelativeLayout checkableLayout, boolean isChecked) {
                setSelection(checkableLayout, holder);
            }

            protected void setSelection(CheckableRelativeLayout checkableLayout, final ViewHolder holder) {
                View showView = checkableLayout.findViewById(R.id.bag_view);
                FlipAnimation flip3dAnimation = new FlipAnimation(holder.icon,
                        showView);
                flip3dAnimation.setDuration(mDuration);
                // An unchecked row plays the flip backwards, returning from the selection view to
                // the icon.
                if(!checkableLayout.isChecked()) {
                    flip3dAnimation.reverse();
                }
                parentImageLayout.startAnimation(flip3dAnimation);
            }
        };
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void filter(String query) {
        // Both the query and each name are lowercased with the default locale; an empty query
        // matches every cached entry.
        query = query.toLowerCase(Locale.getDefault());
        // Cleared before the cache is scanned, so if cacheList was never called the visible list
        // ends up empty.
        mList.clear();
        ArrayList<FileModel> foundList = new ArrayList<>();
        for (FileModel model : mCachedList) {
            String name = model.getFileName();
            name = name.toLowerCase(Locale.getDefault());
            if (name.contains(query)) {
                foundList.add(model);
            }
        }
        mList.addAll(foundList);
        notifyDataSetChanged();
    }

    /**
     * Snapshot of the current full listing that both filter and restoreList read from.
     */
    public void cacheList() {
        mCachedList.clear();
        mCachedList.addAll(mList);
    }

    public void restoreList() {
        mList.clear();
        mList.addAll(mCachedList);
        notifyDataSetChanged();
    }
}
