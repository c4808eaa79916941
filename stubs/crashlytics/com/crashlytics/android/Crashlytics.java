/*
 * Stand-in for Crashlytics, the crash-report kit, which no registry here serves: a kit that
 * Fabric.with accepts and that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
