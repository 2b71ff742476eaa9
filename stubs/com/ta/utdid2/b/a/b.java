/*
 * Holds typed values in a map that is read once from a serialized file when the store is built; a
 * failed read only prints the stack trace and leaves the map empty. The editor queues changes and
 * marks each removal with itself. On commit it applies a pending clear first, then the changes,
 * and rewrites the whole file.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for UTDID's file store, whose published jar carries its own c: key-values kept with
 * their types in one serialized map file, read like SharedPreferences.
 */
public class b {
    private final File file;
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    @SuppressWarnings("unchecked")
    b(File file) {
        this.file = file;
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                values.putAll((Map<String, Object>) in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getLong(String key, long defValue) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : defValue;
    }

    public String getString(String key, String defValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public Map<String, ?> getAll() {
        return new HashMap<String, Object>(values);
    }

    public a a() {
        return new a();
    }

    /**
     * Whether the store's file is still on disk.
     */
    public boolean exists() {
        return file.exists();
    }

    /**
     * The editor: changes stay pending until commit writes the file.
     */
    public class a {
        private final HashMap<String, Object> changes = new HashMap<String, Object>();
        private boolean clear = false;

        public a a(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, float value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        public a a(String key) {
            changes.put(key, this);
            return this;
        }

        public a b() {
            clear = true;
            return this;
        }

        public boolean commit() {
            if (clear) {
                values.clear();
                clear = false;
            }
            for (Map.Entry<String, Object> e : changes.entrySet()) {
                if (e.getValue() == this) {
                    values.remove(e.getKey());
                } else {
                    values.put(e.getKey(), e.getValue());
                }
            }
            changes.clear();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(values);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
