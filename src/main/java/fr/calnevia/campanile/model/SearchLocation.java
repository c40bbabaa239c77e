/*
 * Adds to Location a public int type, with three constants for its values.
 */
package fr.calnevia.campanile.model;

public class SearchLocation extends Location {

    public int type;

    public static final int TYPE_NEARBY = 1;
    public static final int TYPE_HISTORY = 2;
    public static final int TYPE_RESULT = 3;

}
