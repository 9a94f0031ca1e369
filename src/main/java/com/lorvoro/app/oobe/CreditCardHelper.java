/*
 * Static helpers for the credit card screens: they turn card master data into parallel lists of
 * country, state and card type codes and display names, build year and month choices for expiry
 * pickers, and check form fields. Each validator returns null when the value passes and otherwise
 * a localized error string fetched through the given Activity. Lists built from the same master
 * data keep its order, so index i in a code list matches index i in the matching name list, and
 * getCardTypeName relies on that pairing. Expiry checks compare against the device clock at the
 * moment of the call.
 */
package com.lorvoro.app.oobe;

import android.app.Activity;
import android.text.TextUtils;

import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.util.NetworkMonitor;

import app.resources4.StringResources;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * A utility class to help interpret CreditCard info.
 */
public abstract class CreditCardHelper {

    /**
     * 返回从今年起的 11 个年份列表
     * @return String[]
     */
    public static String[] getExpirationYears() {
        // Eleven entries cover the current year and the ten after it, so in year Y the array holds
        // Y through Y+10 as strings.
        String[] expirationYears = new String[11];

        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);

        for (int y = 0; y < expirationYears.length; y++) {
            String yearString = Integer.toString(currentYear + y);
            expirationYears[y] = yearString;
        }

