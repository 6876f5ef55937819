/*
 * Keeps one shared web filter selection: a list of selected subcategories plus, for each top-level
 * category, a map from its subcategories to whether each is selected. Selections arrive as a
 * preset level, a set of two-character ids, or single toggles. Each path rewrites the list and
 * then rebuilds the per-category maps so both views agree. getCheckedItems, checkedItemChecked and
 * getCurrentCategories read those maps back, the last turning selections into ids through
 * getSubCategoriesId. The remaining methods translate between subcategories, ids, constant names,
 * level numbers and display strings.
 */
package com.pelsavio.drtube;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Every setter below ends by calling setupCategories, except setCategoryAll, which rebuilds only
 * the one category map it changes.
 */
public class WebFilterCategoryManager {
    /**
     * Tag used by the debug log calls in setCategoryAll and getCheckedItems.
     */
    private static String TAG = WebFilterCategoryManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and returned by every later call;
     * getCurrentCategories also reads through it.
     */
    private static WebFilterCategoryManager sInstance = null;

    public static WebFilterCategoryManager getInstance() {
        if(sInstance == null) {
            sInstance = new WebFilterCategoryManager();
            // Stored ids load first, so if the stored level is Custom (or 104) setLevel keeps this
            // list, while a preset level read next replaces it; swapping the two calls would let
            // the stored ids overwrite any preset.
            sInstance.setCategories(SharedPrefHelper.getCategories());
            sInstance.setLevel(SharedPrefHelper.getFilterLevel());
        }
        return sInstance;
    }

    /**
     * Presets grow with each stricter level: every entry here is also in presetTeen, every
     * presetTeen entry is in presetPreTeen, and every presetPreTeen entry is in presetChild.
     */
    private static SubCategory[] presetAdult = new SubCategory[]{SubCategory.Unwanted};
    /**
     * Ten subcategories, touching all five groups: Unwanted, three from Adult, CoinMiners from
     * Media, three from Illegal and two from Shopping.
     */
    private static SubCategory[] presetTeen = new SubCategory[]{
            SubCategory.Unwanted,
            SubCategory.Erotic,
            SubCategory.Nudity,
            SubCategory.Pornography,
            SubCategory.CoinMiners,
            SubCategory.Criminal,
            SubCategory.Drugs,
            SubCategory.Violence,
            SubCategory.Tobacco,
            SubCategory.Gambling
    };

    /**
     * Eighteen subcategories; compared with presetTeen it adds Swimsuit, SexEducation, Dating,
     * SocialNetwork, Abortion, Cult, Weapons and Auctions.
     */
    private static SubCategory[] presetPreTeen = new SubCategory[]{
            SubCategory.Unwanted,
            SubCategory.Erotic,
            SubCategory.Swimsuit,
            SubCategory.Nudity,
            SubCategory.Pornography,
            SubCategory.SexEducation,
            SubCategory.CoinMiners,
            SubCategory.Dating,
            SubCategory.SocialNetwork,
            SubCategory.Abortion,
            SubCategory.Criminal,
            SubCategory.Cult,
            SubCategory.Drugs,
            SubCategory.Violence,
            SubCategory.Weapons,
            SubCategory.Tobacco,
            SubCategory.Auctions,
            SubCategory.Gambling
    };

    /**
     * All 28 SubCategory constants, so the Child level selects every subcategory the enum defines.
     */
    private static SubCategory[] presetChild = new SubCategory[]{
            SubCategory.Unwanted,
            SubCategory.Erotic,
            SubCategory.Swimsuit,
            SubCategory.Nudity,
            SubCategory.Pornography,
            SubCategory.SexEducation,
            SubCategory.Blogs,
            SubCategory.Chat,
            SubCategory.Email,
            SubCategory.CoinMiners,
            SubCategory.P2P,
            SubCategory.PhotoSearch,
            SubCategory.StreamingMedia,
            SubCategory.Dating,
            SubCategory.SocialNetwork,
            SubCategory.WebAdvertisement,
            SubCategory.Abortion,
            SubCategory.Criminal,
            SubCategory.Cult,
            SubCategory.Drugs,
            SubCategory.Tasteless,
            SubCategory.Violence,
            SubCategory.Weapons,
            SubCategory.Tobacco,
            SubCategory.Auctions,
            SubCategory.Gambling,
            SubCategory.Games,
            SubCategory.Shopping
    };

