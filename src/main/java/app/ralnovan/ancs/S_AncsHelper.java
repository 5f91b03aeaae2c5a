/*
 * Global flag that AncsService reads to pick its broadcast format.
 */
package app.ralnovan.ancs;

public class S_AncsHelper {

    public static boolean is_S_OR_Z = false;
}
