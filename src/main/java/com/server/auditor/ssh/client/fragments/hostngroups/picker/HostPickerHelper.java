/*
 * Joins a text view, an icon view and a HostsPickerFragment into a host chooser. The setters
 * supply the context, the fragment manager, the views and the outer listener. initHostPicker then
 * builds the list adapter and installs two listeners. Tapping the text view swaps the picker into
 * the container, and picking an entry removes the picker, forwards the connection and redraws the
 * views. mIsChooseHostMode records whether the picker is showing, so the next tap either opens it
 * or closes it with a null choice.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.HostsAndGroupsBaseAdapter;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConnection;

public class HostPickerHelper {

    Context mContext;
    FragmentManager mFragmentManager;
    HostsPickerFragment mHostsFragment = new HostsPickerFragment();
    private ConnectionTitleMakeble mHostTitleMaker;
    TextView mPickHostTextView;
    private ImageView mHostIconImageView;
    HostsPickerFragment$OnHostChosenListener mOnHostChosenListener;
    SshConnection mChoosenHost;
    boolean mIsChooseHostMode;
    /**
     * This flag is read only in initHostPicker, so addLocalSession must be called before
     * initHostPicker to have any effect.
     */
    private boolean mIsSftpPicker = false;

    public HostPickerHelper(Context context){
        mContext = context;
    }

    public void setFragmentanager(FragmentManager fragmentanager){
        mFragmentManager = fragmentanager;
    }

    public void setTextView(TextView textView){
        mPickHostTextView = textView;
    }
    public void setImageView(ImageView textView){
        mHostIconImageView = textView;
    }

    public void setOnHostChosenListener(HostsPickerFragment$OnHostChosenListener onHostChosenListener){
        mOnHostChosenListener = onHostChosenListener;
    }
    
    public void setHostTitleMaker(ConnectionTitleMakeble connectionTitleMaker) {
        mHostTitleMaker = connectionTitleMaker;
    }
    
    public void addLocalSession() {
        mIsSftpPicker = true;
    }
    
    /**
     * The context, fragment manager, text view and outer listener must already be set, because
     * this method or the listeners it installs use each of them.
     */
    public void initHostPicker(){
        HostsAndGroupsBaseAdapter adapter = new HostsAndGroupsBaseAdapter(mContext, SAFactory.getInstance().getCurrentUris(), null);

        adapter.setIsSftpChooserFragment(mIsSftpPicker);

        mHostsFragment.setBaseAdapter(adapter);
        mHostsFragment.setCurrentUris(SAFactory.getInstance().getCurrentUris());
        mHostsFragment.updateList(null);
        mHostsFragment.setOnHostChosenListener(new HostsPickerFragment$OnHostChosenListener() {
            @Override
            public void onHostChosen(SshConnection connection) {
                // Closes the picker first, then forwards the choice and redraws. The choice is
                // null when the picker was closed through chooseHost(null).
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.remove(mHostsFragment);
                transaction.commit();
                mOnHostChosenListener.onHostChosen(connection);
                mIsChooseHostMode = false;
                mChoosenHost = connection;
                updateViews();
            }
        });
        mPickHostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while the picker is open calls chooseHost(null), which runs the
                // listener above. That listener removes the fragment and passes null outward, and
                // because the choice is null, the text keeps the prompt set on opening.
                if (mIsChooseHostMode && mHostsFragment != null) {
                    mHostsFragment.chooseHost(null);
                    mIsChooseHostMode = false;
                } else {
                    mPickHostTextView.setText(mContext.getResources().getText(R.string.pick_host_prompt));
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.replace(R.id.container, mHostsFragment);
                    transaction.commit();
                    mIsChooseHostMode = true;
                }
            }
        });
    }

    /**
     * initHostPicker must run first, because chooseHost calls the listener set there, and that
     * listener also closes the picker and notifies the outer listener.
     */
    public void setChoosenHost(Host host){
        mHostsFragment.chooseHost(host);
        mChoosenHost = host;
        updateViews();
    }

    public boolean isChosenMode(){
        return mIsChooseHostMode;
    }

    /**
     * Id 0 only sets the embedded icon and leaves the title unchanged. Any other id is reloaded
     * from the host database: the icon follows the host's OS type, and the title comes from the
     * title maker, or from the bare host when no maker is set.
     */
    final void updateViews() {
        if(mChoosenHost != null){
            long id = mChoosenHost.getId();
            if(id != 0){
                Host hostItem = SAFactory.getInstance().getHostDBAdapter().getApplicationModel(id);
                mHostIconImageView.setImageResource(HostIconFactory.getIcon(hostItem.getmOsModelType()).getActiveId());
                if (mHostTitleMaker != null) {
                    mPickHostTextView.setText(mHostTitleMaker.makeTitle(hostItem));
                } else {
                    mPickHostTextView.setText(hostItem.getHost());
                }
            } else{
                mHostIconImageView.setImageResource(R.drawable.ic_embedded);
            }
        }
    }
}
