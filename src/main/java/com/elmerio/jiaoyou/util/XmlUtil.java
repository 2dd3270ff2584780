package com.elmerio.jiaoyou.util;

/**
 * Emoticon (biaoqing) definitions; F.txBiaoqings / F.qqBiaoqings and the two caches in F hold
 * BiaoqingDo entries.
 */
public class XmlUtil {

    /** One emoticon: id (key of F.biaoqingIdCache), text token (key of F.biaoqingValueCache) and its drawable. */
    public static class BiaoqingDo {
        public Integer id;
        public String value;
        public int drawable;

        public BiaoqingDo(Integer id, String value, int drawable) {
            this.id = id;
            this.value = value;
            this.drawable = drawable;
        }
    }
}
