package com.daltedex.colibrow.sharekits.channel.facebook.friends;

import java.util.ArrayList;

/**
 * Hears the whole friends list, or that it could not be fetched.
 */
@Deprecated
public interface GetFriendsCallback {

    void getFriendsSuccess(ArrayList<FriendItemData> friendsList);

    /**
     * No error detail is passed; the caller learns only that the fetch failed.
     */
    void getFriendsFail();
}
