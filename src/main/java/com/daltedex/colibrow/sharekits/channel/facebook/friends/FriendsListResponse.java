package com.daltedex.colibrow.sharekits.channel.facebook.friends;

import java.util.ArrayList;

/**
 * One page of the Graph API's friends list, with its paging cursors.
 */
public class FriendsListResponse {

    private ArrayList<FriendItemData> data;
    private Paging paging;

    static class Paging {
        Cursors cursors;
        String next;
    }

    static class Cursors {
        String before;
        String after;
    }

    public ArrayList<FriendItemData> getFriendsDataList() {
        // Never returns null, so a page with no data can still be iterated.
        return data == null ? new ArrayList<FriendItemData>() : data;
    }

    /**
     * The cursor of the next page; null on the last page.
     */
    public String getNextPageId() {
        // The after cursor counts only when Graph also sends a next link; without one this is the
        // last page.
        return paging == null || paging.next == null || paging.cursors == null ? null : paging.cursors.after;
    }

    public String getPreviousPageId() {
        return paging == null || paging.cursors == null ? null : paging.cursors.before;
    }
}
