/*
 * Part of the in-memory Realm stand-in (see Realm.java): the objects a query found, in row order.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
