package com.daltedex.colibrow.sharekits.channel.facebook.friends;

/**
 * One friend of the Graph API's friends list.
 */
public class FriendItemData {

    /**
     * There are no setters: Gson fills these from the JSON keys "id" and "name".
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
