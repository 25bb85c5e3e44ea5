/*
 * Runs one network request on a pooled worker thread and delivers its HttpResult to a Handler as a
 * Message whose what is the command code. The constructor takes the Handler, a command code and
 * positional arguments, and run switches on the code to call the matching HttpManager method with
 * the application Context. Bad or missing arguments and thrown exceptions are also reported as a
 * result with a status (9002 or 9001) rather than propagated. start queues the task with the
 * ThreadPoolManager singleton, run reports back to it through complete, and cancel suppresses
 * delivery for every command except behavior upload.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;

import java.util.List;

import org.yfzx.utils.LogUtil;
import org.yfzx.utils.ToastUtil;
import org.yfzx.utils.thread.SimpleTask;
import org.yfzx.utils.thread.ThreadPoolManager;

/**
 * A single-use task: each instance carries one command and its arguments, and run sends at most
 * one Message for it.
 */
public class GetDateThread extends SimpleTask {
    /**
     * Each CMD_ value selects one branch of run and is echoed back as Message.what, so receivers
     * tell results apart by comparing msg.what with these constants; the codes are all distinct
     * but not contiguous.
     */
    public static final int CMD_AUTHENTICATION = 46;
    public static final int CMD_ZZ_RECORD_LIST = 7;
    public static final int CMD_LOGIN = 14;
    public static final int CMD_CHECK_VERSION = 1; // 检测版本
    public static final int CMD_AD_List = 2; // 广告
    public static final int CMD_HOME_MAIN = 3; // 首页
    public static final int CMD_MAGAZINE_DETAIL = 4; // 期刊详情
    public static final int CMD_SORT = 5; // 分类
    public static final int CMD_CATEGORY_LIST = 6; // 分类
    public static final int CMD_SEARCH = 8; // 搜索
    public static final int CMD_TIPS = 9; // 标签
    public static final int CMD_UPLOAD_BEHAVIOR = 10; // 上传行为
    public static final int CMD_CP_LIST = 12;
    public static final int CMD_LOGIN_CODE = 13;
    public static final int CMD_MEDIA_LIST = 16;// 获取音频列表
    public static final int CMD_MEDIA_DETAIL = 17;// 获取音频详情
    public static final int CMD_USER_MODIFY = 18;// 用户操作
    public static final int CMD_USER_COLLECTION = 19;// 获取用户收藏
    public static final int CMD_USER_XIEYI = 20;// 获取阅读协议
    public static final int CMD_SUBMIT_COLLECTION = 21;// 提交收藏
    public static final int CMD_NUM_UPDATE = 22;// 数字更新
    public static final int CMD_RADIO = 23;// 最新电台
    public static final int CMD_FEEDBACK = 27; // 意见反馈
    public static final int CMD_MESSAGE_PUSH = 28; // 消息推送
    public static final int CMD_SPECIAL_LIST = 40; // 专题列表
    public static final int CMD_SPECIALDETAIL = 41; // 专题详情
    public static final int CMD_SPECIAL_ADLIST = 42; // 专题轮换广告列表
    public static final int CMD_FREE_LIST = 43; // 免费期刊列表
    public static final int CMD_PAY = 44; // 发起支付
    public static final int CMD_USER_PURCHASED = 45; // 用户期刊购买历史列表
    public static final int CMD_VOICEMAGAZINE_LIST = 102; // 音频
    public static final int CMD_RADIODETAIL = 47; // 电台详情
    public static final int CMD_USER_MONTHLY = 48; // 包月状态
    public static final int CMD_SP_INFO = 101;
    public static final int CMD_KEY = 666;
    public static final int CMD_ALL_PURCHASED_LIST = 103;// 获取全量用户期刊购买历史
    /**
     * Receiver of the result Message; cancel sets it to null, and run then skips sending.
     */
    Handler handler;
    /**
     * Command code chosen at construction; it selects the switch branch and becomes msg.what.
     */
    int controlId;
    /**
     * Set only by cancel; checked before the request and again in finally to decide whether the
     * result is delivered.
     */
    boolean isCancel = false;
    /**
     * Positional arguments whose meaning and count depend on controlId; the casts in run throw
     * ClassCastException on a wrong type, which ends as status 9001.
     */
    public Object[] objects;
    /**
     * Application context fetched from MyApplication rather than passed in by the caller; cancel
     * clears it.
     */
    private Context context;

