/*
 * Holds one published app version as plain fields (apk name, url, sha1, app name, content text and
 * version code), filled through setters, of which only the apk name and the url can be read back.
 */
package com.bridatec.vaneye2.update;

/**
 * A published version of the app: its package to download and what it brings.
 */
public class AppVersion {
    private String apkName;
    private String sha1;
    private String appName;
    private String url;
    private String content;
    private int verCode;

    public String getApkName() { return apkName; }
    public void setApkName(String apkName) { this.apkName = apkName; }
    public void setSha1(String sha1) { this.sha1 = sha1; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setContent(String content) { this.content = content; }
    public void setVerCode(int verCode) { this.verCode = verCode; }
}
