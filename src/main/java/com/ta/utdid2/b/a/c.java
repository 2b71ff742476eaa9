package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Map;

/**
 * 该类将数据同时存储在内部存储上和SD卡上（如果SD卡存在），
 * 读写方式与Android提供的SharedPreferences类似。
 */
public class c {
    private SharedPreferences a = null;
    private b a_4 = null;
    private SharedPreferences.Editor a_5 = null;
    private b.a a_6 = null;
    private String a_8;
    private String b;
    private Context mContext;
    private d a_7 = null;
    private boolean d = false;
    private boolean e = false;
    private boolean c = false;
    private boolean f_3 = false;

    /**
     * 构造方法
     *
     * @param baseDir      相对于外部存储根目录的目录
     * @param fileName     要保存配置的文件名
     * @param useTimestamp 为true时用"t2"比较两份数据的时间戳，否则用"t"
     */
    public c(Context context, String baseDir, String fileName, boolean enableSync, boolean useTimestamp) {
        // Both stamps stay 0 when a store is missing, which forces a fresh "t2" write below.
        long internalTS = 0, externalTS = 0;
        String state = null;
        this.c = enableSync;
        f_3 = useTimestamp;
        this.a_8 = fileName;
        this.b = baseDir;
        this.mContext = context;
        if (mContext != null) {
            a = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            internalTS = a.getLong("t", 0);
        }
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f.isEmpty(state)) {
            d = false;
            e = false;
        } else {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                d = true;
                e = true;
            } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                d = true;
                e = false;
            } else {
                d = false;
                e = false;
            }
        }


        // Runs once; each break skips the sync and keeps whatever stores were opened so far.
        do {
            if (!d && !e) {
                break;
            }
            if (mContext == null) {
                break;
            }
            if (f.isEmpty(baseDir)) {
                break;
            }
            // Sets a_7 as a side effect; commit() later reopens the external store through it.
            a_7 = a(baseDir);
            if (a_7 == null) {
                break;
            }
            try {
                a_4 = a_7.a(fileName, Context.MODE_PRIVATE);
                externalTS = a_4.getLong("t", 0);

            } catch (Exception e) {
                break;
            }

            try {
                // With "t", the newer store wins and a tie copies internal over external. For
                // example, internal 200 and external 100 overwrite the SD card copy.
                if (!useTimestamp) {
                    if (internalTS > externalTS) {
                        //将内部存储上的数据迁移到SD卡上
                        a(a, a_4);
                        // Reopened after the copy so the field reflects the data just written.
                        a_4 = a_7.a(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS < externalTS) {
                        //将SD卡存储上的数据迁移到内部存储上
                        a(a_4, a);
                        a = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS == externalTS) {
                        //如果两个都一样，需要保证SDCard正确
                        a(a, a_4);
                        a_4 = a_7.a(fileName, Context.MODE_PRIVATE);
                    }
                } else {
                    // With "t2", the smaller nonzero stamp wins. For example, internal 100 and
                    // external 200 copy internal to the SD card. A zero stamp means unset, and the
                    // other side is used.
                    internalTS = a.getLong("t2", 0);
                    externalTS = a_4.getLong("t2", 0);
                    if (internalTS < externalTS && internalTS > 0) {
                        //将内部存储上的数据迁移到SD卡上
                        a(a, a_4);
                        a_4 = a_7.a(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS > externalTS && externalTS > 0) {
                        //将SD卡存储上的数据迁移到内部存储上
                        a(a_4, a);
                        a = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS == 0 && externalTS > 0) {
                        a(a_4, a);
                        a = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    } else if (externalTS == 0 && internalTS > 0) {
                        //将内部存储上的数据迁移到SD卡上
                        a(a, a_4);
                        a_4 = a_7.a(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS == externalTS) {
                        //如果两个都一样，需要保证SDCard正确
                        a(a, a_4);
                        a_4 = a_7.a(fileName, Context.MODE_PRIVATE);
                    }
                }
            } catch (Exception e) {
            }

            break;
        } while (true);

        // 时间戳不一致或都未设置时，写入新的"t2"
        if (internalTS != externalTS || (internalTS == 0 && externalTS == 0)) {
            final long curTS = System.currentTimeMillis();
            boolean needSync = !f_3 || (f_3 && internalTS == 0 && externalTS == 0);
            if (needSync) {
                if (a != null) {

                    final SharedPreferences.Editor editor = a.edit();
                    editor.putLong("t2", curTS);
                    editor.commit();
                }
                try {
                    if (a_4 != null) {
                        final b.a cacheEditor = a_4.a();
                        cacheEditor.a("t2", curTS);
                        cacheEditor.commit();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns null when no external root directory is available; otherwise also caches the result
     * in a_7.
     */
    private d a(String baseDir) {
        File file = a_4(baseDir);
        if (file == null) {
            return null;
        }
        a_7 = new d(file.getAbsolutePath());
        return a_7;
    }

    private File a_4(String baseDir) {
        File file = null;
        final File externalRootDir = Environment.getExternalStorageDirectory();
        if (externalRootDir != null) {
            // For example, root "/sdcard" and baseDir "x" give "/sdcard/x". The mkdirs result is
            // not checked.
            final String dirStr = String.format("%s%s%s", externalRootDir.getAbsolutePath(), File.separator, baseDir);
            file = new File(dirStr);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * 迁移数据到externalPrefs
     */
    private void a(SharedPreferences internalPrefs, b externalPrefs) {
        if (internalPrefs == null || externalPrefs == null) {
            return;
        }
        b.a editor = externalPrefs.a();
        if (editor == null) {
            return;
        }
        editor.b();
        for (Map.Entry<String, ?> e : internalPrefs.getAll().entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v instanceof String) {
                editor.a(key, (String) v);
            } else if (v instanceof Integer) {
                editor.a(key, ((Integer) v).intValue());
            } else if (v instanceof Long) {
                editor.a(key, ((Long) v).longValue());
            } else if (v instanceof Float) {
                editor.a(key, ((Float) v).floatValue());
            } else if (v instanceof Boolean) {
                editor.a(key, ((Boolean) v).booleanValue());
            }
        }
        editor.commit();
    }

    /**
     * 迁移数据到internalPrefs
     */
    private void a(b externalPrefs, SharedPreferences internalPrefs) {
        if (externalPrefs == null || internalPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = internalPrefs.edit();
        if (editor == null) {
            return;
        }
        editor.clear();
        Map<String, ?> map = externalPrefs.getAll();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v instanceof String) {
                editor.putString(key, (String) v);
            } else if (v instanceof Integer) {
                editor.putInt(key, ((Integer) v).intValue());
            } else if (v instanceof Long) {
                editor.putLong(key, ((Long) v).longValue());
            } else if (v instanceof Float) {
                editor.putFloat(key, ((Float) v).floatValue());
            } else if (v instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) v).booleanValue());
            }
        }
        editor.commit();
    }

    /**
     * If a_4.a_4() reports false, pending changes are committed. The result passes through, and
     * the method returns false when there is no external store.
     */
    private boolean b() {
        if (a_4 != null) {
            boolean suc = a_4.a_4();
            if (!suc) {
                commit();
            }
            return suc;
        }
        return false;
    }

    /**
     * The external editor is only opened when the card was writable at construction time (e).
     */
    private void b_4() {
        if (a_5 == null && a != null) {
            a_5 = a.edit();
        }

        if (e && a_6 == null && a_4 != null) {
            a_6 = a_4.a();
        }

        b();
    }

    public void putString(String key, String value) {
        // "t" is reserved for the stamp commit() writes, so callers cannot set it.
        if (f.isEmpty(key) || key.equals("t")) {
            return;
        }
        b_4();

        if (a_5 != null) {
            a_5.putString(key, value);
        }

        if (a_6 != null) {
            a_6.a(key, value);
        }
    }


    /**
     * 删除一个key
     */
    public void remove(String key) {
        if (f.isEmpty(key) || key.equals("t")) {
            return;
        }

        b_4();

        if (a_5 != null) {
            a_5.remove(key);
        }

        if (a_6 != null) {
            a_6.a(key);
        }
    }

    /**
     * 提交所有的变更
     */
    public boolean commit() {
        // A failed external commit makes the result false; when there are no editors, the result
        // is true.
        boolean suc = true;
        long ts = System.currentTimeMillis();
        if (a_5 != null) {
            if (!f_3 && a != null) {
                // The stamp is written only in "t" mode; "t2" is written only by the constructor.
                a_5.putLong("t", ts);
            }
            suc = a_5.commit();
        }

        if (a != null && mContext != null) {
            a = mContext.getSharedPreferences(a_8, Context.MODE_PRIVATE);
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!f.isEmpty(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // A card mounted after construction is opened here and given the internal data,
                // which holds what was just committed.
                if (a_4 == null) {
                    d store = a(b);
                    if (store != null) {
                        a_4 = store.a(a_8, Context.MODE_PRIVATE);
                        a(a, a_4);
                        a_6 = a_4.a();
                    }
                } else if (a_6 != null) {
                    final boolean ret = a_6.commit();
                    if (!ret) {
                        suc = false;
                    }
                }

            }

            if (state.equals(Environment.MEDIA_MOUNTED)
                    || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && a_4 != null)) {
                try {
                    if (a_7 != null) {
                        a_4 = a_7.a(a_8, Context.MODE_PRIVATE);
                    }
                } catch (Exception e) {
                }
            }
        }
        return suc;
    }

    /**
     * 读取一个key的值，内部存储优先
     */
    public String getString(String key) {
        b();
        if (a != null) {
            // An empty internal value falls through to the external store, so "" cannot override
            // an external value.
            String ret = a.getString(key, "");
            if (!f.isEmpty(ret)) {
                return ret;
            }
        }
        if (a_4 != null) {
            return a_4.getString(key, "");
        }
        return "";
    }


}
