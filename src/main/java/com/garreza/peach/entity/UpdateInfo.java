/*
 * Carries the newest app version the backend offers, along with this install's package name and
 * source path. It is a plain holder with getters and setters. The package-name and source-path
 * setters return the object itself so they can be chained, while the other setters return nothing.
 */
package com.garreza.peach.entity;

// The newest app version offered by the backend, and where this install lives.
public class UpdateInfo
{
    private int versionCode;
    private String versionName;
    private String description;
    private String packageName;
    private String sourcePath;

    public int getVersionCode()
    {
        return versionCode;
    }

    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /**
     * Returns this so the call can go on straight into setSourcePath.
     */
    public UpdateInfo setPackageName(String packageName)
    {
        this.packageName = packageName;
        return this;
    }

    public UpdateInfo setSourcePath(String sourcePath)
    {
        this.sourcePath = sourcePath;
        return this;
    }
}
