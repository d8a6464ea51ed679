/*
 * A SparseArray of SshCurrentUriParameters keyed by int that can travel through an Android Parcel.
 * writeToParcel flattens it into an int array of keys followed by a parcelable array of values,
 * both in index order, and the parcel constructor, reached through CREATOR, reads them back in
 * that same order and re-adds each pair.
 */
package com.server.auditor.ssh.client.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.server.auditor.ssh.client.models.SshCurrentUriParameters;

import org.apache.commons.lang3.Validate;

public class SshCurrentUrisSparseArray extends SparseArray<SshCurrentUriParameters> implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild the array on the receiving side.
     */
    public static final Creator<SshCurrentUrisSparseArray> CREATOR = new Creator<SshCurrentUrisSparseArray>() {

        @Override
        public SshCurrentUrisSparseArray createFromParcel(Parcel source) {
            return new SshCurrentUrisSparseArray(source);
        }

        @Override
        public SshCurrentUrisSparseArray[] newArray(int size) {
            return new SshCurrentUrisSparseArray[size];
        }
    };

    public SshCurrentUrisSparseArray() {
        super();
    }

    SshCurrentUrisSparseArray(Parcel source) {
        super();

        // Keys must be read before values because writeToParcel wrote them first; each key pairs
        // with the value at the same index.
        final int[] keys = source.createIntArray();
        // The parcel returns a Parcelable[], so each element is cast on its own
        final Parcelable[] params = source.readParcelableArray(SshCurrentUriParameters.class.getClassLoader());
        // Validate.notNull throws NullPointerException when either array came back null.
        Validate.notNull(keys);
        Validate.notNull(params);

        for (int i = 0; i < keys.length; ++i) {
            // keyAt yields keys in ascending order, so append can place each one at the end; keys
            // {3, 7} with values {a, b} give append(3, a), then append(7, b).
            this.append(keys[i], (SshCurrentUriParameters) params[i]);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final int[] keys = new int[this.size()];
        final SshCurrentUriParameters[] params = new SshCurrentUriParameters[keys.length];
        for (int i = 0; i < this.size(); ++i) {
            keys[i] = this.keyAt(i);
            params[i] = this.valueAt(i);
        }
        dest.writeIntArray(keys);
        dest.writeParcelableArray(params, flags);
    }

}
