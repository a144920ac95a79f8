/*
 * Keeps one app-wide singleton that holds one list of AdapterItem per chat-type key, plus a
 * separate map of string values. Every list operation goes through getOrCreateList, which creates
 * an empty list the first time a type is seen. As a result, even removing from or setting into an
 * unknown type registers that type. clear() drops only the per-type lists; the string values
 * survive it.
 */
package com.garnorex.aichat.storage;

import com.garnorex.aichat.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天数据存储管理类
 * 使用 HashMap 存储数据，支持不同聊天类型的数据列表
 */
public class ChatDataStore{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static ChatDataStore instance = new ChatDataStore();
    /**
     * Maps each chat-type string to the live List handed out by getOrCreateList, so a caller that
     * mutates the returned list changes the stored data directly.
     */
    private HashMap listsByType;
    /**
     * Public, so code can also read and write this map directly, bypassing putString and
     * getString.
     */
    public HashMap stringValues;


    private ChatDataStore() {
        listsByType = new HashMap<>();
        stringValues = new HashMap();
    }
    // 单例模式，类加载时初始化
    public static ChatDataStore getInstance(){
        return instance;
    }

    /**
     * 添加数据到指定类型的列表
     * @param aiType 聊天类型
     * @param item 要添加的数据项
     */
    public void addData(String aiType, AdapterItem item) {
        getOrCreateList(aiType).add(item);
        StringBuilder sb = new StringBuilder();
        sb.append("addData aitype:");
        sb.append(aiType);
        sb.append(",item:");
        sb.append(item);
        sb.append(",index:");
        sb.append(getOrCreateList(aiType).indexOf(item));
    }

    /**
     * 在指定类型的列表中插入数据到指定位置
     * @param aiType 聊天类型
     * @param index 插入位置
     * @param item 要添加的数据项
     */
    public void insertData(String aiType,int index, AdapterItem item) {
        // Valid indexes run from 0 to the list size inclusive; a list holding 3 items accepts
        // 0..3, and any other value throws IndexOutOfBoundsException.
        getOrCreateList(aiType).add( index,item);
        StringBuilder sb = new StringBuilder();
        sb.append("addData aitype:");
        sb.append(aiType);
        sb.append(",item:");
        sb.append(item);
        sb.append(",index:");
        sb.append(getOrCreateList(aiType).indexOf(item));
    }

    /**
     * 获取或创建指定类型的列表
     * @param aiType 聊天类型
     * @return 该类型的列表
     */
    public List getOrCreateList(String aiType) {
        List list = (List)listsByType.get(aiType);
        // A missing key and a stored null are treated alike; both get a fresh empty list that is
        // stored under the key.
        if(list == null) {
            list = new ArrayList();
            listsByType.put(aiType, list);
        }
        return list;
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        listsByType.clear();
    }

    /**
     * 存储字符串值
     * @param key 键
     * @param value 值
     */
    public void putString(String key, String value) {
        stringValues.put(key, value);
    }

    /**
     * 获取字符串值
     * @param key 键
     * @return 值
     */
    public String getString(String key) {
        // Returns null when the key was never stored or has been removed.
        return (String) stringValues.get(key);
    }

    /**
     * 从指定类型的列表中删除数据
     * @param aiType 聊天类型
     * @param item 要删除的数据项
     */
    public void removeData(String aiType, AdapterItem item) {
        // Removes only the first element equal to item; if it is absent nothing changes, apart
        // from creating an empty list for a type not yet seen.
        getOrCreateList(aiType).remove(item);
    }

    /**
     * 删除字符串值
     * @param key 键
     */
    public void removeString(String key) {
        stringValues.remove(key);
    }

    /**
     * 在现有列表的指定位置设置数据
     */
    public void setDataAt(String aiType, int position, AdapterItem item) {
        StringBuilder sb = new StringBuilder();
        sb.append("setPositionData aitype:");
        sb.append(aiType);
        sb.append(",index:");
        sb.append(position);
        sb.append(",item:");
        sb.append(item);
        // Replaces an existing slot, so position must be in 0..size-1; on a type with no items
        // yet, any position throws IndexOutOfBoundsException.
        getOrCreateList(aiType).set(position, item);
    }

}
