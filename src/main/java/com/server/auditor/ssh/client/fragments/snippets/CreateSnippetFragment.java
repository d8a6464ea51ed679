/*
 * A form for creating or editing a snippet's title and script. The caller chooses the mode with
 * prepareToCreation or prepareToEdition, and onStart then fills the two editors from the held
 * snippet or clears them. save checks that the script is not empty and builds a model from the
 * editors. It then passes the model to the listener given to setOnCreationListener, calling the
 * create or edit callback depending on whether mItemId is still -1.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.navigation.OnCreationOrEditionListener;

public class CreateSnippetFragment extends Fragment implements Viewable {

    private EditText mEditTitle;
    private EditText mEditScript;
    /**
     * -1 marks creation mode: getLabelId and save test for exactly -1, while getSnippet copies
     * stored identifiers only when the id is positive.
     */
    private long mItemId = -1;
    private OnCreationOrEditionListener<SnippetDBModel> mOnCreationOrEditionListener;
    private SnippetDBModel mCurrentSnippet;

    public CreateSnippetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_add_snippet, container, false);

        mEditTitle = (EditText) view.findViewById(R.id.snippet_title_editor);
        mEditScript = (EditText) view.findViewById(R.id.snippet_script_editor);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so text typed before the fragment stopped is replaced by
        // mCurrentSnippet's values, or cleared, when it starts again.
        initGUI();
    }

    /**
     * The prepare methods only set fields; the editors change on the next onStart.
     */
    public void prepareToCreation() {
        mItemId = -1;
        mCurrentSnippet = null;
    }

    public void prepareToEdition(long id, SnippetDBModel currentSnippet) {
        mItemId = id;
        mCurrentSnippet = currentSnippet;
    }

    private void initGUI() {
        if (mCurrentSnippet != null) {
            mEditTitle.setText(mCurrentSnippet.getTitle());
            mEditScript.setText(mCurrentSnippet.getExpression());
        } else {
            mEditTitle.setText("");
            mEditScript.setText("");
        }
    }

    public void setOnCreationListener(OnCreationOrEditionListener<SnippetDBModel> listener) {
        mOnCreationOrEditionListener = listener;
    }

    private boolean checkInput() {
        String script = mEditScript.getText().toString();
        // Only the script is required; an empty title passes the check.
        if (script.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.script_empty_message), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private SnippetDBModel getSnippet() {
        SnippetDBModel snippetModel = new SnippetDBModel(mEditTitle.getText().toString(),
                mEditScript.getText().toString());
        // When editing, the model built from the editors takes its server id, update time and
        // database id from the stored row for mItemId, so it carries that record's identity rather
        // than a fresh one.
        if (mItemId > 0) {
            SnippetDBModel snippet = SAFactory.getInstance().getSnippetDBAdapter().getItemByLocalId(mItemId);
            snippetModel.setIdOnServer(snippet.getIdOnServer());
            snippetModel.setUpdatedAtTime(snippet.getUpdatedAtTime());
            snippetModel.setIdInDatabase(snippet.getIdInDatabase());
        }
        return snippetModel;
    }

    @Override
    public int getImageId() {
        return 0;
    }

    @Override
    public int getLabelId() {
        // For example, after prepareToEdition(5, snippet) this returns the edit label, and after
        // prepareToCreation it returns the add label.
        return (mItemId == -1) ? R.string.fragment_add_snippet_label : R.string.edit_snippet_fragment_label;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.save};
    }

    /**
     * The listener must be set before save is called, because it is used without a null check;
     * nothing is sent when the script is empty.
     */
    public void save() {
        if (checkInput()) {
            if (mItemId == -1) {
                mOnCreationOrEditionListener.onCreateFinished(getSnippet());
            } else {
                mOnCreationOrEditionListener.onEditFinished(getSnippet());
            }
        }
    }
}
