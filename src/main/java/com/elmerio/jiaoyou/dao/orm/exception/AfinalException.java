/*
 * Unchecked, so callers need not declare or catch it; it carries no extra state.
 */
package com.elmerio.jiaoyou.dao.orm.exception;

/**
 * Description 数据库相关操作异常
 */
public class AfinalException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
