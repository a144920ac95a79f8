/*
 * Converts Java arrays to and from JSON arrays for Moshi. Factory c accepts only array types
 * without qualifier annotations and pairs the component's raw class with Moshi's adapter for the
 * component type. Reading collects elements into a list first, because the length is known only at
 * the end, then copies them into a new array. Writing walks the array by index through
 * java.lang.reflect.Array, so object and primitive arrays share one path.
 */
package com.squareup.moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class a<T> extends JsonAdapter<Object> {
    public static final Factory c = new Factory() {
        @Override
        public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
            Type elementType = Types.arrayComponentType(type);
            if (elementType == null) {
                return null;
            }
            if (!annotations.isEmpty()) {
                return null;
            }
            // nullSafe makes JSON null read as a null array and a null array write as JSON null.
            return new a(Types.getRawType(elementType), moshi.adapter(elementType)).nullSafe();
        }
    };
    private final Class<T> a;
    private final JsonAdapter<T> b;

    a(Class<T> componentType, JsonAdapter<T> elementAdapter) {
        this.a = componentType;
        this.b = elementAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        List<T> list = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(this.b.fromJson(reader));
        }
        reader.endArray();
        Object array = Array.newInstance(this.a, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        writer.beginArray();
        int i = 0;
        int size = Array.getLength(value);
        while (i < size) {
            this.b.toJson(writer, (T) Array.get(value, i));
            i++;
        }
        writer.endArray();
    }

    @Override
    public String toString() {
        return this.b + ".array()";
    }
}
