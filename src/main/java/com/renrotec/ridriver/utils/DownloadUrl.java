/*
 * Fetches the body of a URL over HTTP and returns it as one string. It opens a connection, reads
 * the response line by line and releases the stream and connection whatever the outcome.
 */
package com.renrotec.ridriver.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadUrl {
    /**
     * Blocks the calling thread for the whole request and read. An error status makes
     * getInputStream throw, and that reaches the caller as an IOException.
     */
    public String readUrl(String placeUrl) throws IOException {
        String data = "";
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        // A malformed URL or read error is printed and thrown on to the caller.
        try {
            URL url = new URL(placeUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String line ="";

            // readLine drops line terminators, so lines are joined with no separator: a body
            // "a\nb" comes back as "ab".
            while((line = bufferedReader.readLine())!=null){
                stringBuffer.append(line);
            }
            // data is set only after the full read succeeds, so a failure partway returns no
            // partial body.
            data = stringBuffer.toString();
            Log.d("downloadUrl",data);
            bufferedReader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // This runs on success and failure alike. The stream is closed before the connection
            // is disconnected.
            if(inputStream!=null){
                inputStream.close();
            }
            if(urlConnection!=null){
                urlConnection.disconnect();
            }
        }
        Log.d("data downlaod",data);
        return data;
    }
}