    /**
     * Top-level groups; getSubCategories gives each a fixed set of subcategories with no overlap,
     * and setupCategories and getCurrentCategories walk them in this declaration order.
     */
    public enum Category {
        Unwanted,
        Adult,
        Media,
        Illegal,
        Shopping
    }

    /**
     * The group comments below mirror getSubCategories, which is what actually ties each constant
     * to a Category; Unwanted is also the only member of Category.Unwanted.
     */
    public enum SubCategory {
        Unwanted,
        //Adult
        Erotic,
        Swimsuit,
        Nudity,
        Pornography,
        SexEducation,
        //Media
        Blogs,
        Chat,
        Email,
        CoinMiners,
        P2P,
        PhotoSearch,
        StreamingMedia,
        Dating,
        SocialNetwork,
        WebAdvertisement,
        //Illegal
        Abortion,
        Criminal,
        Cult,
        Drugs,
        Tasteless,
        Violence,
        Weapons,
        //Shopping
        Tobacco,
        Auctions,
        Gambling,
        Games,
        Shopping
    }

    /**
     * Custom has no preset, so choosing it keeps whatever subcategory list is already held.
     */
    public enum Level {
        Adult,
        Teen,
        PreTeen,
        Child,
        Custom
    }

    /**
     * Written only by the two setLevel overloads; setCategories, setSubCategory and setCategoryAll
     * change the list without touching it, so it can name a preset while the list differs from
     * that preset.
     */
    public Level currentLevel;
    /**
     * The selected subcategories, from which setupCategories rebuilds every map. Toggle methods
     * check contains before adding. It stays null until a setter assigns it, which getInstance
     * does through setCategories.
     */
    private ArrayList<SubCategory> currentCategory;
    /**
     * Raw-typed: each value is an ArrayMap from SubCategory to Boolean, one per Category, with an
     * entry for every subcategory of that category set to true when the list contains it.
     */
    private ArrayMap<Category, ArrayMap> categories = new ArrayMap<>();

    /**
     * Loads the preset for the level and rebuilds the maps. Each preset is copied into a new
     * ArrayList because Arrays.asList gives a fixed-size view over the static array, which would
     * reject the add and remove calls made by setSubCategory and setCategoryAll.
     */
    public void setLevel(Level level) {
        currentLevel = level;
        // Custom has no case, so only currentLevel changes and the list stays as it was.
        switch (level) {
            case Adult:
                currentCategory = new ArrayList(Arrays.asList(presetAdult));
                break;
            case Teen:
                currentCategory = new ArrayList(Arrays.asList(presetTeen));
                break;
            case PreTeen:
                currentCategory = new ArrayList(Arrays.asList(presetPreTeen));
                break;
            case Child:
                currentCategory = new ArrayList(Arrays.asList(presetChild));
                break;
        }
        // Needed because getCheckedItems reads only the maps, which would otherwise still reflect
        // the previous list.
        setupCategories();
    }

    /**
     * Replaces the list with the subcategories for the given ids, e.g. {"2a", "0E"} gives Blogs
     * and Violence since matching ignores case. Unrecognised ids become Shopping, as does "3A", so
     * a set holding both adds Shopping twice. currentLevel is left unchanged.
     */
    public void setCategories(Set<String> ids)
    {
        currentCategory = new ArrayList<>();
        for(String id : ids)
        {
            // getSubCategoryFromId returns a constant for any input, so every id adds exactly one
            // entry.
            currentCategory.add(getSubCategoryFromId(id));
        }
        setupCategories();
    }

    /**
     * Numeric form of setLevel: 100 to 103 load the Adult, Teen, PreTeen and Child presets, and
     * 104 sets Custom while keeping the list. Any other number changes neither field but still
     * rebuilds the maps from the current list.
     */
    public void setLevel(int level) {
        switch (level) {
            case 100:
                currentCategory = new ArrayList(Arrays.asList(presetAdult));
                currentLevel = Level.Adult;
                break;
            case 101:
                currentCategory = new ArrayList(Arrays.asList(presetTeen));
                currentLevel = Level.Teen;
                break;
            case 102:
                currentCategory = new ArrayList(Arrays.asList(presetPreTeen));
                currentLevel = Level.PreTeen;
                break;
            case 103:
                currentCategory = new ArrayList(Arrays.asList(presetChild));
                currentLevel = Level.Child;
                break;
            case 104:
                currentLevel = Level.Custom;
                break;
        }
        // Runs for every number, so the maps always match the list afterwards.
        setupCategories();
    }

