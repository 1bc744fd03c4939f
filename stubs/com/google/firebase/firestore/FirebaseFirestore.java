// Stand-in for Cloud Firestore (a database service, not rebuilt): a small in-memory document store.
package com.google.firebase.firestore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static final Random RANDOM = new Random();

    // Documents by path ("collection/id/subcollection/id"); sorted, so results come in id order.
    private final Map<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** Clears all documents and snapshot listeners. */
    public static void resetForTests() {
        FirebaseFirestore db = getInstance();
        synchronized (db) {
            for (Registration r : db.registrations) r.removed = true;
            db.registrations.clear();
            db.docs.clear();
        }
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return id.toString();
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = docs.get(path);
        return data == null ? null : copyMap(data);
    }

    /** Writes a whole document, or deletes it when data is null. */
    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) docs.remove(path);
        else docs.put(path, copyMap(data));
        changed();
    }

    /** Merges fields into an existing document; false when there is none. */
    synchronized boolean merge(String path, Map<String, Object> data) {
        Map<String, Object> old = docs.get(path);
        if (old == null) return false;
        // Keys are stored as given, so a dotted key such as "a.b" becomes one top-level field,
        // whereas Firestore's update treats it as a path into nested maps.
        old.putAll(copyMap(data));
        changed();
        return true;
    }

    synchronized List<QueryDocumentSnapshot> run(final Query q) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        next:
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            int slash = e.getKey().lastIndexOf('/');
            if (!e.getKey().substring(0, slash).equals(q.path)) continue;
            Map<String, Object> data = e.getValue();
            for (Object[] f : q.filters) {
                if (!data.containsKey((String) f[0]) || compare(data.get((String) f[0]), f[1]) != 0) continue next;
            }
            for (Object[] o : q.orders) {
                if (!data.containsKey((String) o[0])) continue next;
            }
            result.add(new QueryDocumentSnapshot(e.getKey().substring(slash + 1), copyMap(data)));
        }
        // The sort is stable over id order, so ties always come in ascending id order; Firestore
        // instead breaks ties by document id in the direction of the last orderBy.
        Collections.sort(result, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                for (Object[] o : q.orders) {
                    int c = FirebaseFirestore.compare(a.get((String) o[0]), b.get((String) o[0]));
                    if (c != 0) return o[1] == Query.Direction.DESCENDING ? -c : c;
                }
                return 0;
            }
        });
        return result;
    }

    /** Firestore's value order: null, booleans, numbers, dates, strings, then the rest. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        if (rank(a) != rank(b)) return rank(a) - rank(b);
        // Unequal lists or maps are not ordered here: either way round they give 1, while
        // Firestore compares them element by element.
        return a == null || a.equals(b) ? 0 : 1;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2
                : v instanceof Date ? 3 : v instanceof String ? 4 : 5;
    }

    ListenerRegistration listen(Query q, DocumentReference d, Activity activity, EventListener<?> listener) {
        Registration r = new Registration(q, d, activity, listener);
        synchronized (this) {
            registrations.add(r);
            check(r);
        }
        return r;
    }

    private void changed() {
        for (Registration r : new ArrayList<>(registrations)) check(r);
    }

    /** Posts the listener's current result to the main looper when it differs from the last one. */
    private void check(final Registration r) {
        // This listener is dropped only once the activity is destroyed; Firestore detaches an
        // activity-scoped listener when the activity stops.
        if (r.activity != null && r.activity.isDestroyed()) {
            r.remove();
            return;
        }
        final Object snapshot;
        Object state;
        if (r.query != null) {
            QuerySnapshot s = new QuerySnapshot(run(r.query));
            snapshot = s;
            state = s.state();
        } else {
            DocumentSnapshot s = r.doc.snapshot();
            snapshot = s;
            state = s.state();
        }
        if (state.equals(r.last)) return;
        r.last = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (r.removed) return;
                if (r.activity != null && r.activity.isDestroyed()) {
                    r.remove();
                    return;
                }
                ((EventListener<Object>) r.listener).onEvent(snapshot, null);
            }
        });
    }

    /** A POJO's public getters (getX -> "x", boolean isX -> "x") or a Map, as a copied field map. */
    static Map<String, Object> toMap(Object data) {
        if (data instanceof Map) return copyMap((Map<?, ?>) data);
        Map<String, Object> map = new HashMap<>();
        for (Method m : data.getClass().getMethods()) {
            String n = m.getName();
            Class<?> t = m.getReturnType();
            int skip = n.startsWith("get") ? 3 : n.startsWith("is") && (t == boolean.class || t == Boolean.class) ? 2 : 0;
            if (skip == 0 || n.length() == skip || n.equals("getClass") || m.getParameterTypes().length > 0
                    || Modifier.isStatic(m.getModifiers())) continue;
            try {
                map.put(Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1), copy(m.invoke(data)));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read " + n + " of " + data.getClass().getName(), e);
            }
        }
        return map;
    }

    static Map<String, Object> copyMap(Map<?, ?> data) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : data.entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    /** Stores whole numbers as Long and float as Double, like the real one; copies mutable values. */
    private static Object copy(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Map) return copyMap((Map<?, ?>) v);
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) list.add(copy(o));
            return list;
        }
        return v;
    }

    private class Registration implements ListenerRegistration {
        final Query query;
        final DocumentReference doc;
        final Activity activity;
        final EventListener<?> listener;
        Object last = new Object();
        volatile boolean removed;

        Registration(Query query, DocumentReference doc, Activity activity, EventListener<?> listener) {
            this.query = query;
            this.doc = doc;
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
