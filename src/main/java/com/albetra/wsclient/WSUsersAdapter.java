/*
 * Client for the user web service: login, registration, fetching and updating a user, coin
 * redemption, share and invite reports, notification ids, profile images and the country list.
 * Every call posts form parameters through NetworkHelper, most ending in a hash from generateHash
 * over the parameters added before it. When the transport reports OK, the server's status_code and
 * status_message replace it. Calls returning a full user pass the JSON through parseUserData and
 * then updateDatabase, which replaces the stored user; getCountries likewise replaces the stored
 * countries. Any exception discards the partly filled Response for a new one holding only
 * SYSTEM_ERROR.
 */
package com.albetra.wsclient;

import android.content.Context;

import com.albetra.models.Country;
import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.orm.DatabaseHelper;
import com.albetra.orm.OrmHelperManager;
import com.albetra.utils.Digest;
import com.albetra.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSUsersAdapter extends WSBaseAdpter {
    private static final String TAG = WSUsersAdapter.class.getName();
    /**
     * Sent as the version parameter by login and emailLogin only; register and the other calls
     * omit it.
     */
    private static final String VERSION = "1.2";

    /**
     * Account login with an external login type and id; the profile fields sent come from the
     * caller's User. On success the server's user replaces the locally stored one.
     */
    public static Response login(Context context, User user, String hashKey) {
        // If NetworkHelper returned null, the getStatusCode call below would throw
        // NullPointerException, which the catch turns into SYSTEM_ERROR.
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device" , "ANDROID"));
            params.add(new BasicNameValuePair("device_id" , Utilities.getDeviceId(context)));
            params.add(new BasicNameValuePair("login_type" , user.getLoginType()));
            params.add(new BasicNameValuePair("login_id" , user.getLoginId()));
            params.add(new BasicNameValuePair("first_name" , user.getFirstName()));
            params.add(new BasicNameValuePair("last_name" , user.getLastName()));
            params.add(new BasicNameValuePair("email_id" , user.getEmailId()));
            params.add(new BasicNameValuePair("version" , VERSION));
            // Only login type "G" sends the user's image; any other type sends an empty string, so
            // the image parameter is always present and always sits just before the hash. A null
            // login type throws here and ends as SYSTEM_ERROR.
            if(user.getLoginType().equals("G")) {
                params.add(new BasicNameValuePair("image" , user.getImage()));
            } else {
                params.add(new BasicNameValuePair("image" , ""));
            }
            // generateHash receives the list as built so far, so a field added after this line is
            // never passed to it.
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/login/", null), params);
            // A transport-level failure keeps whatever status NetworkHelper set and skips all
            // parsing and database work.
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    // parseUserData must run first because updateDatabase stores the User it
                    // places on the Response; if parsing throws, nothing is written locally.
                    parseUserData(json, resObj);
                    updateDatabase(context, resObj.getUser());
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Email and password login. The password is sent as the Digest.md5 of the plain text, matching
     * the value register sends.
     */
    public static Response emailLogin(Context context, User user, String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device" , "ANDROID"));
            params.add(new BasicNameValuePair("device_id" , Utilities.getDeviceId(context)));
            params.add(new BasicNameValuePair("email_id" , user.getEmailId()));
            params.add(new BasicNameValuePair("password" , Digest.md5(user.getPassword())));
            params.add(new BasicNameValuePair("version" , VERSION));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/email_login/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    parseUserData(json, resObj);
                    updateDatabase(context, resObj.getUser());
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Creates an email account. Like emailLogin, it sends the password's digest, and it always
     * sends an empty image. A successful response replaces the stored user with the new account.
     */
    public static Response register(Context context, User user, String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device" , "ANDROID"));
            params.add(new BasicNameValuePair("device_id" , Utilities.getDeviceId(context)));
            params.add(new BasicNameValuePair("first_name" , user.getFirstName()));
            params.add(new BasicNameValuePair("last_name" , user.getLastName()));
            params.add(new BasicNameValuePair("email_id" , user.getEmailId()));
            params.add(new BasicNameValuePair("password" , Digest.md5(user.getPassword())));
            params.add(new BasicNameValuePair("image" , ""));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/register/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    parseUserData(json, resObj);
                    updateDatabase(context, resObj.getUser());
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Fetches the user with the given id and overwrites the local copy with the server's current
     * values, including coins, share flags and invite data.
     */
    public static Response get(Context context , long id , String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/get/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    parseUserData(json, resObj);
                    updateDatabase(context, resObj.getUser());
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Reports coins credited under the given transaction id to sdks/get_jar/, passing coins
     * through as a string. Only the status fields come back, so the local user is not updated
     * here; get is the call that reloads the coin total.
     */
    public static Response redeemGetJar(Context context, long id, String coins, String transactionId,
            String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            params.add(new BasicNameValuePair("coins" , coins));
            params.add(new BasicNameValuePair("token" , transactionId));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("sdks/get_jar/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Same request as redeemGetJar, sent to sdks/nativex/ instead, with the same order of user_id,
     * coins and token before the hash.
     */
    public static Response redeemNativex(Context context, long id, String coins, String transactionId,
            String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            params.add(new BasicNameValuePair("coins" , coins));
            params.add(new BasicNameValuePair("token" , transactionId));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("sdks/nativex/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Reports a share for the user by id. Only the status is read, so the stored canShareFb flag
     * stays as it was until get or a login reloads the user.
     */
    public static Response fbShared(Context context , long id , String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/fb_shared/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Sends the editable profile fields of the caller's User. On success the caller's object
     * itself, not server data, is written to the database, so fields such as coins and invite data
     * are stored as the caller held them.
     */
    public static Response update(Context context, User user, String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(user.getId())));
            params.add(new BasicNameValuePair("first_name" , user.getFirstName()));
            params.add(new BasicNameValuePair("last_name" , user.getLastName()));
            params.add(new BasicNameValuePair("dob" , user.getDob()));
            params.add(new BasicNameValuePair("address" , user.getAddress()));
            params.add(new BasicNameValuePair("city" , user.getCity()));
            params.add(new BasicNameValuePair("state" , user.getState()));
            params.add(new BasicNameValuePair("country" , user.getCountry()));
            params.add(new BasicNameValuePair("zip" , user.getZip()));
            params.add(new BasicNameValuePair("phone" , user.getPhone()));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/update/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    updateDatabase(context, user);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Sends only the country, but on success stores the caller's whole User, so any other unsaved
     * changes on that object are persisted locally too.
     */
    public static Response updateCountry(Context context, User user, String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(user.getId())));
            params.add(new BasicNameValuePair("country" , user.getCountry()));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/update_country/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    updateDatabase(context, user);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }


    /**
     * Uploads the file at imagePath through NetworkHelper.postRequestWithFile, with the id as a
     * string and no hash parameter. On success the Response carries a new User whose only set
     * field is the image path returned in "path"; nothing is written to the database.
     */
    public static Response updateImage(Context context, long id, String imagePath) {
        Response resObj = null;
        try {
            resObj = NetworkHelper.postRequestWithFile(context, constructUrl("users/update_image/", null),
                    Long.toString(id), imagePath);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    User user = new User();
                    user.setImage(json.getString("path"));
                    resObj.setUser(user);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Registers the given notification id for the user; only the status is read and nothing is
     * stored locally.
     */
    public static Response gcm(Context context, long id, String gcmId, String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            params.add(new BasicNameValuePair("notification_id" , gcmId));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/gcm/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Fetches the country list with an empty parameter list and no hash. The countries are written
     * to the database only; the returned Response carries just the status and message.
     */
    public static Response getCountries(Context context) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            resObj = NetworkHelper.postRequest(context, constructUrl("users/get_countries/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    Country country = null;
                    List<Country> countries = new ArrayList<Country>();
                    JSONArray array = json.getJSONArray("countries");
                    // Each array element is a plain country-name string. An empty array still
                    // clears the stored countries through updateCountries.
                    for(int i = 0 ; i < array.length() ; i++) {
                        country = new Country();
                        country.setName(array.getString(i));
                        countries.add(country);
                    }
                    updateCountries(context, countries);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Submits an invite code for the user. Only the status is read back, so any change it makes to
     * the user reaches the local copy only after get or a login.
     */
    public static Response invitation(Context context, long id, String inviteCode, String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            params.add(new BasicNameValuePair("invite_code" , inviteCode));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("users/invite/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
            }
        } catch(Exception exception) {
            exception.printStackTrace();
            resObj = new Response();
            resObj.setStatusCode(WSResponse.SYSTEM_ERROR);
        }
        return resObj;
    }

    /**
     * Builds a User from the "user" and "data" objects of the response. Both objects and every key
     * read here except invited_by are required: getString, getInt and getBoolean throw
     * JSONException on a missing key, which the caller turns into SYSTEM_ERROR. The User is set on
     * the Response only after all fields parse.
     */
    private static void parseUserData(JSONObject json, Response response) throws JSONException {
        JSONObject userObject = json.getJSONObject("user");
        JSONObject dataObject = json.getJSONObject("data");

        User user = new User();
        user.setId(userObject.getLong("id"));
        user.setLoginType(userObject.getString("login_type"));
        user.setLoginId(userObject.getString("login_id"));
        user.setFirstName(userObject.getString("first_name"));
        user.setLastName(userObject.getString("last_name"));
        user.setEmailId(userObject.getString("email_id"));
        user.setDob(userObject.getString("dob"));
        user.setAddress(userObject.getString("address"));
        user.setCity(userObject.getString("city"));
        user.setState(userObject.getString("state"));
        user.setCountry(userObject.getString("country"));
        user.setZip(userObject.getString("zip"));
        user.setPhone(userObject.getString("phone"));
        user.setImage(userObject.getString("image"));
        user.setCoins(userObject.getInt("coins"));
        user.setTotalCoins(userObject.getInt("total_coins"));
        user.setTimeLeft(userObject.getInt("time_left"));

        // Share and invite settings come from the separate data object but are stored on the same
        // User, so updateDatabase persists them with the profile.
        user.setCanShareFb(dataObject.getBoolean("can_share"));
        user.setFbShareCoins(dataObject.getInt("fb_share_coins"));
        user.setFbNewUserCoins(dataObject.getInt("invite_coins_new_user"));
        user.setFbOldUserCoins(dataObject.getInt("invite_coins_old_user"));
        user.setInviteCode(dataObject.getString("invite_code"));

        // isNull is true both for JSON null and for an absent key, so either case stores 0 instead
        // of throwing.
        if(userObject.isNull("invited_by")) {
            user.setInvitedBy(0);
        } else {
            user.setInvitedBy(userObject.getInt("invited_by"));
        }

        response.setUser(user);
    }

    /**
     * Replaces the stored user: deleteUser runs before createUser so the old row is gone before
     * the given user is written. The helper is obtained and released under TAG, pairing each
     * getHelper here with one releaseHelper.
     */
    private static void updateDatabase(Context context, User user) {
        // Update Database
        DatabaseHelper databaseHelper = OrmHelperManager.getHelper(TAG, context, DatabaseHelper.class);
        databaseHelper.deleteUser();
        databaseHelper.createUser(user);
        OrmHelperManager.releaseHelper(TAG);
    }

    /**
     * Replaces the stored country list, removing old entries first so names dropped by the server
     * do not remain; the helper is released under TAG afterwards.
     */
    private static void updateCountries(Context context, List<Country> countries) {
        // Update Database
        DatabaseHelper databaseHelper = OrmHelperManager.getHelper(TAG, context, DatabaseHelper.class);
        databaseHelper.deleteCountries();
        // Countries are inserted one at a time in the order the server listed them.
        for(int i = 0 ; i < countries.size() ; i++) {
            databaseHelper.createCountry(countries.get(i));
        }
        OrmHelperManager.releaseHelper(TAG);
    }
}
