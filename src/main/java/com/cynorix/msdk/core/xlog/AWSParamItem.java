/*
 * Holds one upload's worth of app and device attributes together with the file to send.
 * initAWSParamItem fills every field except client_ip: the app id, name, package and store come
 * from AppConfigManager, the app version and hardware, OS and locale values come from the
 * ShareDeviceUtils singleton, and the SDK version is a literal. It also derives object_key from
 * the file name. client_ip starts empty and is only set through its setter. The other setters
 * overwrite single fields without recomputing anything. toString prints every field except the
 * file itself.
 */
package com.cynorix.msdk.core.xlog;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;

import java.io.File;
import java.util.UUID;

public class AWSParamItem {
    private int app_id;
    private String app_name;
    private String app_version;
    private String package_name;
    private String store;
    private String sdk_version;
    private String os;
    private String os_version;
    private String system_language;
    private String brand;
    private String model;
    private int screen_height;
    private int screen_width;
    private int system_memory;
    private int system_disk;
    private String cpu_type;
    private int cpu_cores;
    private int is_emulator;
    private int zone_offset;
    /**
     * Set by initAWSParamItem to the file name with a random UUID inserted, or to the empty string
     * when no file is given.
     */
    private String object_key;
    /**
     * initAWSParamItem never touches this field, so it stays null until setClient_ip is called.
     */
    private String client_ip;
    /**
     * Kept alongside object_key but left out of toString, so logging this object never prints the
     * file path.
     */
    private File file_upload;

    /**
     * All fields keep Java defaults, 0 for the ints and null for the references, until
     * initAWSParamItem or the setters run.
     */
    public AWSParamItem(){

    }


    public int getApp_id() {
        return app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getBrand() {
        return brand;
    }

    public String getClient_ip() {
        return client_ip;
    }

    public int getCpu_cores() {
        return cpu_cores;
    }

    public String getCpu_type() {
        return cpu_type;
    }

    /**
     * A null file gives the empty string, not an exception. Otherwise each call draws a fresh
     * random UUID, so calling twice on the same file gives two different keys. Only names
     * containing the marker get the UUID: for example "MSDKLog_And.xlog" becomes
     * "MSDKLog_And_<uuid>.xlog", while "other.txt" is returned unchanged. String.replace changes
     * every occurrence of the marker, and each one gets the same UUID.
     */
    public String getFileUUIDName(File file){
        if (file==null){
            return "";
        }
        String name = file.getName();
        String uuid = UUID.randomUUID().toString();
        if (name.contains("MSDKLog_And")) {
            name = name.replace("MSDKLog_And", "MSDKLog_And_" + uuid);
        }
        return name;
    }

    public File getFile_upload() {
        return file_upload;
    }

    public int getIs_emulator() {
        return is_emulator;
    }

    public String getModel() {
        return model;
    }

    public String getObject_key() {
        return object_key;
    }

    public String getOs() {
        return os;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getScreen_height() {
        return screen_height;
    }

    public int getScreen_width() {
        return screen_width;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public String getStore() {
        return store;
    }

    public int getSystem_disk() {
        return system_disk;
    }

    public String getSystem_language() {
        return system_language;
    }

    public int getSystem_memory() {
        return system_memory;
    }

    public int getZone_offset() {
        return zone_offset;
    }

    /**
     * Fields are assigned strictly in order. An exception in any step stops the method, and every
     * field after that step, including object_key and file_upload, keeps its previous value. A
     * null file still fills every device field and leaves object_key as the empty string.
     */
    public void initAWSParamItem(File file){
        // Casting the Object result to int unboxes it as an Integer. A missing value throws
        // NullPointerException and a non-Integer value throws ClassCastException. The String casts
        // below instead let null through.
        this.app_id = (int) AppConfigManager.getAppConfig("app_id");
        this.app_name = (String) AppConfigManager.getAppConfig("app_name");
        this.app_version = ShareDeviceUtils.getInstance().GetAppVersion();
        this.package_name = (String) AppConfigManager.getAppConfig("package_name");
        this.store = (String) AppConfigManager.getAppConfig("store");
        // A fixed literal, not read from config, so it reports the same value whatever the app
        // configures.
        this.sdk_version = "1.3.0.4";
        this.os = ShareDeviceUtils.getInstance().GetOs();
        this.os_version = ShareDeviceUtils.getInstance().GetOsVersion();
        this.system_language = ShareDeviceUtils.getInstance().GetSystemLanguage();
        this.brand = ShareDeviceUtils.getInstance().GetBrand();
        this.model = ShareDeviceUtils.getInstance().GetDeviceModel();
        // Integer.valueOf followed by unboxing into the int field, here and for the numeric values
        // below. If a getter's value cannot be turned into an int, the exception aborts the rest
        // of initialization.
        this.screen_height = Integer.valueOf(ShareDeviceUtils.getInstance().GetScreenHeight());
        this.screen_width = Integer.valueOf(ShareDeviceUtils.getInstance().GetScreenWidth());
        this.system_memory = Integer.valueOf(ShareDeviceUtils.getInstance().GetSystemMemory());
        this.system_disk = Integer.valueOf(ShareDeviceUtils.getInstance().GetSystemDisk());
        this.cpu_type = ShareDeviceUtils.getInstance().GetCpuType();
        this.cpu_cores = Integer.valueOf(ShareDeviceUtils.getInstance().GetCpuCores());
        this.is_emulator = Integer.valueOf(ShareDeviceUtils.getInstance().GetEmulatorType());
        this.zone_offset = Integer.valueOf(ShareDeviceUtils.getInstance().GetZoneOffset());
        // object_key is derived from the same file that is stored on the next line, so after this
        // method the two match.
        this.object_key = getFileUUIDName(file);
        this.file_upload = file;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setCpu_cores(int cpu_cores) {
        this.cpu_cores = cpu_cores;
    }

    public void setCpu_type(String cpu_type) {
        this.cpu_type = cpu_type;
    }

    /**
     * Replacing the file here does not recompute object_key, so the key can then name a different
     * file.
     */
    public void setFile_upload(File file_upload) {
        this.file_upload = file_upload;
    }

    public void setIs_emulator(int is_emulator) {
        this.is_emulator = is_emulator;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Overwrites the derived key directly and does not check it against file_upload.
     */
    public void setObject_key(String object_key) {
        this.object_key = object_key;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }

    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setSystem_disk(int system_disk) {
        this.system_disk = system_disk;
    }

    public void setSystem_language(String system_language) {
        this.system_language = system_language;
    }

    public void setSystem_memory(int system_memory) {
        this.system_memory = system_memory;
    }

    public void setZone_offset(int zone_offset) {
        this.zone_offset = zone_offset;
    }


    /**
     * Puts String fields in single quotes. Unset strings appear as 'null' and unset ints as 0.
     */
    @Override
    public String toString() {
        return "AWSParamItem{" +
                "app_id=" + app_id +
                ", app_name='" + app_name + '\'' +
                ", app_version='" + app_version + '\'' +
                ", package_name='" + package_name + '\'' +
                ", store='" + store + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", os='" + os + '\'' +
                ", os_version='" + os_version + '\'' +
                ", system_language='" + system_language + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", screen_height=" + screen_height +
                ", screen_width=" + screen_width +
                ", system_memory=" + system_memory +
                ", system_disk=" + system_disk +
                ", cpu_type='" + cpu_type + '\'' +
                ", cpu_cores=" + cpu_cores +
                ", is_emulator=" + is_emulator +
                ", zone_offset=" + zone_offset +
                ", object_key='" + object_key + '\'' +
                ", client_ip='" + client_ip + '\'' +
                '}';
    }
}
