/*
 * Represents a room read from JSON and orders rooms by their sort value. compareTo delegates to
 * compareSort, so sorting a list of rooms puts lower sort values first.
 */
package com.garnorex.widget.bean;

import org.json.JSONObject;

public class Room implements Cloneable, Comparable {

    public String id;
    public String name;
    public boolean checked;
    public String groupId;
    public int sort;

    public static Room fromJson(String value) {
        Room room = new Room();
        try {
            JSONObject jsonObject = new JSONObject(value);
            room.name = jsonObject.optString("name");
            room.id = jsonObject.optString("id");
            room.groupId = jsonObject.optString("groupId");
            room.sort = jsonObject.optInt("sort");
        } catch (Exception e) {
        }
        return room;
    }
    public int compareSort(Room room) {
        // Integer.compare avoids subtraction overflow; sort 1 against sort 3 gives a negative
        // result.
        return Integer.compare(this.sort, room.sort);
    }

    @Override
    public int compareTo(Object o) {
        // Passing an object that is not a Room throws ClassCastException.
        return compareSort((Room) o);
    }

    public Room copy() {
        Room room = new Room();
        room.id = id;
        room.name = name;
        room.checked = checked;
        room.groupId = groupId;
        return room;
    }
}
