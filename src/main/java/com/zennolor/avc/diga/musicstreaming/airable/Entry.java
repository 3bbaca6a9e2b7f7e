/*
 * Wraps one parsed JSON object, held as a Map, and exposes its fields through typed getters.
 * Nested objects are wrapped in the static nested classes, which are built reflectively through
 * their Map constructors. Static helpers accept either a single value or an array, and fall back
 * to null or 0 for missing data. An Entry leads to its Content, and Content's entries are Entries
 * again, so a whole response tree can be walked from the root.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Airable Entry content
 *
 */
public class Entry {
    /**
     * Backing object for every getter; the static helpers accept a null map and return null, 0 or
     * false instead of reading it.
     */
    private final Map mMap;

    /*package*/ Entry(Map map) {
        mMap = map;
    }

    /**
     * Uses toString on any value, so a number 42 comes back as "42"; a null map or a missing key
     * gives null.
     */
    public static String getStringField(Map map, String field) {
        if (map == null)
            return null;
        Object o = map.get(field);
        if (o == null)
            return null;
        return o.toString();
    }

    /**
     * Accepts either a JSON array or a single object under field, and wraps each Map in clazz
     * through its (Map) constructor. Non-Map elements, and elements whose construction throws one
     * of the caught exceptions, are dropped. A missing field gives null, while a present field
     * with nothing usable gives an empty list; e.g. [{..}, "x", {..}] yields two wrappers.
     */
    public static <T> List<T> extractListOrObject(Map map, String field, Class<T> clazz) {
        if (map == null)
            return null;
        Object lo = map.get(field);
        if (lo == null)
            return null;
        List<T> result = new ArrayList<T>();
        if (lo instanceof List) {
            for (Object o : (List) lo) {
                try {
                    if (o instanceof Map) {
                        // getDeclaredConstructor also finds the package-private (Map) constructors
                        // declared in this file, and Entry shares their package, so they can be
                        // invoked here.
                        result.add(clazz.getDeclaredConstructor(Map.class).newInstance((Map) o));
                    }
                } catch (NoSuchMethodException e) {

                } catch (IllegalAccessException e) {

                } catch (InstantiationException e) {

                } catch (InvocationTargetException e) {

                }
            }
        } else if (lo instanceof Map) {
            try {
                result.add(clazz.getDeclaredConstructor(Map.class).newInstance((Map) lo));
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InstantiationException e) {

            } catch (InvocationTargetException e) {

            }
        }

        return result;
    }

    /**
     * Parses the value's text, so 42 and "42" both give 42, while text such as "42.0" or "abc"
     * gives 0. A missing field also gives 0, so 0 cannot be told apart from absence.
     */
    public static int getIntField(Map map, String field) {
        if (map == null)
            return 0;

        Object o = map.get(field);
        if (o == null)
            return 0;

        try {
            return Integer.parseInt(o.toString());
        } catch (NumberFormatException e) {

        }

        return 0;
    }

    /**
     * Copies raw values without wrapping; a scalar becomes a one-element list, e.g. "id": "x"
     * gives ["x"], and a missing field gives null.
     */
    public static List<Object> extractObjectList(Map map, String field) {
        if (map == null)
            return null;
        Object lo = map.get(field);
        if (lo == null)
            return null;
        List<Object> result = new ArrayList<Object>();
        if (lo instanceof List) {
            result.addAll((List) lo);
        } else {
	        result.add(lo);
        }

        return result;
    }

    /**
     * GetEntry.call reads elements 0 to 2 of this list to recognise an authorization error
     * response.
     */
    public List<Object> getId() {
        return extractObjectList(mMap, "id");
    }

    public String getTitle() {
        return getStringField(mMap, "title");
    }

    public String getUrl() {
        return getStringField(mMap, "url");
    }

    /**
     * Only the first element of a content array is used; an empty array or a non-object value
     * gives null.
     */
    public Content getContent() {
        if (mMap == null)
            return null;

        Object o = mMap.get("content");
        if (o == null)
            return null;
        // For example, a content array [{a}, {b}] yields Content over {a}, and {b} is ignored.
        if (o instanceof List) {
            List l = (List) o;
            o = (l.size() > 0 ? l.get(0) : null);
        }

        if (o == null)
            return null;

        if (o instanceof Map) {
            return new Content((Map) o);
        }

        return null;
    }

    public String getDescription() {
        return getStringField(mMap, "description");
    }

    public List<Field> getFields() {
        return extractListOrObject(mMap, "fields", Field.class);
    }

    public List<Button> getButtons() {
        return extractListOrObject(mMap, "buttons", Button.class);
    }

    public List<Action> getActions() {
        return extractListOrObject(mMap, "actions", Action.class);
    }

    public List<Image> getImages() {
        return extractListOrObject(mMap, "images", Image.class);
    }

    public List<Language> getLanguage() {
        return extractListOrObject(mMap, "language", Language.class);
    }

    public List<Place> getPlace() {
        return extractListOrObject(mMap, "place", Place.class);
    }

    public List<Stream> getStreams() {
        return extractListOrObject(mMap, "streams", Stream.class);
    }

    public List<Album> getAlbum() {
        return extractListOrObject(mMap, "album", Album.class);
    }

    /**
     * Takes only the first album; with no album field or an empty list the result is null.
     */
    public String getAlbumTitle() {
        List<Album> l = getAlbum();
        return (l == null || l.isEmpty() ? null : l.get(0).getTitle());
    }

