/*
 * Holds the result of a login call and its nested user, phone and cookie records, filled from JSON
 * through fastjson field mapping and passed between Android components as a Parcel or through Java
 * serialization. Each Parcelable type writes its fields in a fixed order in writeToParcel. Its
 * protected Parcel constructor reads them back in that same order, and its CREATOR calls that
 * constructor. UserCookies can also render itself as a Set-Cookie style header string through
 * getCookie, which calls getExpires for version 0 cookies.
 */
package com.jalnelix.login.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Only rawInfo, refreshToken, sellerId, token, user, userId and cookie go through a Parcel. info,
 * infoMap and uss are left out of writeToParcel, so they are null on an instance rebuilt from a
 * Parcel.
 */
public class LoginResponse implements Parcelable,Serializable {

    /**
     * fastjson binds the JSON key infoClass to this object and the key info to the String rawInfo
     * below, so a payload's info value arrives as text, not as a UserInfo.
     */
    @JSONField(name = "infoClass")
    public UserInfo info; //用户信息
    @JSONField(name = "info")
    public String rawInfo; //用户信息
    @JSONField(name = "infoMap")
    public HashMap<String,String> infoMap;
    public String refreshToken; //刷新票据
    public String sellerId;
    public String token;
    public UserPhoneUserInfo user;
    public String userId;
    public String uss;
    public ArrayList<UserCookies> cookie;


    public LoginResponse() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. The nested user and cookie
     * list are rebuilt through their own class loader or CREATOR.
     */
    protected LoginResponse(Parcel in) {
        rawInfo = in.readString();
        refreshToken = in.readString();
        sellerId = in.readString();
        token = in.readString();
        user = in.readParcelable(UserPhoneUserInfo.class.getClassLoader());
        userId = in.readString();
        cookie = in.createTypedArrayList(UserCookies.CREATOR);
    }


