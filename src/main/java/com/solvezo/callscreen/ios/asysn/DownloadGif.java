/*
 * Downloads a URL into a file on a background AsyncTask and reports progress and the outcome
 * through a DownloadResult callback. Both entry points build the target as
 * directory/name.extension. download picks .mp4 when the URL contains that text and .png
 * otherwise, while downloadRingtone always uses .mp3. Progress arrives as strings such as "42%".
 * The saved path, or null on failure, arrives through onPostExecute on the main thread.
 */
package com.solvezo.callscreen.ios.asysn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadGif {
    public void download(Activity activity, String sourceUrl, String path, String name, DownloadResult downloadResult) {
        // The check is a plain substring match, so a URL with .mp4 anywhere in it, including its
        // query, is saved as .mp4.
        if (sourceUrl.contains(".mp4")) {
            new DownloadImageTask(activity, path + "/" + name + ".mp4", downloadResult).execute(sourceUrl);
        } else {
            new DownloadImageTask(activity, path + "/" + name + ".png", downloadResult).execute(sourceUrl);
        }
    }

    public void downloadRingtone(Activity activity, String sourceUrl, String path, String name, DownloadResult downloadResult) {
        new DownloadImageTask(activity, path + "/" + name + ".mp3", downloadResult).execute(sourceUrl);
    }

    public interface DownloadResult {
        void result(String path);

        void progress(String percent);
    }

    /**
     * Copies the URL into the file at path. When the copy fails, the partial file is deleted and
     * result gets null.
     */
    public class DownloadImageTask extends AsyncTask<String, Integer, String> {
        private String path;
        private DownloadResult downloadResult;
        private Activity mActivity;

        public DownloadImageTask(Activity activity, String path, DownloadResult downloadResult) {
            mActivity = activity;
            this.path = path;
            this.downloadResult = downloadResult;
        }

        /**
         * doInBackground runs off the main thread, so the callback must not be called from here
         * except through publishProgress.
         */
        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... url) {
            String imageUrl = url[0];
            try {
                URL u = new URL(imageUrl);
                URLConnection conexion = u.openConnection();
                conexion.connect();

                // The length is -1 when the server does not send it, and in that case no progress
                // updates are published.
                int lenghtOfFile = conexion.getContentLength();
                File imageFile = new File(path);

                // openStream opens a second connection, separate from conexion, which only
                // supplies the length. Try-with-resources closes both streams before the path is
                // returned or an exception reaches the catch blocks.
                try (InputStream input = new BufferedInputStream(u.openStream(), 8192);
                     OutputStream output = new FileOutputStream(imageFile)) {
                    byte data[] = new byte[1027];
                    long total = 0;

                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);

                        // long arithmetic keeps the percentage from overflowing on large files; an
                        // unknown length (-1) gives no percentage
                        if (lenghtOfFile > 0) publishProgress((int) (total * 100 / lenghtOfFile));
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("TABVNNB", e.getMessage());
                new File(path).delete();
                return null;
            } catch (IOException e) {
                Log.d("TABVNNB", e.getMessage());
                e.printStackTrace();
                new File(path).delete();
                return null;
            }

            // The path is returned only after the whole stream has been copied and closed.
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the download failed and the file at path was deleted.
            downloadResult.result(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A published value of 42 reaches the callback as "42%".
            downloadResult.progress(String.valueOf(values[0]) + "%");
        }
    }
}
