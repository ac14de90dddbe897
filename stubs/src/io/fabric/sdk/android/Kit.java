/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric), which is not served here: the base type of
 * the kits given to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
