/*
 * Fetches a user's complete Facebook friends list page by page and hands it to a single callback
 * once the last page arrives. onGetFBFriendsList stores the token, page size and callback in
 * fields and requests the first page. friendsListCallback then reads those fields to chain each
 * following page until no next-page id is returned. While paging, friendsList ends with a null
 * placeholder that is removed before success is reported, so getFriendsList returns a trailing
 * null, or null itself, if read before a fetch finishes. An unsuccessful response or a network
 * failure reports getFriendsFail and stops the chain.
 */
package com.daltedex.colibrow.sharekits.channel.facebook.friends;

import com.facebook.AccessToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class FriendsListHelper {
    private GetFriendsList friendsListUseCase;
    private String nextPageId;
    private String previousPageId;
    private AccessToken mCurrentToken;
    private GetFriendsCallback mGetFriendsCallback;
    private ArrayList<FriendItemData> friendsList;
    /**
     * The default of 25 is replaced by the pageSize passed to each onGetFBFriendsList call.
     */
    private int mPageSize = 25;

    private static class Holder {
        private static final FriendsListHelper sHelper = new FriendsListHelper();
    }

    private FriendsListHelper() {
        friendsListUseCase = new GetFriendsList();
    }

    public static FriendsListHelper get() {
        return Holder.sHelper;
    }

    @Deprecated
    public void onGetFBFriendsList(AccessToken token, int pageSize, GetFriendsCallback callback) {
        // A null token returns at once without calling the callback.
        if (token != null) {
            // A fresh list for each fetch, so items from an earlier fetch are not mixed in.
            friendsList = new ArrayList<>();
            mCurrentToken = token;
            mGetFriendsCallback = callback;
            mPageSize = pageSize;
            String userId = mCurrentToken.getUserId();
            // A new fetch always starts at the first page (a null page id).
            friendsListUseCase.getFBFriendsList(userId, token.getToken(), mPageSize, null, friendsListCallback);

        }
    }


    @Deprecated
    private final Callback<FriendsListResponse> friendsListCallback = new Callback<FriendsListResponse>() {
        @Override
        public void onResponse(Call<FriendsListResponse> call, Response<FriendsListResponse> response) {
            if (response.isSuccessful()) {
                FriendsListResponse localResponse = response.body();
                nextPageId = localResponse.getNextPageId();
                previousPageId = localResponse.getPreviousPageId();
                ArrayList<FriendItemData> filterList = localResponse.getFriendsDataList();
                // Insert new items before the trailing null placeholder, if any
                int listSize = 0;
                // Example: a first page of 25 with a next id gives 25 items plus null (size 26). A
                // second page of 10 with no next id is inserted at index 25, giving 35 items plus
                // null, and the null is then removed, so 35 items are reported.
                if (friendsList.size() > 0) {
                    listSize = friendsList.size() - 1;
                }
                friendsList.addAll(listSize, filterList);
                if (nextPageId != null) {
                    // The null is added only when the list does not already end with it, so an
                    // empty first page still leaves a single placeholder.
                    if (friendsList.isEmpty() || friendsList.get(friendsList.size() - 1) != null) {
                        friendsList.add(null);
                    }
                    // Each page request reuses the stored token and page size and the same
                    // callback, so the chain continues until nextPageId is null.
                    friendsListUseCase.getFBFriendsList(mCurrentToken.getUserId(), mCurrentToken.getToken(), mPageSize, nextPageId, friendsListCallback);
                } else {
                    int lastIndex = friendsList.size() - 1;
                    if (lastIndex >= 0 && friendsList.get(lastIndex) == null)
                        friendsList.remove(lastIndex);
                    if (mGetFriendsCallback != null) {
                        mGetFriendsCallback.getFriendsSuccess(friendsList);
                    }
                }

            } else {
                // Only getFriendsFail is reported; pages gathered so far stay in friendsList
                // together with their trailing null.
                if (mGetFriendsCallback != null) {
                    mGetFriendsCallback.getFriendsFail();
                }
            }
        }

        @Override
        public void onFailure(Call<FriendsListResponse> call, Throwable t) {
            if (mGetFriendsCallback != null) {
                mGetFriendsCallback.getFriendsFail();
            }

        }
    };

    public ArrayList<FriendItemData> getFriendsList() {
        return friendsList;
    }

    /**
     * Replaces the shared list; a fetch still in progress inserts its next page into whatever list
     * is set here.
     */
    public void setFriendsList(ArrayList<FriendItemData> friendsList) {
        this.friendsList = friendsList;
    }
}
