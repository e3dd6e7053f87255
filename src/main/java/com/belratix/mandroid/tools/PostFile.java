/*
 * Uploads a byte array to a URL as a single multipart file part using the Apache HttpClient API.
 * The response body and any error are logged through TLog, and the outcome comes back as a
 * boolean.
 */
package com.belratix.mandroid.tools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostFile {

    /**
     * Returns true as soon as any HTTP response arrives, whatever its status code. Returns false
     * when any step of building, sending or reading the request throws.
     */
    public static boolean doPostFile(String toUrl, byte[] data) {

        TLog.log("--------------------PostFile prepare...");

        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(
                    "http.protocol.version", HttpVersion.HTTP_1_1);

            HttpPost httppost = new HttpPost(toUrl);

            MultipartEntity mpEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            // The bytes are sent under the form field "zipbehs" with the filename "zipdata.gz". No
            // content type is given here.
            mpEntity.addPart("zipbehs", new ByteArrayBody(data,
                    "zipdata.gz"));
            httppost.setEntity(mpEntity);
            TLog.log("executing request " + httppost.getRequestLine());
            HttpResponse response = httpClient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                TLog.log("request result:" + EntityUtils.toString(resEntity));
            }
            // Consumes whatever is left of the response content so the connection is released
            // before the manager shuts down.
            if (resEntity != null) {
                resEntity.consumeContent();
            }

            return true;

        } catch (Exception e) {
            TLog.log("doPostFile req error:" , e);
            return false;
        } finally {
            // Shutdown runs on both success and failure, and an error here is only logged, so it
            // never changes the returned value.
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                TLog.log("doPostFile req error:" , e);
            }
        }
    }


}
