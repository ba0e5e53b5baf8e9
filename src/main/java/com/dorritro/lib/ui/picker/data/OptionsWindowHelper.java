/*
 * Supplies two-level picker data: a first column of standard codes such as CCA and GB, and under
 * each code a list of selectable values. setPickerData fills static lists once and hands them to
 * the view. setCurrentPositions maps item texts back to column indexes using those cached lists,
 * so it finds nothing until setPickerData has run. getData turns selected indexes back into a
 * PickerData, while getSelectNumber and checkValue describe and test each standard's numeric
 * range.
 */
package com.dorritro.lib.ui.picker.data;

import android.text.TextUtils;

import com.dorritro.btmobile.ui.picker.data.PickerData;
import com.dorritro.lib.core.bean.data.JISBean;
import com.dorritro.lib.core.bean.data.JISData;
import com.dorritro.lib.ui.picker.CharacterPickerView;
import com.dorritro.lib.ui.picker.CharacterPickerWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OptionsWindowHelper {

    /**
     * Static cache shared by every caller, filled by setPickerData and never cleared; while
     * options3Items is null, setCurrentPositions reports -1 for the third column.
     */
    private static List<String> options1Items;
    private static List<List<String>> options2Items;
    private static List<List<List<String>>> options3Items;

    private OptionsWindowHelper(){
    }

    public static void setPickerData(CharacterPickerView view) {
        // The lists are built only on the first call, and later calls reuse them, so the map's
        // insertion order fixes the first column as CCA, DIN, JIS, EN, IEC, GB, SAE, BCI, CA, MCA.
        if (options1Items == null) {
            options1Items = new ArrayList<>();
            options2Items = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : getMapData().entrySet()) {
                options1Items.add(entry.getKey());
                options2Items.add(entry.getValue());
            }
        }
        view.setPicker(options1Items, options2Items);
    }

    /**
     * Rebuilds the whole map on each call and returns the value list for firstItem, or a new empty
     * list when the key is missing or null.
     */
    public static List<String> getListData(String firstItem) {
        List<String> itemList = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : getMapData().entrySet()) {
            if (TextUtils.equals(firstItem, entry.getKey())) {
                itemList = entry.getValue();
                break;
            }
        }
        return itemList;
    }

    public static void setCurrentPositions(CharacterPickerWindow pwOptions, String firstItem, String secondItem, String thirdItem) {
        int options1 = indexOf(options1Items, firstItem);
        // Each level is looked up only when the previous one was found; for example, "DIN" gives 1
        // and then "105" gives 1, while an unknown first item makes every position -1.
        int options2 = options1 >= 0 ? indexOf(options2Items.get(options1), secondItem) : -1;
        //如果第一个，第二个item都不为空，设置第三个item，否则第三个item等于-1
        int options3 = options2 >= 0 && options3Items != null ? indexOf(options3Items.get(options1).get(options2), thirdItem) : -1;
        pwOptions.setCurrentPositions(options1, options2, options3);
    }

    /**
     * Returns -1 for a null or empty list or an empty item; otherwise List.indexOf gives -1 when
     * the item is absent.
     */
    private static int indexOf(List<String> mList, String item) {
        if (mList == null || mList.isEmpty()) {
            return -1;
        }
        if (TextUtils.isEmpty(item)) {
            return -1;
        }
        return mList.indexOf(item);
    }

    private static HashMap<String, List<String>> getMapData() {
        // A LinkedHashMap keeps insertion order, and that order is the picker's first column,
        // which getData's index table depends on; reordering these puts would break that mapping.
        HashMap<String, List<String>> hashMap = new LinkedHashMap<>();
        hashMap.put("CCA", getCCAItemData(100, 2000));
        hashMap.put("DIN", getCCAItemData(100, 1400));
        hashMap.put("JIS", getJISItemData());
        hashMap.put("EN", getCCAItemData(100, 2000));
        hashMap.put("IEC", getCCAItemData(100, 1400));
        hashMap.put("GB", getGBItemData());
        hashMap.put("SAE", getCCAItemData(100, 2000));
        hashMap.put("BCI", getCCAItemData(100, 2000));
        hashMap.put("CA", getCCAItemData(100, 2000));
        hashMap.put("MCA", getCCAItemData(100, 2000));
        return hashMap;
    }

    /**
     * A null type keeps the default text, and an unlisted type yields an empty string.
     */
    public static String getSelectNumber(String type) {
        String selectNum = "100 ~ 2000";
        if (type != null) {
            switch (type) {
                case "CCA":
                case "CA":
                case "MCA":
                case "JIS":
                case "BCI":
                case "SAE":
                case "EN":
                    selectNum = "100 ~ 2000";
                    break;
                case "DIN":
                case "IEC":
                    selectNum = "100 ~ 1400";
                    break;
                case "GB":
                    selectNum = "30 ~ 220";
                    break;
                default:
                    selectNum = "";
                    break;
            }
        }
        return selectNum;
    }

    /**
     * Bounds are inclusive, so DIN accepts 1400 but not 1405; a null type and any unlisted type,
     * JIS included, pass every value.
     */
    public static boolean checkValue(String type, int value) {
        boolean bool = true;
        if (type != null) {
            switch (type) {
                case "CCA":
                case "CA":
                case "MCA":
                case "SAE":
                case "EN":
                case "BCI":
                    bool = value >= 100 && value <= 2000;
                    break;
                case "DIN":
                case "IEC":
                    bool = value >= 100 && value <= 1400;
                    break;
                case "GB":
                    bool = value >= 30 && value <= 220;
                    break;
            }
        }
        return bool;
    }

    /**CCA*/
    private static List<String> getCCAItemData(int start, int end) {
        // The loop's i++ plus i += 4 steps by 5, so (100, 2000) gives 100, 105, ..., 2000, which
        // is 381 entries, and (100, 1400) gives 261.
        List<String> ccaList = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            ccaList.add(String.valueOf(i));
            i += 4;
        }
        return ccaList;
    }

    /**GB*/
    private static List<String> getGBItemData() {
        List<String> gbList = new ArrayList<>();
        // Uses the same step of 5: 30Ah, 35Ah, ..., 220Ah, which is 39 entries; getData strips the
        // suffix again.
        for (int i = 30; i <= 220; i++) {
            gbList.add(i + "Ah");
            i += 4;
        }
        return gbList;
    }

    /**JIS 集合*/
    private static List<String> getJISItemData() {
        // Entries follow the order of getJIS(), so a JIS picker index matches the bean position
        // that getData reads.
        List<String> jisList = new ArrayList<>();
        JISData jisData = new JISData();
        List<JISBean> set = jisData.getJIS();
        for (JISBean jisBean : set) {
            jisList.add(jisBean.getJis());
        }
        return jisList;
    }

    /**
     * options2 must be within the chosen list, or List.get throws; an options1 outside 0..9
     * matches no case and returns a PickerData with nothing set.
     */
    public static PickerData getData(int options1, int options2){
        PickerData data = new PickerData();
        HashMap<String, List<String>> hashMap = getMapData();
        // options1 is the picker's first-column index (getMapData order); the cases are keyed otherwise.
        switch (options1 < 0 || options1 > 9 ? options1 : new int[]{0, 3, 7, 4, 6, 5, 9, 1, 2, 8}[options1]){
            case 0:
                data.setFirstItem("CCA");
                data.setSecondItem(hashMap.get("CCA").get(options2));
                data.setSecondShow(hashMap.get("CCA").get(options2));
                break;
            case 1:
                data.setFirstItem("BCI");
                data.setSecondItem(hashMap.get("BCI").get(options2));
                data.setSecondShow(hashMap.get("BCI").get(options2));
                break;
            case 2:
                data.setFirstItem("CA");
                data.setSecondItem(hashMap.get("CA").get(options2));
                data.setSecondShow(hashMap.get("CA").get(options2));
                break;
            case 3:
                data.setFirstItem("DIN");
                data.setSecondItem(hashMap.get("DIN").get(options2));
                data.setSecondShow(hashMap.get("DIN").get(options2));
                break;
            case 4:
                data.setFirstItem("EN");
                data.setSecondItem(hashMap.get("EN").get(options2));
                data.setSecondShow(hashMap.get("EN").get(options2));
                break;
            case 5:
                data.setFirstItem("GB");
                // GB keeps the unit for display but stores only the number, so "35Ah" becomes
                // "35".
                data.setSecondItem(hashMap.get("GB").get(options2).replace("Ah", ""));
                data.setSecondShow(hashMap.get("GB").get(options2));
                break;
            case 6:
                data.setFirstItem("IEC");
                data.setSecondItem(hashMap.get("IEC").get(options2));
                data.setSecondShow(hashMap.get("IEC").get(options2));
                break;
            case 7:
                data.setFirstItem("JIS");
                // JIS shows its code text but stores the getCca() value of the bean at the same
                // index, read from a fresh JISData.
                data.setSecondItem(new JISData().getJIS().get(options2).getCca());
                data.setSecondShow(hashMap.get("JIS").get(options2));
                break;
            case 8:
                data.setFirstItem("MCA");
                data.setSecondItem(hashMap.get("MCA").get(options2));
                data.setSecondShow(hashMap.get("MCA").get(options2));
                break;
            case 9:
                data.setFirstItem("SAE");
                data.setSecondItem(hashMap.get("SAE").get(options2));
                data.setSecondShow(hashMap.get("SAE").get(options2));
                break;
        }
        return data;
    }

    /**
     * Callback that receives the selected text of each of the three columns.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(String firstItem, String secondItem, String thirdItem);
    }
}
