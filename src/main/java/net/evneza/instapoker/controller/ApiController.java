/*
 * Builds request URLs for the pack server, fetches text over HTTP and turns the JSON responses
 * into pack models and a pack listing. Every URL ends with the query from buildQueryString: the
 * shared static base, a millisecond timestamp and, when known, the device id. setDownloadArgs
 * replaces that base for all later requests. buyPack and getPack parse a GsonReturnType through
 * PackModel, give the pack a fresh random id, link each hand to it by id and position, derive each
 * hand's maximum score and make the first hand playable. registerDeviceAsync runs registration in
 * an AsyncTask and marks the device registered when it finishes.
 */
package net.evneza.instapoker.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.InstaPokerApplication;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.Action;
import net.evneza.instapoker.model.GsonReturnType;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;

public class ApiController {

    public ApiController(Context context) {
        this.context = context;
    }

    /**
     * Static base of every request's query, shared by all instances; buildQueryString appends its
     * ts and apn parameters after whatever this holds.
     */
    static String queryString = "?ver=1.0&key=YOUR_API_KEY";

    Context context;
    /**
     * Pack entry as it appears in the server's list JSON; it can also be filled from a local
     * database row through fromCursor.
     */
    public static class PackName {

        @SerializedName("name") private String name;
        @SerializedName("version") private Double version;
        @SerializedName("type") private String type;
        /**
         * Column names in the order id, web name, version, pack type, resolved from string
         * resources when the class initializes, so InstaPokerActivity.instance must already be set
         * when PackName is first used.
         */
        public static String[] columns = {
                InstaPokerActivity.instance.getString(R.string.database_pack_column_id),
                InstaPokerActivity.instance.getString(R.string.database_pack_column_web_name),
                InstaPokerActivity.instance.getString(R.string.database_pack_column_version),
                InstaPokerActivity.instance.getString(R.string.database_pack_column_pack_type)};

        public PackName() { }

        // local pack id, read from the database in fromCursor
        public String packId = "";

        /**
         * Upper-cases on read as well as on write because Gson and fromCursor assign the field
         * directly, bypassing setName; a null name throws here.
         */
        public String getName() { return this.name.toUpperCase(); }
        public void setName(String name) { this.name = name.toUpperCase(); }

        public Double getVersion() { return this.version; }
        public void setVersion(Double version) { this.version = version; }

        public String getType() { return this.type; }
        public void setType(String type) { this.type = type; }

        public String getPackId() { return this.packId; }
        public void setPackId(String packId) { this.packId = packId; }

