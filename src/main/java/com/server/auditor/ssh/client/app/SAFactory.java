/*
 * Lazily built singleton that holds the app's shared service objects. It acts as a Guice module
 * and caches database adapters, sync API adapters, bulk adapters, preferences and connection
 * state. Objects that need constructor injection come from a Guice injector built with this
 * module; its configure step binds the content resolver, default shared preferences, application
 * context and resources, and each result is kept in a field for reuse. Bulk API adapters wrap the
 * cached database adapters, so a bulk adapter and its direct getter share one database adapter.
 * The URI list and PF rule list are created once and passed by reference to every connection
 * manager and receiver built here, so they all see each other's changes.
 */
package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HistoryDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.UsersAdditionalKeysAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.encryption.EncryptionSharedPreferences;
import com.server.auditor.ssh.client.encryption.MasterPasswordUtil;
import com.server.auditor.ssh.client.fragments.history.OnHistoryItemStateListener;
import com.server.auditor.ssh.client.fragments.history.OnHistoryItemStateListener.NotifyHistoryChanger;
import com.server.auditor.ssh.client.fragments.terminals.OnTerminalsItemStateListener;
import com.server.auditor.ssh.client.fragments.terminals.OnTerminalsItemStateListener.NotifyTerminalsChanger;
import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.receivers.ConnectionReceiver;
import com.server.auditor.ssh.client.receivers.ConnectionReceiver.NotifyCurrentConnectionsChanged;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulk;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkRemote;
import com.server.auditor.ssh.client.utils.managers.HostManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//Simple DI realization
public class SAFactory extends AbstractModule {

    /**
     * Application context captured once in the constructor; every adapter, preference store and
     * file path built here comes from it.
     */
    private final Context mContext;
    /**
     * Shared mutable list of current URIs; the same Vector is passed to every
     * CurrentSshConnectionsManager and ConnectionReceiver built here, so it is changed in place
     * and never reassigned.
     */
    private final Vector<SshCurrentUri> mCurrentUris;
    /**
     * Fields from here on are lazy caches: null means not yet built, and the matching getter fills
     * the field on first use.
     */
    private ContentResolver mContentResolver;
    private Resources mRes;
    private HostManager mHostManager;
    private HostsDBAdapter mHostDbAdapter;
    private PFRulesDBAdapter mPFRuleDbAdapter;
    private SharedPreferences mSharedPreferences;
    /**
     * Shared list of current PF rule view items, handed out by reference like mCurrentUris.
     */
    private final List<PFRuleViewItem> mCurrentPFRules;
    private EncryptionSharedPreferences mEncryptionSP;
    private SshKeyDBAdapter mSshKeyDbAdapter;
    private UsersAdditionalKeysAdapter mUsersAdditionalKeysAdapter;
    private SshConfigDBAdapter mSshConfigDBAdapter;
    private SshIdentityDBAdapter mSshIdentityDBAdapter;
    private SnippetDBAdapter mSnippetDBAdapter;
    private GroupDBAdapter mGroupDBAdapter;
    /**
     * Besides being built lazily, this field can be replaced from outside through
     * setSyncServiceHelper.
     */
    private SyncServiceHelper mSyncServiceHelper;
    private HostsApiAdapter mHostsApiAdapter;
    private SshKeyApiAdapter mSshKeyApiAdapter;
    private PFApiAdapter mPFRulesApiAdapter;
    private HistoryApiAdapter mHistoryApiAdapter;
    private SshConfigApiAdapter mSshConfigApiAdapter;
    private SshIdentityApiAdapter mSshIdentityApiAdapter;
    private SnippetApiAdapter mSnippetApiAdapter;
    private GroupApiAdapter mGroupApiAdapter;

