/*
 * Turns each app request into one form POST and its JSON answer into an HttpResult. The public
 * methods only choose a path and name-value pairs; post adds the device id, encodes the body,
 * reads the whole answer and hands its data to parse, which makes BaseInfo records of JSON
 * objects. fields and records go the other way, flattening BaseInfo records into pairs for post.
 * The class keeps no state of its own and reads SysConfig.SERVER_URL on every call, so a new
 * address takes effect from the next request. Network and JSON failures are thrown to the caller.
 */
package com.brinofen.ivrclient.control;

import android.content.Context;
import android.provider.Settings;

import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server requests. Each one posts its form fields, with this device's id, to
 * SysConfig.SERVER_URL + path; the JSON answer's status and data (a BaseInfo, or a List of them)
 * go into the HttpResult. A page is counted from 1.
 */
public class HttpManager {
    /**
     * Built eagerly when the class loads; it has no fields, so one shared instance serves every
     * caller.
     */
    private static final HttpManager instance = new HttpManager();

    public static HttpManager getInstance() {
        return instance;
    }

    public HttpResult getKey(Context context) throws IOException, JSONException {
        return post(context, "key");
    }

    public HttpResult getAuthentication(Context context) throws IOException, JSONException {
        return post(context, "user");
    }

    /** userInfo: a JSON object of the user's fields to change. */
    public HttpResult getUserModify(Context context, String userInfo) throws IOException, JSONException {
        // The JSON text goes through parse to a BaseInfo and back out as pairs, so {"name":"x"} is
        // posted as name=x beside the device field. Text that is not a JSON object throws
        // JSONException before anything is sent.
        return post(context, "user", fields((BaseInfo) parse(new JSONObject(userInfo))));
    }

    public HttpResult getAdList(Context context) throws IOException, JSONException {
        return post(context, "list/ad");
    }

    public HttpResult getSpecialAdList(Context context) throws IOException, JSONException {
        return post(context, "list/specialad");
    }

    public HttpResult getSPInfo(Context context) throws IOException, JSONException {
        return post(context, "detail/sp");
    }

    public HttpResult getHomeMainList(Context context, int page) throws IOException, JSONException {
        return post(context, "list/magazine", "page", "" + page);
    }

    /** Type 0 is a magazine to read, 1 a voice magazine. */
    public HttpResult getMagazineList(Context context, int page) throws IOException, JSONException {
        return post(context, "list/magazine", "page", "" + page, "type", "1");
    }

    public HttpResult getMagazineDetail(Context context, String id) throws IOException, JSONException {
        return post(context, "detail/magazine", "id", id);
    }

    public HttpResult getCategoryList(Context context) throws IOException, JSONException {
        return post(context, "list/category");
    }

    /** An empty type takes magazines of every type; so does an empty category elsewhere. */
    public HttpResult getOneCategoryList(Context context, String categoryId, int page, String type)
            throws IOException, JSONException {
        return post(context, "list/magazine", "category", categoryId, "page", "" + page, "type", type);
    }

    public HttpResult getFreeList(Context context, int page, String categoryId) throws IOException, JSONException {
        // An empty categoryId still goes as category=, which StubServer skips as a filter, so
        // every free magazine comes back.
        return post(context, "list/magazine", "page", "" + page, "free", "1", "category", categoryId);
    }

    public HttpResult getCPList(Context context, String cpId, int page) throws IOException, JSONException {
        return post(context, "list/magazine", "cp", cpId, "page", "" + page);
    }

    public HttpResult searchList(Context context, String keyword, int page, Integer type)
            throws IOException, JSONException {
        return post(context, "list/magazine", "q", keyword, "page", "" + page, "type", "" + type);
    }

    public HttpResult getHotTags(Context context) throws IOException, JSONException {
        return post(context, "list/tag");
    }

    public HttpResult getRecordList(Context context, String magazineId, int page, int classType)
            throws IOException, JSONException {
        return post(context, "list/record", "magazine", magazineId, "page", "" + page, "classType", "" + classType);
    }

    public HttpResult getSpecialList(Context context, int page) throws IOException, JSONException {
        return post(context, "list/special", "page", "" + page);
    }

    public HttpResult getSpecialDetail(Context context, String specialId, int page, int classType)
            throws IOException, JSONException {
        return post(context, "list/specialitem", "special", specialId, "page", "" + page, "classType", "" + classType);
    }

    public HttpResult getMediaList(Context context, int page, String categoryId, String keyword)
            throws IOException, JSONException {
        return post(context, "list/media", "page", "" + page, "category", categoryId, "q", keyword);
    }

    public HttpResult getMediaDetail(Context context, String id) throws IOException, JSONException {
        return post(context, "detail/media", "id", id);
    }

    /** Newest first. */
    public HttpResult getRadioList(Context context, int page) throws IOException, JSONException {
        return post(context, "list/radio", "page", "" + page, "order", "date");
    }

    public HttpResult getRadioDetail(Context context, String id, String num) throws IOException, JSONException {
        return post(context, "detail/radio", "id", id, "num", num);
    }

    public HttpResult getMessagePush(Context context) throws IOException, JSONException {
        return post(context, "list/message");
    }

    public HttpResult saveBehaviour(Context context, List<BaseInfo> records) throws IOException, JSONException {
        return post(context, "save/behaviour", records(records));
    }

