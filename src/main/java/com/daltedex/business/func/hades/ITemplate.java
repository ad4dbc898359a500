package com.daltedex.business.func.hades;

/**
 * The mediation SDK's own native-ad layouts, passed by name to MaterialViewCompat.setMaterial.
 */
public enum ITemplate {
}
