package com.telmelix.commercialcommon.suggestion.history;

import a.a.h_2;

import android.text.TextUtils;

import com.telmelix.commercialcommon.utils.FIFOQueue;
import com.telmelix.commercialcommon.utils.cache.DiskCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        h_2.a(emitter -> {
            DiskCache.getInstance().put("history_records", history);
            if (!emitter.b()){
                emitter.a(true);
                emitter.a();
            }
        }).b(a.a.h.a_2.b())
                .a(aBoolean -> {}, throwable -> {
                });
    }

    private void loadHistory() {
        h_2.a(emitter -> {
            // Runs off the calling thread, so history may still be null right after construction
            // until this finishes.
            history = (FIFOQueue<String>) DiskCache.getInstance().getAsObject("history_records");
            if(history == null) {
                history = FIFOQueue.create(8);
            }
            if (!emitter.b()){
                emitter.a(true);
                emitter.a();
            }
        }).b(a.a.h.a_2.b())
                .a(aBoolean -> {}, throwable -> {
                    // A failed disk read still leaves an empty 8-slot queue, so add and clear do
                    // not meet a null queue once this has run.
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

    /**
     * Only the in-memory queue is emptied; the disk copy keeps the old words until the next add
     * saves.
     */
    public  void clear() {
        history.clear();
    }

    public List<String> getHistory() {
        if(history == null || history.size() == 0) {
            return new ArrayList<>();
        }
        // Returns a snapshot array, so later changes to history do not show in the returned list.
        return Arrays.asList(history.toArray(new String[0]));
    }

    public boolean isEmpty2() {
        if(getHistory() == null) {
            return true;
        }
        return getHistory().isEmpty();
    }
}