    public HttpResult SubmitFeedBack(Context context, List<BaseInfo> records) throws IOException, JSONException {
        return post(context, "save/feedback", records(records));
    }

    /** Its "flag" 1 adds the item to the user's collection, any other takes it away. */
    public HttpResult submitCollection(Context context, BaseInfo item) throws IOException, JSONException {
        return post(context, "collect", fields(item));
    }

    public HttpResult getUserCollection(Context context, int page, String type) throws IOException, JSONException {
        return post(context, "list/collection", "page", "" + page, "type", type);
    }

    /** Raises the item's count of that name by one; the answer is the item. */
    public HttpResult getNumUpdate(Context context, String id, String countName) throws IOException, JSONException {
        return post(context, "count", "id", id, "name", countName);
    }

    public HttpResult getPay(Context context, String productId, String price, String payType)
            throws IOException, JSONException {
        return post(context, "pay", "id", productId, "price", price, "payType", payType);
    }

    public HttpResult getUserMonthly(Context context) throws IOException, JSONException {
        return post(context, "monthly");
    }

    public HttpResult getUserPurchased(Context context, int page, Integer type) throws IOException, JSONException {
        return post(context, "list/purchase", "page", "" + page, "type", "" + type);
    }

    public HttpResult getAllUserPurchased(Context context, Integer type) throws IOException, JSONException {
        // With no page field, StubServer returns every matching purchase at once instead of one
        // page.
        return post(context, "list/purchase", "type", "" + type);
    }

    /**
     * Every request goes through here; fields are name-value pairs as form takes them, sent after
     * the device pair. The answer must be a JSON object with an int status; data may be absent,
     * and then the result's object is null.
     */
    private HttpResult post(Context context, String path, String... fields) throws IOException, JSONException {
        // ANDROID_ID identifies the device to the server; StubServer finds or makes its user by
        // this value.
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The path is appended with no separator, so SERVER_URL must end in a slash, as its
        // default does.
        HttpURLConnection connection = (HttpURLConnection) new URL(SysConfig.SERVER_URL + path).openConnection();
        // Writing to the connection's output makes HttpURLConnection send a POST rather than a
        // GET.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // With no fields the body ends in a bare '&', as in device=...&; StubServer skips that
            // empty pair.
            out.write((form("device", device) + "&" + form(fields)).getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // answer as one token; an empty answer throws NoSuchElementException.
            answer = in.useDelimiter("\\A").next();
        }
        JSONObject json = new JSONObject(answer);
        HttpResult result = new HttpResult();
        // getInt throws JSONException when status is missing, so such an answer never becomes an
        // HttpResult.
        result.setStatus(json.getInt("status"));
        result.setResultObject(parse(json.opt("data")));
        return result;
    }

    /**
     * Converts decoded JSON for HttpResult: an array becomes a List<BaseInfo>, an object a
     * BaseInfo, and anything else, null included, is returned unchanged.
     */
    private static Object parse(Object data) throws JSONException {
        if (data instanceof JSONArray) {
            List<BaseInfo> list = new ArrayList<>();
            // Each element is parsed in turn and cast to BaseInfo, so an array must hold only
            // objects; a nested array or a plain value throws ClassCastException.
            for (int i = 0; i < ((JSONArray) data).length(); i++)
                list.add((BaseInfo) parse(((JSONArray) data).get(i)));
            return list;
        }
        if (data instanceof JSONObject) {
            BaseInfo info = new BaseInfo();
            for (Iterator<String> keys = ((JSONObject) data).keys(); keys.hasNext();) {
                String key = keys.next();
                // Values are kept as the Strings that getString gives, so callers compare text
                // such as "6", not numbers.
                info.setInfo(key, ((JSONObject) data).getString(key));
            }
            return info;
        }
        return data;
    }

    /** Name, value, name, value... as form fields; a null value is sent empty. */
    private static String form(String... fields) throws IOException {
        // URLEncoder.encode with a charset name declares UnsupportedEncodingException, an
        // IOException, which is why form throws it.
        StringBuilder form = new StringBuilder();
        // Steps two at a time, so fields must come in pairs; an odd count throws
        // ArrayIndexOutOfBoundsException. Each part is URL-encoded, so a value holding & or =
        // cannot split a field.
        for (int i = 0; i < fields.length; i += 2)
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        return form.toString();
    }

    /**
     * Flattens a record into name, value pairs in the map's insertion order, ready for form.
     */
    private static String[] fields(BaseInfo info) {
        List<String> fields = new ArrayList<>();
        for (Map.Entry<String, Object> field : info.getInfos().entrySet()) {
            fields.add(field.getKey());
            // String.valueOf turns a null value into the text null, unlike form's empty value for
            // a null.
            fields.add(String.valueOf(field.getValue()));
        }
        return fields.toArray(new String[0]);
    }

    /** Each record goes as one "record" field, its own fields form-encoded within it. */
    private static String[] records(List<BaseInfo> records) throws IOException {
        // For records [{id=m1, action=read}] the inner form gives id=m1&action=read, and post
        // encodes that again, so the body carries record=id%3Dm1%26action%3Dread; StubServer
        // decodes the field once, then parses it as a form of its own.
        List<String> fields = new ArrayList<>();
        for (BaseInfo record : records) {
            fields.add("record");
            fields.add(form(fields(record)));
        }
        return fields.toArray(new String[0]);
    }
}
