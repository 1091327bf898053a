/*
 * Covers LibUtils hashing, folder removal and network type names. The MD5 of a string and of a
 * file holding the same bytes must match. A missing file must give null. delFolder must remove a
 * whole tree. The network type must follow the active network set on the ConnectivityManager
 * shadow.
 */
package com.game.core.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.peldetro.common.tool.utils.FileReadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void md5OfTextAndOfFile() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LibUtils.textOfMd5("abc"));
        File file = new File(app.getFilesDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The file holds the UTF-8 bytes of the same text, so an equal digest shows that fileToMD5
        // hashes the raw file content.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LibUtils.fileToMD5(file.getAbsolutePath(), app));
        // A path that does not exist yields null rather than an exception.
        assertNull(LibUtils.fileToMD5(new File(app.getFilesDir(), "missing").getAbsolutePath(), app));
    }

    @Test
    public void removesAFolderWithAllItHolds() throws Exception {
        // The tree holds a nested directory with a file as well as a file at the root. A directory
        // can be deleted with java.io only once it is empty, so delFolder has to remove the
        // contents first.
        File root = new File(app.getFilesDir(), "res_cache");
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        Files.write(new File(nested, "f.bin").toPath(), new byte[]{1, 2});
        Files.write(new File(root, "g.bin").toPath(), new byte[]{3});

        assertTrue(FileReadUtil.delFolder(root.getAbsolutePath()));
        assertFalse(root.exists());
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", LibUtils.getNetworkType(app));

        // A mobile network with the LTE subtype must map to 4g, so the name depends on the subtype
        // as well as the type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4g", LibUtils.getNetworkType(app));

        // With no active network the answer is none.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", LibUtils.getNetworkType(app));
    }
}