    /**
     * Each bulk adapter pairs a cached database adapter with a local and a remote bulk creator,
     * and is built once.
     */
    private BulkApiAdapter<GroupBulk, GroupDBModel> mGroupBulkApiAdapter;
    private BulkApiAdapter<SnippetBulk, SnippetDBModel> mSnippetBulkApiAdapter;
    private BulkApiAdapter<SshIdentityBulk, SshIdentityDBModel> mSshIdentityBulkApiAdapter;
    private BulkApiAdapter<SshConfigBulk, SshConfigDBModel> mSshConfigBulkApiAdapter;
    private BulkApiAdapter<RuleBulk, RuleDBModel> mPFRuleBulkApiAdapter;
    private BulkApiAdapter<SshKeyBulk, SshKeyDBModel> mSshKeyBulkApiAdapter;
    private BulkApiAdapter<HistoryBulk, HistoryDBModel> mHistoryBulkApiAdapter;
    private BulkApiAdapter<HostBulk, HostDBModel> mHostBulkApiAdapter;
    private BulkApiAdapter<Tag, TagDBModel> mTagBulkApiAdapter;
    private BulkApiAdapter<TagHostBulk, TagHostDBModel> mTagHostBulkApiAdapter;

    private TagApiAdapter mTagApiAdapter;
    private TagHostApiAdapter mTagHostApiAdapter;
    private TagHostDBAdapter mTagHostDBAdapter;
    private TagDBAdapter mTagDBAdapter;

    private HistoryDBAdapter mHistoryDBAdapter;

    /**
     * Device token and version name are cached after their first non-null read.
     */
    private String mDeviceToken;
    private String mAppVersion;

    /**
     * The single shared instance, created by the first getInstance call.
     */
    private static volatile SAFactory sSingleton = null;

    /**
     * Private, so instances come only from getInstance; only the context and the two shared lists
     * are set here, and everything else waits for its getter.
     */
    private SAFactory() {
        mContext = ServerauditorApplication.getServerAuditorAppContext();
        mCurrentUris = new Vector<>();
        mCurrentPFRules = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call with a plain null check and returns that same object
     * on every later call.
     */
    public static SAFactory getInstance() {
        if (sSingleton == null)
            sSingleton = new SAFactory();
        return sSingleton;
    }

    /**
     * Builds a new Guice injector on each call with this singleton as its only module, so
     * configure runs again each time. Getters that use it store the resulting instance in a field,
     * so each adapter type pays the injector cost only once.
     */
    public static Injector getInjector() {
        return Guice.createInjector(getInstance());
    }

    /**
     * Binds four platform types to fixed instances so Guice can fill the constructor parameters of
     * the injected adapters; the getters used here are cached, so repeated injector builds bind
     * the same objects.
     */
    @Override
    protected void configure() {
        bind(ContentResolver.class).toInstance(getContentResolver());
        bind(SharedPreferences.class).toInstance(getSharedPreference());
        bind(Context.class).toInstance(mContext);
        bind(Resources.class).toInstance(getRes());
    }

    /**
     * Returns the live shared Vector, not a copy; callers that add or remove URIs change what
     * every manager and receiver sees.
     */
    public Vector<SshCurrentUri> getCurrentUris() {
        return mCurrentUris;
    }

    /**
     * Cached on first use; configure, the device token lookup and the directly constructed
     * adapters all use this one resolver.
     */
    public ContentResolver getContentResolver() {
        if (mContentResolver == null)
            mContentResolver = mContext.getContentResolver();
        return mContentResolver;
    }

    public Resources getRes() {
        if (mRes == null)
            mRes = mContext.getResources();
        return mRes;
    }

    /**
     * Built through the injector on first use; connection managers, connection receivers and the
     * host bulk adapter all receive this one instance.
     */
    public HostsDBAdapter getHostDBAdapter() {
        if (mHostDbAdapter == null) {
            Injector injector = getInjector();
            mHostDbAdapter = injector.getInstance(HostsDBAdapter.class);
        }
        return mHostDbAdapter;
    }

    public PFRulesDBAdapter getPFRulesDBAdapter() {
        if (mPFRuleDbAdapter == null) {
            Injector injector = getInjector();
            mPFRuleDbAdapter = injector.getInstance(PFRulesDBAdapter.class);
        }

        return mPFRuleDbAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        if (mSshKeyDbAdapter == null) {
            Injector injector = getInjector();
            mSshKeyDbAdapter = injector.getInstance(SshKeyDBAdapter.class);
        }
        return mSshKeyDbAdapter;
    }

    /**
     * Unlike the injected adapters, this one is constructed directly from the cached content
     * resolver.
     */
    public UsersAdditionalKeysAdapter getUsersAdditionalKeysAdapter() {
        if (mUsersAdditionalKeysAdapter == null) {
            mUsersAdditionalKeysAdapter = new UsersAdditionalKeysAdapter(getContentResolver());
        }
        return mUsersAdditionalKeysAdapter;
    }

    /**
     * Default preferences of the application context; the same object is bound into Guice and
     * passed to the encryption preferences.
     */
    public SharedPreferences getSharedPreference() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return mSharedPreferences;
    }