    /**
     * Adds or removes one subcategory; the contains checks make a repeated call with the same
     * value a no-op. currentLevel is not changed, so after a manual edit it can still name a
     * preset.
     */
    public void setSubCategory(SubCategory subCategory, boolean checked) {
        if (checked && !currentCategory.contains(subCategory)) {
            currentCategory.add(subCategory);
        } else if (!checked && currentCategory.contains(subCategory)) {
            currentCategory.remove(subCategory);
        }
        // The full rebuild updates the entry for this item in its category map.
        setupCategories();
    }

    /**
     * Selects or clears every subcategory of one category at once, e.g. (Illegal, false) removes
     * Abortion through Weapons, seven entries, from the list. It builds that category's map itself
     * instead of calling setupCategories; the other maps stay valid because no subcategory belongs
     * to two categories.
     */
    public void setCategoryAll(Category category, boolean checked) {
        Log.d(TAG, "set category : " + category + " checked : " + checked);

        // Every entry gets the same checked value, which matches what setupCategories would
        // compute after the list update below.
        ArrayMap map = new ArrayMap();
        ArrayList subCategory = getSubCategories(category);
        for (Object o : subCategory) {
            SubCategory subCat = (SubCategory) o;
            map.put(subCat, checked);
            if (checked && !currentCategory.contains(subCat)) {
                currentCategory.add(subCat);
            } else if (!checked && currentCategory.contains(subCat)) {
                currentCategory.remove(subCat);
            }
        }

        // Replaces the category's previous map, keyed by the Category constant.
        categories.put(category, map);
    }

    /**
     * Lists the subcategories of a category whose map value is true. The category's map must
     * already exist; setupCategories creates all five. The result follows the ArrayMap's key
     * order, which need not match the order from getSubCategories.
     */
    public ArrayList<SubCategory> getCheckedItems(Category category){
        ArrayMap map = categories.get(category);
        Set keys = map.keySet();
        ArrayList<SubCategory>items = new ArrayList<>();
        for(Object key : keys){
            // Unboxes the stored Boolean; setupCategories and setCategoryAll only ever store true
            // or false here.
            if((Boolean)map.get(key)){
                items.add((SubCategory)key);
            }
        }

        Log.d(TAG, category.name() + " checked item size = " + items.size());
        return items;
    }

    /**
     * Counts the keys of the category's map, which is the category's full subcategory count
     * whatever is checked, e.g. 10 for Media and 1 for Unwanted. Like getCheckedItems it needs
     * that map to exist.
     */
    public int getTotalItemsCount(Category category){
        ArrayMap map = categories.get(category);
        Set keys = map.keySet();
        ArrayList<SubCategory>items = new ArrayList<>();
        for(Object key : keys){
            items.add((SubCategory)key);
        }

        return items.size();
    }

    /**
     * Recomputes the checked list on every call, so it answers false for an item from another
     * category, whatever that item's state.
     */
    public boolean checkedItemChecked(Category category, SubCategory item){
        return getCheckedItems(category).contains(item);
    }