    /**
     * Only stores its inputs; nothing runs until start hands the task to the pool.
     */
    public GetDateThread(Handler handler, int controlId, Object... objects) {
        this.handler = handler;
        this.controlId = controlId;
        this.objects = objects;
        context = MyApplication.getInstance().getApplicationContext();

    }

    /**
     * Fills one Message in the switch, replaces its obj with a status-only HttpResult on failure,
     * and sends it from finally so every non-cancelled path reports exactly once.
     */
    @Override
    public void run() {
        // A task cancelled before it starts returns here, outside the try, so neither a message
        // nor ThreadPoolManager.complete follows.
        if (isCancel)
            return;
        // Created before the try so the catch blocks and finally can all write to the same
        // Message.
        Message msg = new Message();
        try {
            // This return is inside the try, so finally still runs and applies its own cancel
            // rule.
            if (isCancel)
                return;

            // status 9002 marks missing or invalid arguments
            switch (controlId) {
            // Commands with no arguments pass only the context and set obj; arg1 and arg2 stay 0.
            case CMD_KEY:
                msg.obj = HttpManager.getInstance().getKey(context);
                break;
            case CMD_CHECK_VERSION:

                break;
            case CMD_AD_List:
                msg.obj = HttpManager.getInstance()
                        .getAdList(context);
                break;
            case CMD_HOME_MAIN:
                // Layout is [existing page count, refresh type]; the refresh type is echoed in
                // arg1 so the receiver knows whether to replace or append. Example: {3, 2}
                // requests page 4 with arg1 = 2.
                if (objects != null && objects.length >= 2) {
                    HttpResult homemain = HttpManager.getInstance()
                            .getHomeMainList(
                                    context,
                                    caculatePageIndex((Integer) objects[1],
                                            (Integer) objects[0]));
                    msg.obj = homemain;
                    msg.arg1 = (Integer) objects[1];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_MAGAZINE_DETAIL:
                // objects[0] is the String id of the detail to load; nothing is echoed in arg1 or
                // arg2.
                if (objects != null && objects.length >= 1) {
                    HttpResult magazineDetail = HttpManager.getInstance()
                            .getMagazineDetail(context, (String) objects[0]);
                    msg.obj = magazineDetail;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_SORT:
                msg.obj = HttpManager.getInstance().getCategoryList(context);
                break;
            case CMD_CATEGORY_LIST:
                // Layout is [String, existing page count, String, refresh type]; the page index
                // comes from objects[3] and objects[1], and objects[3] is echoed in arg1.
                if (objects != null && objects.length >= 4) {
                    HttpResult category = HttpManager.getInstance()
                            .getOneCategoryList(context, (String) objects[0],
                                    caculatePageIndex((Integer) objects[3],
                                            (Integer) objects[1]),
                                    (String) objects[2]);
                    msg.obj = category;
                    msg.arg1 = (Integer) objects[3];

                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_SPECIAL_ADLIST:
                msg.obj = HttpManager.getInstance().getSpecialAdList(context);
                break;
            case CMD_FREE_LIST:
                // Layout is [existing page count, String, refresh type], with the refresh type
                // echoed in arg1.
                if (objects != null && objects.length >= 3) {
                    HttpResult free = HttpManager.getInstance().getFreeList(
                            context,
                            caculatePageIndex((Integer) objects[2],
                                    (Integer) objects[0]), (String) objects[1]);
                    msg.obj = free;
                    msg.arg1 = (Integer) objects[2];

                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_ZZ_RECORD_LIST:
                if (objects != null && objects.length >= 1) {
                    // With fewer than four arguments classType defaults to 0 and refreshType to 3,
                    // a value caculatePageIndex maps to page 1.
                    int classType = 0, refreshType = 3;
                    if (objects.length >= 4) {
                        classType = (Integer) objects[2];
                        refreshType = (Integer) objects[3];
                    }
                    // Kept as Integer; a null objects[1] is only unboxed inside caculatePageIndex,
                    // where it throws and the message carries status 9001.
                    Integer existPageCount = null;
                    if (objects.length > 1) {
                        existPageCount = (Integer) objects[1];
                    }
                    // With one argument the page is fixed at 1. Example: {"id", 2, 5, 2} loads
                    // page 3 with arg1 = 5, arg2 = 2, while {"id", 2} loads page 1 because
                    // refreshType stays 3.
                    HttpResult record = HttpManager.getInstance().getRecordList(
                            context, (String) objects[0],
                            objects.length > 1 ? caculatePageIndex(refreshType, existPageCount) : 1,
                            classType);
                    msg.obj = record;
                    msg.arg1 = classType;
                    msg.arg2 = refreshType;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_SPECIAL_LIST:
                if (objects != null && objects.length >= 2) {
                    HttpResult special = HttpManager.getInstance()
                            .getSpecialList(
                                    context,
                                    caculatePageIndex((Integer) objects[1],
                                            (Integer) objects[0]));
                    msg.obj = special;
                    msg.arg1 = (Integer) objects[1];

                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_SPECIALDETAIL:
                if (objects != null && objects.length >= 1) {
                    // Same layout as the record list, but classType defaults to 3 instead of 0.
                    // Example: {"id", 4} asks for page 1 with arg1 = 3, arg2 = 3.
                    int classType = 3, refreshType = 3;
                    if (objects.length >= 4) {
                        classType = (Integer) objects[2];
                        refreshType = (Integer) objects[3];
                    }
                    HttpResult specialDetail = HttpManager.getInstance()
                            .getSpecialDetail(context, (String) objects[0],
                                    objects.length > 1?caculatePageIndex(refreshType, (Integer) objects[1]):1,
                                    classType);

                    msg.obj = specialDetail;
                    msg.arg1 = classType;
                    msg.arg2 = refreshType;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_SEARCH:
                if (objects != null && objects.length >= 3) {
                    // Layout is [String, existing page count, refresh type, optional Integer]; the
                    // optional fourth value is passed as the search type and defaults to 0.
                    Integer type = 0;
                    if (objects.length > 3)
                        type = (Integer) objects[3];

                    HttpResult hr = HttpManager.getInstance().searchList(
                            context, (String) objects[0],
                            caculatePageIndex((Integer) objects[2],
                                    (Integer) objects[1]), type);
                    msg.obj = hr;
                    msg.arg1 = (Integer) objects[2];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_TIPS:

                HttpResult tips = HttpManager.getInstance().getHotTags(context);
                msg.obj = tips;
                break;
            case CMD_UPLOAD_BEHAVIOR:
                // objects[0] is a raw List passed straight to saveBehaviour; this is the one
                // command whose result finally still sends after a cancel.
                if (objects != null && objects.length >= 1) {
                    HttpResult behaviour = HttpManager.getInstance()
                            .saveBehaviour(context, (List) objects[0]);
                    msg.obj = behaviour;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_CP_LIST:
                // Layout is [String, existing page count, refresh type], with the refresh type
                // echoed in arg1.
                if (objects != null && objects.length >= 3) {
                    HttpResult hr = HttpManager.getInstance().getCPList(context,
                            (String) objects[0],
                            caculatePageIndex((Integer) objects[2],
                                    (Integer) objects[1]));
                    msg.obj = hr;
                    msg.arg1 = (Integer) objects[2];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_MEDIA_LIST:
                // Layout is [existing page count, refresh type, String, String]; only the refresh
                // type is echoed, in arg1.
                if (objects != null && objects.length >= 4) {
                    HttpResult hr = HttpManager.getInstance().getMediaList(
                            context,
                            caculatePageIndex((Integer) objects[1],
                                    (Integer) objects[0]),
                            (String) objects[2], (String) objects[3]);

                    msg.obj = hr;
                    msg.arg1 = (Integer) objects[1];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_MEDIA_DETAIL:
                if (objects != null && objects.length >= 1) {
                    HttpResult hr = HttpManager.getInstance().getMediaDetail(
                            context, (String) objects[0]);
                    msg.obj = hr;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_USER_MODIFY:
                if (objects != null && objects.length >= 1) {
                    HttpResult hr = HttpManager.getInstance().getUserModify(
                            context, (String) objects[0]);
                    msg.obj = hr;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_USER_COLLECTION:
                // Layout is [existing page count, refresh type, String], with the refresh type
                // echoed in arg1.
                if (objects != null && objects.length >= 3) {
                    HttpResult hr = HttpManager.getInstance().getUserCollection(
                            context,
                            caculatePageIndex((Integer) objects[1],
                                    (Integer) objects[0]),
                            (String) objects[2]);
                    msg.obj = hr;
                    msg.arg1 = (Integer) objects[1];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_SUBMIT_COLLECTION:
                // The instanceof test makes a non-BaseInfo first argument report 9002 instead of
                // failing in a cast.
                if (objects != null && objects.length >= 1
                        && objects[0] instanceof BaseInfo) {
                    BaseInfo controlSubmit = (BaseInfo) objects[0];
                    String type = (String) controlSubmit.getInfo("flag");
                    // A null or empty "flag" entry leaves flag at 0, which is then reported in
                    // arg1.
                    int flag = 0;
                    // The flag is parsed before the request is sent, so a non-numeric "flag"
                    // reports 9001 without submitting anything.
                    if (type != null && !type.equals(""))
                        flag = Integer.valueOf(type);
                    HttpResult hr = HttpManager.getInstance().submitCollection(
                            context, controlSubmit);
                    msg.obj = hr;
                    // arg1 carries the parsed flag; arg2 is set only when a second argument is
                    // given, and is otherwise 0.
                    msg.arg1 = flag;
                    if (objects.length > 1) {
                        msg.arg2 = (Integer) objects[1];
                    }

                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_NUM_UPDATE:
                // objects[0] is copied into the result's resultObject4, so the receiver can tell
                // which id the counts belong to.
                if (objects != null && objects.length >= 2) {
                    HttpResult hr = HttpManager.getInstance().getNumUpdate(
                            context, (String) objects[0], (String) objects[1]);
                    hr.setResultObject4(objects[0]);
                    msg.obj = hr;
                    // arg1 and arg2 are filled only when SysConfig.bNewVersion is set and exactly
                    // four arguments are given. A null value becomes -1; otherwise its toString is
                    // parsed, so "7" gives 7 and a non-numeric value ends as 9001.
                    if (SysConfig.bNewVersion && objects.length == 4) {
                        msg.arg1 = objects[2] == null ? -1 : Integer
                                .valueOf(objects[2].toString());
                        msg.arg2 = objects[3] == null ? -1 : Integer
                                .valueOf(objects[3].toString());
                    }

                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_RADIO:
                if (objects != null && objects.length >= 2) {
                    HttpResult hr = HttpManager.getInstance().getRadioList(
                            context,
                            caculatePageIndex((Integer) objects[1],
                                    (Integer) objects[0]));

                    msg.obj = hr;
                    msg.arg1 = (Integer) objects[1];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_FEEDBACK:
                if (objects != null && objects.length >= 1) {
                    HttpResult hr = HttpManager.getInstance().SubmitFeedBack(
                            context, (List) objects[0]);
                    msg.obj = hr;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_MESSAGE_PUSH:
                HttpResult hr = HttpManager.getInstance()
                        .getMessagePush(context);
                msg.obj = hr;
                break;
            case CMD_PAY:
                // The three Strings go to getPay, and objects[1] and objects[0] are copied into
                // the result's resultObject2 and resultObject4 for the receiver.
                if (objects != null && objects.length >= 3) {
                    HttpResult payResult = HttpManager.getInstance().getPay(context, (String)objects[0], (String)objects[1], (String)objects[2]);
                    payResult.setResultObject2(objects[1]);
                    payResult.setResultObject4(objects[0]);
                    // Only an exact five-argument call adds objects[3] as resultObject3 and
                    // objects[4] as arg1; four arguments add neither.
                    if(objects.length==5){
                        payResult.setResultObject3(objects[3]);
                        msg.arg1 = (Integer) objects[4];
                    }
                    msg.obj = payResult;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_USER_PURCHASED:
                // Layout is [existing page count, refresh type, Integer]; the third value is
                // passed through unchanged to getUserPurchased.
                if (objects != null && objects.length >= 3) {
                    HttpResult purchasedResult = HttpManager.getInstance().getUserPurchased(context, 
                            caculatePageIndex((Integer) objects[1], (Integer) objects[0]), (Integer) objects[2]);
                    msg.obj = purchasedResult;
                    msg.arg1 = (Integer) objects[1];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_AUTHENTICATION:
                msg.obj = HttpManager.getInstance().getAuthentication(context);
                break;
            case CMD_VOICEMAGAZINE_LIST:
                if (objects != null && objects.length >= 2) {
                    HttpResult magazineListResult = HttpManager.getInstance().getMagazineList(context, 
                            caculatePageIndex((Integer) objects[1], (Integer) objects[0]));
                    
                    msg.obj = magazineListResult;
                    msg.arg1 = (Integer) objects[1];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_ALL_PURCHASED_LIST:
                // objects[0] is an Integer passed straight to getAllUserPurchased; no page index
                // is computed.
                if (objects != null && objects.length >= 1) {
                    HttpResult hrAll = HttpManager.getInstance().getAllUserPurchased(
                            context, (Integer) objects[0]);
                    msg.obj = hrAll;
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_RADIODETAIL:
                if (objects != null && objects.length >= 2) {
                    HttpResult hrRadio = HttpManager.getInstance().getRadioDetail(
                    		context, (String)objects[0], (String)objects[1]);
                    msg.obj = hrRadio;
                    // Unlike the collection flag, this String is parsed after the request has
                    // completed, so a non-numeric objects[1] discards the fetched result and
                    // reports 9001 instead.
                    msg.arg1 = Integer.valueOf((String)objects[1]);
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_USER_MONTHLY:
                // Three arguments are required, yet only objects[1] is read, as arg1; the request
                // itself takes just the context.
                if (objects != null && objects.length >= 3) {
                    HttpResult monthlyResult = HttpManager.getInstance().getUserMonthly(context);
                    msg.obj = monthlyResult;
                    msg.arg1 = (Integer) objects[1];
                } else {
                    HttpResult paramError = new HttpResult();
                    paramError.setStatus(9002);
                    msg.obj = paramError;
                }
                break;
            case CMD_SP_INFO:
                msg.obj = HttpManager.getInstance().getSPInfo(context);
                break;
            // An unmatched code sends a Message with obj left null and what set to that code.
            default:
                break;
            }
        } catch (Exception e) {
            // Any exception, including a bad cast or unboxing a null page count, replaces whatever
            // obj held with a status-only result of 9001.
            HttpResult hr = new HttpResult();
            hr.setStatus(9001);
            msg.obj = hr;
            LogUtil.e(e);
        } catch (OutOfMemoryError e) {
            // Out of memory is reported the same way as an exception, and also shows a fixed toast
            // and asks the VM to collect garbage.
            HttpResult hr = new HttpResult();
            hr.setStatus(9001);
            msg.obj = hr;
            ToastUtil.showMessage(context,
                    "\u6211\u8981\u7d2fSHI\u4e86,\u4f11\u606f\u4e00\u4e0b,\u4e00\u4f1a\u518d\u5e72\u5427\uff01");
            System.gc();
            LogUtil.e("GetDateThread", "OutOfMemoryError");

        } finally {
            // A cancelled task of any other command returns here, so it neither sends nor calls
            // complete; behavior upload goes on to both.
            if (isCancel && controlId != GetDateThread.CMD_UPLOAD_BEHAVIOR)
                return;
            msg.what = controlId;
            // Read once: a cancel() from another thread may null the field after the check.
            Handler target = handler;
            if (target != null) {
                target.sendMessage(msg);
            }
            // Tells the pool the task has finished; it runs whether or not a Handler was still
            // set.
            ThreadPoolManager.getInstance().complete(this);
        }
    }

    /**
     * Marks the task cancelled before dropping the Handler, arguments and Context, so a run
     * already in progress skips delivery at its next check.
     */
    @Override
    public void cancel() {
        super.cancel();
        this.isCancel = true;
        handler = null;
        objects = null;
        context = null;
    }

    /**
     * Queues this task with the ThreadPoolManager singleton; the same instance later reports back
     * through complete in run.
     */
    public synchronized void start() {
        ThreadPoolManager.getInstance().addTask(this);
    }

    /**
     * Turns a refresh type and the number of pages already loaded into the 1-based page to
     * request: 2 gives the next page, every other value gives page 1, and existPageCount is
     * ignored except for type 2.
     */
    private int caculatePageIndex(int refreshType, int existPageCount) {
        int pageIndex = 1;
        switch (refreshType) {
        case 0:
            pageIndex = 1;
            break;
        // Example: 3 pages already shown gives existPageCount + 1 = 4.
        case 2:
            pageIndex = existPageCount + 1;
            break;
        case 1:
            pageIndex = 1;
            break;

        // Unknown types, such as the default 3 used by the record and special-detail commands,
        // keep pageIndex at 1.
        default:
            break;
        }
        return pageIndex;
    }
}
