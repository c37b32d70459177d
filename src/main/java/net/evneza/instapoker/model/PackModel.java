/*
 * Holds one pack's catalogue data and the player's progress in it, and moves that data between
 * three forms: pack JSON read by the custom deserialize adapter, database rows written by
 * toContentValues, and rows read back by fromCursor. Enum fields go into the database as ordinals
 * and come back by indexing values(), so the constant order in PackType and PackState is part of
 * the stored format. Scoring flows from handComplete through updateScore into setCurrentScore,
 * which keeps bestScore and, on a first play, firstScore in step. Column names come from string
 * resources of the running InstaPokerActivity instance, which must exist before this class is
 * loaded or any row is read.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PackModel extends BaseModel implements JsonDeserializer<GsonReturnType>, Cloneable {
    /**
     * Ordinal positions are written to the pack_type column and read back through values()[i], so
     * inserting or reordering constants changes the meaning of stored rows. The JSON "type" value
     * is the same ordinal, e.g. 4 selects PACK_BUNDLE.
     */
    public enum PackType {
        PACK_INAPP,
        PACK_FREE,
        PACK_BONUS,
        PACK_SUBSCRIPTION,
        PACK_BUNDLE,
        PACK_POWER_TRAINER,
    }
    /**
     * Stored by ordinal in the state column just like PackType, so the same ordering rule applies;
     * a new pack starts as PACK_NOT_PLAYED.
     */
    public enum PackState {
        PACK_NOT_LOADED,
        PACK_LOADING_PREVIEW,
        PACK_PREVIEW,
        PACK_LOADING_FULL,
        PACK_NOT_PLAYED,
        PACK_PLAYING,
        PACK_COMPLETED,
        PACK_LOADING_FULL_INAPP,
    }

    /**
     * Maps the four known type words to constants; any other word returns null, and a null
     * argument throws NullPointerException because equals is called on it. PACK_SUBSCRIPTION and
     * PACK_POWER_TRAINER have no word here.
     */
    public static PackType packTypeFromString(String ptStr) {
        if (ptStr.equals("inapp")) {
            return PackType.PACK_INAPP;
        } else if (ptStr.equals("free")) {
            return PackType.PACK_FREE;
        } else if (ptStr.equals("bonus_pack_overlay")) {
            return PackType.PACK_BONUS;
        } else if (ptStr.equals("bundle")) {
            return PackType.PACK_BUNDLE;
        }
        return null;
    }

    /**
     * Column names for pack queries, resolved once during class initialization from
     * InstaPokerActivity.instance, so that instance must be set before PackModel is first used or
     * initialization fails with a NullPointerException.
     */
    public static String[] columns = {
            InstaPokerActivity.instance.getString(R.string.database_pack_column_id),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_name),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_author),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_description),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_bio),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_image_name),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_level),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_order_in_list),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_price),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_sku),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_version),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_first_play),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_pack_type),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_state),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_purchased),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_web_name),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_new_pack),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_number_of_hands),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_number_of_games_played),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_bundle_pack_list),
    };
    
    /**
     * Exposed fields carry the JSON key names Gson uses when it maps fields by reflection. The
     * hand-written deserialize below reads its own keys and never reads "id", so a deserialized
     * pack keeps a fresh random UUID here until setId replaces it.
     */
    @Expose
    @SerializedName("id")
    String packId = UUID.randomUUID().toString();
    @Expose
    @SerializedName("name")
    String packName = "unnamed";
    @Expose
    @SerializedName("author")
    String packAuthor = "unknown";
    @Expose
    @SerializedName("description")
    String packDescription = "A Great New Pack" ;
    @Expose
    @SerializedName("bio")
    String packBio = "";
    @Expose
    @SerializedName("image")
    String imageName = "";
    @Expose
    @SerializedName("level")
    Integer packLevel = -1;
    @Expose
    @SerializedName("price")
    Float packPrice = new Float(0);
    @Expose
    @SerializedName("sku")
    Integer packSku = 0;
    @Expose
    @SerializedName("version")
    Double packVersion = 1.0;
    @Expose
    @SerializedName("bonus_pack_overlay")
    Integer packBonus = 0;
    /**
     * Treated as a flag: while it equals 1, setCurrentScore copies each score into firstScore.
     * deserialize leaves it at 1; the JSON "new" value goes to newPack instead.
     */
    @Expose
    @SerializedName("new")
    Integer firstPlay = 1;
    @Expose
    @SerializedName("type")
    PackType packType = PackType.PACK_INAPP;
    @Expose
    @SerializedName("packs")
    String bundlePackList = "";
    @Expose
    @SerializedName("belong_to_bundle")
    Integer belongToBundle = 0;

    /**
     * Fields from here down are not exposed to Gson; they hold local play and purchase state and
     * reach storage only through toContentValues and fromCursor.
     */
    int numberOfGamesPlayed = 0;
    PackState packState = PackState.PACK_NOT_PLAYED;
    Integer firstScore = 0;
    int currentScore = 0;
    int bestScore = 0;
    String title = "Title";
    Integer purchased = 0;
    String webName = null;
    Integer numberOfHands = 0;
    Integer newPack = 0;
    /**
     * Sort key for CustomComparator; the default -1 places an unordered pack ahead of any pack
     * with a non-negative position.
     */
    Integer orderInList = -1;

    public Integer getOrderInList() {
        return orderInList;
    }

    public void setOrderInList(Integer orderInList) {
        this.orderInList = orderInList;
    }

    /**
     * Clears the running tally only; bestScore, firstScore and firstPlay survive a reset.
     */
    public void resetPack() {
        numberOfGamesPlayed = 0;
        currentScore = 0;
    }

    public Integer getNumberOfHands() {
        return numberOfHands;
    }

    public void setNumberOfHands(Integer numberOfHands) {
        this.numberOfHands = numberOfHands;
    }

    public Integer getNewPack() {
        return this.newPack;
    }
    public void setNewPack(Integer newPack) {
        this.newPack = newPack;
    }

    /**
     * Shallow copy through Object.clone. The class implements Cloneable, so the catch is not
     * expected to run. The fields declared here are primitives, strings, boxed numbers and enums,
     * none of which can be changed in place, so the copy and the original share no mutable state
     * from this class.
     */
    @Override
    public PackModel clone() {
        try {
            return (PackModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
    
    
    public Integer getNumberOfGamesPlayed() {
        return numberOfGamesPlayed;
    }

    public void setNumberOfGamesPlayed(int numberOfGamesPlayed) {
        this.numberOfGamesPlayed = numberOfGamesPlayed;
    }

    /**
     * The score is recorded before the game count grows, e.g. a pack at 2 games with best 40 given
     * a hand of 55 ends at 3 games with current and best both 55.
     */
    public void handComplete(Integer handScore) {
        updateScore(handScore);
        numberOfGamesPlayed++;
    }

    public String getWebName() {
        return webName;
    }

    /**
     * Stores the name upper-cased, e.g. "river" becomes "RIVER"; a null argument throws
     * NullPointerException.
     */
    public void setWebName(String webName) {
        this.webName = webName.toUpperCase();
    }

    public Integer getPurchased() {
        return this.purchased;
    }
    public void setPurchased(Integer purchased) {
        this.purchased = purchased;
    }
    
    public String getAuthor() {
        return packAuthor;
    }

    public void setAuthor(String packAuthor) {
        this.packAuthor = packAuthor;
    }

    public String getDescription() {
        return packDescription;
    }

    public void setDescription(String packDescription) {
        this.packDescription = packDescription;
    }

    public String getBio() {
        return packBio;
    }

    public void setBio(String packBio) {
        this.packBio = packBio;
    }

    public String getImage_name() {
        return imageName;
    }

    public Integer getLevel() {
        return packLevel;
    }

    public void setLevel(Integer packLevel) {
        this.packLevel = packLevel;
    }

    public Float getPrice() {
        return packPrice;
    }

    public void setPrice(Float packPrice) {
        this.packPrice = packPrice;
    }

    public Integer getSku() {
        return packSku;
    }

    public void setSku(Integer packSku) {
        this.packSku = packSku;
    }

    public Double getVersion() {
        return packVersion;
    }

    public void setVersion(Double packVersion) {
        this.packVersion = packVersion;
    }

    public Integer getBonus() {
        return packBonus;
    }

    public void setBonus(Integer packBonus) {
        this.packBonus = packBonus;
    }


    public Integer getFirstPlay() {
        return firstPlay;
    }

    public void setFirstPlay(Integer firstPlay) {
        this.firstPlay = firstPlay;
    }

    
    public PackState getState() {
        return packState;
    }

    public void setState(PackState packState) {
        this.packState = packState;
    }

    public Integer getFirstScore() {
        return firstScore;
    }

    public void setFirstScore(Integer firstScore) {
        this.firstScore = firstScore;
    }
    
    public Integer getCurrentScore() {
        return currentScore;
    }
    
    /**
     * Sets the running score and keeps bestScore as a high-water mark: with best 40, a hand of 55
     * lifts best to 55, and a later 30 leaves it at 55. While firstPlay is 1, every call also
     * overwrites firstScore, so firstScore follows the latest score until firstPlay changes. A
     * null firstPlay throws NullPointerException on unboxing.
     */
    public void setCurrentScore(int handScore) {
        currentScore = handScore;
        if (bestScore < currentScore ) {
            bestScore = currentScore;
        }
        if (firstPlay == 1) {
            firstScore = handScore;
        }
    }

    public Integer getBestScore() {
        return bestScore;
    }

    public void setBestScore(Integer bestScore) {
        this.bestScore = bestScore;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title  = title;
    }
    
    public String getName() {
        return packName;
    }

    public void setName(String packName) {
        this.packName = packName;
    }

    public PackType getPackType() {
        return packType;
    }

    /**
     * A null argument is ignored and the current type kept.
     */
    public void setPackType(PackType packType) {
        if (packType != null) {
            this.packType = packType;
        }
    }

    /**
     * String variant: unknown words and null leave the type unchanged, because each comparison
     * calls equals on the literal, not on the argument.
     */
    public void setPackType(String packType) {
        if ("inapp".equals(packType)) {
            this.packType = PackType.PACK_INAPP;
        } else if ("bonus_pack_overlay".equals(packType)) {
            this.packType = PackType.PACK_BONUS;
        } else if ("free".equals(packType)) {
            this.packType = PackType.PACK_FREE;
        } else if ("bundle".equals(packType)) {
            this.packType = PackType.PACK_BUNDLE;
        }
    }


    /**
     * Decodes a stored or JSON ordinal. Null gives PACK_FREE, and any other value n gives
     * values()[n], e.g. 0 gives PACK_INAPP and 4 gives PACK_BUNDLE. A value outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public PackType toPackType(Integer packTypeInt) {
        if (packTypeInt == null) {
            return PackType.PACK_FREE;
        }
        return PackType.values()[packTypeInt];
    }

    public String getBundlePackList() {
        return bundlePackList;
    }

    public void setBundlePackList(String bundlePackList) {
        this.bundlePackList = bundlePackList;
    }

    public Integer getBelongToBundle() {
        return belongToBundle;
    }

    public void setBelongToBundle(Integer belongToBundle) {
        this.belongToBundle = belongToBundle;
    }

    /**
     * A pack counts as a bundle whenever its pack list text is non-empty, whatever its packType;
     * deserialize fills that text only for PACK_BUNDLE packs. A null list throws
     * NullPointerException.
     */
    public boolean isBundle() {
        return !getBundlePackList().isEmpty();
    }

    public int numberOfGamesToPlay() {
        return 1;
    }
    
    /**
     * Delegates to setCurrentScore, so the best-score and first-score bookkeeping applies to every
     * update.
     */
    public void updateScore(Integer handScore) {
        setCurrentScore(handScore);
    }

    /**
     * Builds a row keyed by the resource column names. Without an activity instance it returns an
     * empty ContentValues instead of throwing. Enums go in as ordinals, and belong_to_bundle is
     * written here but read back by fromCursor only when that column exists.
     */
    public ContentValues toContentValues() {
        Context context = InstaPokerActivity.instance;
        ContentValues contentValues = new ContentValues();
        if (context != null) {
            contentValues.put(context.getString(R.string.database_pack_column_id), getId());
            contentValues.put(context.getString(R.string.database_pack_column_name), getName());
            contentValues.put(context.getString(R.string.database_pack_column_author), getAuthor());
            contentValues.put(context.getString(R.string.database_pack_column_description), getDescription());
            contentValues.put(context.getString(R.string.database_pack_column_bio), getBio());
            contentValues.put(context.getString(R.string.database_pack_column_image_name), getImage_name());
            contentValues.put(context.getString(R.string.database_pack_column_level), getLevel());
            contentValues.put(context.getString(R.string.database_pack_column_order_in_list), getOrderInList());
            contentValues.put(context.getString(R.string.database_pack_column_price), getPrice());
            contentValues.put(context.getString(R.string.database_pack_column_sku), getSku());
            contentValues.put(context.getString(R.string.database_pack_column_version), getVersion());
            contentValues.put(context.getString(R.string.database_pack_column_bonus), getBonus());
            contentValues.put(context.getString(R.string.database_pack_column_first_play), getFirstPlay());
            contentValues.put(context.getString(R.string.database_pack_column_pack_type), getPackType().ordinal());
            contentValues.put(context.getString(R.string.database_pack_column_state), getState().ordinal());
            contentValues.put(context.getString(R.string.database_pack_column_first_score), getFirstScore());
            contentValues.put(context.getString(R.string.database_pack_column_score), getCurrentScore());
            contentValues.put(context.getString(R.string.database_pack_column_best_score), getBestScore());
            contentValues.put(context.getString(R.string.database_pack_column_purchased), getPurchased());
            contentValues.put(context.getString(R.string.database_pack_column_web_name), getWebName());
            contentValues.put(context.getString(R.string.database_pack_column_new_pack), getNewPack());
            contentValues.put(context.getString(R.string.database_pack_column_number_of_hands), getNumberOfHands());
            contentValues.put(context.getString(R.string.database_pack_column_number_of_games_played), getNumberOfGamesPlayed());
            contentValues.put(context.getString(R.string.database_pack_column_bundle_pack_list), getBundlePackList());
            contentValues.put(context.getString(R.string.database_pack_column_belong_to_bundle), getBelongToBundle());
        }
        return contentValues;
    }
    
    /**
     * Rebuilds a pack from the cursor's current row, which the caller must already have
     * positioned; resolving column names needs InstaPokerActivity.instance. Setter order affects
     * the result: setCurrentScore runs after setFirstPlay and setFirstScore, so with first_play 1
     * the stored first score is replaced by the stored score, e.g. 10 and 25 give firstScore 25.
     * setBestScore runs after that and replaces any raise from setCurrentScore with the stored
     * best.
     */
    public static PackModel fromCursor(Cursor cursor) {
        PackModel gamePack = new PackModel();
        Context context = InstaPokerActivity.instance;

        gamePack.setId(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_id))));
        gamePack.setName(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_name))));
        gamePack.setAuthor(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_author))));
        gamePack.setDescription(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_description))));
        gamePack.setBio(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_bio))));
        gamePack.setImageUrl(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_image_name))));
        gamePack.setLevel(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_level))));
        gamePack.setPrice(cursor.getFloat(cursor.getColumnIndex(context.getString(R.string.database_pack_column_price))));
        gamePack.setSku(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_sku))));
        gamePack.setVersion(cursor.getDouble(cursor.getColumnIndex(context.getString(R.string.database_pack_column_version))));
        gamePack.setBonus(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_bonus))));
        gamePack.setOrderInList(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_order_in_list))));
        gamePack.setFirstPlay(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_first_play))));
        // Stored ordinals index straight into values(), so an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        gamePack.setPackType(PackModel.PackType.values()[cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_pack_type)))]);
        gamePack.setState(PackState.values()[cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_state)))]);
        gamePack.setFirstScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_first_score))));
        gamePack.setCurrentScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_score))));
        gamePack.setBestScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_best_score))));
        gamePack.setPurchased(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_purchased))));
        gamePack.setWebName(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_web_name))));
        gamePack.setNewPack(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_new_pack))));
        gamePack.setNumberOfHands(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_number_of_hands))));
        gamePack.setNumberOfGamesPlayed(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_number_of_games_played))));
        gamePack.setBundlePackList(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_bundle_pack_list))));
        // older databases may lack this column
        int index = cursor.getColumnIndex(context.getString(R.string.database_pack_column_belong_to_bundle));
        if (index != -1) {
            gamePack.setBelongToBundle(cursor.getInt(index));
        }
        return gamePack;
    }

    /**
     * Returns a new empty list on each call in this class.
     */
    public List<String> downloadFullPack() {
        return new ArrayList<String>();
    }

    /**
     * Writes the same imageName field that getImage_name returns and the image_name column stores.
     */
    public void setImageUrl(String imageUrl) {
        imageName = imageUrl;
    }

    public String getId() {
        return packId;
    }

    public void setId(String id) {
        this.packId = id;
    }

    /**
     * Gson adapter entry point. It builds and returns a new PackModel instead of filling this one,
     * so the receiver serves only as the adapter. Hands are parsed by a separate Gson that has
     * PackHand registered as their adapter, and they are returned beside the pack in a
     * GsonReturnType.
     */
    @Override
    public GsonReturnType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        PackModel pack = new PackModel();
        JsonObject jsonObject = json.getAsJsonObject();

        GsonBuilder gsonBuilder = new GsonBuilder();
        List<PackHand> packHandsArray = new ArrayList<PackHand>();
        gsonBuilder.registerTypeAdapter(PackHand.class, new PackHand());
        Gson gson2 = gsonBuilder.create();

        // The first missing key or wrong-typed value ends this block, and the pack is refused as
        // malformed JSON.
        try {
            pack.setName(jsonObject.get("name").getAsString());
            pack.setAuthor(jsonObject.get("author").getAsString());
            pack.setDescription(jsonObject.get("description").getAsString());
            pack.setBio(jsonObject.get("bio").getAsString());
            pack.setImageUrl(jsonObject.get("image").getAsString());
            pack.setLevel(jsonObject.get("level").getAsInt());
            pack.setPrice(jsonObject.get("price").getAsFloat());
            pack.setSku(jsonObject.get("sku").getAsInt());
            pack.setVersion(jsonObject.get("version").getAsDouble());
            pack.setBonus(jsonObject.get("bonus").getAsInt());
            // The JSON "new" value lands in newPack; firstPlay keeps its default of 1.
            pack.setNewPack(jsonObject.get("new").getAsInt());
            // The type key is optional and holds an ordinal decoded by toPackType; when it is
            // absent the pack keeps PACK_INAPP.
            if (jsonObject.get("type")!=null) {
                pack.setPackType(toPackType(jsonObject.get("type").getAsInt()));
            }
            // Free packs are stored as already purchased (1).
            if (pack.getPackType() == PackType.PACK_FREE) {
                pack.setPurchased(1);
            }
            // The packs element is kept as its JSON text, e.g. a two-id array becomes the string
            // ["a","b"], which also makes isBundle true.
            if (pack.getPackType() == PackType.PACK_BUNDLE) {
                pack.setBundlePackList(jsonObject.get("packs").toString());
            }
            setBelongToBundle(0);
        } catch (Exception e) {
            String s = "Couldn't decipher json message = " + e.getMessage() + " Stack trace = " + e.toString();
            throw new JsonParseException(s, e);
        }
        // Hands are read outside the try, so for a non-bundle pack a missing "hands" key ends in a
        // NullPointerException, not a JsonParseException. Bundles skip hands and end with
        // numberOfHands 0.
        if (pack.getPackType() != PackType.PACK_BUNDLE) {
            JsonArray array = jsonObject.get("hands").getAsJsonArray();
            for (JsonElement jsonElement : array) {
                PackHand h = gson2.fromJson(jsonElement, PackHand.class);
                packHandsArray.add(h);
            }
        }
        // The count comes from the parsed array, e.g. three hand objects give 3.
        pack.setNumberOfHands(packHandsArray.size());
        GsonReturnType gsonReturn = new GsonReturnType();
        gsonReturn.hands = packHandsArray;
        gsonReturn.pack = pack;

        return gsonReturn;
    }

    /**
     * A non-static inner class, so creating one needs a PackModel instance. It sorts ascending by
     * orderInList, e.g. -1, 0, 3; a null orderInList throws NullPointerException.
     */
    public class CustomComparator implements Comparator<PackModel> {
        @Override
        public int compare(PackModel o1, PackModel o2) {
            return o1.getOrderInList().compareTo(o2.getOrderInList());
        }
    }
}
