/*
 * Passes a newly generated secret key through three steps in a fixed order. First, the listener
 * for the key type, taken from a static map shared by every instance, puts it into the app-wide
 * storage. Next, the injected key storage saves it under the same type. Last, the optional
 * callback is told the key is stored.
 */
package com.server.auditor.ssh.client.encryption.listeners;

import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage.KeyTypes;
import com.server.auditor.ssh.client.encryption.interfaces.IOnGenerationKeyListener;
import com.server.auditor.ssh.client.encryption.interfaces.IOnKeyStored;

import java.util.EnumMap;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Class which will be used to notify about end of key generation.
 */
public class GenerationKeyListener implements IOnGenerationKeyListener {

	//Fields
	private IOnKeyStored mGenerationCallback;
	private EncryptionKeyStorage mKeyStorage;
	// Per key type, the listener that hands a freshly generated key to the app storage
	private static final Map<KeyTypes, IOnGenerationKeyListener> sListeners;

	static {
		// EnumMap keyed by key type, filled once; onFinishGenerating calls the looked-up entry
		// directly, so the type in use needs an entry here.
		sListeners = new EnumMap<KeyTypes, IOnGenerationKeyListener>(KeyTypes.class);
		sListeners.put(KeyTypes.LOCAL, new LocalKeyListener());
		sListeners.put(KeyTypes.ENCRIPTION, new SyncEncryptionKeyListener());
		sListeners.put(KeyTypes.HMAC, new SyncHMacKeyListener());
	}

	/**
	 * Callback may be null and is then skipped; a null type or storage is rejected at once.
	 */
	public GenerationKeyListener(KeyTypes keyType, EncryptionKeyStorage keyStorage, IOnKeyStored callback) {
		if (keyType == null || keyStorage == null) {
			throw new IllegalArgumentException("key type and key storage must be not null");
		}
		mType = keyType;
		mGenerationCallback = callback;
		mKeyStorage = keyStorage;
	}

	/**
	 * Field initializers run before the constructor body, so this default is replaced by the
	 * constructor argument.
	 */
	public KeyTypes mType = KeyTypes.ENCRIPTION;

	@Override
	public void onFinishGenerating(SecretKey inputSecretKey) {
        IOnGenerationKeyListener listener = sListeners.get(mType);
        listener.onFinishGenerating(inputSecretKey);
		mKeyStorage.storeSecretKey(mType, inputSecretKey);
		if (mGenerationCallback != null) {
			mGenerationCallback.onKeyStored();
		}
	}
}
