/*
 * Stand-in for the community "support-v4 PreferenceFragment": a support-library Fragment that
 * shows a screen of android.preference preferences, inflated from a resource into the default
 * shared preferences of the app, as a list.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    public PreferenceManager getPreferenceManager() {
        // Made on first use, since subclasses inflate their preferences before this fragment's
        // view exists.
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
        }
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    /**
     * Inflates the resource into the current screen; preferences of a later call are added to
     * those already there.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        mPreferenceScreen = getPreferenceManager().inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen);
        if (mList != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        if (mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        }
        return mList;
    }

    /**
     * Nothing in this stub tells the PreferenceManager that the activity stopped or was destroyed,
     * whereas the library fragment, like the platform one, passes both on to it.
     */
    @Override
    public void onDestroyView() {
        // A new view inflates its preferences again, so they start from an empty screen.
        mList = null;
        mPreferenceScreen = null;
        super.onDestroyView();
    }
}
