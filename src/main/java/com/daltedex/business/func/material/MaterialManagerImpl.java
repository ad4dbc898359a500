/*
 * Singleton material manager published to bbase.Ext. It keeps no state of its own, hands out the
 * shared EnterMaterial and ExitMaterial instances, and its init and destroy do nothing.
 */
package com.daltedex.business.func.material;

import com.daltedex.business.bbase;
import com.daltedex.business.func.material.enter.EnterMaterial;
import com.daltedex.business.func.material.exit.ExitMaterial;

public class MaterialManagerImpl implements MaterialManager {

    private static volatile MaterialManagerImpl instance;
    private static final Object lock = new Object();

    private MaterialManagerImpl() {

    }

    /**
     * The volatile field with the double-checked lock builds the instance at most once, and every
     * call registers that same instance with bbase.Ext again.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MaterialManagerImpl();
                }
            }
        }
        bbase.Ext.setMaterialManager(instance);
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public EnterMaterial enter() {
        return EnterMaterial.getInstance();
    }

    @Override
    public ExitMaterial exit() {
        return ExitMaterial.getInstance();
    }
}
