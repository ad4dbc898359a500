package com.telmelix.commercialcommon.network.request;

/**
 * Body of the URL config request (it carries no field).
 */
public class UrlConfRequest {
}
