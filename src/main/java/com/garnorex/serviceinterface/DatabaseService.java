/*
 * Declares an ARouter provider for SQL access; rawQuery returns rows as a Gson JsonArray, while
 * the other methods return nothing.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.google.gson.JsonArray;

public interface DatabaseService extends IProvider {

    public JsonArray rawQuery(String sql);

    public void execSQL(String sql);

    public void closeDatabase();

    public void preCreateDb();

    void handleData(String s, String callbackId, String data);
}