    public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel in) {
            return new LoginResponse(in);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * user is written with writeParcelable, which also records its class, and cookie with
     * writeTypedList, matching readParcelable and createTypedArrayList in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawInfo);
        dest.writeString(refreshToken);
        dest.writeString(sellerId);
        dest.writeString(token);
        dest.writeParcelable(user, flags);
        dest.writeString(userId);
        dest.writeTypedList(cookie);
    }

    /**
     * Prints the parsed info object rather than rawInfo or infoMap.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "info=" + info +
                ", refreshToken='" + refreshToken + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", token='" + token + '\'' +
                ", user=" + user +
                ", userId='" + userId + '\'' +
                ", uss='" + uss + '\'' +
                ", cookie=" + cookie +
                '}';
    }

    /**
     * Parcels all thirteen string fields, in declaration order on both the read and the write
     * side.
     */
    public static class UserInfo implements Parcelable, Serializable {

        public String gender;
        public String headImgUrl;
        public String nickName;
        public String birthday;
        public String introduction;
        public String qqHeadImgUrl;
        public String qqNickName;
        public String sellerId;
        public String shopLogo;
        public String shopName;
        public String userId;
        public String wxHeadImgUrl;
        public String wxNickName;


        public UserInfo() {
        }


        protected UserInfo(Parcel in) {
            gender = in.readString();
            headImgUrl = in.readString();
            nickName = in.readString();
            birthday = in.readString();
            introduction = in.readString();
            qqHeadImgUrl = in.readString();
            qqNickName = in.readString();
            sellerId = in.readString();
            shopLogo = in.readString();
            shopName = in.readString();
            userId = in.readString();
            wxHeadImgUrl = in.readString();
            wxNickName = in.readString();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(gender);
            dest.writeString(headImgUrl);
            dest.writeString(nickName);
            dest.writeString(birthday);
            dest.writeString(introduction);
            dest.writeString(qqHeadImgUrl);
            dest.writeString(qqNickName);
            dest.writeString(sellerId);
            dest.writeString(shopLogo);
            dest.writeString(shopName);
            dest.writeString(userId);
            dest.writeString(wxHeadImgUrl);
            dest.writeString(wxNickName);
        }


        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }


    /**
     * Carries a code and a phone string; the Parcel order is code, then phone.
     */
    public static class UserPhoneUserInfo implements Parcelable, Serializable {
        public String code;
        public String phone;

        public UserPhoneUserInfo() {
        }


        protected UserPhoneUserInfo(Parcel in) {
            code = in.readString();
            phone = in.readString();
        }


        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(phone);
        }


        public static final Creator<UserPhoneUserInfo> CREATOR = new Creator<UserPhoneUserInfo>() {
            @Override
            public UserPhoneUserInfo createFromParcel(Parcel in) {
                return new UserPhoneUserInfo(in);
            }

            @Override
            public UserPhoneUserInfo[] newArray(int size) {
                return new UserPhoneUserInfo[size];
            }
        };
    }


    /**
     * Describes one cookie from the login response. Its Parcel layout mixes strings, bytes and
     * ints, so reads must follow the write order field for field.
     */
    public static class UserCookies implements Parcelable, Serializable {

        public String domain;
        public boolean httpOnly;
        public int maxAge;
        public String name;
        public String path;
        public boolean secure;
        public String value;
        public int version;

        public UserCookies() {
        }


        protected UserCookies(Parcel in) {
            domain = in.readString();
            // Booleans travel as a single byte, 1 for true and 0 for false; any nonzero byte reads
            // back as true.
            httpOnly = (in.readByte() != 0);
            maxAge = in.readInt();
            name = in.readString();
            path = in.readString();
            secure = in.readByte() != 0;
            value = in.readString();
            version = in.readInt();
        }


        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(domain);
            // Must stay a byte write to match the readByte in the constructor; writing an int here
            // would shift maxAge and every field after it.
            dest.writeByte((byte) (httpOnly ? 1 : 0));
            dest.writeInt(maxAge);
            dest.writeString(name);
            dest.writeString(path);
            dest.writeByte((byte) (secure ? 1 : 0));
            dest.writeString(value);
            dest.writeInt(version);
        }


        public static final Creator<UserCookies> CREATOR = new Creator<UserCookies>() {
            @Override
            public UserCookies createFromParcel(Parcel in) {
                return new UserCookies(in);
            }

            @Override
            public UserCookies[] newArray(int size) {
                return new UserCookies[size];
            }
        };

        /**
         * Builds a header of the form name=value; Domain=...; Path=..., then either Max-Age or
         * Expires, then Secure and HttpOnly when set, then Version. For example, isVersion0 false,
         * maxAge 3600 and secure true give name=value; Domain=d; Path=p; Max-Age=3600; Secure;
         * Version=n.
         */
        public String getCookie(boolean isVersion0) {
            StringBuilder sb = new StringBuilder();
            sb.append(name).append("=").append(value).append("; ");
            sb.append("Domain=").append(domain).append("; ");
            sb.append("Path=").append(path);
            // isVersion0 picks the expiry form: false writes the relative Max-Age in seconds, true
            // writes an absolute Expires date from getExpires.
            if (!isVersion0) {
                sb.append("; Max-Age=").append(String.valueOf(maxAge));
            } else {
                // The Expires date is computed as now plus maxAge seconds.
                sb.append("; Expires=").append(getExpires(maxAge));
            }
            if (secure) {
                sb.append("; Secure");
            }
            if (httpOnly) {
                sb.append("; HttpOnly");
            }
            // String.valueOf of an int is never empty, so this check always passes and Version is
            // appended every time, including Version=0.
            if (!TextUtils.isEmpty(String.valueOf(version))) {
                sb.append("; Version=").append(version);
            }
            return sb.toString();
        }


        /**
         * Formats the moment that lies seconds from now with a US-locale pattern in the
         * formatter's default time zone. A new SimpleDateFormat is made on each call.
         */
        public String getExpires(int seconds) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            // Seconds are turned into milliseconds before adding; for seconds 3600 this adds
            // 3,600,000 ms to the current time.
            long maxAges = System.currentTimeMillis() + seconds * 1000;
            return format.format(new Date(maxAges));
        }

        @Override
        public String toString() {
            return "UserCookies{" +
                    "domain='" + domain + '\'' +
                    ", httpOnly=" + httpOnly +
                    ", maxAge=" + maxAge +
                    ", name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    ", secure=" + secure +
                    ", value='" + value + '\'' +
                    ", version=" + version +
                    '}';
        }
    }
}