    public List<Artist> getArtist() {
        return extractListOrObject(mMap, "artist", Artist.class);
    }

    /**
     * Same rule as getAlbumTitle: the first artist's title, or null.
     */
    public String getArtistTitle() {
        List<Artist> l = getArtist();
        return (l == null || l.isEmpty() ? null : l.get(0).getTitle());
    }

    public int getDuration() {
        return getIntField(mMap, "duration");
    }

    /**
     * Raw access for keys without a typed getter; unlike the helpers it reads mMap directly.
     */
    public Object get(Object field) {
        return mMap.get(field);
    }

    /**
     * Returns the backing map itself, so changes made through it show in every getter of this
     * Entry.
     */
    public Map getMap() {
        return mMap;
    }

    /**
     * Carries an entry's children; getEntries wraps each child map in a new Entry, which makes the
     * structure recursive.
     */
    public static class Content {
        private final Map mMap;

        /*package*/Content(Map map) {
            mMap = map;
        }

        public List<Entry> getEntries() {
            return extractListOrObject(mMap, "entries", Entry.class);
        }

        public List<Collection> getCollection() {
            return extractListOrObject(mMap, "collection", Collection.class);
        }

        public List<Pagination> getPagination() {
            return extractListOrObject(mMap, "pagination", Pagination.class);
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    /**
     * Paging counters of a listing; each getter gives 0 when its key is missing or not an integer.
     */
    public static class Collection {
        private final Map mMap;

        /*package*/Collection(Map map) {
            mMap = map;
        }

        public int getSize() {
            return getIntField(mMap, "size");
        }

        public int getLimit() {
            return getIntField(mMap, "limit");
        }

        public int getOffset() {
            return getIntField(mMap, "offset");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    /**
     * next and prev are read as strings; range and pages may each be one object or an array.
     */
    public static class Pagination {
        private final Map mMap;

        /*package*/Pagination(Map map) {
            mMap = map;
        }

        public List<Range> getRange() {
            return extractListOrObject(mMap, "range", Range.class);
        }

        public List<Pages> getPages() {
            return extractListOrObject(mMap, "pages", Pages.class);
        }

        public String getNext() {
            return getStringField(mMap, "next");
        }

        public String getPrev() {
            return getStringField(mMap, "prev");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Pages {
        private final Map mMap;

        /*package*/Pages(Map map) {
            mMap = map;
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public String getReplace() {
            return getStringField(mMap, "replace");
        }

        public int getCurrent() {
            return getIntField(mMap, "current");
        }

        /**
         * Parses every element's text as an int and drops those that fail, e.g. [1, "2", "x"]
         * gives [1, 2]; a single scalar gives a list of at most one value.
         */
        public List<Integer> getValues() {
            if (mMap == null)
                return null;

            Object o = mMap.get("values");
            if (o == null)
                return null;

            List<Integer> result = new ArrayList<Integer>();
            if (o instanceof List) {
                for (Object lo : (List) o) {
                    try {
                        result.add(Integer.parseInt(lo.toString()));
                    } catch (NumberFormatException e) {

                    }
                }
            } else {
                try {
                    result.add(Integer.parseInt(o.toString()));
                } catch (NumberFormatException e) {

                }

            }

            return result;
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Range {
        private final Map mMap;

        /*package*/Range(Map map) {
            mMap = map;
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public String getReplace() {
            return getStringField(mMap, "replace");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Field {
        private final Map mMap;

        /*package*/Field(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getDescription() {
            return getStringField(mMap, "description");
        }

        public String getType() {
            return getStringField(mMap, "type");
        }

        /**
         * Only a real Boolean counts; a string "true" or a number 1 gives false.
         */
        public boolean isRequired() {
            if (mMap == null)
                return false;
            Object o = mMap.get("required");
            if (o == null)
                return false;
            if (o instanceof Boolean)
                return (Boolean) o;

            return false;
        }

        public String getValue() {
            return getStringField(mMap, "value");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Button {
        private final Map mMap;

        /*package*/Button(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Album {
        private final Map mMap;

        /*package*/Album(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Artist {
        private final Map mMap;

        /*package*/Artist(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Action {
        private final Map mMap;

        /*package*/Action(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Image {
        private final Map mMap;

        /*package*/Image(Map map) {
            mMap = map;
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public int getWidth() {
            return getIntField(mMap, "width");
        }

        public int getHeight() {
            return getIntField(mMap, "height");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Language {
        private final Map mMap;

        /*package*/Language(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Place {
        private final Map mMap;

        /*package*/Place(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    /**
     * A playable stream; its codec data may be one object or an array.
     */
    public static class Stream {
        private final Map mMap;

        /*package*/Stream(Map map) {
            mMap = map;
        }

        public List<Object> getId() {
            return extractObjectList(mMap, "id");
        }

        public String getTitle() {
            return getStringField(mMap, "title");
        }

        public String getUrl() {
            return getStringField(mMap, "url");
        }

        public List<Codec> getCodec() {
            return extractListOrObject(mMap, "codec", Codec.class);
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }

    public static class Codec {
        private final Map mMap;

        /*package*/Codec(Map map) {
            mMap = map;
        }

        public String getName() {
            return getStringField(mMap, "name");
        }

        /**
         * Uses getIntField, so a missing or non-integer bitrate reads as 0.
         */
        public int getBitrate() {
            return getIntField(mMap, "bitrate");
        }

        public Object get(Object field) {
            return mMap.get(field);
        }
    }
}
