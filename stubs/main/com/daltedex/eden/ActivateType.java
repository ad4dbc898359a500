package com.daltedex.eden;

/**
 * Replacement for the maker's Eden activation SDK: a first activation, or one after an upgrade.
 */
public enum ActivateType {
    NEW, UPGRADE
}
