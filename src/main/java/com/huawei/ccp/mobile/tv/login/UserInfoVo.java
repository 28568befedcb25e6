/*
 * Holds the user record returned by the user-info request. TokenPersenter fills it with Gson,
 * which matches the public field names exactly against the response keys, including the
 * capitalised Key and Token.
 */
package com.huawei.ccp.mobile.tv.login;

import java.io.Serializable;
import java.util.List;

public class UserInfoVo implements Serializable{

    public String employeeId;
    public String uniportalAccount;
    public String fullName;
    public String partnerId;
    public String roleId;
    public String roleName;
    public String styleName;
    public String countryCode;
    public String cityCode;
    public String provinceName;
    public String districtCode;
    public String datetimeNow;
    public String nowMillisecond;
    public int sex;
    public String districtName;
    public String countryName;
    public String internalemailAddress;
    public String position;
    public String partnerCode;
    public String partnerName;
    public String telre;
    public String cityName;
    public String mobilephone;
    public List<String> iforcePic;
    public String address;
    public String timeZone;
    public String Key;
    /**
     * TokenPersenter treats a null or empty Token as a failed lookup and does not save the record.
     */
    public String Token;
    public String canallowUnknownsn;//0不可以录入 1 可以录入
}