        return expirationYears;
    }

    /**
     * Codes come out in the order of the master data countries list, matching getCountryNames
     * index for index; an empty countries list gives an empty result.
     */
    public static ArrayList<String> getCountryCodes(GpbPurchase.CCMasterDataResponseV1 master) {
        List<GpbPurchase.CountryTypeV1> countries = master.getCountriesList();

        ArrayList<String> countryCodes = new ArrayList<>(countries.size());

        for (GpbPurchase.CountryTypeV1 c : countries) {
            countryCodes.add(c.getCountryCode());
        }

        return countryCodes;
    }

    /**
     * Same order as getCountryCodes, so a picker can show these names and read the code back at
     * the chosen index.
     */
    public static ArrayList<String> getCountryNames(GpbPurchase.CCMasterDataResponseV1 master) {
        List<GpbPurchase.CountryTypeV1> countries = master.getCountriesList();
        ArrayList<String> countryNames = new ArrayList<>(countries.size());
        for (GpbPurchase.CountryTypeV1 c : countries) {
            countryNames.add(c.getCountryName());
        }
        return countryNames;
    }

    /**
     * 检查地址内容，如果空验证提示
     * @param context application context
     * @param address1 address1
     * @return err message
     */
    public static String validateAddressLine1(Activity context, String address1) {
        // TextUtils.isEmpty treats null and zero-length text alike, so both get the error, while
        // whitespace-only text passes; the other field validators behave the same way.
        if (TextUtils.isEmpty(address1)) {
            return context.getString(StringResources.field_error_ccba_address1);
        }

        return null;
    }

    /**
     * 检查城市，如果空验证提示
     * @param context application context
     * @param city city
     * @return err message
     */
    public static String validateCity(Activity context, String city) {
        if (TextUtils.isEmpty(city)) {
            return context.getString(StringResources.field_error_ccba_city);
        }

        return null;
    }

    /**
     * 检查卡号内容，如果空验证提示
     * @param context application context
     * @param number number
     * @return err message
     */
    public static String validateCardNumber(Activity context, String number) {
        if (TextUtils.isEmpty(number)) {
            return context.getString(StringResources.field_error_cc_number);

        }

        return null;
    }

    /**
     * 检查卡过期日，如果无效验证提示
     * @param context application context
     * @param expirationMonth month
     * @param expirationYear year
     * @return err message
     */
    public static String validateExpirationDate(Activity context, int expirationMonth, int expirationYear) {
        // The year goes first because isExpired takes year then month; the current month itself
        // still counts as valid.
        if (isExpired(expirationYear, expirationMonth)) {
            return context.getString(StringResources.field_error_cc_expiration_date);
        }

        return null;
    }

    /**
     * 验证名是否空，如果无效验证提示
     * @param context application context
     * @param firstName first name
     * @return err message
     */
    public static String validateFirstName(Activity context, String firstName) {
        if (TextUtils.isEmpty(firstName)) {
            return context.getString(StringResources.field_error_cc_first_name);
        }

        return null;
    }

    /**
     * 检查姓是否为空，如果无效验证提示
     * @param context application context
     * @param lastName lastName
     * @return err message
     */
    public static String validateLastName(Activity context, String lastName) {
        if (TextUtils.isEmpty(lastName)) {
            return context.getString(StringResources.field_error_cc_last_name);
        }

        return null;
    }

    /**
     * 检查邮政编码，如果无效验证提示
     * @param context application context
     * @param zipCode zip code
     * @return err message
     */
    public static String validateZipCode(Activity context, String zipCode) {
        // Empty input gets the missing-field message first; anything else must be exactly five
        // characters, so 1234 or 123456 get the invalid-zip message, and the characters themselves
        // are not checked for digits.
        if (TextUtils.isEmpty(zipCode)) {
            return context.getString(StringResources.field_error_ccba_zip);
        }

        if (zipCode.length() != 5) {
            return context.getString(StringResources.enter_valid_zip_code);
        }

        return null;
    }

    public static String validateAddressLine2(Activity context, String address2) {
        if (!NetworkMonitor.isNetworkAvailable(context)) {

            return address2;

        }

        return null;
    }

    public static List<String> getMonthNames(){
        // getMonths can include a trailing empty entry beyond the twelve months, which the
        // emptiness check below drops.
        String[] months = new DateFormatSymbols().getMonths();

        List<String> monthNames = new ArrayList<>();

        for(int i=0; i<months.length; i++){
            String monthName = months[i];

            if (!TextUtils.isEmpty(monthName)) {
                // The array index is zero based, so i + 1 passes the calendar month number, index
                // 0 giving month 1, before the name is appended after a dash.
                monthNames.add(OobeUtils.formatMonth(i + 1) + " - " + monthName);
            }
        }

        return monthNames;
    }

    /**
     * Keeps only states whose country code equals the given one, in master data order; countryCode
     * must not be null because equals is called on it, and no match gives an empty list.
     */
    public static List<String> getStateCodes(GpbPurchase.CCMasterDataResponseV1 master, String countryCode) {
        List<String> stateCodes = new ArrayList<>();

        int statesCount = master.getStatesCount();

        for (int i = 0; i < statesCount; i++) {
            GpbPurchase.StateTypeV1 stateType = master.getStates(i);

            if (countryCode.equals(stateType.getCountryCode())) {
                stateCodes.add(stateType.getStateCode());
            }
        }

        return stateCodes;
    }

    /**
     * Filters exactly as getStateCodes does, so the two results line up index for index.
     */
    public static List<String> getStateNames(GpbPurchase.CCMasterDataResponseV1 master, String countryCode) {
        List<String> stateNames = new ArrayList<>();

        int statesCount = master.getStatesCount();

        for (int i = 0; i < statesCount; i++) {
            GpbPurchase.StateTypeV1 stateType = master.getStates(i);

            if (countryCode.equals(stateType.getCountryCode())) {
                stateNames.add(stateType.getStateName());
            }
        }

        return stateNames;
    }

    // Credit card data

    /**
     * 返回卡类型代码列表
     */
    public static ArrayList<String> getCardTypeCodes(GpbPurchase.CCMasterDataResponseV1 master) {
        List<GpbPurchase.CCTypeV1> cardTypes = master.getCcTypesList();

        ArrayList<String> cardTypeCodes = new ArrayList<String>(cardTypes.size());

        for (GpbPurchase.CCTypeV1 c : cardTypes) {
            cardTypeCodes.add(c.getCcType());
        }

        return cardTypeCodes;
    }


    /**
     * Finds the code's position in the code list and reads the name at the same position; the code
     * must be present, since indexOf returns -1 otherwise and get(-1) throws
     * IndexOutOfBoundsException.
     */
    public static String getCardTypeName(GpbPurchase.CCMasterDataResponseV1 result, String cardTypeCode) {
        List<String> codes = getCardTypeCodes(result);
        int index = codes.indexOf(cardTypeCode);
        return getCardTypeNames(result).get(index);
    }

    /**
     * 返回卡数据显示表
     */
    public static ArrayList<String> getCardTypeNames(GpbPurchase.CCMasterDataResponseV1 master) {
        List<GpbPurchase.CCTypeV1> cardTypes = master.getCcTypesList();

        ArrayList<String> cardTypeNames = new ArrayList<String>(cardTypes.size());

        for (GpbPurchase.CCTypeV1 c : cardTypes) {
            cardTypeNames.add(c.getCcName());
        }

        return cardTypeNames;
    }

    /**
     * 当前年月是否晚于过期年月
     */
    public static boolean isExpired(int expiryYear, int expiryMonth) {
        Calendar cal = Calendar.getInstance();

        int currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero based, so one is added to compare with a 1-to-12 expiry month.
        int currentMonth = cal.get(Calendar.MONTH) + 1;

        // A card lapses only after its expiry month ends: with the clock in month 5 of year Y,
        // expiry (Y, 5) is still valid, (Y, 4) is expired, and any year before Y is expired
        // whatever the month.
        return (currentYear > expiryYear) || (currentYear == expiryYear && currentMonth > expiryMonth);
    }

    /**
     * 返回支付类型是否是过期状态
     *
     * @return 是否已过期
     */
    public static boolean isPaymentTypeExpired(GpbPurchase.PaymentTypeV1 paymentType) {
        return isExpired(paymentType.getExpiredYear(), paymentType.getExpiredMonth());
    }

    /**
     * 返回默认的支付类型，没有则返回 null
     */
    public static GpbPurchase.PaymentTypeV1 getDefaultPaymentType(GpbPurchase.PaymentMethodsResponseV1 result) {
        Iterator<GpbPurchase.PaymentTypeV1> iterator = result.getPaymentTypeList().iterator();

        GpbPurchase.PaymentTypeV1 type;
        // Returns the first entry whose default flag equals 1, so if several are flagged the
        // earliest in list order wins; null comes back when none is flagged or the list is empty.
        while (iterator.hasNext()) {
            type = iterator.next();
            if (type.getDefault() == 1) {
                return type;
            }
        }

        return null;
    }
}
