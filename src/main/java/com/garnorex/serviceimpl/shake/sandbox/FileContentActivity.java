/*
 * Shows a text file's contents. init reads the "path" extra, and loadContent reads the file on an
 * IO thread and puts the text into a TextView on the main thread. readFileToString is static, so
 * it can be used without the activity.
 */
package com.garnorex.serviceimpl.shake.sandbox;

import android.text.TextUtils;
import android.widget.TextView;

import com.garnorex.base.ui.BaseActivity;
import com.garnorex.serviceimpl.shake.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import timber.log.Timber;

public class FileContentActivity extends BaseActivity {
    TextView contentView;


    /**
     * Errors in the pipeline reach the empty error handler, so the view simply keeps its layout
     * text.
     */
    private void loadContent(File file) {
        Observable.just(file)
                .subscribeOn(Schedulers.io())
                .map(file1 -> readFileToString(file1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(string -> {
                    contentView.setText(string);
                }, throwable -> {
                });

    }

    /**
     * Returns the literal text "null" when the file is missing or reading fails, never a Java
     * null. Lines are joined with '\n' between them.
     */
    public static String readFileToString(File file) {
        // A missing file is not an IOException here; it is caught up front so FileReader is never
        // opened on it.
        if (!file.exists()) return "null";
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            StringBuilder content = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // A newline is appended only before the second and later lines. A file "a\nb\n"
                // therefore yields "a\nb".
                if (content.length() > 0) content.append('\n');
                content.append(line);
            }
            return content.toString();
        } catch (IOException e) {
            Timber.d(e);
        }
        return "null";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_file_content;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        contentView = findViewById(R.id.tv_file_content);
        // A missing or empty extra skips loading entirely.
        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            File targetFile = new File(path);
            loadContent(targetFile);
        }
    }
}
