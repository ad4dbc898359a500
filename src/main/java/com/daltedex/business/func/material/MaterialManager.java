/*
 * Gives access to the enter and exit material handlers, along with init and destroy lifecycle
 * hooks.
 */
package com.daltedex.business.func.material;

import com.daltedex.business.func.material.enter.EnterMaterial;
import com.daltedex.business.func.material.exit.ExitMaterial;

public interface MaterialManager {

    void init();

    void destroy();

    EnterMaterial enter();

    ExitMaterial exit();
}
