package com.daltedex.business.func.noah.eden;

import android.content.Context;

/**
 * Lets a host supply and check the token its own way instead of the stored one.
 */
public interface ITokenProviderDelegate {

    String getToken(Context context);

    boolean checkToken(Context context);
}
