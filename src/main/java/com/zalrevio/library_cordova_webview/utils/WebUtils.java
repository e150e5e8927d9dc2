/*
 * Saves a remote image to the device gallery with an RxJava chain. Glide fetches the URL as a
 * bitmap, MediaStore stores it, a query looks up the stored file's path, and that path is
 * announced to the media scanner. The blocking fetch and insert run on the io scheduler. Results
 * are delivered to the observer on the main thread, where loadView is shown while work runs and
 * hidden on completion or error, and a toast reports the outcome.
 */
package com.zalrevio.library_cordova_webview.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class WebUtils {

    public static void saveImage(Context context, View loadView, String url) {
        Observable.just(url)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Exception {
                        // get() blocks until the bitmap is ready, which is why the chain is
                        // subscribed on the io scheduler. A failed load throws here and reaches
                        // onError.
                        return Glide.with(context)
                                .load(s)
                                .asBitmap()
                                .into(-1, -1).get();
                    }
                })
                .map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap bitmap) throws Exception {
                        // Without a resolver nothing can be stored, so an empty path is passed on.
                        if (context.getContentResolver() == null) {
                            return "";
                        }
                        final String filename = url.substring(url.lastIndexOf("/") + 1);
                        String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, filename, url);
                        Cursor cursor = context.getContentResolver().query(Uri.parse(insertImage),
                                null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // The DATA column holds the filesystem path of the stored image, which
                            // the scanner broadcast needs.
                            String realPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            cursor.close();
                            return realPath;
                        }
                        return "";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (loadView != null) {
                            loadView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(String path) {
                        // Asks the media scanner to index the file so that gallery apps list it.
                        // loadView stays visible until onComplete follows.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        Toast toast = Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the loader here because onComplete is not called after an error.
                        if (loadView != null) {
                            loadView.setVisibility(View.GONE);
                        }
                        Toast toast = Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }

                    @Override
                    public void onComplete() {
                        if (loadView != null) {
                            loadView.setVisibility(View.GONE);
                        }
                    }
                });

    }
}
