/*
 * Stand-in for the parts of a phone that Robolectric lacks (README): a mounted SD card with free
 * space, MediaStore's audio table (MediaProvider), and the system's part in startService and
 * bindService. The microphone and the media player's knowledge of a file's length are the shadows
 * Microphone and Player, named in robolectric.properties. Used by the tests and the start, never
 * by the app.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class Phone {
    /** Free space of the card at the start, in blocks of 4 KiB: 1 GiB. */
    public static final int FREE_BLOCKS = 256 * 1024;

    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeBlocks(FREE_BLOCKS);
        Microphone.setLevel(0);
        Microphone.setBusy(false);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        // The system creates each service the manifest declares and hands its binder to every
        // connection that binds it.
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            // Every declared service is created here, up front; the system creates one only when
            // it is first started or bound.
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    service.onBind(intent));
        }
    }

    /** Free space of the phone's storage, card included, in blocks of 4 KiB. */
    public static void setFreeBlocks(int blocks) {
        ShadowStatFs.registerStats("/", FREE_BLOCKS * 2, blocks, blocks);
    }
}
