/*
 * Runs each content and user command through GetDateThread against StubServer and checks the
 * records, counts and message arguments that come back. The ids depend on the server's data file,
 * and the paging assertions follow from StubServer's PAGE_SIZE of 3.
 */
package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.brinofen.ivrclient.net.HttpResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each content and user command, on values from stubs/data.txt. */
public class ContentCommandsTest extends CommandTest {
    @Test
    public void homeMainRefreshTypeTwoGetsTheNextPage() throws Exception {
        Message msg = send(GetDateThread.CMD_HOME_MAIN, 1, 2);
        // A second page starts at index (2 - 1) * 3 = 3, so it holds the fourth and fifth
        // magazines; the second argument, 2, also comes back as arg1.
        assertEquals("[m4, m5]", ids(msg));
        assertEquals(2, msg.arg1);
        assertEquals("[m1, m2, m3]", ids(send(GetDateThread.CMD_HOME_MAIN, 1, 1)));
    }

    @Test
    public void magazineDetailIsThatRecordOrNotFound() throws Exception {
        assertEquals("City Stories", field(send(GetDateThread.CMD_MAGAZINE_DETAIL, "m2"), "title"));
        // StubServer answers 404 in the JSON status when no record has that id, and the test
        // expects it passed through unchanged.
        assertEquals(404, status(send(GetDateThread.CMD_MAGAZINE_DETAIL, "m9")));
    }

    @Test
    public void sortListsTheCategories() throws Exception {
        assertEquals("[c1, c2]", ids(send(GetDateThread.CMD_SORT)));
    }

    @Test
    public void categoryListFiltersByCategoryAndType() throws Exception {
        Message msg = send(GetDateThread.CMD_CATEGORY_LIST, "c1", 0, "0", 1);
        assertEquals("[m1, m2]", ids(msg));
        // Expects the fourth argument, 1, back as arg1.
        assertEquals(1, msg.arg1);
    }

    @Test
    public void freeListHoldsOnlyFreeMagazines() throws Exception {
        // The empty category is skipped by StubServer's filter, so every free magazine comes back;
        // c2 then narrows to one.
        assertEquals("[m1, m3, m4]", ids(send(GetDateThread.CMD_FREE_LIST, 0, "", 0)));
        assertEquals("[m3]", ids(send(GetDateThread.CMD_FREE_LIST, 0, "c2", 0)));
    }

    @Test
    public void recordListFiltersByMagazineAndClass() throws Exception {
        Message msg = send(GetDateThread.CMD_ZZ_RECORD_LIST, "m1", 0, 1, 0);
        assertEquals("[r3]", ids(msg));
        assertEquals(1, msg.arg1);
        assertEquals("[r1, r2]", ids(send(GetDateThread.CMD_ZZ_RECORD_LIST, "m1", 0)));
    }

    @Test
    public void specialListAndDetail() throws Exception {
        assertEquals("[s1, s2]", ids(send(GetDateThread.CMD_SPECIAL_LIST, 0, 1)));
        Message msg = send(GetDateThread.CMD_SPECIALDETAIL, "s1");
        assertEquals("[i1, i2]", ids(msg));
        assertEquals(3, msg.arg1);
    }

    @Test
    public void searchMatchesTitleOrTagsOfThatType() throws Exception {
        assertEquals("[m1]", ids(send(GetDateThread.CMD_SEARCH, "sea", 0, 1)));
        // StubServer lowercases both the keyword and the title and tags before matching, so a
        // lowercase keyword finds any case.
        assertEquals("[m4]", ids(send(GetDateThread.CMD_SEARCH, "city", 0, 1, 1)));
    }

    @Test
    public void tipsAreTheHotTags() throws Exception {
        assertEquals("[t1, t2, t3]", ids(send(GetDateThread.CMD_TIPS)));
    }

    @Test
    public void cpListHoldsThatProvidersItems() throws Exception {
        assertEquals("[m3, m5]", ids(send(GetDateThread.CMD_CP_LIST, "cp2", 0, 1)));
    }

    @Test
    public void mediaListAndDetail() throws Exception {
        assertEquals("[a1]", ids(send(GetDateThread.CMD_MEDIA_LIST, 0, 1, "c1", "sea")));
        assertEquals("Star Lecture", field(send(GetDateThread.CMD_MEDIA_DETAIL, "a3"), "title"));
    }

