/*
 * Factory interface whose createHolder supplies a page holder of type Holder.
 */
package com.elmerio.jiaoyou.advert.banner;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
