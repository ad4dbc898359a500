package com.daltedex.business.func.channel;

/**
 * The distribution channel of this build, behind bbase.channel().
 */
public interface ChannelManager {

    /**
     * Never null in ChannelManagerImpl; empty when no channel is known.
     */
    String getChannel();
}
