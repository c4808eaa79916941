/*
 * Part of the Fabric stand-in (see Fabric.java): a kit that Fabric is started with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
