/*
 * Supplies the list of options that ChoseItemDialog shows.
 */
package com.elmerio.jiaoyou.dao;

import java.util.List;

/** ChoseItemDialog 的选项来源 **/
public interface ISelector {

    List<SelectorDo> getSelectors();
}
