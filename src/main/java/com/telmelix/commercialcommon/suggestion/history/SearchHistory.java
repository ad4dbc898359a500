package com.telmelix.commercialcommon.suggestion.history;

import android.text.TextUtils;

import com.telmelix.commercialcommon.utils.FIFOQueue;
import com.telmelix.commercialcommon.utils.cache.DiskCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Singleton holding recent search words, kept at most 8 by a FIFO queue and persisted to disk
 * under "history_records".
 */
public class SearchHistory {

    private FIFOQueue<String> history;

    private static class Holder {
        private static final SearchHistory INSTANCE = new SearchHistory();
    }

    private SearchHistory() {
        loadHistory();
    }

    public static SearchHistory getInstance() {
        return SearchHistory.Holder.INSTANCE;
    }

    private void saveHistory(final FIFOQueue<String> history) {
        // A copy is written, one save after another, so later adds neither change the queue while
        // it is serialized nor get overwritten by an older save.
        final FIFOQueue<String> copy = (FIFOQueue<String>) history.clone();
        Observable.create(emitter -> {
            DiskCache.getInstance().put("history_records", copy);
            if (!emitter.isDisposed()){
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.single())
                .subscribe(aBoolean -> {}, throwable -> {
                });
    }

    private void loadHistory() {
        Observable.create(emitter -> {
            // Runs on an io thread; the constructor waits for it, so add and clear never meet a
            // null history.
            history = (FIFOQueue<String>) DiskCache.getInstance().getAsObject("history_records");
            if(history == null) {
                history = FIFOQueue.create(8);
            }
            if (!emitter.isDisposed()){
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .blockingSubscribe(aBoolean -> {}, throwable -> {
                    // A failed disk read still leaves an empty 8-slot queue.
                    if(history == null) {
                        history = FIFOQueue.create(8);
                    }
                });
    }

    public void add(String word) {
        if(TextUtils.isEmpty(word)) {
            return;
        }
        /* Keep elements from repeating */
        if(history.contains(word)) {
            // Removing first moves a repeated word to the newest position instead of storing it
            // twice.
            history.remove(word);
        }
        history.add(word);
        saveHistory(history);
    }

    public  void clear() {
        history.clear();
        saveHistory(history);
    }

    public List<String> getHistory() {
        if(history == null || history.size() == 0) {
            return new ArrayList<>();
        }
        // Returns a snapshot array, so later changes to history do not show in the returned list.
        return Arrays.asList(history.toArray(new String[0]));
    }

    public boolean isEmpty() {
        if(getHistory() == null) {
            return true;
        }
        return getHistory().isEmpty();
    }
}