    @Test
    public void radioListIsNewestFirstAndDetailMatchesTheNumber() throws Exception {
        // StubServer sorts on date newest first by comparing the text in reverse, which keeps
        // year-month-day dates in time order; four records make a page of three and a second page
        // holding only the fourth.
        assertEquals("[p2, p4, p3]", ids(send(GetDateThread.CMD_RADIO, 0, 1)));
        assertEquals("[p1]", ids(send(GetDateThread.CMD_RADIO, 1, 2)));
        Message msg = send(GetDateThread.CMD_RADIODETAIL, "p2", "12");
        assertEquals("2026-12-07", field(msg, "date"));
        // Expects the number, 12, back as arg1; a number no record has, 11, gives 404.
        assertEquals(12, msg.arg1);
        assertEquals(404, status(send(GetDateThread.CMD_RADIODETAIL, "p2", "11")));
    }

    @Test
    public void voiceMagazineListHoldsTypeOne() throws Exception {
        assertEquals("[m4, m5]", ids(send(GetDateThread.CMD_VOICEMAGAZINE_LIST, 0, 1)));
    }

    @Test
    public void messagePushListsTheMessages() throws Exception {
        assertEquals("[n1, n2]", ids(send(GetDateThread.CMD_MESSAGE_PUSH)));
    }

    @Test
    public void behaviourAndFeedbackAreKept() throws Exception {
        List<?> behaviour = Arrays.asList(info("id", "m1", "action", "read"), info("id", "a1", "action", "play"));
        // saved counts the record fields StubServer received: two for the behaviour list, one for
        // the feedback.
        assertEquals("2", field(send(GetDateThread.CMD_UPLOAD_BEHAVIOR, behaviour), "saved"));
        List<?> feedback = Arrays.asList(info("content", "More science, please"));
        assertEquals("1", field(send(GetDateThread.CMD_FEEDBACK, feedback), "saved"));
    }

    @Test
    public void userModifyChangesThisDevicesUser() throws Exception {
        // StubServer copies every sent field but device into this device's user, so the change
        // shows in the next authentication.
        assertEquals("Lin", field(send(GetDateThread.CMD_USER_MODIFY, "{\"name\":\"Lin\"}"), "name"));
        Message user = send(GetDateThread.CMD_AUTHENTICATION);
        assertEquals("Lin", field(user, "name"));
        assertEquals(DEVICE, field(user, "device"));
    }

    @Test
    public void collectionHoldsWhatWasAddedAndNotWhatWasTakenAway() throws Exception {
        Message msg = send(GetDateThread.CMD_SUBMIT_COLLECTION, info("id", "m1", "type", "0", "flag", "1"));
        assertEquals(1, msg.arg1);
        // count is this user's collection size after the change; each submit first drops any entry
        // with that id for the user, so flag 0 on m1 leaves only m3.
        assertEquals("1", field(msg, "count"));
        send(GetDateThread.CMD_SUBMIT_COLLECTION, info("id", "m3", "type", "0", "flag", "1"));
        send(GetDateThread.CMD_SUBMIT_COLLECTION, info("id", "m1", "type", "0", "flag", "0"));
        assertEquals("[m3]", ids(send(GetDateThread.CMD_USER_COLLECTION, 0, 1, "0")));
    }

    @Test
    public void nonNumericFlagReports9001AndSubmitsNothing() throws Exception {
        send(GetDateThread.CMD_SUBMIT_COLLECTION, info("id", "m1", "flag", "1"));
        // The collection still holds only the first m1, so the rejected submit sent nothing; the
        // empty type is skipped as a filter.
        assertEquals(9001, status(send(GetDateThread.CMD_SUBMIT_COLLECTION, info("id", "m1", "flag", "yes"))));
        assertEquals("[m1]", ids(send(GetDateThread.CMD_USER_COLLECTION, 0, 1, "")));
    }

    @Test
    public void numUpdateRaisesTheCountEachTime() throws Exception {
        assertEquals("6", field(send(GetDateThread.CMD_NUM_UPDATE, "m1", "reads"), "reads"));
        Message msg = send(GetDateThread.CMD_NUM_UPDATE, "m1", "reads", 4, null);
        // Each call adds one to reads, so the second returns one more than the first; the id comes
        // back in resultObject4, the third argument 4 as arg1 and a null fourth as arg2 -1.
        assertEquals("7", field(msg, "reads"));
        assertEquals("m1", ((HttpResult) msg.obj).getResultObject4());
        assertEquals(4, msg.arg1);
        assertEquals(-1, msg.arg2);
    }
}
