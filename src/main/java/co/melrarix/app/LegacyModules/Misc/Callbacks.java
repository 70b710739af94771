/*
 * Holds one nested callback interface that takes no argument and returns nothing.
 */
package co.melrarix.app.LegacyModules.Misc;

public class Callbacks {

    public interface VoidCallback {
        void callback();
    }

}