        /**
         * Reads the cursor's current row, so the caller must position the cursor first and its
         * projection must include all four columns; the name is stored as read and upper-cased
         * only through getName.
         */
        public void fromCursor(Cursor cursor) {
            this.name = cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_web_name)));
            this.packId = cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_id)));
            this.version = cursor.getDouble(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_version)));
            this.type = cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_pack_type)));
        }
    }

    /**
     * Shape of the pack-list JSON; SerializedName maps the fields to hyphenated keys such as
     * "pack-list" and "lowest-version".
     */
    public static class PackListResponse {

        @SerializedName("packs") public ArrayList<PackName> packs;
        @SerializedName("pack-list") public ArrayList<String> handNames;
        @SerializedName("all-pack-list") public ArrayList<String> allPackList;
        @SerializedName("lowest-version") public String lowestVersion;
    }

    /**
     * Appends "&ts=" with the current epoch milliseconds, so every URL differs; with device id abc
     * the result is base + "&ts=<millis>&apn=abc", and without an id the apn part is left off.
     */
    private static String buildQueryString() {

        String result = queryString + "&ts=" + new Date().getTime();
        String deviceId = InstaPokerApplication.getAppDeviceId();
        if (deviceId != null) {
            result += "&apn=" + deviceId;
        }
        return result;
    }

    /**
     * Replaces the base for every later URL; because buildQueryString appends "&ts=" directly, the
     * new value needs its own leading "?" for the result to form a query.
     */
    public static void setDownloadArgs(String queryString) {
        ApiController.queryString = queryString;
    }

    /**
     * Plain concatenation with no separator or escaping, so any slash must come from
     * IMAGES_BASE_URL or from the name.
     */
    public static String buildImageUrl(String imageName) {

        return InstaPokerApplication.IMAGES_BASE_URL + imageName;
    }

    public static void registerDeviceAsync() {
        (new DeviceRegistrationTask()).execute();
    }

    /**
     * Sends a GET to the registration URL with the shared query, which carries the device id when
     * one is known, and returns the text HttpTextFetcher.getRequest gives back.
     */
    protected static String registerDeviceWithServer(final Context context) {
        String url = new String(InstaPokerApplication.REGISTER_BASE_URL + buildQueryString());
        return HttpTextFetcher.getRequest(url);
    }
    /**
     * Runs registerDeviceWithServer on a background thread; onPostExecute then marks the device
     * registered on the UI thread whatever text came back.
     */
    final static class DeviceRegistrationTask extends AsyncTask<Void,Void,Object> {
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return registerDeviceWithServer(InstaPokerActivity.instance);
        }

        @Override
        protected final void onPostExecute(Object result) {
            InstaPokerActivity.setDeviceAsRegistered();
        }
    }

    /**
     * Posts the signed receipt to <base>/<packName>/buy; finalCostString is appended raw after the
     * query, so it has to start with "&". Returns null when the response contains "Forbidden" or
     * parses without a pack, otherwise the parsed result with its hands prepared.
     */
    public static GsonReturnType buyPack(
            final Context context, final String packName,
            final String finalCostString, final String signedReceiptString) {

        GsonReturnType gsonPackModelReturnType = null;

        PackListDataSource.FetchType linkType = PackListDataSource.FetchType.FULL_PACK;

        // build packs from web
        final GsonBuilder gsonb = new GsonBuilder();
        gsonPackModelReturnType = new GsonReturnType();
        List<PackHand> packHands = new ArrayList<PackHand>();
        // Registers PackModel as the adapter Gson uses for GsonReturnType, so the pack and hands
        // in the response are built by that class's code.
        gsonb.registerTypeAdapter(GsonReturnType.class, new PackModel());
        Gson gson = gsonb.create();

        String response;

        String url = InstaPokerApplication.FULL_PACK_BASE_URL + "/" + packName
                + "/buy" + buildQueryString() + finalCostString;

        url = new String(url);

        // post the signed receipt to the buy url
        response = HttpTextFetcher.postRequest(url, signedReceiptString);

        if (response.contains("Forbidden")) {
            gsonPackModelReturnType = null;
        } else {

            gsonPackModelReturnType = gson.fromJson(response, GsonReturnType.class);
            PackModel newpack;
            newpack = gsonPackModelReturnType.pack;
            packHands = gsonPackModelReturnType.hands;
            if (newpack == null) {
                gsonPackModelReturnType = null;
            } else {
                newpack.setWebName(packName);
                // A fresh random UUID on each purchase, so buying the same pack twice yields two
                // separate local ids; each hand is keyed to this id.
                newpack.setId(UUID.randomUUID().toString());
                // Maximum score is 3 points per ACTION_CHOICE action; a hand with two choice
                // actions and one other action gets 6, and the counter is reset after each hand so
                // scores don't carry over.
                Integer maxHandPossible = 0;
                int positionCounter = 0;
                for (PackHand packHand : packHands) {
                    packHand.setPackID(newpack.getId());
                    packHand.setPositionInPack(positionCounter++);
                    for (Action action : packHand.getActionSet().actions()) {
                        if (action.type().equals(Action.ActionType.ACTION_CHOICE)) {
                            maxHandPossible += 3;
                        }
                    }
                    packHand.setImage(newpack.getImage_name());
                    packHand.setMaxScore(maxHandPossible);
                    maxHandPossible = 0;
                }
                // The size check keeps an empty hand list from failing; such a pack is stored with
                // zero hands.
                if (packHands.size() > 0) {
                    packHands.get(0).setState(PackHand.HandState.HAND_NOT_PLAYED);  // mark first hand as playable
                }
                newpack.setNumberOfHands(packHands.size());
            }
        }
        return gsonPackModelReturnType;
    }

    /**
     * Passes a null location, so nothing is appended after the query.
     */
    public static GsonReturnType getPack(final Context context, final String packName, final PackListDataSource.FetchType linkType) {
        return getPack(context, packName, linkType, null);
    }

    // the optional last argument is appended to the end of the url
    public static GsonReturnType getPack(final Context context, final String packName, final PackListDataSource.FetchType linkType, final String gpsLocation) {

        // build packs from web
        final GsonBuilder gsonb = new GsonBuilder();
        GsonReturnType gsonPackModelReturnType = new GsonReturnType();
        List<PackHand> packHands = new ArrayList<PackHand>();
        gsonb.registerTypeAdapter(GsonReturnType.class, new PackModel());

        Gson gson = gsonb.create();

        String response;
        String url;
        String linkname = "";
        if (linkType == PackListDataSource.FetchType.PREVIEW) {
            linkname = "preview";
        } else {
            linkname = "download";
        }

        url = InstaPokerApplication.FULL_PACK_BASE_URL + "/" + packName
                + "/" + linkname + buildQueryString();

        // Appended raw after the query string, so the value must carry its own "&name=" prefix.
        if (gpsLocation != null) {
            url += gpsLocation;
        }

        url = new String(url);

        response = HttpTextFetcher.getRequest(url);

        if (response == null || response.contains("Forbidden")) {
            gsonPackModelReturnType = null;  // pack is invalid
        } else {
            PackModel newpack;
            try {
                gsonPackModelReturnType = gson.fromJson(response, GsonReturnType.class);
                newpack = gsonPackModelReturnType.pack;
                packHands = gsonPackModelReturnType.hands;
            } catch (Exception e) {
                gsonPackModelReturnType = null;

                return null;
            }
            // Only FULL_PACK sets the purchased flag to 1; previews keep whatever value parsing
            // produced.
            if (linkType == PackListDataSource.FetchType.FULL_PACK) {
                newpack.setPurchased(1);
            }


            newpack.setWebName(packName);
            // Each download gets a new UUID, so fetching a preview and then the full pack produces
            // two distinct local ids.
            newpack.setId(UUID.randomUUID().toString());
            Integer maxHandPossible = 0;
            int positionCounter = 0;
            for (PackHand packHand : packHands) {
                packHand.setPackID(newpack.getId());
                packHand.setPositionInPack(positionCounter++);
                // Every hand shares the pack's image name.
                packHand.setImage(newpack.getImage_name());
                // Same scoring as buyPack: 3 points per ACTION_CHOICE action, reset per hand.
                for (Action action : packHand.getActionSet().actions()) {
                    if (action.type().equals(Action.ActionType.ACTION_CHOICE)) {
                        maxHandPossible += 3;
                    }
                }
                packHand.setMaxScore(maxHandPossible);
                maxHandPossible = 0;
            }
            if (packHands.size() > 0) {
                packHands.get(0).setState(PackHand.HandState.HAND_NOT_PLAYED);  // mark first hand as playable
            }

            newpack.setNumberOfHands(packHands.size());

        }

        return gsonPackModelReturnType;
    }

    /**
     * GETs the pack-list URL and parses it with plain Gson and no adapters. A null response
     * returns null; if parsing throws, the error is dropped and the freshly made PackListResponse
     * with all fields null is returned; if the request throws, the stack trace is printed and the
     * same object is returned.
     */
    public static PackListResponse getListOfPacks() {

        PackListResponse packListResponse = new PackListResponse();
        String response = new String();
        String url = InstaPokerApplication.PACK_LIST_URL + buildQueryString();

        url = new String(url);
        try {
            response = HttpTextFetcher.getRequest(url);

            if (response == null) {
                packListResponse = null;  // pack is invalid
            } else {
                try {
                    Gson gson = new Gson();
                    packListResponse = gson.fromJson(response, PackListResponse.class);
                } catch (Exception e) {
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return packListResponse;
    }
}
