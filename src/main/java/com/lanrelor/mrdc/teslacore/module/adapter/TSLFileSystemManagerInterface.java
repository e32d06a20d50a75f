/*
 * Declares file-system operations as pairs: each callback form takes a Context, a root File and a
 * bridge callback, and its Sync twin takes the same Context and root and returns a String.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.File;

public interface TSLFileSystemManagerInterface {
    void writeFile(Context context, File root, TSLCallAdapterInterface function);
    String writeFileSync(Context context, File root);
    /**
     * Unlike the other callback forms, which are void, this one also has a String return type, so
     * implementations must return a value as well as handle the callback.
     */
    String readFile(Context context, File root, TSLCallAdapterInterface function);
    String readFileSync(Context context, File root);
    void mkdir(Context context, File root, TSLCallAdapterInterface function);
    String mkdirSync(Context context, File root);
    void rmdir(Context context, File root, TSLCallAdapterInterface function);
    String rmdirSync(Context context, File root);
    void readdir(Context context, File root, TSLCallAdapterInterface function);
    String readdirSync(Context context, File root);
    void rename(Context context, File root, TSLCallAdapterInterface function);
    String renameSync(Context context, File root);
}
