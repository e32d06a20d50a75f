/*
 * Reads a whole text file into a string for the file system bridge. The text is returned and, when
 * a callback is given, also delivered through success, with failures going to error. readFileSync
 * reuses the same read without a callback.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileSystemManagerInterface;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TSLFileSystemManagerIml implements TSLFileSystemManagerInterface {

    @Override
    public void readdir(Context context, File file, TSLCallAdapterInterface adapterInterface) {

    }

    @Override
    public String readdirSync(Context context, File file) {
        return null;
    }

    @Override
    public void mkdir(Context context, File file, TSLCallAdapterInterface adapterInterface) {

    }

    @Override
    public String mkdirSync(Context context, File file) {
        return null;
    }

    @Override
    public String readFile(Context context, File file, TSLCallAdapterInterface adapterInterface) {
        // Each line is rejoined with "\n", so "a\r\nb" comes back as "a\nb\n", and an empty file
        // yields "".
        StringBuilder sb = new StringBuilder();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            String line = null;
            BufferedReader reader = new BufferedReader(fileReader);
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            // Closing the BufferedReader also closes the FileReader it wraps.
            reader.close();
            String result = sb.toString();
            if (adapterInterface != null)
                adapterInterface.success(result);
            return result;
        } catch (FileNotFoundException e) {
            if (adapterInterface != null)
                adapterInterface.error("readFile:fail " + e.getMessage());
            return null;
        } catch (IOException e) {
            if (adapterInterface != null)
                adapterInterface.error("readFile:fail " + e.getMessage());
            return null;
        }
    }

    @Override
    public String readFileSync(Context context, File file) {
        // Passes null for the callback, so only the return value carries the text, or null on
        // failure.
        return readFile(null, file, null);
    }

    @Override
    public void rename(Context context, File file, TSLCallAdapterInterface adapterInterface) {

    }

    @Override
    public String renameSync(Context context, File file) {
        return null;
    }

    @Override
    public void rmdir(Context context, File file, TSLCallAdapterInterface adapterInterface) {

    }

    @Override
    public String rmdirSync(Context context, File file) {
        return null;
    }

    @Override
    public void writeFile(Context context, File file, TSLCallAdapterInterface adapterInterface) {

    }

    @Override
    public String writeFileSync(Context context, File file) {
        return null;
    }
}
