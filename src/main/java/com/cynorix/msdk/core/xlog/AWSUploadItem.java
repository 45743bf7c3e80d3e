/*
 * A plain mutable holder for three strings: a client IP, an object key and a presigned URL. It has
 * only getters and setters and performs no validation or derivation.
 */
package com.cynorix.msdk.core.xlog;

public class AWSUploadItem {
    private String client_ip;
    private String object_key;
    private String presign_url;

    public AWSUploadItem() {

    }

    public String getClient_ip() {
        return client_ip;
    }

    public String getObject_key() {
        return object_key;
    }

    public String getPresign_url() {
        return presign_url;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setObject_key(String object_key) {
        this.object_key = object_key;
    }

    public void setPresign_url(String presign_url) {
        this.presign_url = presign_url;
    }

    @Override
    public String toString() {
        // Prints all three fields in single quotes, so unset fields appear as 'null'.
        return "AWSUploadItem{" +
                "client_ip='" + client_ip + '\'' +
                ", object_key='" + object_key + '\'' +
                ", presign_url='" + presign_url + '\'' +
                '}';
    }
}
