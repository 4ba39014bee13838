/*
 * Keeps an insertion-ordered collection of string key/value pairs, parsed from and rendered as
 * space-separated key=value text. A list keeps the order for toString, while a map gives lookup by
 * key. setPair makes both hold the same Pair objects, so updating a value is seen through either.
 */
package com.sydalix.meidacore.tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PairManager {
    private List<Pair> mPairs = new ArrayList<Pair>();
    private Map<String, Pair> mPairMap = new HashMap<String, Pair>();

    public static class Pair{
        public String key;
        public String value;

        public Pair(String k, String v){
            key = k;
            value = v;
        }
        public String getValue(){
            return value;
        }
        public int getIntValue(){
            if(value == null){
                return 0;
            }
            // A missing value reads as 0, while non-numeric text throws NumberFormatException.
            return Integer.parseInt(value);
        }

        @Override
        public String toString() {
            return "Pair{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    public PairManager(){

    }

    public PairManager(String existingContent){
        if(existingContent == null){
            return;
        }
        // Tokens without '=' are skipped, and only the text between the first and second '=' is
        // kept as the value. In "ASCII\0\0\0 RECTIFY=1" the first token is dropped, and repeated
        // keys keep the last value.
        String[] pairs = existingContent.split(" ");
        for(String pairInfo: pairs){
            String[] keyAndValue = pairInfo.split("=");
            if(keyAndValue.length >= 2){
                setPair(keyAndValue[0], keyAndValue[1]);
            }
        }
    }

    public Pair getPair(String key){
        return mPairMap.get(key);
    }

    public void setPair(String key, String value){
        Pair pair = getPair(key);
        // An existing key keeps its original position in mPairs.
        if(pair != null){
            pair.value = value;
        }else{
            pair = new Pair(key, value);
            mPairMap.put(key, pair);
            mPairs.add(pair);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ASCII");
        builder.append('\0');
        builder.append('\0');
        builder.append('\0');
        // The builder is never empty after this prefix, so a space always comes before the first
        // pair.
        for(Pair pair: mPairs){
            if(builder.length() > 0){
                builder.append(' ');
            }
            builder.append(pair.key+"="+pair.value);
        }
        return builder.toString();
    }
}
