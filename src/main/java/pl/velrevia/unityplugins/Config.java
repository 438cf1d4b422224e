/*
 * Holds a single shared string constant, TAG, and nothing else.
 */
package pl.velrevia.unityplugins;

public class Config {

    public static final String TAG = "UnityPlugins";
}
