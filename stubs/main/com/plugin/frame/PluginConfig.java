package com.plugin.frame;

/**
 * Stand-in for the hades ad SDK's plugin framework (an ad service, not rebuilt): the config of one
 * plugin that the host may hand to HadesSdk.onAttachBaseContext; the host hands none.
 */
public class PluginConfig {
}
