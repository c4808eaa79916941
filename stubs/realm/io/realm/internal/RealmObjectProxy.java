/*
 * Part of the in-memory Realm stand-in (see io/realm/Realm.java): marks the generated proxies.
 */
package io.realm.internal;

public interface RealmObjectProxy {
}
