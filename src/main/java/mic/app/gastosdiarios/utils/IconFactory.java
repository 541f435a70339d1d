package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.models.Section;

/**
 * Maps the icon names stored in table_accounts and table_categories to drawables, and gives the
 * icon galleries: the free account and category icons, and the packs of the icon store. A pack is
 * owned while the boolean preference named by its sku is true (CheckPurchasedIcons and
 * ActivityIconStore write it). Pack icons resolve for accounts and categories alike.
 */
public class IconFactory {

    /**
     * Names that mark a category without an icon.
     */
    private static final String EMPTY_IMAGE = "empty_image";
    private static final String CATEGORY_EMPTY = "category_empty";

    private static final String[] ACCOUNT_NAMES = {"cash", "bank", "credicard_blue", "credicard_red",
            "piggy_bank", "wallet"};
    private static final int[] ACCOUNT_ICONS = {R.drawable.acc_cash_01, R.drawable.acc_bank,
            R.drawable.acc_credicard_blue, R.drawable.acc_credicard_red, R.drawable.acc_piggy_bank,
            R.drawable.acc_wallet};

    /**
     * The icons of the default categories (Database.getListCategories).
     */
    private static final String[] CATEGORY_NAMES = {"activity_02", "activity_04", "activity_07",
            "activity_15", "building_07", "clothes_01", "drinks_01", "food_03", "humans_21", "money_01",
            "money_04", "money_06", "money_11", "pet_02", "symbol_02", "symbol_10", "vehicles_03",
            "vehicles_11", "vehicles_13"};
    private static final int[] CATEGORY_ICONS = {R.drawable.cat_activity_02, R.drawable.cat_activity_04,
            R.drawable.cat_activity_07, R.drawable.cat_activity_15, R.drawable.cat_building_07,
            R.drawable.cat_clothes_01, R.drawable.cat_drinks_01, R.drawable.cat_food_03,
            R.drawable.cat_humans_21, R.drawable.cat_money_01, R.drawable.cat_money_04,
            R.drawable.cat_money_06, R.drawable.cat_money_11, R.drawable.cat_pet_02,
            R.drawable.cat_symbol_02, R.drawable.cat_symbol_10, R.drawable.cat_vehicles_03,
            R.drawable.cat_vehicles_11, R.drawable.cat_vehicles_13};

    /**
     * The packs of the icon store: sku, title, sample image, and their icons.
     */
    private static final String[] PACK_SKUS = {"icon_pack_travel", "icon_pack_home"};
    private static final int[] PACK_TITLES = {R.string.pack_travel, R.string.pack_home};
    private static final int[] PACK_IMAGES = {R.drawable.pack_travel, R.drawable.pack_home};
    private static final String[][] PACK_NAMES = {
            {"travel_01", "travel_02", "travel_03", "travel_04"},
            {"home_01", "home_02", "home_03", "home_04"}};
    private static final int[][] PACK_ICONS = {
            {R.drawable.cat_travel_01, R.drawable.cat_travel_02, R.drawable.cat_travel_03, R.drawable.cat_travel_04},
            {R.drawable.cat_home_01, R.drawable.cat_home_02, R.drawable.cat_home_03, R.drawable.cat_home_04}};

    private SharedPreferences preferences;
    private Function func;
    private List<ModelIconStore> listIconPack;

    public IconFactory(Context context) {
        func = new Function(context);
        preferences = func.getSharedPreferences();
        listIconPack = new ArrayList<>();
        for (int i = 0; i < PACK_SKUS.length; i++) {
            listIconPack.add(new ModelIconStore(PACK_SKUS[i], PACK_TITLES[i], PACK_IMAGES[i],
                    preferences.getBoolean(PACK_SKUS[i], false)));
        }
    }

    private int find(String name, String[] names, int[] icons) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return icons[i];
            }
        }
        return 0;
    }

    private int findInPacks(String name) {
        for (int i = 0; i < PACK_NAMES.length; i++) {
            int resource = find(name, PACK_NAMES[i], PACK_ICONS[i]);
            if (resource != 0) {
                return resource;
            }
        }
        return 0;
    }

    /**
     * An unknown name gets the cash icon.
     */
    public int getAccountResource(String name) {
        int resource = find(name, ACCOUNT_NAMES, ACCOUNT_ICONS);
        if (resource == 0) {
            resource = findInPacks(name);
        }
        return resource == 0 ? R.drawable.acc_cash_01 : resource;
    }

    /**
     * The "empty_image" marker and an unknown name get the empty category icon.
     */
    public int getCategoryResource(String name) {
        int resource = find(name, CATEGORY_NAMES, CATEGORY_ICONS);
        if (resource == 0) {
            resource = findInPacks(name);
        }
        if (resource == 0 || EMPTY_IMAGE.equals(name) || CATEGORY_EMPTY.equals(name)) {
            resource = R.drawable.category_empty;
        }
        return resource;
    }

    public List<ModelIcon> getListAccountModel() {
        return getListModel(ACCOUNT_NAMES, ACCOUNT_ICONS);
    }

    public List<ModelIcon> getListCategoryModel() {
        return getListModel(CATEGORY_NAMES, CATEGORY_ICONS);
    }

    /**
     * The packs of the store. The list is kept, so every holder of this factory sees the same
     * purchased state.
     */
    public List<ModelIconStore> getListIconPack() {
        return listIconPack;
    }

    private List<ModelIcon> getListModel(String[] names, int[] icons) {
        List<ModelIcon> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new ModelIcon(names[i], icons[i]));
        }
        return list;
    }

    /**
     * One section per owned pack, in store order. The list is new on each call, so callers may
     * add their own sections.
     */
    public List<Section> getSectionsFromPurchasedPacks() {
        List<Section> sections = new ArrayList<>();
        for (int i = 0; i < PACK_SKUS.length; i++) {
            if (preferences.getBoolean(PACK_SKUS[i], false)) {
                sections.add(new Section(func.getstr(PACK_TITLES[i]), getListModel(PACK_NAMES[i], PACK_ICONS[i])));
            }
        }
        return sections;
    }
}
