/*
 * Converts List, Collection and Set values to and from JSON arrays for Moshi. Factory b picks a
 * subclass by raw type. Each subclass supplies only the empty collection through c(), while the
 * shared a_5 and e methods read and write the array with element adapter a.
 */
package com.squareup.moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

abstract class d<C extends Collection<T>, T> extends JsonAdapter<C> {
    public static final Factory b = new Factory() {
        @Override
        public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
            Class<?> rawType = Types.getRawType(type);
            // Qualifier annotations and any raw type other than List, Collection or Set, such as
            // ArrayList or HashSet itself, return null, so Moshi moves on to other factories.
            if (!annotations.isEmpty()) {
                return null;
            }
            // List and Collection read into an ArrayList. Set reads into a LinkedHashSet, which
            // keeps JSON order and drops repeated elements: [1,1,2] gives a set of two.
            if (rawType == List.class || rawType == Collection.class) {
                return d.b(type, moshi).nullSafe();
            } else if (rawType == Set.class) {
                return d.d(type, moshi).nullSafe();
            } else {
                return null;
            }
        }
    };
    private final JsonAdapter<T> a;

    static JsonAdapter<Collection<Object>> b(Type type, Moshi moshi) {
        // The element adapter is chosen from the Collection type argument of the requested type,
        // so List<String> gets Moshi's String adapter.
        return new d<Collection<Object>, Object>(moshi.adapter(Types.collectionElementType(type, Collection.class))) {
            @Override
            Collection<Object> c() {
                return new ArrayList();
            }

            @Override
            public Collection<Object> fromJson(JsonReader reader) throws IOException {
                return super.a_5(reader);
            }

            @Override
            public void toJson(JsonWriter writer, Collection<Object> value) throws IOException {
                super.e(writer, value);
            }
        };
    }

    static JsonAdapter<Set<Object>> d(Type type, Moshi moshi) {
        return new d<Set<Object>, Object>(moshi.adapter(Types.collectionElementType(type, Collection.class))) {
            @Override
            Set<Object> c() {
                return new LinkedHashSet();
            }

            @Override
            public Set<Object> fromJson(JsonReader reader) throws IOException {
                return super.a_5(reader);
            }

            @Override
            public void toJson(JsonWriter writer, Set<Object> value) throws IOException {
                super.e(writer, value);
            }
        };
    }

    private d(JsonAdapter<T> elementAdapter) {
        this.a = elementAdapter;
    }

    abstract C c();

    /**
     * Shared by both subclasses' fromJson: each array element is decoded by the element adapter in
     * order and added to the fresh collection from c().
     */
    public C a_5(JsonReader reader) throws IOException {
        C result = c();
        reader.beginArray();
        while (reader.hasNext()) {
            result.add(this.a.fromJson(reader));
        }
        reader.endArray();
        return result;
    }

    /**
     * Writes elements in the collection's iteration order, so a LinkedHashSet read earlier writes
     * back in its original JSON order.
     */
    public void e(JsonWriter writer, C value) throws IOException {
        writer.beginArray();
        Iterator<T> iterator = value.iterator();
        while (iterator.hasNext()) {
            this.a.toJson(writer, iterator.next());
        }
        writer.endArray();
    }

    @Override
    public String toString() {
        return this.a + ".collection()";
    }
}
