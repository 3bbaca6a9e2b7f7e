/*
 * Keeps one process-wide model of the selected country and of the apps the user has picked.
 * Construction fills a fixed country table and a fixed service catalog, then loads the saved
 * picks. It splits them into a country-filtered service list and a list of apps carrying id 10.
 * Fragments read these lists, while add, remove and clear keep the three pick lists in step under
 * one lock. save writes only the pick list back, so the next construction can rebuild the split
 * lists from it.
 */
package com.zennolor.avc.diga.musicstreaming.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.FileIO;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ServiceApplicationLaunchData {

    /**
     * Country ids returned by getCountry; each must equal an id assigned in
     * initFirstCountryItemsList, where 41 is the last entry.
     */
    private static final int JAPAN = 41;

    private static final int GERMAN = 4;

    private static final int FRANCE = 5;

    private static final int UNITED_KINGDOM = 2;

    /**
     * App id given to every app outside the service catalog; add, remove and the init filters use
     * it to route an item to the Bluetooth list instead of the AllPlay list.
     */
    private static final int BluetoothAppID = 10;

    private static ServiceApplicationLaunchData serviceApplicationLaunchData = null;

    private final PmsApplication mApplication;

    /**
     * Fixed catalog of service apps with ids 0, 1, 2, 3, 5 and 6. It supplies fallback entries for
     * unpicked services and excludes catalog packages from the installed-app list.
     */
    private final ArrayList<LauncherItem> mServiceAppItems = new ArrayList<LauncherItem>();

    /**
     * Guards the pick lists in add, remove, clear, save and the two fragment list builders.
     */
    private final Object mLock = new Object();

    /**
     * Apps the user has picked, in pick order. It is the source for the two lists below and the
     * only list that save writes.
     */
    private ArrayList<LauncherItem> mCheckedAppList;

    private ArrayList<LauncherItem> mAllPlayAppList;

    private ArrayList<LauncherItem> mBluetoothAppList;

    /**
     * Country table in id order, 0 to 41, so each entry's position equals its id.
     */
    private final ArrayList<CountryItem> mCountryItems = new ArrayList<CountryItem>();

    /**
     * Order matters. mApplication is set before anything reads preferences or files. Countries are
     * built before initAllPlayAppList reads the selected country, and the picked list is loaded
     * before the two lists filtered from it.
     */
    private ServiceApplicationLaunchData(PmsApplication application) {
        mApplication = application;
        initFirstCountryItemsList();
        initFirstServiceAppItemsList();
        initCheckedAppList(application);
        initAllPlayAppList();
        initBluetoothAppList();
    }

    /**
     * The first call builds the instance from the given application; later calls return that
     * instance and ignore their argument.
     */
    public static ServiceApplicationLaunchData getInstance(PmsApplication application) {
        if (serviceApplicationLaunchData == null) {
            synchronized (ServiceApplicationLaunchData.class) {
                if (serviceApplicationLaunchData == null) {
                    serviceApplicationLaunchData = new ServiceApplicationLaunchData(application);
                }
            }
        }
        return serviceApplicationLaunchData;
    }

    /**
     * Every entry starts unchecked, and these shared objects are handed out to the UI by
     * getServiceAppListForMusicServicesFragment.
     */
    private void initFirstServiceAppItemsList() {
        mServiceAppItems.clear();
        mServiceAppItems.add(new LauncherItem(false, "Rhapsody", 0, "com.rhapsody"));
        mServiceAppItems.add(new LauncherItem(false, "Napster", 1, "com.rhapsody.napster"));
        mServiceAppItems.add(new LauncherItem(false, "SomaFM", 2, "com.somafm"));
        mServiceAppItems.add(new LauncherItem(false, "レコチョク Best", 3,
                "jp.recochoku.android.unlimited"));
        mServiceAppItems.add(new LauncherItem(false, "AllPlay Radio", 5,
                "com.qualcomm.qce.allplay.radio"));
        mServiceAppItems.add(new LauncherItem(false, "Spotify", 6, "com.spotify.music"));
    }

    /**
     * Each block shares one fixed-size Arrays.asList list among its countries. Only USA, id 0,
     * starts selected, and makeCountryListForSelectCountryFragment rewrites the flags later.
     */
    private void initFirstCountryItemsList() {
        mCountryItems.clear();
        {
            List<Integer> serviceAppId = Arrays.asList(0, 2, 5, 6);
            mCountryItems.add(new CountryItem(true, R.string.usa, 0, serviceAppId));
        }
        {
            List<Integer> serviceAppId = Arrays.asList(5, 6);
            mCountryItems.add(new CountryItem(false, R.string.canada, 1, serviceAppId));
        }

        {
            List<Integer> serviceAppId = Arrays.asList(1, 5, 6);
            mCountryItems.add(new CountryItem(false, R.string.united_kingdom, 2, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.ireland, 3, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.germany, 4, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.france, 5, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.italy, 6, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.netherlands, 7, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.belgium, 8, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.luxembourgh, 9, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.switzerland, 10, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.austria, 11, serviceAppId));

            // Liechtenstein gets its own list because it offers only app id 6.
            List<Integer> serviceAppIdList = Arrays.asList(6);
            mCountryItems.add(new CountryItem(false, R.string.liechtenstein, 12, serviceAppIdList));
        }
        {
            List<Integer> serviceAppId = Arrays.asList(1, 5, 6);
            mCountryItems.add(new CountryItem(false, R.string.sweden, 13, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.denmark, 14, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.norway, 15, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.finland, 16, serviceAppId));
        }
        {
            List<Integer> serviceAppIdList = Arrays.asList(5, 6);
            mCountryItems.add(new CountryItem(false, R.string.iceland, 17, serviceAppIdList));
        }
        {
            List<Integer> serviceAppId = Arrays.asList(1, 5, 6);
            mCountryItems.add(new CountryItem(false, R.string.spain, 18, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.portugal, 19, serviceAppId));
            mCountryItems.add(new CountryItem(false, R.string.greece, 20, serviceAppId));
        }
        {
            List<Integer> serviceAppIdList = Arrays.asList(5, 6);
            mCountryItems.add(new CountryItem(false, R.string.malta, 21, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.cyprus, 22, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.turkey, 23, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.poland, 24, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.czech, 25, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.hungary, 26, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.slovakia, 27, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.bulgaria, 28, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.estonia, 29, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.latvia, 30, serviceAppIdList));
        }
        {
            List<Integer> serviceAppIdList = Arrays.asList(5);
            mCountryItems.add(new CountryItem(false, R.string.romania, 31, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.slovenia, 32, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.bosnia_and_herzegovina, 33, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.croatia, 34, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.macedonia, 35, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.albania, 36, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.montenegro, 37, serviceAppIdList));
        }
        {
            List<Integer> serviceAppIdList = Arrays.asList(5, 6);
            mCountryItems.add(new CountryItem(false, R.string.lithuania, 38, serviceAppIdList));
        }
        {
            // Australia/New Zealand
            List<Integer> serviceAppIdList = Arrays.asList(5, 6);
            mCountryItems.add(new CountryItem(false, R.string.australia, 39, serviceAppIdList));
            mCountryItems.add(new CountryItem(false, R.string.new_zealand, 40, serviceAppIdList));
        }
        {
            List<Integer> serviceAppId = Arrays.asList(3, 5, 6);
            mCountryItems.add(new CountryItem(false, R.string.japan, 41, serviceAppId));
        }
    }

    
    /**
     * Maps a locale to a country id. A region code is matched against JP, GB, DE and FR. Without a
     * region, the language is matched against ja, de and fr instead. For example, Locale.GERMANY
     * gives 4, and a bare "ja" locale gives 41.
     */
    private int getCountry(Locale locale) {
        String country = locale.getCountry();
        if ((country == null) || country.equals("")) {
            String lang = locale.getLanguage();
            try {
                if (lang.equals(Locale.JAPANESE.getLanguage())) {
                    return JAPAN;
                } else if (lang.equals(Locale.GERMAN.getLanguage())) {
                    return GERMAN;
                } else if (lang.equals(Locale.FRENCH.getLanguage())) {
                    return FRANCE;
                }
            } catch (NullPointerException e) {
            }
        } else {
            if (country.equals(Locale.JAPAN.getCountry())) {
                return JAPAN;
            } else if (country.equals(Locale.UK.getCountry())) {
                return UNITED_KINGDOM;
            } else if (country.equals(Locale.GERMANY.getCountry())) {
                return GERMAN;
            } else if (country.equals(Locale.FRANCE.getCountry())) {
                return FRANCE;
            }
        }
        // Default for every unmatched case, so en_US yields 2, the United Kingdom entry, not USA
        // with id 0.
        return UNITED_KINGDOM;
    }

    private int getDefaultCountry() {
        return getCountry(Locale.getDefault());
    }

    /**
     * Reads the stored "SelectedCountry" id, defaulting to the locale-derived id, then finds the
     * entry by a linear id search. For example, with nothing stored on a de_DE device, it returns
     * the Germany entry, id 4.
     */
    public CountryItem getSelectedCountryItem() {
        int id = Preferences.getIntPreference(mApplication, "SelectedCountry",
                getDefaultCountry());
        CountryItem item = null;
        for (CountryItem countryItem : mCountryItems) {
            if (countryItem.getId() == id) {
                item = countryItem;
                break;
            }
        }
        if (item == null) {
            // A stored id that matches no entry falls back to the first entry, USA.
            item = mCountryItems.get(0);
        }
        return item;
    }

    public boolean isSelectedJapan() {
        CountryItem item = getSelectedCountryItem();
        if (item.getId() == JAPAN) {
            return true;
        }
        return false;
    }

    /**
     * Loads the saved picks and keeps only those whose package is still installed, attaching a
     * freshly looked-up icon to each.
     */
    private void initCheckedAppList(Context ctx) {
        mCheckedAppList = new ArrayList<LauncherItem>();
        ArrayList<LauncherItem> tmpList = null;
        try {
            FileIO f = new FileIO(mApplication);
            tmpList = f.loadCheckedServiceAppList();
        } catch (Exception e) {
            tmpList = null;
        }
        if (tmpList != null) {
            PackageManager pm = ctx.getPackageManager();
            for (LauncherItem item : tmpList) {
                try {
                    // The icon is looked up by package name. An uninstalled package throws
                    // NameNotFoundException and that item is dropped.
                    Drawable icon = pm.getApplicationIcon(item.getPackageName());
                    item.setIcon(icon);
                    mCheckedAppList.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
    }

    /**
     * Rebuilds the AllPlay list from the picked list, keeping items whose id is offered in the
     * selected country and skipping id 10. For example, with USA selected (0, 2, 5, 6) and picks
     * with ids 1, 6 and 10, only the id-6 item remains. It replaces the list object, so a list
     * returned earlier by getAllPlayAppListForSourceFragment keeps its old contents.
     */
    public void initAllPlayAppList() {
        mAllPlayAppList = new ArrayList<LauncherItem>();
        CountryItem item = getSelectedCountryItem();
        List<Integer> serviceAppIdList = item.getServiceAppIds();

        for (LauncherItem launcherItem : mCheckedAppList) {
            if (launcherItem.getId() == BluetoothAppID) {
                continue;
            }
            for (Integer serviceAppId : serviceAppIdList) {
                if (launcherItem.getId() == serviceAppId) {
                    mAllPlayAppList.add(launcherItem);
                    break;
                }
            }
        }
    }

    /**
     * Collects every picked item with id 10, in pick order.
     */
    private void initBluetoothAppList() {
        mBluetoothAppList = new ArrayList<LauncherItem>();
        for (LauncherItem launcherItem : mCheckedAppList) {
            if (launcherItem.getId() == BluetoothAppID) {
                mBluetoothAppList.add(launcherItem);
            }
        }
    }

    /**
     * Returns the live list, so later add, remove and clear calls show through to the caller.
     */
    public ArrayList<LauncherItem> getBluetoothAppListForSourceFragment() {
        return mBluetoothAppList;
    }

    /**
     * Builds one entry per service id of the selected country, in the country's id order. It
     * prefers the picked object for that id, and otherwise uses the catalog entry. For example,
     * for Japan (3, 5, 6) with only id 6 picked, it returns catalog 3, catalog 5 and the picked 6
     * item. An id with no catalog entry adds nothing. The country's ids are read from the table
     * position equal to the selected id.
     */
    public ArrayList<LauncherItem> getServiceAppListForMusicServicesFragment() {
        ArrayList<LauncherItem> list = new ArrayList<LauncherItem>();
        CountryItem item = getSelectedCountryItem();
        int selectedCountry = item.getId();
        CountryItem countryItem = mCountryItems.get(selectedCountry);
        List<Integer> serviceAppIds = countryItem.getServiceAppIds();
        synchronized (mLock) {
            for (int i = 0; i < serviceAppIds.size(); i++) {
                boolean checked = false;
                for (LauncherItem appItem : mCheckedAppList) {
                    if (appItem.getId() == serviceAppIds.get(i)) {
                        list.add(appItem);
                        checked = true;
                        break;
                    }
                }
                if (!checked) {
                    LauncherItem serviceAppItem = getServiceAppItem(serviceAppIds.get(i));
                    if (serviceAppItem != null) {
                        // The shared catalog object is flagged unchecked each time it is handed
                        // out.
                        serviceAppItem.setChecked(false);
                        list.add(serviceAppItem);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Lists installed launcher apps sorted by label, excluding catalog service packages and this
     * app itself. Picked apps are returned as their picked objects; the rest become new unchecked
     * items.
     */
    public ArrayList<LauncherItem> getInstallAppListForMusicServicesFragment(Context ctx) {
        ArrayList<LauncherItem> installAppList = new ArrayList<LauncherItem>();
        PackageManager pm = ctx.getPackageManager();
        Intent laucherIntent = new Intent(Intent.ACTION_MAIN, null);
        laucherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packageList = pm.queryIntentActivities(laucherIntent, 0);
        Collections.sort(packageList, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo applicationInfo : packageList) {
            boolean serviceAppItem = false;
            for (LauncherItem serviceItem : mServiceAppItems) {
                if (applicationInfo.activityInfo.packageName.equals(serviceItem.getPackageName())) {
                    serviceAppItem = true;
                    break;
                }
            }
            if (!serviceAppItem) {
                if (!applicationInfo.activityInfo.packageName.equals(ctx.getPackageName())) {
                    String appName = applicationInfo.loadLabel(pm).toString();
                    Drawable appIcon = applicationInfo.loadIcon(pm);
                    String packageName = applicationInfo.activityInfo.packageName;
                    boolean checked = false;
                    synchronized (mLock) {
                        for (LauncherItem appItem : mCheckedAppList) {
                            // Reusing the picked object keeps its checked state and identity,
                            // which remove relies on.
                            if (appItem.getPackageName().equals(packageName)) {
                                installAppList.add(appItem);
                                checked = true;
                                break;
                            }
                        }
                        if (!checked) {
                            // New items get id 10, which add later routes to the Bluetooth list.
                            // That id is past LauncherItem's drawable table, so the icon is set
                            // directly.
                            LauncherItem item = new LauncherItem(false, appName, BluetoothAppID,
                                    packageName);
                            item.setIcon(appIcon);
                            installAppList.add(item);
                        }
                    }
                }
            }
            
        }
        return installAppList;
    }

    public ArrayList<LauncherItem> getAllPlayAppListForSourceFragment() {
        return mAllPlayAppList;
    }

    /**
     * Returns a new list of the shared CountryItem objects in table order, leaving only the
     * selected one checked.
     */
    public ArrayList<CountryItem> makeCountryListForSelectCountryFragment() {
        ArrayList<CountryItem> countryList = new ArrayList<CountryItem>();
        CountryItem selectedItem = getSelectedCountryItem();
        countryList.clear();
        for (int i = 0; i < mCountryItems.size(); i++) {
            // Compares a list position with a country id, which works only while ids equal
            // positions. The selected entry's flag is set and the others are cleared.
            if (i == selectedItem.getId()) {
                CountryItem item = searchCountryItem(selectedItem.getId());
                if (item != null) {
                    item.setChecked(true);
                    countryList.add(item);
                }
            } else {
                mCountryItems.get(i).setChecked(false);
                countryList.add(mCountryItems.get(i));
            }
        }

        return countryList;
    }

    private CountryItem searchCountryItem(int countryId) {
        for (CountryItem item : mCountryItems) {
            if (countryId == item.getId()) {
                return item;
            }
        }
        return null;
    }

    private LauncherItem getServiceAppItem(int appId) {
        for (LauncherItem item : mServiceAppItems) {
            if (appId == item.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Puts the item in the AllPlay or Bluetooth list by its id, and always in the picked list.
     * There is no country filter and no duplicate check, so adding one item twice stores it twice.
     */
    public void add(LauncherItem launcherItem) {
        synchronized (mLock) {
            if(launcherItem.getId() != BluetoothAppID) {
                mAllPlayAppList.add(launcherItem);
            }
            else {
                mBluetoothAppList.add(launcherItem);
            }
            mCheckedAppList.add(launcherItem);
        }
    }

    /**
     * LauncherItem defines no equals, so each list removes the same object that was added, not an
     * equal copy. A missing item is simply left alone.
     */
    public void remove(LauncherItem launcherItem) {
        synchronized (mLock) {
            if(launcherItem.getId() != BluetoothAppID) {
                mAllPlayAppList.remove(launcherItem);
            }
            else {
                mBluetoothAppList.remove(launcherItem);
            }
            mCheckedAppList.remove(launcherItem);
        }
    }

    /**
     * Empties only the three pick lists; the catalog and country table stay as built.
     */
    public void clear() {
        synchronized (mLock) {
            mCheckedAppList.clear();
            mAllPlayAppList.clear();
            mBluetoothAppList.clear();
        }
    }

    /**
     * Only the picked list is persisted. The AllPlay and Bluetooth lists are derived from it on
     * the next construction.
     */
    public void save() {
        synchronized (mLock) {
            new FileIO(mApplication).saveCheckedServiceAppList(mCheckedAppList);
        }
    }
}