    /**
     * Built over the cached default preferences, which are created first if still null.
     */
    public EncryptionSharedPreferences getEncryptionSharedPreference() {
        if (mEncryptionSP == null) {
            mEncryptionSP = new EncryptionSharedPreferences(getSharedPreference());
        }
        return mEncryptionSP;
    }

    /**
     * Returns the live shared list, not a copy; changes made by callers are visible to every
     * connection manager and receiver.
     */
    public List<PFRuleViewItem> getCurrentPFRules() {
        return mCurrentPFRules;
    }

    /**
     * Cached after the first injector lookup, so the SSH config bulk adapter reuses this same
     * instance.
     */
    public SshConfigDBAdapter getSshConfigDBAdapter() {
        if (mSshConfigDBAdapter == null)
            mSshConfigDBAdapter = SAFactory.getInjector().getInstance(SshConfigDBAdapter.class);
        return mSshConfigDBAdapter;
    }

    public SshIdentityDBAdapter getSshIdentityDBAdapter() {
        if (mSshIdentityDBAdapter == null)
            mSshIdentityDBAdapter = SAFactory.getInjector().getInstance(SshIdentityDBAdapter.class);
        return mSshIdentityDBAdapter;
    }

    /**
     * Snippet and group adapters are made directly from the content resolver rather than by the
     * injector.
     */
    public SnippetDBAdapter getSnippetDBAdapter() {
        if (mSnippetDBAdapter == null)
            mSnippetDBAdapter = new SnippetDBAdapter(getContentResolver());
        return mSnippetDBAdapter;
    }

    public GroupDBAdapter getGroupDBAdapter() {
        if (mGroupDBAdapter == null)
            mGroupDBAdapter = new GroupDBAdapter(getContentResolver());
        return mGroupDBAdapter;
    }

    /**
     * The syncHelper argument is used only on the first call. Once a HostManager exists, later
     * calls return it and ignore their argument, so a different helper passed later has no effect.
     */
    public HostManager getHostManager(SyncServiceHelper syncHelper) {
        if (mHostManager == null) {
            mHostManager = new HostManager(syncHelper);
        }
        return mHostManager;
    }

    /**
     * Returns a new manager on every call. Each one receives the same shared URI and PF rule lists
     * and the cached history API and host DB adapters, so several managers observe one set of
     * connections.
     */
    public CurrentSshConnectionsManager getCurrentConnectionManager(Activity currentActivity) {
        return new CurrentSshConnectionsManager(currentActivity, getHistoryApiAdapter(), getCurrentUris(), getCurrentPFRules(), getHostDBAdapter());
    }

    /**
     * New receiver on each call, wired to the same shared lists and cached adapters as the
     * connection managers; the callback is its only per-call input.
     */
    public ConnectionReceiver getConnectionReceiver(NotifyCurrentConnectionsChanged onConnectionsNeedUpdate) {
        return new ConnectionReceiver(getCurrentUris(), getCurrentPFRules(), getHostDBAdapter(), getPFRulesDBAdapter(), getHistoryDBAdapter(), onConnectionsNeedUpdate);
    }

