/*
 * Gives each command test a fresh server and a listening screen: it fixes the device id, starts
 * StubServer, which reloads its data, points SysConfig.SERVER_URL at it and starts a HandlerThread
 * whose handler queues each message. send starts one GetDateThread and waits on that queue; the
 * static helpers read the HttpResult in a message. Since every test restarts the server, no record
 * saved or count raised carries into the next test.
 */
package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Starts the server replacement on a free port and runs commands as a screen does, with its own handler. */
@RunWith(RobolectricTestRunner.class)
public abstract class CommandTest {
    protected HttpServer server;
    protected final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    protected Handler handler;
    private HandlerThread screen;

    /** This device's id, as a phone has one. */
    protected static final String DEVICE = "device-1";

    @Before
    public void startServer() throws Exception {
        // HttpManager sends this id as the device field, so every test acts as one StubServer
        // user.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
        server = StubServer.start(0);
        // Port 0 lets the system pick a free port; the URL is built from the port actually bound,
        // ending in the slash that HttpManager's paths need.
        SysConfig.SERVER_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        screen = new HandlerThread("screen");
        screen.start();
        handler = new Handler(screen.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles msg once handleMessage returns, so a copy is queued for the
                // test thread to read.
                received.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void stopServer() {
        server.stop(0);
        screen.quit();
    }

    /** The message that the command's handler gets, or null after 10 seconds. */
    protected Message send(int command, Object... args) throws InterruptedException {
        new GetDateThread(handler, command, args).start();
        Message msg = received.poll(10, TimeUnit.SECONDS);
        // Fails the test when the message is for another command.
        assertEquals(command, msg.what);
        return msg;
    }

    protected static int status(Message msg) {
        return ((HttpResult) msg.obj).getStatus();
    }

    protected static Object field(Message msg, String name) {
        assertEquals(200, status(msg));
        return ((BaseInfo) ((HttpResult) msg.obj).getResultObject()).getInfo(name);
    }

    /** The ids of the records that the command returned, in order. */
    protected static String ids(Message msg) {
        assertEquals(200, status(msg));
        List<Object> ids = new ArrayList<>();
        // Takes the result to be a List of BaseInfo; the list's toString gives text like [m1, m2].
        for (Object info : (List<?>) ((HttpResult) msg.obj).getResultObject())
            ids.add(((BaseInfo) info).getInfo("id"));
        return ids.toString();
    }

    /**
     * Builds a BaseInfo from name, value pairs, in the order given.
     */
    protected static BaseInfo info(String... fields) {
        BaseInfo info = new BaseInfo();
        for (int i = 0; i < fields.length; i += 2)
            info.setInfo(fields[i], fields[i + 1]);
        return info;
    }
}
