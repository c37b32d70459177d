/*
 * Sends a plain-text POST or a GET to a URL with the Apache HTTP client and returns the response
 * body as a string. Both request methods ask for gzip, wrap the entity stream in a GZIPInputStream
 * when the response's Content-Encoding says gzip, and pass the stream to readStreamToString, which
 * reads it line by line. A new client is built for every call, so requests share no state. An
 * exception while executing the request or opening the stream makes the result null, a response
 * without an entity gives an empty string, and a read error inside readStreamToString is only
 * printed, so the text read so far is returned.
 */
package net.evneza.instapoker.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

final class HttpTextFetcher {
    /**
     * Posts i_SendString as a text/plain body and returns the decoded response text, "" when the
     * response has no entity, or null when the request or stream setup throws.
     */
    static String postRequest(String i_Url, String i_SendString) {
        String tResponseData = new String();
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(i_Url);

        // pass parameters to post request:
        try {
            // Any exception in this block is swallowed, so if the body cannot be set the request
            // is still executed, just without it.
            httppost.addHeader("Content-Type", "text/plain");
            httppost.addHeader("Accept-Encoding", "gzip");
            httppost.setEntity(new StringEntity(i_SendString));
        } catch (Exception e) {
        }

        try {
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();

            InputStream inputStream = null;
            if (entity != null) {
                inputStream = entity.getContent();

                // Unzip the response if the server sent it compressed:
                Header headerEncoding = response.getFirstHeader("Content-Encoding");
                // The comparison ignores case, so a header value of "GZIP" is unzipped as well.
                if (headerEncoding != null
                        && headerEncoding.getValue()
                        .equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                tResponseData = readStreamToString (inputStream);
                inputStream.close();
            }
        } catch (Exception e) {
            // Null marks a failed request, which callers can tell apart from the empty string
            // returned for a response with no body.
            tResponseData = null;
        }

        return (tResponseData);
    }

    /**
     * Same flow as postRequest, but sends a GET with no body and only the gzip Accept-Encoding
     * header.
     */
    static String getRequest(String i_Url) {
        String tResponseData = new String();
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(i_Url);

        try {
            httpget.addHeader("Accept-Encoding", "gzip");
        } catch (Exception e) {
        }

        try {
            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();

            InputStream inputStream = null;
            if (entity != null) {
                inputStream = entity.getContent();

                // Unzip the response if the server sent it compressed:
                Header headerEncoding = response.getFirstHeader("Content-Encoding");
                if (headerEncoding != null
                        && headerEncoding.getValue()
                        .equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                tResponseData = readStreamToString (inputStream);
                inputStream.close();
            }
        } catch (Exception e) {
            tResponseData = null;
        }

        return (tResponseData);
    }

    /**
     * Reads the stream with the platform default charset and appends "\n" after every line, so
     * "a\r\nb" becomes "a\nb\n" and an empty stream gives "". The stream is closed in the finally
     * block even when reading fails, and an IOException leaves the text read up to that point as
     * the result.
     */
    private static String readStreamToString (InputStream i_InputStream) {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(i_InputStream));

        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                i_InputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return (builder.toString());
    }

}