    /**
     * Builds a fresh connection manager for the given activity and wraps a listener around it; use
     * the other overload to share an existing manager.
     */
    public OnTerminalsItemStateListener getOnTerminalsStateListener(NotifyTerminalsChanger onConnectionsNeedUpdate,
                                                                    Activity currentActivity, IUriTemplateUser iUriTemplateUser) {
        return new OnTerminalsItemStateListener(onConnectionsNeedUpdate, getCurrentConnectionManager(currentActivity), getHistoryDBAdapter(),
                iUriTemplateUser, getHistoryApiAdapter());
    }

    /**
     * Same listener as the overload above, but it reuses the caller's connection manager instead
     * of creating one.
     */
    public OnTerminalsItemStateListener getOnTerminalsStateListener(NotifyTerminalsChanger onConnectionsNeedUpdate,
                                                                    CurrentSshConnectionsManager currentSshConnectionsManager, IUriTemplateUser iUriTemplateUser) {
        return new OnTerminalsItemStateListener(onConnectionsNeedUpdate, currentSshConnectionsManager, getHistoryDBAdapter(),
                iUriTemplateUser, getHistoryApiAdapter());
    }

    /**
     * Mirrors the second terminals overload: the caller supplies the connection manager, and the
     * history DB and API adapters come from the caches.
     */
    public OnHistoryItemStateListener getOnHistoryStateListener(NotifyHistoryChanger onHistoryChanger,
                                                                CurrentSshConnectionsManager currentSshConnectionsManager, IUriTemplateUser iUriTemplateUser) {
        return new OnHistoryItemStateListener(onHistoryChanger, currentSshConnectionsManager, getHistoryDBAdapter(),
                iUriTemplateUser, getHistoryApiAdapter());
    }

    /**
     * Resolves the path in the app cache directory on every call and creates the file empty when
     * it is missing. The system can clear the cache directory, which is why existence is checked
     * each time rather than cached.
     */
    public File getKnownHostsFile() {
        File file = mContext.getCacheDir();
        File knownHosts = new File(file, "known_hosts.txt");
        if (!knownHosts.exists())
            createFile(knownHosts);
        return knownHosts;
    }

