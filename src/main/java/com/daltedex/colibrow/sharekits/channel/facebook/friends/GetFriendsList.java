package com.daltedex.colibrow.sharekits.channel.facebook.friends;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Fetches one page of the user's friends from the Graph API.
 */
@Deprecated
public class GetFriendsList {

    private static final String GRAPH_URL = "https://graph.facebook.com/";

    interface GraphService {
        @GET("{userId}/friends")
        Call<FriendsListResponse> friends(@Path("userId") String userId, @Query("access_token") String token,
                                          @Query("limit") int limit, @Query("after") String after);
    }

    /**
     * Built once per instance, so each GetFriendsList makes its own Retrofit client.
     */
    private final GraphService mService = new Retrofit.Builder()
            .baseUrl(GRAPH_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GraphService.class);

    /**
     * A null page id asks for the first page.
     */
    public void getFBFriendsList(String userId, String token, int pageSize, String nextPageId,
                                 Callback<FriendsListResponse> callback) {
        // enqueue runs the request off the calling thread; on Android, Retrofit delivers the
        // callback on the main thread. A null after is left out of the query.
        mService.friends(userId, token, pageSize, nextPageId).enqueue(callback);
    }
}
