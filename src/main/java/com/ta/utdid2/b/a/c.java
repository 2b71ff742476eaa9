/*
 * Keeps one set of key/value settings both in the app's private SharedPreferences and in a store
 * under a directory on external storage, reading mainly from the internal copy. The constructor
 * decides from the storage state whether the card is readable or writable, opens both stores and
 * copies the whole content one way according to the "t" or "t2" timestamps, then stamps "t2".
 * putString and remove stage changes in editors kept in fields. commit writes them, stamps "t" in
 * non-timestamp mode and reopens the stores, and it opens the card store late if the card was
 * mounted after construction.
 */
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
    private SharedPreferences mInternalPrefs = null;
    private b mExternalPrefs = null;
    private SharedPreferences.Editor mInternalEditor = null;
    private b.a mExternalEditor = null;
    private String mFileName;
    private String mBaseDir;
    private Context mContext;
    private d mExternalDir = null;
    /**
     * mCanRead and mCanWrite are set only in the constructor; commit checks the storage state
     * again on its own.
     */
    private boolean mCanRead = false;
    private boolean mCanWrite = false;
    private boolean mEnableSync = false;
    /**
     * Selects "t2" rather than "t" as the timestamp that picks the copy direction, and stops
     * commit from stamping "t".
     */
    private boolean mUseTimestamp = false;

    /**
     * 构造方法
     *
     * @param baseDir      相对于外部存储根目录的目录
     * @param fileName     要保存配置的文件名
     * @param useTimestamp 为true时用"t2"比较两份数据的时间戳，否则用"t"
     */
    public c(Context context, String baseDir, String fileName, boolean enableSync, boolean useTimestamp) {
        // These stay 0 when the matching store is not opened. After the sync they hold "t" values
        // in non-timestamp mode and "t2" values otherwise, and the "t2" stamping below depends on
        // them.
        long internalTS = 0, externalTS = 0;
        String state = null;
        this.mEnableSync = enableSync;
        mUseTimestamp = useTimestamp;
        this.mFileName = fileName;
        this.mBaseDir = baseDir;
        this.mContext = context;
        if (mContext != null) {
            mInternalPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            internalTS = mInternalPrefs.getLong("t", 0);
        }
        try {
            // A failure here leaves state null, which is treated as a card that can be neither
            // read nor written.
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f.isEmpty(state)) {
            mCanRead = false;
            mCanWrite = false;
        } else {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                mCanRead = true;
                mCanWrite = true;
            } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                mCanRead = true;
                mCanWrite = false;
            } else {
                mCanRead = false;
                mCanWrite = false;
            }
        }


        // The do/while(true) runs once; each break skips the rest of the sync steps, and the break
        // at the end leaves the loop.
        do {
            if (!mCanRead && !mCanWrite) {
                break;
            }
            if (mContext == null) {
                break;
            }
            if (f.isEmpty(baseDir)) {
                break;
            }
            // Sets mExternalDir as a side effect; commit() later reopens the external store through
            // it.
            mExternalDir = openExternalDir(baseDir);
            if (mExternalDir == null) {
                break;
            }
            // If opening or reading the external store throws, the sync is abandoned and
            // externalTS stays 0.
            try {
                mExternalPrefs = mExternalDir.a(fileName, Context.MODE_PRIVATE);
                externalTS = mExternalPrefs.getLong("t", 0);

            } catch (Exception e) {
                break;
            }

            try {
                // The newer "t" wins and its content replaces the other side, and a tie copies
                // internal to external. For example, internal t=200 and external t=100 runs
                // copyToExternal.
                if (!useTimestamp) {
                    if (internalTS > externalTS) {
                        //将内部存储上的数据迁移到SD卡上
                        copyToExternal(mInternalPrefs, mExternalPrefs);
                        mExternalPrefs = mExternalDir.a(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS < externalTS) {
                        //将SD卡存储上的数据迁移到内部存储上
                        copyToInternal(mExternalPrefs, mInternalPrefs);
                        mInternalPrefs = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS == externalTS) {
                        //如果两个都一样，需要保证SDCard正确
                        copyToExternal(mInternalPrefs, mExternalPrefs);
                        mExternalPrefs = mExternalDir.a(fileName, Context.MODE_PRIVATE);
                    }
                } else {
                    // The branches are tested in order on "t2". With internal 300 and external 500
                    // the first branch copies internal to external; with internal 0 and external
                    // 500 the third copies external to internal. If both are 0, only the last
                    // branch matches, copying internal to external.
                    internalTS = mInternalPrefs.getLong("t2", 0);
                    externalTS = mExternalPrefs.getLong("t2", 0);
                    if (internalTS < externalTS && internalTS > 0) {
                        //将内部存储上的数据迁移到SD卡上
                        copyToExternal(mInternalPrefs, mExternalPrefs);
                        mExternalPrefs = mExternalDir.a(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS > externalTS && externalTS > 0) {
                        //将SD卡存储上的数据迁移到内部存储上
                        copyToInternal(mExternalPrefs, mInternalPrefs);
                        mInternalPrefs = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS == 0 && externalTS > 0) {
                        copyToInternal(mExternalPrefs, mInternalPrefs);
                        mInternalPrefs = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    } else if (externalTS == 0 && internalTS > 0) {
                        //将内部存储上的数据迁移到SD卡上
                        copyToExternal(mInternalPrefs, mExternalPrefs);
                        mExternalPrefs = mExternalDir.a(fileName, Context.MODE_PRIVATE);
                    } else if (internalTS == externalTS) {
                        //如果两个都一样，需要保证SDCard正确
                        copyToExternal(mInternalPrefs, mExternalPrefs);
                        mExternalPrefs = mExternalDir.a(fileName, Context.MODE_PRIVATE);
                    }
                }
            } catch (Exception e) {
            }

            break;
        } while (true);

        // 时间戳不一致或都未设置时，写入新的"t2"
        if (internalTS != externalTS || (internalTS == 0 && externalTS == 0)) {
            final long curTS = System.currentTimeMillis();
            // In non-timestamp mode any mismatch or double zero stamps both stores. In timestamp
            // mode only a double zero does, so internal 300 and external 500 gets no new "t2".
            boolean needSync = !mUseTimestamp || (mUseTimestamp && internalTS == 0 && externalTS == 0);
            if (needSync) {
                if (mInternalPrefs != null) {

                    final SharedPreferences.Editor editor = mInternalPrefs.edit();
                    editor.putLong("t2", curTS);
                    editor.commit();
                }
                try {
                    if (mExternalPrefs != null) {
                        final b.a cacheEditor = mExternalPrefs.a();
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
     * in mExternalDir.
     */
    private d openExternalDir(String baseDir) {
        File file = createExternalDir(baseDir);
        if (file == null) {
            return null;
        }
        mExternalDir = new d(file.getAbsolutePath());
        return mExternalDir;
    }

    /**
     * The path is the external root plus separator plus baseDir, for example "/sdcard" and "x"
     * giving "/sdcard/x". The result of mkdirs is not checked, so a File is returned even if
     * creation fails, and null comes back only when there is no root.
     */
    private File createExternalDir(String baseDir) {
        File file = null;
        final File externalRootDir = Environment.getExternalStorageDirectory();
        if (externalRootDir != null) {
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
    private void copyToExternal(SharedPreferences internalPrefs, b externalPrefs) {
        if (internalPrefs == null || externalPrefs == null) {
            return;
        }
        b.a editor = externalPrefs.a();
        if (editor == null) {
            return;
        }
        editor.b();
        // Only String, Integer, Long, Float and Boolean values are copied, and values of any other
        // type are skipped. Because "t" and "t2" are ordinary entries, they travel with the data.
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
    private void copyToInternal(b externalPrefs, SharedPreferences internalPrefs) {
        if (externalPrefs == null || internalPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = internalPrefs.edit();
        if (editor == null) {
            return;
        }
        // clear() makes keys missing from the source disappear from the target, and with an
        // Android editor the clear is applied before the puts on commit.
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
        // commit() writes synchronously, which matters because the constructor reopens the
        // preferences right after this returns.
        editor.commit();
    }

    /**
     * If mExternalPrefs.exists() reports false, pending changes are committed. The result passes
     * through, and the method returns false when there is no external store.
     */
    private boolean checkExternalFile() {
        if (mExternalPrefs != null) {
            boolean suc = mExternalPrefs.exists();
            if (!suc) {
                commit();
            }
            return suc;
        }
        return false;
    }

    /**
     * The external editor is only opened when the card was writable at construction time
     * (mCanWrite).
     */
    private void openEditors() {
        // Both editors are created lazily, kept in fields and reused by every later putString,
        // remove and commit.
        if (mInternalEditor == null && mInternalPrefs != null) {
            mInternalEditor = mInternalPrefs.edit();
        }

        if (mCanWrite && mExternalEditor == null && mExternalPrefs != null) {
            mExternalEditor = mExternalPrefs.a();
        }

        // checkExternalFile can itself call commit, and that happens before the caller's change is
        // staged.
        checkExternalFile();
    }

    public void putString(String key, String value) {
        // Keys that are empty or equal to "t" are ignored, since commit writes "t" itself; "t2" is
        // not filtered.
        if (f.isEmpty(key) || key.equals("t")) {
            return;
        }
        openEditors();

        if (mInternalEditor != null) {
            // Changes are only staged in the editors; nothing reaches either store until commit.
            mInternalEditor.putString(key, value);
        }

        if (mExternalEditor != null) {
            mExternalEditor.a(key, value);
        }
    }


    /**
     * 删除一个key
     */
    public void remove(String key) {
        if (f.isEmpty(key) || key.equals("t")) {
            return;
        }

        openEditors();

        if (mInternalEditor != null) {
            mInternalEditor.remove(key);
        }

        if (mExternalEditor != null) {
            mExternalEditor.a(key);
        }
    }

    /**
     * 提交所有的变更
     */
    public boolean commit() {
        // suc turns false when the internal commit or the external commit fails. Both stores are
        // still attempted.
        boolean suc = true;
        long ts = System.currentTimeMillis();
        if (mInternalEditor != null) {
            if (!mUseTimestamp && mInternalPrefs != null) {
                // In non-timestamp mode every commit stamps the current milliseconds as "t", which
                // later decides the copy direction in the constructor.
                mInternalEditor.putLong("t", ts);
            }
            suc = mInternalEditor.commit();
        }

        if (mInternalPrefs != null && mContext != null) {
            mInternalPrefs = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        }

        String state = null;
        try {
            // Unlike mCanWrite, the storage state is read again on every commit.
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!f.isEmpty(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // A card mounted after construction is opened here and given the internal data,
                // which holds what was just committed.
                if (mExternalPrefs == null) {
                    d store = openExternalDir(mBaseDir);
                    if (store != null) {
                        mExternalPrefs = store.a(mFileName, Context.MODE_PRIVATE);
                        copyToExternal(mInternalPrefs, mExternalPrefs);
                        mExternalEditor = mExternalPrefs.a();
                    }
                } else if (mExternalEditor != null) {
                    final boolean ret = mExternalEditor.commit();
                    if (!ret) {
                        suc = false;
                    }
                }

            }

            // The external store is reopened after a commit when the card is mounted, or when it
            // is read-only and a store was already open; failures are swallowed.
            if (state.equals(Environment.MEDIA_MOUNTED)
                    || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && mExternalPrefs != null)) {
                try {
                    if (mExternalDir != null) {
                        mExternalPrefs = mExternalDir.a(mFileName, Context.MODE_PRIVATE);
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
        // Reads the internal copy first and treats an empty value as missing. For example,
        // internal "" and external "abc" returns "abc", and with neither store the result is "".
        checkExternalFile();
        if (mInternalPrefs != null) {
            String ret = mInternalPrefs.getString(key, "");
            if (!f.isEmpty(ret)) {
                return ret;
            }
        }
        if (mExternalPrefs != null) {
            return mExternalPrefs.getString(key, "");
        }
        return "";
    }


}