    /**
     * An IOException from createNewFile is only printed, so the caller still gets the File object
     * and must handle it possibly not existing.
     */
    private void createFile(File knownHosts) {
        try {
            knownHosts.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cached: each call makes a new MasterPasswordUtil from the caller's context, not from the
     * stored application context.
     */
    public MasterPasswordUtil getMasterPasswordUtils(Context context) {
        return new MasterPasswordUtil(context);
    }

    /**
     * Returns any helper set earlier through setSyncServiceHelper; otherwise builds one through
     * the injector once and keeps it.
     */
    public SyncServiceHelper getSyncServiceHelper() {
        if (mSyncServiceHelper == null) {
            mSyncServiceHelper = SAFactory.getInjector().getInstance(SyncServiceHelper.class);
        }
        return mSyncServiceHelper;
    }

    /**
     * Replaces the cached helper, and passing null makes the next getSyncServiceHelper build a new
     * one. A HostManager that already exists keeps the helper it was first created with.
     */
    public void setSyncServiceHelper(SyncServiceHelper syncServiceHelper) {
        mSyncServiceHelper = syncServiceHelper;
    }

    /**
     * The API adapter getters below share one pattern: built through a fresh injector on the first
     * call, then returned from the field.
     */
    public HostsApiAdapter getHostsApiAdapter() {
        if (mHostsApiAdapter == null) {
            mHostsApiAdapter = getInjector().getInstance(HostsApiAdapter.class);
        }
        return mHostsApiAdapter;
    }

    public SshKeyApiAdapter getSshKeyApiAdapter() {
        if (mSshKeyApiAdapter == null) {
            mSshKeyApiAdapter = getInjector().getInstance(SshKeyApiAdapter.class);
        }
        return mSshKeyApiAdapter;
    }

    public PFApiAdapter getPFRulesApiAdapter() {
        if (mPFRulesApiAdapter == null) {
            mPFRulesApiAdapter = getInjector().getInstance(PFApiAdapter.class);
        }
        return mPFRulesApiAdapter;
    }

    public HistoryApiAdapter getHistoryApiAdapter() {
        if (mHistoryApiAdapter == null) {
            mHistoryApiAdapter = getInjector().getInstance(HistoryApiAdapter.class);
        }
        return mHistoryApiAdapter;
    }

    public SshConfigApiAdapter getSshConfigApiAdapter() {
        if (mSshConfigApiAdapter == null) {
            mSshConfigApiAdapter = getInjector().getInstance(SshConfigApiAdapter.class);
        }
        return mSshConfigApiAdapter;
    }

    public SshIdentityApiAdapter getSshIdentityApiAdapter() {
        if (mSshIdentityApiAdapter == null) {
            mSshIdentityApiAdapter = getInjector().getInstance(SshIdentityApiAdapter.class);
        }
        return mSshIdentityApiAdapter;
    }

    public SnippetApiAdapter getSnippetApiAdapter() {
        if (mSnippetApiAdapter == null) {
            mSnippetApiAdapter = getInjector().getInstance(SnippetApiAdapter.class);
        }
        return mSnippetApiAdapter;
    }

    public GroupApiAdapter getGroupApiAdapter() {
        if (mGroupApiAdapter == null) {
            mGroupApiAdapter = getInjector().getInstance(GroupApiAdapter.class);
        }
        return mGroupApiAdapter;
    }

    /**
     * Used by the history bulk adapter, the connection receiver and the terminal and history
     * listeners, which all get this one instance.
     */
    public HistoryDBAdapter getHistoryDBAdapter() {
        if (mHistoryDBAdapter == null) {
            mHistoryDBAdapter = getInjector().getInstance(HistoryDBAdapter.class);
        }
        return mHistoryDBAdapter;
    }

    /**
     * The local and remote creators are static constants of the bulk model classes. The DB adapter
     * comes from the cached group getter, which builds it first if it is still null.
     */
    public BulkApiAdapter<GroupBulk, GroupDBModel> getGroupBulkApiAdapter() {
        if (mGroupBulkApiAdapter == null) {
            mGroupBulkApiAdapter = new BulkApiAdapter<GroupBulk, GroupDBModel>(getGroupDBAdapter(), GroupBulkLocal.BULK_CREATOR, GroupBulkRemote.BULK_CREATOR);
        }
        return mGroupBulkApiAdapter;
    }

    public BulkApiAdapter<SnippetBulk, SnippetDBModel> getSnippetBulkApiAdapter() {
        if (mSnippetBulkApiAdapter == null) {
            mSnippetBulkApiAdapter = new BulkApiAdapter<SnippetBulk, SnippetDBModel>(getSnippetDBAdapter(), SnippetBulkLocal.BULK_CREATOR, SnippetBulkRemote.BULK_CREATOR);
        }
        return mSnippetBulkApiAdapter;
    }

    public BulkApiAdapter<SshIdentityBulk, SshIdentityDBModel> getSshIdentityBulkApiAdapter() {
        if (mSshIdentityBulkApiAdapter == null) {
            // The DB getter is called inside the constructor arguments, so callers never have to
            // call a DB getter before its bulk getter.
            mSshIdentityBulkApiAdapter = new BulkApiAdapter<>(getSshIdentityDBAdapter(), SshIdentityBulkLocal.BULK_CREATOR, SshIdentityBulkRemote.BULK_CREATOR);
        }
        return mSshIdentityBulkApiAdapter;
    }

    public BulkApiAdapter<SshConfigBulk, SshConfigDBModel> getSshConfigBulkApiAdapter() {
        if (mSshConfigBulkApiAdapter == null) {
            mSshConfigBulkApiAdapter = new BulkApiAdapter<>(getSshConfigDBAdapter(), SshConfigBulkLocal.BULK_CREATOR, SshConfigBulkRemote.BULK_CREATOR);
        }
        return mSshConfigBulkApiAdapter;
    }

    public BulkApiAdapter<RuleBulk, RuleDBModel> getPFRuleBulkApiAdapter() {
        if (mPFRuleBulkApiAdapter == null) {
            mPFRuleBulkApiAdapter = new BulkApiAdapter<>(getPFRulesDBAdapter(), RuleBulkLocal.BULK_CREATOR, RuleBulkRemote.BULK_CREATOR);
        }
        return mPFRuleBulkApiAdapter;
    }

    public BulkApiAdapter<SshKeyBulk, SshKeyDBModel> getSshKeyBulkApiAdapter() {
        if (mSshKeyBulkApiAdapter == null) {
            mSshKeyBulkApiAdapter = new BulkApiAdapter<>(getSshKeyDBAdapter(), SshKeyBulkLocal.BULK_CREATOR, SshKeyBulkRemote.BULK_CREATOR);
        }
        return mSshKeyBulkApiAdapter;
    }

    public BulkApiAdapter<HistoryBulk, HistoryDBModel> getHistoryBulkApiAdapter() {
        if (mHistoryBulkApiAdapter == null) {
            mHistoryBulkApiAdapter = new BulkApiAdapter<>(getHistoryDBAdapter(), HistoryBulkLocal.BULK_CREATOR, HistoryBulkRemote.BULK_CREATOR);
        }
        return mHistoryBulkApiAdapter;
    }

    public BulkApiAdapter<HostBulk, HostDBModel> getHostBulkApiAdapter() {
        if (mHostBulkApiAdapter == null) {
            mHostBulkApiAdapter = new BulkApiAdapter<>(getHostDBAdapter(), HostBulkLocal.BULK_CREATOR, HostBulkRemote.BULK_CREATOR);
        }
        return mHostBulkApiAdapter;
    }

    /**
     * The type parameter is Tag, while the creators come from TagBulkLocal and TagBulkRemote; the
     * DB side is the injector-built tag adapter.
     */
    public BulkApiAdapter<Tag, TagDBModel> getTagBulkApiAdapter() {
        if (mTagBulkApiAdapter == null) {
            mTagBulkApiAdapter = new BulkApiAdapter<>(getTagDBAdapter(), TagBulkLocal.BULK_CREATOR, TagBulkRemote.BULK_CREATOR);
        }
        return mTagBulkApiAdapter;
    }

    public BulkApiAdapter<TagHostBulk, TagHostDBModel> getTagHostBulkApiAdapter() {
        if (mTagHostBulkApiAdapter == null) {
            mTagHostBulkApiAdapter = new BulkApiAdapter<>(getTagHostDBAdapter(), TagHostBulkLocal.BULK_CREATOR, TagHostBulkRemote.BULK_CREATOR);
        }
        return mTagHostBulkApiAdapter;
    }

    public TagApiAdapter getTagApiAdapter() {
        if (mTagApiAdapter == null) {
            mTagApiAdapter = getInjector().getInstance(TagApiAdapter.class);
        }
        return mTagApiAdapter;
    }

    public TagHostApiAdapter getTagHostApiAdapter() {
        if (mTagHostApiAdapter == null) {
            mTagHostApiAdapter = getInjector().getInstance(TagHostApiAdapter.class);
        }
        return mTagHostApiAdapter;
    }

    /**
     * Injector-built and cached; the tag bulk adapter is built on this same instance.
     */
    public TagDBAdapter getTagDBAdapter() {
        if (mTagDBAdapter == null) {
            mTagDBAdapter = getInjector().getInstance(TagDBAdapter.class);
        }
        return mTagDBAdapter;
    }

    /**
     * Injector-built and cached; the tag-host bulk adapter is built on this same instance.
     */
    public TagHostDBAdapter getTagHostDBAdapter() {
        if (mTagHostDBAdapter == null) {
            mTagHostDBAdapter = getInjector().getInstance(TagHostDBAdapter.class);
        }
        return mTagHostDBAdapter;
    }

    /**
     * Reads ANDROID_ID through the cached content resolver. A null result is not cached, so the
     * next call queries again.
     */
    public String getDeviceToken() {
        if (mDeviceToken == null) {
            mDeviceToken = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return mDeviceToken;
    }

    /**
     * Looks up this app's own package info with flags 0 and caches versionName, so later calls
     * skip the package manager.
     */
    public String getVersionName() {
        if (mAppVersion == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mAppVersion = packageInfo.versionName;
        }
        return mAppVersion;
    }
}
