package com.elmerio.jiaoyou.dao.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description 表示字段对应数据库中的属性
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property {
	/** 对应的属性名称 */
    String column() default "";

    /** 默认值 */
    String defaultValue() default "";
}
