package com.elmerio.jiaoyou.dao.orm.table;

/**
 * Description Table 主键
 */
public class TableId extends Property {
}
