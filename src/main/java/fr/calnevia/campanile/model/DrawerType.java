/*
 * Declares two constants, WITH_IMAGE and OTHER, with no fields or behavior.
 */
package fr.calnevia.campanile.model;

public enum DrawerType {
    WITH_IMAGE, OTHER;
}
