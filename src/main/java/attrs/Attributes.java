/*
 * Holds one fixed public table of attribute identifiers for shared use.
 */
package attrs;

public abstract class Attributes {
    public static final int[] attributeIds = {16842948, 16842987, 16842993, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969282, 2130969605, 2130969675, 2130969687};
}