    /**
     * Matches a constant name ignoring case, so "socialnetwork" gives SocialNetwork. Shopping is
     * the final else, so any unmatched name also yields Shopping. That includes null, since
     * equalsIgnoreCase(null) returns false.
     */
    public SubCategory convertNameToSubCategory(String name){
        if(SubCategory.Unwanted.name().equalsIgnoreCase(name)){
            return SubCategory.Unwanted;
        }else if(SubCategory.Erotic.name().equalsIgnoreCase(name)) {
            return SubCategory.Erotic;
        }else if(SubCategory.Swimsuit.name().equalsIgnoreCase(name)) {
            return SubCategory.Swimsuit;
        }else if(SubCategory.Nudity.name().equalsIgnoreCase(name)) {
            return SubCategory.Nudity;
        }else if(SubCategory.Pornography.name().equalsIgnoreCase(name)) {
            return SubCategory.Pornography;
        }else if(SubCategory.SexEducation.name().equalsIgnoreCase(name)) {
            return SubCategory.SexEducation;
        }else if(SubCategory.Blogs.name().equalsIgnoreCase(name)) {
            return SubCategory.Blogs;
        }else if(SubCategory.Chat.name().equalsIgnoreCase(name)) {
            return SubCategory.Chat;
        }else if(SubCategory.Email.name().equalsIgnoreCase(name)) {
            return SubCategory.Email;
        }else if(SubCategory.CoinMiners.name().equalsIgnoreCase(name)) {
            return SubCategory.CoinMiners;
        }else if(SubCategory.P2P.name().equalsIgnoreCase(name)) {
            return SubCategory.P2P;
        }else if(SubCategory.PhotoSearch.name().equalsIgnoreCase(name)) {
            return SubCategory.PhotoSearch;
        }else if(SubCategory.StreamingMedia.name().equalsIgnoreCase(name)) {
            return SubCategory.StreamingMedia;
        }else if(SubCategory.Dating.name().equalsIgnoreCase(name)) {
            return SubCategory.Dating;
        }else if(SubCategory.SocialNetwork.name().equalsIgnoreCase(name)) {
            return SubCategory.SocialNetwork;
        }else if(SubCategory.WebAdvertisement.name().equalsIgnoreCase(name)) {
            return SubCategory.WebAdvertisement;
        }else if(SubCategory.Abortion.name().equalsIgnoreCase(name)) {
            return SubCategory.Abortion;
        }else if(SubCategory.Criminal.name().equalsIgnoreCase(name)) {
            return SubCategory.Criminal;
        }else if(SubCategory.Cult.name().equalsIgnoreCase(name)) {
            return SubCategory.Cult;
        }else if(SubCategory.Drugs.name().equalsIgnoreCase(name)) {
            return SubCategory.Drugs;
        }else if(SubCategory.Tasteless.name().equalsIgnoreCase(name)) {
            return SubCategory.Tasteless;
        }else if(SubCategory.Violence.name().equalsIgnoreCase(name)) {
            return SubCategory.Violence;
        }else if(SubCategory.Weapons.name().equalsIgnoreCase(name)) {
            return SubCategory.Weapons;
        }else if(SubCategory.Tobacco.name().equalsIgnoreCase(name)) {
            return SubCategory.Tobacco;
        }else if(SubCategory.Auctions.name().equalsIgnoreCase(name)) {
            return SubCategory.Auctions;
        }else if(SubCategory.Gambling.name().equalsIgnoreCase(name)) {
            return SubCategory.Gambling;
        }else if(SubCategory.Games.name().equalsIgnoreCase(name)) {
            return SubCategory.Games;
        }else{
            return SubCategory.Shopping;
        }
    }

    /**
     * Rebuilds all five category maps from currentCategory, mapping each subcategory to whether
     * the list contains it. For example, after the Teen preset the Adult map holds Erotic, Nudity
     * and Pornography as true and Swimsuit and SexEducation as false. currentCategory must be
     * non-null, because contains is called on it.
     */
    private void setupCategories() {
        Category[] categoriesEnum = new Category[]{
                Category.Unwanted,
                Category.Adult,
                Category.Media,
                Category.Illegal,
                Category.Shopping
        };

        for (Category category : categoriesEnum) {
            ArrayMap map = new ArrayMap();
            ArrayList items = getSubCategories(category);
            for (Object o : items) {
                SubCategory subCategory = (SubCategory) o;
                map.put(subCategory, currentCategory.contains(subCategory));
            }
            // Overwrites the previous map, including any map that setCategoryAll built.
            categories.put(category, map);
        }
    }

