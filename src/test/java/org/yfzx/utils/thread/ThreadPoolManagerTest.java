/*
 * Cancels a GetDateThread straight after starting it and expects no message within a second and
 * the task gone from ThreadPoolManager's tasks, a field readable only from this package.
 */
package org.yfzx.utils.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brinofen.ivrclient.control.CommandTest;
import com.brinofen.ivrclient.control.GetDateThread;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolManagerTest extends CommandTest {
    @Test
    public void cancelledTaskSendsNothingAndIsNotHeld() throws Exception {
        GetDateThread task = new GetDateThread(handler, GetDateThread.CMD_SORT);
        task.start();
        task.cancel();
        assertNull(received.poll(1, TimeUnit.SECONDS));
        assertFalse(ThreadPoolManager.getInstance().tasks.contains(task));
    }
}
