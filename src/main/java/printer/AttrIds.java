/*
 * Holds two public integer id arrays: five primary ids and seven secondary ids.
 */
package printer;

public final class AttrIds {

    public static final int[] primaryAttrs = {2130968796, 2130969590, 2130969591, 2130969592, 2130969593};

    public static final int[] secondaryAttrs = {2130968773, 2130969213, 2130969223, 2130969225, 2130969260, 2130969345, 2130969350};
}
