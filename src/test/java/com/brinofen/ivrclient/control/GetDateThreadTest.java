/*
 * Checks GetDateThread's failure paths: commands that make no request, too few arguments, an
 * unreachable server and an error thrown while a request is built.
 */
package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GetDateThreadTest extends CommandTest {
    @Test
    public void checkVersionAndUnknownIdsMakeNoRequest() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        // With the server stopped, a command that made a request would report 9001; a null obj
        // shows neither command made one.
        server.stop(0);
        assertNull(send(GetDateThread.CMD_CHECK_VERSION).obj);
        assertNull(send(GetDateThread.CMD_LOGIN).obj);
    }

    @Test
    public void tooFewArgumentsReport9002() throws Exception {
        // CMD_HOME_MAIN gets one argument where the content tests give it two.
        assertEquals(9002, status(send(GetDateThread.CMD_HOME_MAIN, 0)));
    }

    @Test
    public void serverDownReports9001() throws Exception {
        server.stop(0);
        assertEquals(9001, status(send(GetDateThread.CMD_SORT)));
    }

    @Test
    public void outOfMemoryReports9001AndShowsItsMessage() throws Exception {
        Message msg = send(GetDateThread.CMD_UPLOAD_BEHAVIOR, new ArrayList<BaseInfo>() {
            @Override
            public Iterator<BaseInfo> iterator() {
                // HttpManager.records iterates the list, so the OutOfMemoryError is thrown while
                // the request is built.
                throw new OutOfMemoryError();
            }
        });
        assertEquals(9001, status(msg));
        // Idling the main looper runs any pending toast before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
