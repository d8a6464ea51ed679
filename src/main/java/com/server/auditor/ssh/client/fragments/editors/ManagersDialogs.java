/*
 * Builds two picker dialogs on the given Activity: a tag manager that toggles selection flags on
 * TagDBModel objects and copies the selected ones into a chip view on Done, and a folder browser
 * that walks the group tree by parent id and reports the open folder through OnGroupListener. The
 * tag dialog edits the caller's tag list directly and saves created and deleted tags as it goes.
 * In the group dialog, mCurrentGroupId is state shared by the list, breadcrumb, add button and
 * Done and Cancel handlers. It is reset to null when one of those handlers closes the dialog.
 * Listener calls are skipped while no listener has been set.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.GroupsAdapter;
import com.server.auditor.ssh.client.adapters.TagsAdapter;
import com.server.auditor.ssh.client.adapters.TagsAdapter$OnRemoveListener;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.CurrentPathViewManager;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;

import java.util.ArrayList;
import java.util.List;

public class ManagersDialogs {

    private Activity mActivity;
    /**
     * Breadcrumb for the group dialog; it is rebuilt on each showGroupManagerDialog call.
     */
    CurrentPathViewManager mCurrentPathView;
    OnGroupListener mGroupListener;
    /**
     * Folder open in the group dialog; null means the root.
     */
    Long mCurrentGroupId;

    public ManagersDialogs(Activity activity) {
        mActivity = activity;
    }

    public void setGroupListener(OnGroupListener groupListener) {
        mGroupListener = groupListener;
    }

    /**
     * The adapter gets its own copy of the tags, while adds and removes also edit the caller's
     * list. Selection flags live on the TagDBModel objects themselves, so both lists see them.
     */
    public void showTagsManagerDialog(final TagChipsCompletionView tagChipsView,
                                      final List<TagDBModel> tags) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View contentView = View.inflate(mActivity, R.layout.list_manager_dialog, null);

        ListView listView = (ListView)contentView.findViewById(R.id.item_list);
        final EditText searchText = (EditText)contentView.findViewById(R.id.search_text);
        final TextView emptyView = (TextView)contentView.findViewById(R.id.item_list_empty);
        listView.setEmptyView(emptyView);
        emptyView.setText(R.string.tag_dialog_empty);

        List<TagDBModel> listOfTags = new ArrayList<>();
        listOfTags.addAll(tags);

        final TagsAdapter adapter = new TagsAdapter(mActivity, listOfTags, new TagsAdapter$OnRemoveListener() {
            @Override
            public void onRemove(TagDBModel tagDBModel) {
                // Removes the tag from the caller's list and deletes it through the API adapter,
                // so a Cancel afterwards does not bring it back.
                tags.remove(tagDBModel);

                SAFactory.getInstance().getTagApiAdapter().deleteItem(tagDBModel);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TagDBModel tag = (TagDBModel) adapter.getItem(position);
                // Tapping a row only flips its flag; the chip view changes only on Done.
                tag.setSelected(!tag.isSelected());
                adapter.notifyDataSetChanged();

            }
        });

        View addTagButton = contentView.findViewById(R.id.add_item);
        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchString = searchText.getText().toString();

                // Blank input is ignored. Titles match exactly and case-sensitively: with a tag
                // "prod", typing "prod" selects it, but "Prod" creates a new tag.
                if(!TextUtils.isEmpty(searchString)) {
                    TagDBModel tag = null;
                    for (TagDBModel item : tags) {
                        if (item.getTitle().equals(searchString)) {
                            tag = item;
                            break;
                        }
                    }
                    if (tag == null) {
                        tag = new TagDBModel(searchString);
                        adapter.addItem(tag);
                        tags.add(tag);

                        // Stores the database row id on the new tag, so later edits can refer to
                        // that row.
                        long localId = SAFactory.getInstance().getTagDBAdapter().add(tag);
                        tag.setIdInDatabase(localId);
                    }

                    tag.setSelected(true);
                    // Re-applies the current search so the added or reused tag is shown under it.
                    adapter.filter(searchString);
                }
            }
        });

        listView.setAdapter(adapter);

        // Marks the tags already present as chips as selected; getPosition gives -1 for chips that
        // are not in the adapter, and those are skipped.
        for(TagDBModel item : (List<TagDBModel>) (List) tagChipsView.getObjects()){
            int pos = adapter.getPosition(item);
            if(pos != -1){
                ((TagDBModel) adapter.getItem(pos)).setSelected(true);
            }
        }
        adapter.notifyDataSetChanged();

        searchText.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
                // The empty view says there are no tags when the search is blank, and that nothing
                // matches otherwise.
                if(s.length() == 0){
                    emptyView.setText(R.string.tag_dialog_empty);
                } else {
                    emptyView.setText(R.string.list_dialog_empty);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {}
        });

        builder.setTitle(R.string.manage_tags)
               .setView(contentView)
                .setPositiveButton(R.string.button_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.filter("");

                        // Removing all objects from token field
                        List<Object> toRemove = new ArrayList<>();
                        // Loops over a copy, so removing chips does not change the collection
                        // being iterated.
                        toRemove.addAll(tagChipsView.getObjects());

                        for (Object object : toRemove) {
                            tagChipsView.removeObject(object);
                        }

                        // Adds all selected tags to the token field
                        for (int i = 0; i < tags.size(); i++) {
                            TagDBModel selectableItem = tags.get(i);
                            try {
                                if (selectableItem.isSelected()) {
                                    tagChipsView.addObject(selectableItem);
                                } else {
                                    tagChipsView.removeObject(selectableItem);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null);

        AlertDialog socketManagerDialog = builder.create();

        socketManagerDialog.show();
        // Window settings are applied after show(). The width matches the activity's decor view
        // and the height is 75% of it, so a 1920-pixel-high screen gives 1440.
        socketManagerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        socketManagerDialog.getWindow().setLayout(mActivity.getWindow().peekDecorView().getWidth(), (int) (0.75 * mActivity.getWindow().peekDecorView().getHeight()));
    }

    /**
     * A null preselectedFolderId opens the dialog at the root. includeSwitchButton controls
     * whether the add button is shown.
     */
    public void showGroupManagerDialog(List<GroupDBModel> groups, Long preselectedFolderId, boolean includeSwitchButton) {

        mCurrentGroupId = preselectedFolderId;
        final List<GroupDBModel> allGroups = groups;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View contentView = View.inflate(mActivity, R.layout.list_manager_dialog, null);

        final ListView listView = (ListView)contentView.findViewById(R.id.item_list);
        final EditText searchText = (EditText)contentView.findViewById(R.id.search_text);
        final TextView emptyView = (TextView)contentView.findViewById(R.id.item_list_empty);
        listView.setEmptyView(emptyView);
        emptyView.setText(R.string.group_dialog_empty);

        final List<GroupDBModel> currentItems = new ArrayList<>();

        searchText.setKeyListener(QwertyKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE));
        // Hides the search box, so this dialog can only be browsed, not filtered by typing.
        searchText.setVisibility(View.GONE);

        // Only the direct children of the open folder are listed.
        currentItems.addAll(sortCurrentGroups(groups, mCurrentGroupId));

        final GroupsAdapter adapter = new GroupsAdapter(mActivity, currentItems);

        mCurrentPathView = new CurrentPathViewManager(mActivity,
                        (LinearLayout)contentView.findViewById(R.id.groups_current_path),
                        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionViewHolder holder = (ConnectionViewHolder) view.getTag();
                // -1 marks the root folder
                if(holder.id == -1L){
                    mCurrentGroupId = null;
                } else {
                    mCurrentGroupId = holder.id;
                }

                // currentItems is refilled in place rather than replaced, because the adapter was
                // built with this list object.
                currentItems.clear();
                currentItems.addAll(sortCurrentGroups(allGroups, mCurrentGroupId));

                // Posted so the selection is cleared after the current click has been handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(ListView.INVALID_POSITION);

                    }
                });

                adapter.updateFullList();
                adapter.notifyDataSetChanged();

                mCurrentPathView.updatePath(mCurrentGroupId);
            }
        });
        mCurrentPathView.setRootAlwaysVisible(true);
        mCurrentPathView.updatePath(mCurrentGroupId);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a group opens it instead of picking it; Done then picks whichever folder
                // is open.
                GroupDBModel selected = adapter.getItem(position);
                mCurrentGroupId = selected.getIdInDatabase();

                currentItems.clear();
                currentItems.addAll(sortCurrentGroups(allGroups, mCurrentGroupId));

                adapter.updateFullList();
                adapter.notifyDataSetChanged();

                mCurrentPathView.updatePath(mCurrentGroupId);
            }
        });

        // The add button's handler needs the dialog, which is attached as the view tag once it has
        // been created.
        View addGroupButton = initAddButton(contentView, includeSwitchButton);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());

                if(s.length() == 0){
                    emptyView.setText(R.string.group_dialog_empty);
                } else {
                    emptyView.setText(R.string.list_dialog_empty);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        builder.setTitle(R.string.host_group_manager_title)
                .setView(contentView)
                .setPositiveButton(R.string.button_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The open folder is reloaded from the database; if no row is found, the
                        // listener is not called. At the root, onSet(null) moves the host to the
                        // top level.
                        if (mCurrentGroupId != null) {
                            GroupDBModel selectedGroup = SAFactory.getInstance()
                                    .getGroupDBAdapter().getItemByLocalId(mCurrentGroupId);
                            if (selectedGroup != null && mGroupListener != null) {
                                mGroupListener.onSet(selectedGroup);
                            }
                        } else {
                            // Host to the root dir
                            if (mGroupListener != null) {
                                mGroupListener.onSet(null);
                            }
                        }
                        // Cleared so a stale folder id is not kept after the dialog closes.
                        mCurrentGroupId = null;
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCurrentGroupId = null;
                    }
                });

        AlertDialog tagDialog = builder.create();

        tagDialog.show();
        tagDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        tagDialog.getWindow().setLayout(mActivity.getWindow().peekDecorView().getWidth(), (int) (0.75 * mActivity.getWindow().peekDecorView().getHeight()));

        // The add button's click handler casts this tag to a Dialog in order to dismiss it.
        addGroupButton.setTag(tagDialog);
    }

    private View initAddButton(View view, boolean includeSwitchButton) {
        View addGroupButton = view.findViewById(R.id.add_item);

        if(includeSwitchButton){
            addGroupButton.setVisibility(View.VISIBLE);
        } else {
            addGroupButton.setVisibility(View.GONE);
        }

        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupDBModel selectedGroup = null;

                // At the root, or when the row is missing, onAdd receives null.
                if (mCurrentGroupId != null) {
                    selectedGroup = SAFactory.getInstance()
                            .getGroupDBAdapter().getItemByLocalId(mCurrentGroupId);
                }
                if (mGroupListener != null) {
                    mGroupListener.onAdd(selectedGroup);
                }
                ((Dialog)v.getTag()).dismiss();
                mCurrentGroupId = null;
            }
        });

        return addGroupButton;
    }

    /**
     * Filters rather than sorts: it keeps groups whose parent id equals folderId, in input order.
     * Example: A(parent null), B(parent 5) and C(parent 5) give [B, C] for 5 and [A] for null.
     */
    final List<GroupDBModel> sortCurrentGroups(List<GroupDBModel> groups, Long folderId) {
        List<GroupDBModel> sortedGroups = new ArrayList<>();
        for (GroupDBModel group : groups) {
            if (group.getParentGroupId() == null && folderId == null) {
                sortedGroups.add(group);
            } else if (group.getParentGroupId() != null &&
                       group.getParentGroupId().equals(folderId)){
                sortedGroups.add(group);
            }
        }
        return sortedGroups;
    }


    /**
     * onSet reports the folder chosen with Done (null for the root); onAdd reports the open folder
     * when the add button is pressed.
     */
    public interface OnGroupListener {
        void onSet(GroupDBModel groupDBModel);
        void onAdd(GroupDBModel groupDBModel);
    }
}