    /**
     * Returns a new list on each call, so callers may change it without affecting later calls. The
     * five groups hold 1, 5, 10, 7 and 5 subcategories, 28 in all, with none repeated.
     */
    public ArrayList<SubCategory> getSubCategories(Category category){
        ArrayList<SubCategory> subCategories = new ArrayList<>();
        switch (category) {
            case Adult:
                subCategories.add(SubCategory.Erotic);
                subCategories.add(SubCategory.Swimsuit);
                subCategories.add(SubCategory.Nudity);
                subCategories.add(SubCategory.Pornography);
                subCategories.add(SubCategory.SexEducation);
                break;
            case Media:
                subCategories.add(SubCategory.Blogs);
                subCategories.add(SubCategory.Chat);
                subCategories.add(SubCategory.Email);
                subCategories.add(SubCategory.CoinMiners);
                subCategories.add(SubCategory.P2P);
                subCategories.add(SubCategory.PhotoSearch);
                subCategories.add(SubCategory.StreamingMedia);
                subCategories.add(SubCategory.Dating);
                subCategories.add(SubCategory.SocialNetwork);
                subCategories.add(SubCategory.WebAdvertisement);
                break;
            case Illegal:
                subCategories.add(SubCategory.Abortion);
                subCategories.add(SubCategory.Criminal);
                subCategories.add(SubCategory.Cult);
                subCategories.add(SubCategory.Drugs);
                subCategories.add(SubCategory.Tasteless);
                subCategories.add(SubCategory.Violence);
                subCategories.add(SubCategory.Weapons);
                break;
            case Shopping:
                subCategories.add(SubCategory.Tobacco);
                subCategories.add(SubCategory.Auctions);
                subCategories.add(SubCategory.Gambling);
                subCategories.add(SubCategory.Games);
                subCategories.add(SubCategory.Shopping);
                break;
            case Unwanted:
                subCategories.add(SubCategory.Unwanted);
                break;
        }
        return subCategories;
    }

    /**
     * Collects the ids of every selected subcategory in Category order (Unwanted, Adult, Media,
     * Illegal, Shopping); for example, the Adult preset yields just "FF". It reads the shared
     * instance from getInstance, creating it if needed, rather than this object.
     */
    public ArrayList<String> getCurrentCategories(){
        Category[] categoriesEnum = new Category[]{
                Category.Unwanted,
                Category.Adult,
                Category.Media,
                Category.Illegal,
                Category.Shopping
        };
        ArrayList<String> categoryIds = new ArrayList<>();
        for(Category category : categoriesEnum){
            // Each category map must exist on the shared instance, as getCheckedItems requires.
            ArrayList<SubCategory> items = getInstance().getCheckedItems(category);
            for(Object item:items){
                if(getSubCategoriesId((SubCategory)item) != null && !getSubCategoriesId((SubCategory)item).isEmpty()){
                    categoryIds.add(getSubCategoriesId((SubCategory)item));
                }
            }
        }

        return categoryIds;
    }

    /**
     * Maps each subcategory to its two-character id, the inverse of getSubCategoryFromId for all
     * 28 values. A null argument throws when the switch reads it.
     */
    public String getSubCategoriesId(SubCategory subCategory) {
        switch (subCategory) {
            case Unwanted:
                return "FF";
            case Erotic:
                return "01";
            case Swimsuit:
                return "05";
            case Nudity:
                return "06";
            case Pornography:
                return "03";
            case SexEducation:
                return "04";
            case Blogs:
                return "2A";
            case Chat:
                return "33";
            case Email:
                return "34";
            case CoinMiners:
                return "52";
            case P2P:
                return "39";
            case PhotoSearch:
                return "2B";
            case StreamingMedia:
                return "45";
            case Dating:
                return "2F";
            case SocialNetwork:
                return "32";
            case WebAdvertisement:
                return "58";
            case Abortion:
                return "10";
            case Criminal:
                return "09";
            case Cult:
                return "16";
            case Drugs:
                return "19";
            case Tasteless:
                return "0A";
            case Violence:
                return "0E";
            case Weapons:
                return "0F";
            case Tobacco:
                return "08";
            case Auctions:
                return "3B";
            case Gambling:
                return "0B";
            case Games:
                return "21";
            // Reached only by Shopping, since every other constant has its own case above.
            default:
                return "3A";    //shopping
        }
    }

