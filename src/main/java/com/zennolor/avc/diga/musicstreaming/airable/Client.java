/*
 * Runs entry requests on a single worker thread and hands results back on the main thread. The
 * constructor queues the device-id lookup first, so on this one-thread pool it has finished before
 * any GetEntry task starts. Each request receives the auth URL, name, version, secret and that
 * Future. Async results come in through onDoneGetEntry, which posts to the main looper and
 * notifies each registered listener.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Client implements GetEntry.OnDoneGetEntry {

    private static final String TAG = "AirableClient";

    private static final boolean DEBUG = false;

    private final String mAuthURL;
    private final String mName;
    private final String mVersion;
    private final String mSecret;
    private final ExecutorService mExecutorService;
    private Future<String> mDeviceId;
    private final Handler mHandler;
    /**
     * Copy-on-write lets listeners be added or removed while a dispatch loop is iterating.
     */
    private final List<OnEntryGet> mListeners = new CopyOnWriteArrayList<OnEntryGet>();


    public Client(Context ctx, String authUrl, String name, String version, String secret) {
        this.mAuthURL = authUrl;
        this.mName = name;
        this.mVersion = version;
        this.mSecret = secret;
        this.mHandler = new Handler(ctx.getMainLooper());
        this.mExecutorService = Executors.newFixedThreadPool(1);
        this.mDeviceId = this.mExecutorService.submit(new GetDeviceId(ctx));
    }


    public boolean execGetEntryAsync(String url, Object data) {
        this.mExecutorService.submit(
                new GetEntry(this.mAuthURL, this.mName, this.mVersion, this.mSecret, this.mDeviceId, url, data, this));
        // Returns true in every case; the outcome arrives only through listeners.
        return true;
    }

    /**
     * Blocks the caller until the worker has run every earlier queued task and then this one. It
     * passes no callback, and returns null on interruption or when the task throws.
     */
    public Entry execGetEntry(String url) {
        try {
            return (Entry) this.mExecutorService
                    .submit(new GetEntry(this.mAuthURL, this.mName, this.mVersion, this.mSecret, this.mDeviceId, url, null, null))
                    .get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            return null;
        }
    }

    public final String hashOAuthReturnUrl(String url) {
        // The hash is MD5 over the secret, a colon and the URL.
        return GetEntry.MD5(this.mSecret + ":" + url);
    }

    public void addListener(OnEntryGet ls) {
        this.mListeners.add(ls);
    }

    public void removeListener(OnEntryGet ls) {
        this.mListeners.remove(ls);
    }

    @Override
    public void onDoneGetEntry(final String url, final Entry entry, final Object data) {
        // Posting moves listener calls from the worker thread onto the main looper.
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (OnEntryGet listener : Client.this.mListeners) {
                    listener.onEntryGet(url, entry, data);
                }
            }
        });
    }

    public interface OnEntryGet {
        void onEntryGet(String paramString, Entry paramEntry, Object paramObject);
    }
}
