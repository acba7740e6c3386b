/*
 * Exposes the package's map-receive permission name as a string constant.
 */
package dk.prineria.stempelkort;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="dk.prineria.stempelkort.permission.MAPS_RECEIVE";
    }
}
