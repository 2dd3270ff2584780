/*
 * Packs a set of personality keys into one long bitmask, with bit n set for key n, and unpacks it
 * into key lists, enum lists or a display string. personalsToRst builds the mask.
 * rstTopersonalsKeys and rstTopersonals read bits 1 through MAX_MOVE back out.
 * getPersonalDesc(Long) decodes to keys first and then hands them to the List overload, which
 * joins the labels. The nested enum is the key-to-label table all of these look up, and it also
 * supplies selector options.
 */
package com.elmerio.jiaoyou.dao.enums;

import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.SelectorDo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalWrap {

    // 左移次数
    private static final int MAX_MOVE = 18;

    /**
     * 性格集合 转 long
     */
    public static Long personalsToRst(List<Integer> interests){
        // Null or empty input encodes as 0L, which every decoder below treats as "nothing set".
        if(interests==null || interests.size()==0){
            return 0L;
        }
        long rst = 0;
        for(Integer i : interests){
            PersonalEnum interest = PersonalEnum.getPersonal(i);
            if(interest!=null){
                // Each known key sets the bit at its own position, and unknown keys are skipped
                // because getPersonal returns null for them. Example: keys [1,3] give 2 | 8 = 10.
                // The shift is done in int, which holds for keys up to 18.
                rst |= (1<<((interest.key)));
            }
        }

        return rst;
    }

    /**
     * long 转 性格集合 keys
     */
    public static List<Integer> rstTopersonalsKeys(Long rst){
        List<Integer> interests;
        if(rst == null || rst==0L){
            interests = new ArrayList<>();
        }else{
            interests = new ArrayList<>();
            long comp ;
            // Bit 0 is never read, so DEFAULT (key 0) never comes back out. Example: 10 sets bits
            // 1 and 3, giving [1,3].
            for(int i=1;i<=MAX_MOVE;i++){
                comp = 1<<i;
                if((rst&comp) > 1){
                    interests.add(PersonalEnum.getPersonal(i).key);
                }
            }
        }

        return interests;
    }

    /**
     * long 转 性格集合
     */
    public static List<PersonalEnum> rstTopersonals(Long rst){
        List<PersonalEnum> interests;
        if(rst == null || rst==0L){
            // An empty mask decodes to a single DEFAULT entry in a fixed-size list, while
            // rstTopersonalsKeys returns an empty list for the same input.
            interests = Arrays.asList(PersonalEnum.DEFAULT);
        }else{
            interests = new ArrayList<>();
            PersonalEnum personal;
            long comp ;
            for(int i=1;i<=MAX_MOVE;i++){
                comp = 1<<i;
                if((rst&comp) > 1){
                    personal = PersonalEnum.getPersonal(i);
                    interests.add(personal);
                }
            }
        }

        return interests;
    }

    /**
     * 获取 性格描述
     */
    public static String getPersonalDesc(Long personal){

        // Null or zero yields an empty description without decoding.
        if(personal==null || personal==0l){
            return "";
        }
        return getPersonalDesc(rstTopersonalsKeys(personal));
    }

    /**
     * 获取性格描述 个人
     */
    public static String getPersonalDesc(List<Integer> keys){
        if(keys==null || keys.size()==0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer key : keys) {
            PersonalEnum ie = PersonalEnum.getPersonal(key);
            // Unknown keys and DEFAULT contribute nothing to the text.
            if(ie!=null && ie!=PersonalEnum.DEFAULT){
                // Labels are separated by a full-width space, one character long.
                sb.append(ie.value) .append("　");
            }
        }
        if(sb.length()==0){
            return "";
        }
        // Drops the trailing separator. Example: keys [1,3] give the labels of A and C joined by
        // one full-width space.
        return sb.substring(0,sb.length()-1);
    }

    public enum PersonalEnum implements ISelector {

        DEFAULT(0,"未设置"),
        A(1,"孝顺"),
        B(2,"闷骚"),
        C(3,"冷静"),
        D(4,"讲义气"),
        E(5,"宅"),
        F(6,"感性"),
        G(7,"体贴"),
        H(8,"憨厚"),
        I(9,"稳重"),
        J(10,"好强"),
        K(11,"温柔"),
        L(12,"自我"),
        M(13,"正直"),
        N(14,"幽默"),
        O(15,"勇敢"),
        P(16,"责任心"),
        R(17,"好动"),
        S(18,"随和");


        public Integer key;
        public String value;

        PersonalEnum(Integer key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Linear search over all constants; null or an unknown key yields null, unlike the sibling
         * enums that fall back to DEFAULT.
         */
        public static PersonalEnum getPersonal(Integer key){
            if(key!=null){
                PersonalEnum[] edus = values();
                for(PersonalEnum pe : edus){
                    if(pe.key.equals(key)){
                        return pe;
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * True for null or 0, the DEFAULT key; it ignores the constant it is called on.
         */
        public boolean isUndefine(Integer key){
            return key==null || key==0;
        }

        @Override
        public List<SelectorDo> getSelectors() {
            List<SelectorDo> selectors = new ArrayList<>();
            PersonalEnum[] edus = values();
            for(PersonalEnum edu : edus){
                if(edu!=DEFAULT){
                    selectors.add(new SelectorDo(edu.key,edu.value));
                }
            }
            return selectors;
        }
    }
}
