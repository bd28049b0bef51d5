/*
 * Calls the products web service: get fetches the product list for a user and buy submits a
 * purchase, both posting form parameters signed with a trailing hash through
 * NetworkHelper.postRequest. Each public method follows one sequence: build the parameters, append
 * the hash last, post, and when the transport status is WSResponse.OK replace it with the
 * status_code and status_message from the JSON body. Any exception along the way, including a
 * malformed body or a missing key, yields a fresh Response holding only SYSTEM_ERROR.
 */
package com.albetra.wsclient;

import android.content.Context;

import com.albetra.models.Product;
import com.albetra.models.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSProductsAdapter extends WSBaseAdpter {
    private static final String TAG = WSProductsAdapter.class.getName();

    public static Response get(Context context , long id , String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            // generateHash receives the list as built so far, so only user_id is passed to it; a
            // parameter added after this line would never reach it.
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            resObj = NetworkHelper.postRequest(context, constructUrl("products/get/", null), params);
            if(resObj.getStatusCode() == WSResponse.OK) {
                JSONObject json = new JSONObject(resObj.getResponse());
                // The transport status is overwritten with the server's own code, so a reachable
                // server that rejects the call still leaves a non-OK status on the Response.
                resObj.setStatusCode(json.getInt("status_code"));
                resObj.setStatusMessage(json.getString("status_message"));
                if(resObj.getStatusCode() == WSResponse.OK) {
                    parseProductsData(json, resObj);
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
     * Turns each element of the products array into a Product. A missing products key or a missing
     * field throws JSONException, which get turns into SYSTEM_ERROR; an empty array gives an empty
     * list, not null.
     */
    private static void parseProductsData(JSONObject json, Response resObj) throws JSONException {
        Product product = null;
        List<Product> products = new ArrayList<Product>();
        JSONObject jsonProduct = null;
        JSONArray array = json.getJSONArray("products");
        for(int i = 0 ; i < array.length() ; i++) {
            product = new Product();
            jsonProduct = array.getJSONObject(i);
            product.setId(jsonProduct.getInt("id"));
            product.setImage(jsonProduct.getString("image"));
            product.setName(jsonProduct.getString("name"));
            product.setCoins(jsonProduct.getInt("coins"));
            products.add(product);
        }
        resObj.setProducts(products);
    }

    public static Response buy(Context context, long id, int productId, String hashKey) {
        Response resObj = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id" , Long.toString(id)));
            params.add(new BasicNameValuePair("product_id" , Integer.toString(productId)));
            params.add(new BasicNameValuePair("hash" , generateHash(params, hashKey)));
            // Only the status fields are read back, so buy attaches no product or user data to the
            // Response.
            resObj = NetworkHelper.postRequest(context, constructUrl("products/buy/", null), params);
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
}