    /**
     * Reverses getSubCategoriesId with case-insensitive matching, so "0e" gives Violence.
     * Shopping's "3A" is not tested: it, any other unmatched id and null all fall through to
     * Shopping.
     */
    public SubCategory getSubCategoryFromId(String id) {
        if("FF".equalsIgnoreCase(id))
        {
            return SubCategory.Unwanted;
        }
        else if("01".equalsIgnoreCase(id))
        {
            return SubCategory.Erotic;
        }
        else if("05".equalsIgnoreCase(id))
        {
            return SubCategory.Swimsuit;
        }
        else if("06".equalsIgnoreCase(id))
        {
            return SubCategory.Nudity;
        }
        else if("03".equalsIgnoreCase(id))
        {
            return SubCategory.Pornography;
        }
        else if("04".equalsIgnoreCase(id))
        {
            return SubCategory.SexEducation;
        }
        else if("2A".equalsIgnoreCase(id))
        {
            return SubCategory.Blogs;
        }
        else if("33".equalsIgnoreCase(id))
        {
            return SubCategory.Chat;
        }
        else if("34".equalsIgnoreCase(id))
        {
            return SubCategory.Email;
        }
        else if("52".equalsIgnoreCase(id))
        {
            return SubCategory.CoinMiners;
        }
        else if("39".equalsIgnoreCase(id))
        {
            return SubCategory.P2P;
        }
        else if("2B".equalsIgnoreCase(id))
        {
            return SubCategory.PhotoSearch;
        }
        else if("45".equalsIgnoreCase(id))
        {
            return SubCategory.StreamingMedia;
        }
        else if("2F".equalsIgnoreCase(id))
        {
            return SubCategory.Dating;
        }
        else if("32".equalsIgnoreCase(id))
        {
            return SubCategory.SocialNetwork;
        }
        else if("58".equalsIgnoreCase(id))
        {
            return SubCategory.WebAdvertisement;
        }
        else if("10".equalsIgnoreCase(id))
        {
            return SubCategory.Abortion;
        }
        else if("09".equalsIgnoreCase(id))
        {
            return SubCategory.Criminal;
        }
        else if("16".equalsIgnoreCase(id))
        {
            return SubCategory.Cult;
        }
        else if("19".equalsIgnoreCase(id))
        {
            return SubCategory.Drugs;
        }
        else if("0A".equalsIgnoreCase(id))
        {
            return SubCategory.Tasteless;
        }
        else if("0E".equalsIgnoreCase(id))
        {
            return SubCategory.Violence;
        }
        else if("0F".equalsIgnoreCase(id))
        {
            return SubCategory.Weapons;
        }
        else if("08".equalsIgnoreCase(id))
        {
            return SubCategory.Tobacco;
        }
        else if("3B".equalsIgnoreCase(id))
        {
            return SubCategory.Auctions;
        }
        else if("0B".equalsIgnoreCase(id))
        {
            return SubCategory.Gambling;
        }
        else if("21".equalsIgnoreCase(id))
        {
            return SubCategory.Games;
        }
        else
        {
            return SubCategory.Shopping;
        }
    }

    /**
     * Resolves a subcategory to its display text through Global.sharedContext.getString, one
     * string resource per case; any constant without its own case takes the default shopping
     * string.
     */
    public String getSubCategoriesName(SubCategory subCategory) {
        switch (subCategory) {
            case Erotic:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_erotic);
            case Swimsuit:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_swimsuit);
            case Nudity:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_nudity);
            case Pornography:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_pornography);
            case SexEducation:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_sex_education);
            case Blogs:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_blogs);
            case Chat:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_chat);
            case Email:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_email);
            case CoinMiners:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_coin_miners);
            case P2P:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_P2P);
            case PhotoSearch:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_photo_searches);
            case StreamingMedia:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_streaming_media);
            case Dating:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_dating);
            case SocialNetwork:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_social_network);
            case WebAdvertisement:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_web_advertisement);
            case Abortion:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_abortion);
            case Criminal:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_criminal);
            case Cult:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_cult);
            case Drugs:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_drugs);
            case Tasteless:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_tasteless);
            case Violence:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_violence);
            case Weapons:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_weapon);
            case Tobacco:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_tobacco);
            case Auctions:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_auctions);
            case Gambling:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_gambling);
            case Games:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_games);
            default:
                return Global.sharedContext.getString(R.string.web_filter_subcategory_shopping);
        }
    }

    /**
     * Uses the same numbering as setLevel(int): 100 to 104 give the Adult, Teen, PreTeen, Child
     * and Custom names.
     */
    public String getLevelName(int level) {
        switch(level)
        {
            case 100:
                return Global.sharedContext.getString(R.string.web_filter_level_adult);
            case 101:
                return Global.sharedContext.getString(R.string.web_filter_level_teen);
            case 102:
                return Global.sharedContext.getString(R.string.web_filter_level_pre_teen);
            case 103:
                return Global.sharedContext.getString(R.string.web_filter_level_child);
            case 104:
                return Global.sharedContext.getString(R.string.web_filter_level_custom);
            // Any number outside 100 to 104 gets the Adult name.
            default:
                return Global.sharedContext.getString(R.string.web_filter_level_adult);
        }
    }
}
