package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaDrm;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchTest {
    @Test
    public void assets() throws Exception {
        java.io.File f = java.io.File.createTempFile("assets", ".apk");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
            z.putNextEntry(new java.util.zip.ZipEntry("assets/comlibs/armeabi-v7a/libmoba.bytes"));
            z.write("hello".getBytes());
            z.closeEntry();
        }
        android.content.res.AssetManager am = android.content.res.AssetManager.class.getConstructor().newInstance();
        Object r = android.content.res.AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, f.getPath());
        System.out.println("ASSET added " + r + " avail " + am.open("comlibs/armeabi-v7a/libmoba.bytes").available() + java.util.Arrays.toString(am.list("comlibs")));
    }
    @Test
    public void drm() throws Exception {
        System.out.println("DRM " + MediaDrm.getSupportedCryptoSchemes());
    }
    @Test
    public void localSocket() throws Exception {
        final LocalServerSocket server = new LocalServerSocket("perfx");
        new Thread(() -> { try { LocalSocket s = server.accept(); System.out.println("ACCEPT " + s.getInputStream().read()); } catch (Throwable t) { t.printStackTrace(); } }).start();
        LocalSocket c = new LocalSocket();
        c.connect(new LocalSocketAddress("perfx"));
        c.getOutputStream().write(65);
        Thread.sleep(300);
        System.out.println("LOCALSOCKET ok " + c.isConnected());
    }
    @Test
    public void location() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        System.out.println("PROVIDERS " + lm.getProviders(true) + " all " + lm.getAllProviders());
    }
}
